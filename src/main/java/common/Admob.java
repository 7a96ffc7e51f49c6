/*
 * Wraps the legacy AdMob SDK to build ad requests, create a smart banner and show interstitials,
 * and resolves ad unit ids from online config params with caller defaults. An interstitial is
 * either shown as soon as it loads, or kept in one static cached instance that reloads after each
 * dismissal. cacheIntersitial must run before showCacheIntersitial, which reads that shared field
 * directly.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class Admob {
	/**
	 * Cached interstitial shared by cacheIntersitial and showCacheIntersitial; it stays null until
	 * cacheIntersitial runs, and each later call replaces it.
	 */
	private static InterstitialAd mIntersitialAd = null;

	/**
	 * Returns false on the first call for this activity and stores the flag, so the splash
	 * interstitial appears only from the second call on. These private preferences belong to this
	 * activity alone, so each activity keeps its own flag.
	 */
	private static boolean needShowSplash(Activity activity) {
		SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
		String PREF_KEY = "showIntersitial";

		// A missing key reads as false, so a fresh install or cleared app data starts again from
		// the no-show state.
		boolean need = pref.getBoolean(PREF_KEY, false);
		if (!need) {
			// 第一次不显示, 记录下来, 以后再显示
			pref.edit().putBoolean(PREF_KEY, true).commit();
		}
		return need;
	}

	public static void showSplash(Activity activity, String adUnitId) {
		if (needShowSplash(activity)) {
			showIntersitial(activity, adUnitId);
		}
	}

	public static void showIntersitial(Activity activity, String adUnitId) {
		// A new ad object is made on every call, and its listener shows it as soon as it loads, so
		// display happens later and asynchronously; a failed load shows nothing.
		final InterstitialAd ad = new InterstitialAd(activity, adUnitId);
		ad.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad sourceAd) {
				ad.show();
			}

			@Override
			public void onPresentScreen(Ad sourceAd) {
			}

			@Override
			public void onLeaveApplication(Ad sourceAd) {
			}

			@Override
			public void onFailedToReceiveAd(Ad sourceAd, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad sourceAd) {
			}

		});
		ad.loadAd(buildAdRequest());
	}

	public static void cacheIntersitial(Activity activity, String adUnitId) {
		// Unlike showIntersitial, this ad is only loaded and not shown on arrival;
		// showCacheIntersitial decides when it appears.
		mIntersitialAd = new InterstitialAd(activity, adUnitId);
		mIntersitialAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad sourceAd) {
			}

			@Override
			public void onPresentScreen(Ad sourceAd) {
			}

			@Override
			public void onLeaveApplication(Ad sourceAd) {
			}

			@Override
			public void onFailedToReceiveAd(Ad sourceAd, AdRequest.ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad sourceAd) {
				// 广告关闭后在后台重新加载下一个
				mIntersitialAd.loadAd(buildAdRequest());
			}

		});
		mIntersitialAd.loadAd(buildAdRequest());
	}

	/**
	 * Returns true only when the cached ad has finished loading; otherwise nothing is shown and
	 * the caller can fall back. cacheIntersitial must have run first, since the field is read
	 * without a null check.
	 */
	public static boolean showCacheIntersitial() {
		boolean success = false;
		if (mIntersitialAd.isReady()) {
			mIntersitialAd.show();
			success = true;
		}
		return success;
	}

	/**
	 * Every load in this class gets a fresh request from here, each registering the same fixed set
	 * of test devices, so those devices receive test ads.
	 */
	public static AdRequest buildAdRequest() {
		  AdRequest adRequest = new AdRequest()
		     .addTestDevice("9F0D49BA1106B8F7CAB0410B203A9F22")
		     .addTestDevice("D5F3C3907C6497D5EC8441F134AC8BE7")
		     .addTestDevice("67B26FBF9D5CCA2FCB2782CC9A2A0198");
		  return adRequest;
	}

	public static AdView createAdView(Activity activity, String adUnitId) {
		// A smart banner sizes its width to the screen; loading starts at once, and the caller
		// must still add the returned view to a layout.
		AdView adView = new AdView(activity, AdSize.SMART_BANNER, adUnitId);
		adView.loadAd(buildAdRequest());
		return adView;
	}

	/**
	 * Reads the online config key and falls back to defaultId when it is missing or empty, so an
	 * empty string param yields defaultId; the three getters below follow the same pattern with
	 * their own keys.
	 */
	public static String getAdmobIntersitialExit(Context context, String defaultId) {
		String id = MobclickAgent.getConfigParams(context, "admobIntersitialExit");
		if (TextUtils.isEmpty(id)) {
			id = defaultId;
		}
		return id;
	}

	public static String getAdmobIntersitialSplash(Context context, String defaultId) {
		String id = MobclickAgent.getConfigParams(context, "admobIntersitialSplash");
		if (TextUtils.isEmpty(id)) {
			id = defaultId;
		}
		return id;
	}

	public static String getAdmobBanner1(Context context, String defaultId) {
		String id = MobclickAgent.getConfigParams(context, "admobBanner1");
		if (TextUtils.isEmpty(id)) {
			id = defaultId;
		}
		return id;
	}

	public static String getAdmobBanner2(Context context, String defaultId) {
		String id = MobclickAgent.getConfigParams(context, "admobBanner2");
		if (TextUtils.isEmpty(id)) {
			id = defaultId;
		}
		return id;
	}
}
