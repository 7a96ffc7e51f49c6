/*
 * Stand-in for the MobileCore ad SDK (com.ironsource.mobilcore): a plain placeholder written for
 * this project, no network and not ironSource's code.
 */
package com.ironsource.mobilcore;

public interface AdUnitEventListener {
	enum EVENT_TYPE {
		AD_UNIT_READY
	}

	void onAdUnitEvent(MobileCore.AD_UNITS unit, EVENT_TYPE event);
}
