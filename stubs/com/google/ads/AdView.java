/*
 * Stand-in for the AdMob SDK (com.google.ads): a plain placeholder ad written for this project,
 * no network and not Google's code.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

/** A placeholder banner: a grey bar with the word "Ad". */
public class AdView extends TextView {
	private final String mAdUnitId;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		mAdUnitId = adUnitId;
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
		setMinHeight((int) (size.heightDp * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Fetches nothing, unlike the SDK's network request: it only shows the word Ad and logs.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad");
		Log.i("AdView", "banner " + mAdUnitId + " loaded");
	}
}
