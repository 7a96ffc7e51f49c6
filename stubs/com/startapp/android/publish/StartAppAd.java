/*
 * Stand-in for the StartApp ad SDK (com.startapp.android.publish): a plain placeholder written for
 * this project, no network and not StartApp's code.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {
	private static final String TAG = "StartAppAd";
	private static String sAppId;

	public static void init(Context context, String developerId, String appId) {
		// developerId is ignored here; only appId is kept, for the log line.
		sAppId = appId;
	}

	/** The placeholder splash is only written to the log. */
	public static void showSplash(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "splash shown for " + sAppId);
	}
}
