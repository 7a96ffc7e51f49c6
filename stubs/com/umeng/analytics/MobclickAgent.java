/*
 * Stand-in for Umeng's analytics and online parameters: a small working replacement written for
 * this project, not Umeng's SDK. The parameter table, which the real service serves, is read from
 * the JSON object file named by the system property umeng.online.config; its values are kept in
 * the app's SharedPreferences. Sessions and pages are timed and written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final String PREFS = "umeng_online_config";

	private static UmengOnlineConfigureListener sListener;
	private static long sSessionStart;
	private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		sListener = listener;
	}

	/**
	 * Reads the parameter table, keeps its values and hands it to the listener on the main
	 * thread. Without the property or the file nothing arrives.
	 */
	public static void updateOnlineConfig(Context context) {
		// Here the table is read from a local file on the calling thread, while the SDK fetches it
		// from Umeng's servers in the background.
		String path = System.getProperty("umeng.online.config");
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			return;
		}
		final JSONObject params;
		try {
			params = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e(TAG, "online config " + path + " unreadable: " + e);
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (Iterator<String> keys = params.keys(); keys.hasNext();) {
			String key = keys.next();
			editor.putString(key, params.optString(key));
		}
		editor.commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (sListener != null) {
					sListener.onDataReceived(params);
				}
			}
		});
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Sessions and pages are only logged here, whereas the SDK records them for upload as
	 * analytics.
	 */
	public static void onResume(Context context) {
		sSessionStart = System.currentTimeMillis();
		Log.i(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session paused: " + context.getClass().getName() + " after "
				+ (System.currentTimeMillis() - sSessionStart) + " ms");
	}

	public static void onPageStart(String page) {
		sPageStarts.put(page, System.currentTimeMillis());
		Log.i(TAG, "page started: " + page);
	}

	public static void onPageEnd(String page) {
		Long start = sPageStarts.remove(page);
		long duration = start == null ? 0 : System.currentTimeMillis() - start;
		Log.i(TAG, "page ended: " + page + " after " + duration + " ms");
	}
}
