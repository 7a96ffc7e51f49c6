/*
 * Stand-in for the AdMob SDK (com.google.ads): a plain placeholder ad written for this project,
 * no network and not Google's code.
 */
package com.google.ads;

public class AdSize {
	/** A banner 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
