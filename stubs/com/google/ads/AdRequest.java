/*
 * Stand-in for the AdMob SDK (com.google.ads): a plain placeholder ad written for this project,
 * no network and not Google's code.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}

	/** The placeholder ad is the same for every device. */
	public AdRequest addTestDevice(String device) {
		// The device is ignored here, while the SDK records it as a test device.
		return this;
	}
}
