/*
 * Stand-in for the MobileCore ad SDK (com.ironsource.mobilcore): a plain placeholder written for
 * this project, no network and not ironSource's code.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		INTERSTITIAL_CLOSED
	}

	void onConfirmation(TYPE type);
}
