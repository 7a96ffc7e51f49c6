/*
 * Stand-in for the MobileCore ad SDK (com.ironsource.mobilcore): a plain placeholder written for
 * this project, no network and not ironSource's code.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/** Each unit named in init loads a placeholder at once; an interstitial closes as soon as it shows. */
public class MobileCore {
	private static final String TAG = "MobileCore";

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		STICKEEZ, INTERSTITIAL
	}

	public enum EStickeezPosition {
		MIDDLE_RIGHT
	}

	private static final Set<AD_UNITS> sLoaded = EnumSet.noneOf(AD_UNITS.class);
	private static AdUnitEventListener sListener;
	private static EStickeezPosition sPosition = EStickeezPosition.MIDDLE_RIGHT;

	public static void init(Activity activity, String devHash, LOG_TYPE logType, final AD_UNITS... units) {
		// devHash and logType are ignored here, and units become ready on a posted task instead of
		// after the SDK's download.
		sLoaded.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				for (AD_UNITS unit : units) {
					sLoaded.add(unit);
					if (sListener != null) {
						sListener.onAdUnitEvent(unit, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY);
					}
				}
			}
		});
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		sListener = listener;
	}

	public static void setStickeezPosition(EStickeezPosition position) {
		sPosition = position;
	}

	public static void showStickee(Activity activity) {
		if (sLoaded.contains(AD_UNITS.STICKEEZ)) {
			Log.i(TAG, "stickee shown at " + sPosition);
		}
	}

	public static boolean isInterstitialReady() {
		return sLoaded.contains(AD_UNITS.INTERSTITIAL);
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		// Nothing is displayed here, and closing is reported at once instead of when the user
		// closes the ad.
		Log.i(TAG, "interstitial shown");
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_CLOSED);
		}
	}
}
