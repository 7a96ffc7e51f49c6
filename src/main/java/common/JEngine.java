/*
 * Singleton that drives the recommended-apps feature and the exit dialog. init registers the
 * instance as the online-config listener, starts a config fetch and sets up the image loader once;
 * when data arrives, onDataReceived preloads icons and forwards the data to an optional listener.
 * getRecommendAppList parses two JSON config params into RecommendApp entries, dropping apps that
 * are already installed, and the result feeds the exit dialog grid, showRecommend and the icon
 * preload. All store links open through showAppInStore.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JEngine implements UmengOnlineConfigureListener {
	public static boolean sDebug = false;
	/**
	 * Context used by isNeedRecommend for package lookups; init stores the given context and
	 * getRecommendAppList replaces it with the application context before parsing.
	 */
	private static Context mContext;
	public static final String DEFAULT_RECOMMEND_APP = "market://details?id=com.example.recommend";

	/**
	 * Created when the class loads, so it is bound to the looper of the thread that first touches
	 * JEngine.
	 */
	public static final Handler sHandler = new Handler();
	private static JEngine sInstance = new JEngine();

	private UmengOnlineConfigureListener mOnlineListener;

	// 预加载推荐应用的Icon, 这样当推荐页显示时, 就不需要现在下载
	public static void preLoadRecommendIcon(final Context context) {
		// Posting defers parsing and icon requests to a later turn of the handler's looper instead
		// of running them inside the caller.
		JEngine.sHandler.post(new Runnable() {

			@Override
			public void run() {
				List<RecommendApp> appList = getRecommendAppList(context);

				for (final RecommendApp app : appList) {
					if (!TextUtils.isEmpty(app.iconUrl)) {
						ImageLoader.getInstance().loadImage(app.iconUrl, null);
					}
				}
			}
		});
	}

	/**
	 * Set before configuring, so the image loader is initialised at most once per process however
	 * many times init runs.
	 */
	public static boolean INITED_GLOBAL = false;

	public static void initGlobal(Context context) {
		if (!INITED_GLOBAL) {
			INITED_GLOBAL = true;

			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);

			// These become the default options for later loads that pass none, which lets icons
			// fetched by the preload be reused when ListAdapter displays them.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			builder.defaultDisplayImageOptions(options);

			ImageLoaderConfiguration config = builder.build();

			ImageLoader.getInstance().init(config);
		}
	}

	public static boolean isNeedRecommend(String url) {
		boolean needRecommend = false;

		if (!TextUtils.isEmpty(url)) {
			if (url.indexOf("id=") == -1) {
				needRecommend = true;
			} else {
				// 已经安装的应用，就不推荐了
				String packageName = url.replaceAll(".*id=", "");
				try {
					PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
					if (packageInfo != null) {
						return false;
					}
				} catch (Exception ex) {
					// 如果没有安装，这里就会出错
				}
				needRecommend = true;
			}
		}
		return needRecommend;
	}

	public static JEngine getInstance() {
		return sInstance;
	}

	private JEngine() {
	}

	/**
	 * Entries from the first param come before those of the second; a missing or malformed param
	 * adds nothing, because parse then returns an empty list.
	 */
	public static List<RecommendApp> getRecommendAppList(Context context) {
		mContext = context.getApplicationContext();

		String recommendAppList = MobclickAgent.getConfigParams(context, "recommendAppList");

		List<RecommendApp> appList = new ArrayList<RecommendApp>();
		appList.addAll(RecommendApp.parse(recommendAppList));

		String recommendAppList1 = MobclickAgent.getConfigParams(context, "recommendAppList1");
		appList.addAll(RecommendApp.parse(recommendAppList1));

		return appList;
	}

	/**
	 * Returns null when there is nothing to recommend, which makes showExitDialog fall back to a
	 * text message. A click position indexes the same list the adapter draws, so the tapped icon
	 * opens its own app URL.
	 */
	public GridView createGridView(final Context context) {
		final List<RecommendApp> appList = getRecommendAppList(context);

		GridView gridView = null;
		if (appList != null && !appList.isEmpty()) {
			gridView = new GridView(context);
			gridView.setNumColumns(4);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(new ListAdapter(context, appList));

			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RecommendApp recommendApp = appList.get(position);
					showAppInStore(context, recommendApp.url);
				}
			});
		}
		return gridView;
	}

	public Runnable pendingExitRunnable = null;
	public boolean isShowing = false;

	/**
	 * Exit kills the process, Rate opens this app's store page and Cancel calls cancel, which
	 * fires the cancel listener that resets isShowing.
	 */
	public Dialog showExitDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Are you sure to exit?");

		View view = createGridView(activity);
		if (view != null) {
			builder.setView(view);
		} else {
			builder.setMessage("Do you enjoy this free app? " + "Let us know how many stars this app should receive.");
		}
		builder.setNeutralButton("Exit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				isShowing = false;
			}
		});

		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				rate(activity);
				isShowing = false;
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isShowing = false;
			}
		});

		builder.setCancelable(true);
		Dialog dialog = builder.show();

		// 只让点击按钮才消失
		dialog.setCanceledOnTouchOutside(false);

		// 取消等待中的退出
		pendingExitRunnable = null;

		return dialog;
	}

	/**
	 * Opens the first recommended app, or DEFAULT_RECOMMEND_APP when the list is empty.
	 */
	public static void showRecommend(Context context) {
		String url = DEFAULT_RECOMMEND_APP;

		List<RecommendApp> appList = getRecommendAppList(context);
		if (appList != null && appList.size() > 0) {
			RecommendApp recommendApp = appList.get(0);
			url = recommendApp.url;
		}

		showAppInStore(context, url);
	}

	public void init(Context context) {
		mContext = context;
		
		// 友盟在线参数
		MobclickAgent.setOnlineConfigureListener(this);
		MobclickAgent.updateOnlineConfig(context);

		initGlobal(context);
	}

	/**
	 * The listener receives the same data right after icons are preloaded; setting a new one
	 * replaces the previous one.
	 */
	public void setUmengOnDataRecevie(UmengOnlineConfigureListener listener) {
		mOnlineListener = listener;
	}

	public static void rate(Context context) {
		String appName = "market://details?id=" + context.getPackageName();
		showAppInStore(context, appName);
	}

	/**
	 * When forceGP is on, the first attempt is limited to the Play Store package; if no activity
	 * handles it, the retry drops that restriction so any handler of the URI can open it, and a
	 * second failure propagates. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the
	 * application context start the activity.
	 */
	public static void showAppInStore(Context context, String appName) {
		Uri uri = Uri.parse(appName);
		try {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Umeng.forceGP(context)) {
				viewIntent.setPackage("com.android.vending");
			}
			context.startActivity(viewIntent);
		} catch (ActivityNotFoundException e) {
			Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(viewIntent);
		}
	}

	public static class RecommendApp {
		public String url;
		public String iconUrl;
		public String title;

		/**
		 * Expects a JSON array of objects with url, iconUrl and title, where missing fields become
		 * null and only entries passing isNeedRecommend are kept. A parse error stops the loop but
		 * keeps entries already added, and content that is not a JSON array yields an empty list.
		 */
		public static List<RecommendApp> parse(String content) {
			List<RecommendApp> lst = new ArrayList<RecommendApp>();

			try {
				JSONArray jsonArray = new JSONArray(content);

				for (int i = 0; i < jsonArray.length(); i++) {
					RecommendApp app = new RecommendApp();
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					app.url = jsonObj.optString("url", null);
					app.iconUrl = jsonObj.optString("iconUrl", null);
					app.title = jsonObj.optString("title", null);
					if (isNeedRecommend(app.url)) {
						lst.add(app);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return lst;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDataReceived(JSONObject data) {
		System.out.println("onDataReceived = data = " + data);

		preLoadRecommendIcon(mContext);

		if (mOnlineListener != null) {
			mOnlineListener.onDataReceived(data);
		}

	}
}
