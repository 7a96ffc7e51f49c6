/*
 * Runs the full-screen scanning screen: it registers itself as the ViewTouch pad's listener and
 * turns that view's scan callbacks into feedback. onScanStart starts the laser sweep, a looping
 * vibration and a "Scanning..." label. onScanDone stops both, plays a bell and flashes a result
 * image under a random age, while onScanError shows the error image instead. onCreate also sets up
 * StartApp, MobileCore and Admob ads, onPause and onResume report page time to MobclickAgent, and
 * onBackPressed shows an interstitial before the exit dialog.
 */
package com.ralnerel.yearsold;

import android.app.Activity;
import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.startapp.android.publish.StartAppAd;
import com.umeng.analytics.MobclickAgent;

import common.Admob;
import common.JEngine;

public class CoreActivity extends Activity implements OnScanLister {
	public static final String DEV_HASH = "YOUR_MOBILECORE_DEV_HASH";
	private Vibrator vibrator; // 声明一个振动器对象
	private ViewTouch mImageViewTouch = null;
	private ImageView mImageViewLaser = null;
	private TextView tv_lieOrTruth = null;
	private RelativeLayout relativeLayout = null;
	private ImageView imageViewComplete = null;

	private boolean isDebug = true;
	private MediaPlayer mp = null;

	/**
	 * Counts completed scans for this activity instance; only onScanDone increments it.
	 */
	int scan_times = 0;
	/**
	 * Set to true at most once, by the timer that runs after the result flash, and only while the
	 * "rate" preference is true.
	 */
	private boolean rated_sesion = false;
	/**
	 * @return 是否开启MobileCore
	 */
	public boolean enableMobileCore(){
		// Returns false only when the parameter reads exactly "off"; a null or any other value
		// keeps MobileCore enabled.
		String value=MobclickAgent.getConfigParams(this, "mobilecore");
    	return !"off".equals(value);
    
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		JEngine.getInstance().init(this);
		
		// 设置当前窗口无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置当前全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Must come after requestWindowFeature, because Android rejects window features requested
		// once content is set, and the findViewById calls below need this layout.
		setContentView(R.layout.main);

		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE); // 获取系统振动服务

		mImageViewTouch = findViewById(R.id.touch);
		// From here on, the pad's touch states drive onScanStart, onScanError and onScanDone on
		// this activity.
		mImageViewTouch.setScanListener(this);
		mImageViewLaser = findViewById(R.id.iv_xray);
		tv_lieOrTruth = findViewById(R.id.tv_true_false);
		relativeLayout = findViewById(R.id.layout);
		imageViewComplete = findViewById(R.id.imageView_complete);

		StartAppAd.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID");
		StartAppAd.showSplash(this, null);
		
		//广告控制
		MobileCore.init(this, DEV_HASH, MobileCore.LOG_TYPE.PRODUCTION,
				MobileCore.AD_UNITS.STICKEEZ,
				MobileCore.AD_UNITS.INTERSTITIAL);

		final Activity activity = this;
		// Only STICKEEZ events are acted on, by placing the stickee middle-right and showing it;
		// events for the interstitial unit are ignored here.
		MobileCore.setAdUnitEventListener(new AdUnitEventListener() {

			@Override
			public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType) {
				if (MobileCore.AD_UNITS.STICKEEZ.equals(adUnit)) {
					MobileCore
							.setStickeezPosition(MobileCore.EStickeezPosition.MIDDLE_RIGHT);
					MobileCore.showStickee(activity);
				}
			}
		});
	
		ViewGroup adContainer = findViewById(R.id.adcontainer);
		AdView adView = Admob.createAdView(this,
				"YOUR_ADMOB_BANNER_UNIT_ID");
		adContainer.addView(adView);
		// The interstitial is cached now so that onBackPressed can show it without waiting.
		Admob.cacheIntersitial(this,
				"YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
	}

	public void playSound(String name, Boolean loop) {
		try {
			// The name resolves to res/raw/<name>, and each call releases mp and replaces it with a
			// new player.
			if (mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(this, Uri.parse("android.resource://"
					+ getPackageName() + "/raw/" + name));
			if (loop) {// 这里可以让mp不会停止
				mp.setLooping(true);
			}
			mp.start();
			// 控制当前声音的输出流
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			// Failures are logged, not rethrown, so a missing raw resource or a player that cannot
			// be created leaves the scan flow running silently.
			Log.e("ERROR", e.toString());
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// The vibration from onScanStart repeats until cancelled, so it is stopped whenever the
		// screen leaves the foreground.
		vibrator.cancel();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(this.getClass().getName());

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}

	@Override
	public void onScanError() {

		// Reached when the finger lifts before the scan timer ends; the vibration and laser are
		// stopped just as in onScanDone.
		tv_lieOrTruth.setText(R.string.lie_error);
		tv_lieOrTruth.setVisibility(View.VISIBLE);
		imageViewComplete.setVisibility(View.VISIBLE);
		imageViewComplete.setImageResource(R.drawable.err_bg);
		vibrator.cancel();
		endLaser();

	}

	@Override
	public void onScanDone() {
		playSound("bell", false);
		scan_times++;
		// The image is chosen from the parity of the clock: at 1001 ms the remainder is 1, so
		// false_bg is shown, and at 1002 ms true_bg is shown. The age text does not depend on this
		// choice.
		boolean ret = (System.currentTimeMillis() % 2) == 0;
		vibrator.cancel();
		int resid = ret ? R.drawable.true_bg : R.drawable.false_bg;

		String ageString = getString(R.string.years_old,
				YearsOld.randomAge());
		tv_lieOrTruth.setText(ageString);
		startAlphaAnimation(resid);
		endLaser();

	}

	@Override
	public void onScanStart() {
		startLaser();
		
		tv_lieOrTruth.setText("");
		imageViewComplete.setVisibility(View.VISIBLE);
		imageViewComplete.setImageResource(R.drawable.scanning_bg);
		tv_lieOrTruth.setVisibility(View.VISIBLE);
		tv_lieOrTruth.setText("Scanning...");
		
		// The pattern alternates off and on times, so the device waits 100 ms and then buzzes 100
		// ms; repeat index 2 then loops the last off/on pair until cancel() runs.
		long[] pattern = { 100, 100, 100, 100 };
		vibrator.vibrate(pattern, 2); // 开始振动，其中2表示从下标为2的元素开始循环振动。
		
	}

	@Override
	public void reset() {


	}

	public void startLaser() {
		mImageViewLaser.setVisibility(View.VISIBLE);
		// The sweep runs from the top to half the pad's height, measured when the scan starts. A
		// 400 ms leg with REVERSE and INFINITE moves it down and back until endLaser clears it.
		Animation ta = new TranslateAnimation(0, 0, 0,
				mImageViewTouch.getHeight() / 2);
		ta.setDuration(400);
		ta.setFillAfter(false);
		ta.setRepeatCount(Animation.INFINITE);
		ta.setRepeatMode(Animation.REVERSE);
		mImageViewLaser.startAnimation(ta);
	}

	public void endLaser() {
		// The animation is infinite, so it must be cleared explicitly before the view is hidden.
		mImageViewLaser.clearAnimation();
		mImageViewLaser.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示透明度渐变动画
	 * 
	 */
	private void startAlphaAnimation(int imageRes) {
		imageViewComplete.setImageResource(imageRes);
		imageViewComplete.setVisibility(View.VISIBLE);
		// With four REVERSE repeats there are five 150 ms passes (fade in, out, in, out, in),
		// which is 750 ms in all, ending fully visible.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(150);
		alphaAnimation.setRepeatCount(4);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_lieOrTruth.setVisibility(View.VISIBLE);
				// Runs once after one second; onTick does nothing, and the work happens in
				// onFinish.
				new CountDownTimer(1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						// The preference defaults to true when the "rate" key is absent.
						boolean rate = getSharedPreferences("preferentce",
								MODE_PRIVATE).getBoolean("rate", true);
						if (rate && !rated_sesion) {
							rated_sesion = true;
						}
					}
				}.start();
			}

		});
		imageViewComplete.startAnimation(alphaAnimation);
	}

	@Override
	public void onBackPressed() {
			
		// When MobileCore is off, isInterstitialReady is never called, and the cached Admob
		// interstitial and the exit dialog are shown right away. Otherwise the dialog waits for
		// MobileCore's confirmation callback.
		if(!enableMobileCore()||!MobileCore.isInterstitialReady()){
			Admob.showCacheIntersitial();
			JEngine.getInstance().showExitDialog(this);
		}else{
		
		final Activity activity=this;
		MobileCore.showInterstitial(this, new CallbackResponse() {
			@Override
			public void onConfirmation(TYPE type) {
				JEngine.getInstance().showExitDialog(activity);
			}
		});
		}
	}
}
