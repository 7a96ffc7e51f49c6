/*
 * Stand-in for the AdMob SDK (com.google.ads): a plain placeholder ad written for this project,
 * no network and not Google's code.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** A placeholder interstitial: it loads at once, and closes as soon as it is shown. */
public class InterstitialAd implements Ad {
	private static final String TAG = "InterstitialAd";
	private final String mAdUnitId;
	private AdListener mListener;
	private boolean mReady;

	public InterstitialAd(Activity activity, String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				mReady = true;
				if (mListener != null) {
					mListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void show() {
		if (!mReady) {
			return;
		}
		mReady = false;
		Log.i(TAG, "shown " + mAdUnitId);
		if (mListener != null) {
			mListener.onPresentScreen(this);
			// Dismissal follows at once here, whereas the SDK reports it only after the user
			// closes the full-screen ad.
			mListener.onDismissScreen(this);
		}
	}
}
