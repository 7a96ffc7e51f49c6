/*
 * Implements the touch pad as a three-state machine, with every timer posted on a single Handler.
 * While idle, mTouchRunnable swaps the displayed bitmap every 500 ms. A press moves it to scan,
 * which notifies the listener, swaps the scan bitmaps every 200 ms and arms a 3000 ms timer. If
 * the finger is still down when that timer fires, scanDone reports success; lifting earlier
 * reports an error. Either way the state becomes over, and 1200 ms later it returns to idle and
 * calls reset. Each repeating runnable checks mState and stops reposting once the state changes.
 */
package com.ralnerel.yearsold;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ViewTouch extends ImageView {

	Paint paint = new Paint();
	private Bitmap mTouchBitmap = null, mStandyBitmap = null,
			mScan1Bitmap = null, mScan2Bitmap = null,mShowBitmap=null;
	private int mBitmapW = 0, mBitmapH = 0;
	private int mLaserW = 0, mLaserX = 0, mLaserY = 0;
	private int mLaserStartY = 0, mLaserEndY = 0;

	private final int STATE_IDEL = 0;
	private final int STATE_SCAN = 1;
	private final int STATE_OVER = 2;
	private int mState = STATE_IDEL;

	private final int STANDY_DELAY = 500;
	private final long SCAN_DELY = 200;
	private final int SCAN_OVER_DELAY = 3000;

	private OnScanLister mListenr;

	/**
	 * The runnable reposts itself only while idle, so entering scan ends the blink chain on its
	 * next tick.
	 */
	private Runnable mTouchRunnable = new Runnable() {

		@Override
		public void run() {
			if (mState == STATE_IDEL) {
				if(mShowBitmap==mTouchBitmap){
					
					mShowBitmap=mStandyBitmap;
				}else{
				
					mShowBitmap=mTouchBitmap;
				}
				ViewTouch.this.invalidate();
				mHandler.postDelayed(mTouchRunnable, STANDY_DELAY);
			}

		}
	};
	/**
	 * Constructed on the thread that builds the view, so posted runnables run there.
	 * mTouchRunnable refers to it only when it runs, so its later declaration is harmless.
	 */
	Handler mHandler = new Handler();

	public ViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		BitmapDrawable touchSrc = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.finger);

		mTouchBitmap = touchSrc.getBitmap();
		mStandyBitmap = null;

		BitmapDrawable scan1Src = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.finger);
		mScan1Bitmap = scan1Src.getBitmap();
		BitmapDrawable scan2Src = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.finger);
		mScan2Bitmap = scan2Src.getBitmap();
		setBackgroundResource(R.drawable.scan_bg);

		mBitmapW = mScan2Bitmap.getWidth();
		mBitmapH = mScan2Bitmap.getHeight();

		BitmapDrawable laserSrc = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.laser);
		mLaserX = (mBitmapW - mLaserW) / 2;
		// For a 400-pixel-tall bitmap this gives 300, the turning point of the sweep in
		// mScanRunnable.
		mLaserEndY = (mBitmapH * 3) / 4;
		mLaserY = mLaserStartY;

		// setState shows mStandyBitmap and starts the blink timer; the next line then overrides
		// the first frame with mTouchBitmap, so the first tick switches to standby.
		setState(STATE_IDEL);
		mShowBitmap=mTouchBitmap;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// In the over state only the background is drawn.
		switch (mState) {
		case STATE_IDEL:
			if (mShowBitmap!=null) {
				canvas.drawBitmap(mShowBitmap, 0, 0, paint);
			}
			break;
		case STATE_SCAN:
			drawScan(canvas);
			break;
		default:
			break;
		}

	}

	private void drawScan(Canvas canvas) {

		if (mShowBitmap!=null) {
			canvas.drawBitmap(mShowBitmap, 0, 0, paint);
		}

	}

	private int step = 20;
	private Runnable mScanRunnable = new Runnable() {

		@Override
		public void run() {
			if (mState == STATE_SCAN) {
				
				
				if(mShowBitmap==mScan2Bitmap){
					mShowBitmap=mScan1Bitmap;
				}else{
					mShowBitmap=mScan2Bitmap;
				}
				ViewTouch.this.invalidate();
				// With step 20 and an end of 300, mLaserY climbs 0, 20, … 300, then steps by -20
				// down to 0, where step resets to 20 and it climbs again.
				mLaserY += step;
				if (mLaserY >= mLaserEndY) {
					step = -step;
				} else if (mLaserY <= mLaserStartY) {
					step = 20;
				}
				mHandler.postDelayed(mScanRunnable, SCAN_DELY);
			}
		}
	};

	private Runnable mOverScanRunnable = new Runnable() {

		@Override
		public void run() {
			// If the finger has lifted, the state is no longer scan, so a late timer does nothing.
			if (mState == STATE_SCAN) {
				scanDone();
			}

		}
	};

	private void setState(int state) {
		mState = state;
		switch (state) {
		case STATE_IDEL:
			startStandy();
			break;
		case STATE_SCAN:
			startScan();
			break;
		case STATE_OVER:
			endScan();
			break;

		default:
			break;
		}
	}

	private void endScan() {
		mShowBitmap=mStandyBitmap;
		this.invalidate();
		// Holds the over state for 1200 ms before the pad accepts a new press.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setState(STATE_IDEL);
				if (mListenr != null) {

					mListenr.reset();
				}
			}
		}, 1200);
	}

	private void startStandy() {
		mShowBitmap=mStandyBitmap;
		
		mHandler.postDelayed(mTouchRunnable, STANDY_DELAY);
		this.invalidate();
	}

	private void startScan() {
		if(mListenr!=null){
			mListenr.onScanStart();
		}
		mShowBitmap=mScan1Bitmap;
		mHandler.removeCallbacks(mScanRunnable);
		mHandler.postDelayed(mScanRunnable, SCAN_DELY);
		// Clears any timer left from an earlier scan, so an old 3000 ms countdown cannot end this
		// one early.
		mHandler.removeCallbacks(mOverScanRunnable);
		mHandler.postDelayed(mOverScanRunnable, SCAN_OVER_DELAY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Presses during scan or over are ignored.
			if (mState == STATE_IDEL) {
				setState(STATE_SCAN);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A lift or a cancel only matters while scanning, where it ends the scan as an error.
			checkScan();
			break;
		case MotionEvent.ACTION_CANCEL:
			checkScan();
			break;
		default:
			break;
		}
		// Consuming every event, including ACTION_DOWN, is what makes the view receive the later
		// UP or CANCEL event.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The view leaves its window when the activity is destroyed; nothing posted may keep running.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	public void setScanListener(OnScanLister listener) {
		mListenr = listener;
	}

	private void checkScan() {

		if (mState == STATE_SCAN) {
			// The state moves to over before the listener runs, so the pending scan-completion
			// timer finds no scan and does nothing.
			setState(STATE_OVER);
			if (mListenr != null) {
				mListenr.onScanError();
			}
		}
	}

	private void scanDone() {
		setState(STATE_OVER);
		if (mListenr != null) {
			mListenr.onScanDone();
		}
	}

}
