/*
 * Robolectric tests for Admob's static helpers, run against an InterstitialAd that becomes ready
 * on a posted main-looper task and logs when it is shown. The tests step the looper by hand with
 * idle, so each assertion sees the state either before or after a load has finished, and tearDown
 * clears the served parameters.
 */
package common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.ralnerel.yearsold.CoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdmobTest {

	@After
	public void tearDown() {
		OnlineParams.clear();
	}

	private static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void adUnitIdsComeFromNonEmptyOnlineParametersElseTheDefault() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// admobBanner1 is served as an empty string, so it must fall back to the default just as a
		// missing key would.
		OnlineParams.serve("{\"admobIntersitialExit\": \"exit\", \"admobIntersitialSplash\": \"splash\","
				+ " \"admobBanner1\": \"\", \"admobBanner2\": \"banner2\"}");
		// init fetches the served table; the getters then read the values it stored.
		JEngine.getInstance().init(app);
		assertEquals("exit", Admob.getAdmobIntersitialExit(app, "default"));
		assertEquals("splash", Admob.getAdmobIntersitialSplash(app, "default"));
		assertEquals("default", Admob.getAdmobBanner1(app, "default"));
		assertEquals("banner2", Admob.getAdmobBanner2(app, "default"));
	}

	@Test
	public void showSplashShowsAnInterstitialFromTheSecondCallOn() {
		Activity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
		Admob.showSplash(activity, "splash");
		// Even after the first call's load has run, nothing is shown; the first call only
		// prepares.
		idle();
		assertFalse(Logs.contain("InterstitialAd", "shown splash"));

		Admob.showSplash(activity, "splash");
		assertFalse(Logs.contain("InterstitialAd", "shown splash"));
		// The second call shows nothing until idle runs its posted load.
		idle();
		assertTrue(Logs.contain("InterstitialAd", "shown splash"));
	}

	@Test
	public void cachedInterstitialShowsWhenReadyAndReloadsAfterDismissal() {
		Activity activity = Robolectric.buildActivity(CoreActivity.class).setup().get();
		Admob.cacheIntersitial(activity, "cache");
		// False before idling, because the load finishes only in a posted task.
		assertFalse(Admob.showCacheIntersitial());
		idle();
		assertTrue(Admob.showCacheIntersitial());
		assertTrue(Logs.contain("InterstitialAd", "shown cache"));
		// Showing uses up the ad, and a new one is ready only after the reload started on
		// dismissal has run.
		assertFalse(Admob.showCacheIntersitial());
		idle();
		assertTrue(Admob.showCacheIntersitial());
	}
}
