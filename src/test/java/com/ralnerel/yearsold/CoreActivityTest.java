/*
 * Robolectric tests drive CoreActivity as a user would. Touches go to the view with id touch, and
 * time passes by advancing the main looper's clock. Results are read back from the text, the
 * result image, the laser's visibility, the vibrator and the log lines that the ad and analytics
 * classes write. Nothing posted to the main looper runs until advance, idle or pressBack steps it,
 * which is what lets a test stop at 2.9 s and then at exactly 3 s. Online parameters reach the app
 * through OnlineParams, and tearDown clears them so a table served in one test never reaches the
 * next.
 */
package com.ralnerel.yearsold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import common.Logs;
import common.OnlineParams;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {

	@After
	public void tearDown() {
		// Without this, the system property would still name the file served by the previous test,
		// and its parameters would leak into the next activity.
		OnlineParams.clear();
	}

	private static CoreActivity start() {
		// setup runs create, start, postCreate, resume and visible, so the layout exists and the
		// resume-time analytics calls have already happened.
		return Robolectric.buildActivity(CoreActivity.class).setup().get();
	}

	private static void touch(CoreActivity activity, int action) {
		// Only the action varies between calls; the position (10, 10) and the zero down and event
		// times stay fixed.
		activity.findViewById(R.id.touch).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static void advance(long millis) {
		// Moves the main looper's virtual clock forward and runs every task that falls due, so the
		// 3 s timers fire without real waiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static boolean vibrating(CoreActivity activity) {
		// The shadow vibrator tracks vibrate and cancel calls, so this reports whether a vibration
		// is still in progress.
		return shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	private static String text(CoreActivity activity) {
		return ((TextView) activity.findViewById(R.id.tv_true_false)).getText().toString();
	}

	private static int resultImage(CoreActivity activity) {
		ImageView image = activity.findViewById(R.id.imageView_complete);
		// Compares resource ids rather than bitmaps, because the shadow drawable remembers which
		// resource built it.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static int laserVisibility(CoreActivity activity) {
		return activity.findViewById(R.id.iv_xray).getVisibility();
	}

	private static void pressBack(CoreActivity activity) {
		// A down followed by an up, as a real key press gives; the idle afterwards runs whatever
		// the press posted before the caller asserts.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(getMainLooper()).idle();
	}

	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling lets any work the button handler posted run before the test looks at its effects.
		shadowOf(getMainLooper()).idle();
	}

	/** With -Dumeng.online.config=FILE this is also how the README starts the app. */
	@Test
	public void startsFullScreenWithScannerAndAds() {
		// Resolving the launcher intent checks that the manifest makes CoreActivity the entry
		// point, and not just that the activity can be built directly.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralnerel.yearsold");
		assertEquals(CoreActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class, launch).setup();
		CoreActivity activity = controller.get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(activity.getActionBar());
		assertTrue(activity.findViewById(R.id.touch) instanceof ViewTouch);
		ImageView laser = activity.findViewById(R.id.iv_xray);
		assertEquals(R.drawable.laser, shadowOf(laser.getDrawable()).getCreatedFromResId());
		assertTrue(activity.findViewById(R.id.tv_true_false) instanceof TextView);
		assertTrue(activity.findViewById(R.id.imageView_complete) instanceof ImageView);
		ViewGroup adContainer = activity.findViewById(R.id.adcontainer);
		assertTrue(adContainer.getChildAt(0) instanceof AdView);
		// The stickee line is written only once MobileCore's posted init task has marked STICKEEZ
		// as loaded, so this also shows that setup let that task run.
		assertTrue(Logs.contain("StartAppAd", "splash shown"));
		assertTrue(Logs.contain("MobileCore", "stickee shown at MIDDLE_RIGHT"));

		// Once the app is left, the idle scanner stops blinking.
		controller.pause().stop().destroy();
		advance(1000);
		// The shadow looper reports zero when its queue is empty, so this proves that every
		// repeating blink task was removed once the activity was destroyed.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void holdingAFingerThreeSecondsShowsAnAge() {
		CoreActivity activity = start();
		Uri bell = Uri.parse("android.resource://com.ralnerel.yearsold/raw/bell");
		// Registers the bell resource with a 500 ms duration and no preparation delay, so the
		// shadow player can prepare and play it without a real file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, bell), new ShadowMediaPlayer.MediaInfo(500, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so the test can check that exactly one
		// was made for the result.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		touch(activity, MotionEvent.ACTION_DOWN);
		// At 2.9 s the finger is still short of the 3 s threshold, so the scanning text, the
		// scanning image, the laser and the vibration must all be on.
		advance(2900);
		assertEquals("Scanning...", text(activity));
		assertEquals(R.drawable.scanning_bg, resultImage(activity));
		assertEquals(View.VISIBLE, laserVisibility(activity));
		assertTrue(vibrating(activity));

		// Another 100 ms brings the total to exactly 3000 ms, the first moment a result may
		// appear.
		advance(100);
		List<String> ages = new ArrayList<String>();
		// Builds every accepted result text for ages 4 through 28 inclusive from the years_old
		// format; any one of them passes.
		for (int age = 4; age <= 28; age++) {
			ages.add(activity.getString(R.string.years_old, age));
		}
		// The actual text doubles as the failure message, so a miss shows what appeared.
		assertTrue(text(activity), ages.contains(text(activity)));
		int image = resultImage(activity);
		assertTrue(image == R.drawable.true_bg || image == R.drawable.false_bg);
		assertEquals(View.INVISIBLE, laserVisibility(activity));
		assertFalse(vibrating(activity));
		assertEquals(1, players.size());
		assertTrue(shadowOf(players.get(0)).isReallyPlaying());

		// After a result, lifting the finger and waiting 1.2 s leaves the activity ready to start
		// a fresh scan on the next down.
		touch(activity, MotionEvent.ACTION_UP);
		advance(1200);
		touch(activity, MotionEvent.ACTION_DOWN);
		assertEquals("Scanning...", text(activity));
	}

	@Test
	public void liftingBeforeThreeSecondsShowsTheErrorAndOtherTouchesChangeNothing() {
		CoreActivity activity = start();
		// An up with no scan in progress changes nothing, so the text stays empty.
		touch(activity, MotionEvent.ACTION_UP);
		assertEquals("", text(activity));

		touch(activity, MotionEvent.ACTION_DOWN);
		advance(1000);
		// CANCEL after 1 s is handled like an early lift: it ends the scan with the lie_error
		// text, the error image, and the laser and vibration off.
		touch(activity, MotionEvent.ACTION_CANCEL);
		String error = activity.getString(R.string.lie_error);
		assertEquals(error, text(activity));
		assertEquals(R.drawable.err_bg, resultImage(activity));
		assertEquals(View.INVISIBLE, laserVisibility(activity));
		assertFalse(vibrating(activity));

		// The scan is over: neither a new touch nor the 3 s timer brings a result.
		touch(activity, MotionEvent.ACTION_DOWN);
		advance(1100);
		assertEquals(error, text(activity));
	}

	@Test
	public void backWithMobileCoreOffShowsTheAdmobInterstitialAndTheExitDialog() throws Exception {
		// Serving mobilecore as off makes back fall through to the AdMob interstitial instead of
		// MobileCore's.
		OnlineParams.serve("{\"mobilecore\": \"off\"}");
		CoreActivity activity = start();
		pressBack(activity);
		// No AdMob parameter is served, so the logged unit id is the one CoreActivity supplies
		// itself.
		assertTrue(Logs.contain("InterstitialAd", "shown YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
		assertFalse(Logs.contain("MobileCore", "interstitial shown"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backWithMobileCoreReadyShowsItsInterstitialThenTheExitDialog() {
		// No table is served, so mobilecore is not off and its interstitial is shown in place of
		// AdMob's.
		CoreActivity activity = start();
		pressBack(activity);
		assertTrue(Logs.contain("MobileCore", "interstitial shown"));
		assertFalse(Logs.contain("InterstitialAd", "shown"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exitDialogRatesCancelsAndExits() {
		CoreActivity activity = start();
		pressBack(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to exit?", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Do you enjoy this free app?"));
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

		// The positive button opens this app's own page through a market: uri.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.ralnerel.yearsold", rate.getDataString());

		// The negative button and the dialog's own back both only close it; each later back press
		// builds a new dialog.
		pressBack(activity);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		pressBack(activity);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());

		pressBack(activity);
		Dialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The replacement manager allows every permission but turns System.exit into a
		// SecurityException carrying the status, so the test JVM survives the exit button.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(exitDialog, DialogInterface.BUTTON_NEUTRAL);
			// Reaching this line means the neutral button returned without calling System.exit.
			throw new AssertionError("Exit did not end the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally so that the refusing manager never outlives this test.
			System.setSecurityManager(previous);
		}
	}

	@Test
	public void resumeAndPauseReportToAnalyticsAndPauseStopsTheVibration() {
		ActivityController<CoreActivity> controller = Robolectric.buildActivity(CoreActivity.class).setup();
		String page = CoreActivity.class.getName();
		// The page name is the fully qualified class name, so start and end can be matched to this
		// activity.
		assertTrue(Logs.contain("MobclickAgent", "page started: " + page));
		assertTrue(Logs.contain("MobclickAgent", "session resumed"));

		// A down starts the vibration; the pause must stop it even though the finger was never
		// lifted.
		touch(controller.get(), MotionEvent.ACTION_DOWN);
		assertTrue(vibrating(controller.get()));
		controller.pause();
		assertFalse(vibrating(controller.get()));
		assertTrue(Logs.contain("MobclickAgent", "page ended: " + page));
		assertTrue(Logs.contain("MobclickAgent", "session paused"));
	}

	@Test
	public void recommendedAppsFillTheExitGridAndOpenInTheStore() throws Exception {
		// One entry in each of the two lists, recommendAppList and recommendAppList1; the grid
		// must show both.
		OnlineParams.serve("{\"recommendAppList\": [{\"url\": \"market://details?id=com.example.one\"}],"
				+ " \"recommendAppList1\": [{\"url\": \"https://example.org/two\"}]}");
		CoreActivity activity = start();
		pressBack(activity);
		GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(4, grid.getNumColumns());
		assertEquals(2, grid.getAdapter().getCount());

		// Position 1 is the entry from recommendAppList1, so opening its https url shows that the
		// first list comes first and that non-market urls open too.
		grid.performItemClick(null, 1, 1);
		assertEquals("https://example.org/two", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
