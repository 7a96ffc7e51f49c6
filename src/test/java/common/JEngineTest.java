/*
 * Robolectric tests for JEngine's recommended-app list and store links, fed by parameters that
 * OnlineParams serves and init fetches. Started activities are read back from the application's
 * shadow, so each test sees exactly the intent that JEngine sent. The last test waits on real time
 * as well, because icons are preloaded by ImageLoader off the main thread.
 */
package common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.JEngine.RecommendApp;

@RunWith(RobolectricTestRunner.class)
public class JEngineTest {
	private static final String STORE_URL = "market://details?id=com.example.one";
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		OnlineParams.clear();
	}

	/** Serves the parameters and starts JEngine, which fetches them as the app does. */
	private void init(String params) throws Exception {
		OnlineParams.serve(params);
		JEngine.getInstance().init(app);
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static boolean iconCached(String icon) {
		// True once ImageLoader's memory cache holds a bitmap for this uri at any size.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(icon, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	@Test
	public void showRecommendOpensTheFirstAppOrTheDefault() throws Exception {
		// With no table served, the default app's link is opened.
		JEngine.showRecommend(app);
		assertEquals(JEngine.DEFAULT_RECOMMEND_APP, nextStarted().getDataString());

		init("{\"recommendAppList\": [{\"url\": \"" + STORE_URL + "\"}, {\"url\": \"https://example.org/two\"}]}");
		JEngine.showRecommend(app);
		// When a list is served, its first entry wins and the second is never used.
		assertEquals(STORE_URL, nextStarted().getDataString());
	}

	@Test
	public void recommendListLeavesOutMalformedUrlLessAndInstalledEntries() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		// Registering this package lets the list drop the entry whose store id is already
		// installed.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// recommendAppList holds a broken JSON string, and recommendAppList1 holds an entry with
		// no url, the installed app and one valid entry; only the titled valid entry may remain.
		init("{\"recommendAppList\": \"[{not json\", \"recommendAppList1\": [{\"iconUrl\": \"file:///icon.png\"},"
				+ " {\"url\": \"market://details?id=com.example.installed\"}, {\"url\": \"" + STORE_URL + "\", \"title\": \"One\"}]}");

		List<RecommendApp> apps = JEngine.getRecommendAppList(app);
		assertEquals(1, apps.size());
		assertEquals("One", apps.get(0).title);
	}

	@Test
	public void storePageIsLimitedToPlayStoreWhileForceGpIsOnOrMissing() throws Exception {
		JEngine.showAppInStore(app, STORE_URL);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(STORE_URL, intent.getDataString());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// While forceGP is missing, the intent is pinned to the Play Store package; serving
		// forceGP as off below removes that pin.
		assertEquals("com.android.vending", intent.getPackage());

		init("{\"forceGP\": \"off\"}");
		JEngine.showAppInStore(app, STORE_URL);
		assertNull(nextStarted().getPackage());
	}

	@Test
	public void storeRetriesWithoutPlayStoreWhenNoActivityTakesIt() {
		// With checkActivities on, startActivity throws when nothing resolves the intent; only the
		// unpinned VIEW intent is registered, so the pinned try fails and the retry without a
		// package succeeds.
		shadowOf(app).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)), browser);

		JEngine.showAppInStore(app, STORE_URL);
		Intent intent = nextStarted();
		assertEquals(STORE_URL, intent.getDataString());
		assertNull(intent.getPackage());
	}

	@Test
	public void onlineParametersPreloadIconsAndReachTheAppListener() throws Exception {
		// A real image on disk lets ImageLoader decode an icon without a network.
		String icon = "file://" + new File("src/main/res/drawable/true_bg.png").getAbsolutePath();
		// A one-element array lets the lambda hand back what it received.
		JSONObject[] received = new JSONObject[1];
		JEngine.getInstance().setUmengOnDataRecevie(data -> received[0] = data);
		try {
			init("{\"recommendAppList\": [{\"url\": \"" + STORE_URL + "\", \"iconUrl\": \"" + icon + "\"}]}");
			// The parameter listener is called from a task posted to the main looper, so idle
			// delivers it.
			shadowOf(getMainLooper()).idle();
			assertTrue(received[0].has("recommendAppList"));

			long until = System.currentTimeMillis() + 10000;
			// Icons load on ImageLoader's own threads, so the loop polls for up to 10 s of real
			// time, idling so that main-thread callbacks can run.
			while (!iconCached(icon) && System.currentTimeMillis() < until) {
				Thread.sleep(50);
				shadowOf(getMainLooper()).idle();
			}
			assertTrue(iconCached(icon));
		} finally {
			// Cleared so that the listener on the singleton does not reach later tests.
			JEngine.getInstance().setUmengOnDataRecevie(null);
		}
	}
}
