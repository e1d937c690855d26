/*
 * Hosts the game as an Android Activity: onCreate sizes a landscape frame bitmap from the display,
 * restores the sound and accelerometer switches, the star and score arrays and the selected level
 * from the preferences, starts sound and ads, and listens to the accelerometer. Input only sets
 * shared static state (Data2D.ay, Data2D.backPressed) or goes to the current screen's
 * doTouchEvent. Between onResume and onPause a Handler on the main looper runs nextFrame, which
 * switches screen when Data2D.nextScreen asks, updates the screen, draws it into frame and copies
 * frame onto the SurfaceView. Because touches, sensor events and frames all run on the main
 * thread, they take turns rather than overlap.
 */
package com.zalrevex.officeRush;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.zalrevex.AdBaner;
import com.zalrevex.Constants;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.LevelScreen;
import com.zalrevex.game2D.gameScreens.LoadingScreen;
import com.zalrevex.game2D.gameScreens.MenuScreen;
import com.zalrevex.game2D.gameScreens.OrientationEndScreen;
import com.zalrevex.game2D.gameScreens.OrientationScreen;
import com.zalrevex.game2D.gameScreens.PromotionScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

/**
 * The game's Activity: reads the saved state, sets up sound, ads and the accelerometer, and runs
 * the game loop on the main looper, about 25 updates a second.
 */
public class OfficeRush extends Activity implements SensorEventListener {

	/**
	 * Set true only at the end of onCreate, once the frame, sound and ads are set up.
	 */
	public static boolean allowDraw = false;

	/**
	 * Set in onCreate, so getContext and getActivity give null until the first onCreate has run.
	 */
	private static OfficeRush activity;

	/** The last frame drawn; it is copied onto the surface when the surface gives a canvas. */
	public Bitmap frame;

	private SurfaceView surface;
	private final Handler loop = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself 40 ms after each frame ends, giving about 25 frames a second; a slow frame
	 * lowers the rate, since the wait starts only after nextFrame returns.
	 */
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			nextFrame();
			loop.postDelayed(this, 40);
		}
	};

	public static Context getContext() {
		return activity;
	}

	public static OfficeRush getActivity() {
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored first, so that code reached from the rest of onCreate which calls getContext sees
		// this Activity.
		activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		surface = (SurfaceView) findViewById(R.id.game);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The frame is always landscape: the longer side becomes the width whatever the
		// orientation, so a 480x800 portrait report gives an 800x480 frame.
		DisplayParams2D.DP_Width = Math.max(dm.widthPixels, dm.heightPixels);
		DisplayParams2D.DP_Height = Math.min(dm.widthPixels, dm.heightPixels);
		frame = Bitmap.createBitmap(DisplayParams2D.DP_Width, DisplayParams2D.DP_Height, Bitmap.Config.ARGB_8888);

		SharedPreferences p = getPreferences(MODE_PRIVATE);
		Data2D.isSoundEnabled = p.getBoolean("isSoundEnabled", true);
		Data2D.isAccelEnabled = p.getBoolean("isAccelEnabled", false);
		// Each array is stored as ints joined by "|"; a missing key gives "", which leaves the
		// array's values as they were.
		Data2D.stringToArray(p.getString("avStars1", ""), Data2D.avStars1, "|", 0);
		Data2D.stringToArray(p.getString("avStars2", ""), Data2D.avStars2, "|", 0);
		Data2D.stringToArray(p.getString("avStars3", ""), Data2D.avStars3, "|", 0);
		Data2D.stringToArray(p.getString("avStars4", ""), Data2D.avStars4, "|", 0);
		Data2D.stringToArray(p.getString("avStars5", ""), Data2D.avStars5, "|", 0);
		Data2D.stringToArray(p.getString("av$1", ""), Data2D.av$1, "|", 0);
		Data2D.stringToArray(p.getString("av$2", ""), Data2D.av$2, "|", 0);
		Data2D.stringToArray(p.getString("av$3", ""), Data2D.av$3, "|", 0);
		Data2D.stringToArray(p.getString("av$4", ""), Data2D.av$4, "|", 0);
		Data2D.stringToArray(p.getString("av$5", ""), Data2D.av$5, "|", 0);
		// -1 when no level has been saved yet.
		Data2D.selectedLevel = p.getInt("selectedLevel", -1);

		Data2D.handler = new Handler(Looper.getMainLooper());
		Sound2D.initMP();

		AdBaner.init(this, Constants.SHORT_NAME, Constants.PLATFORM, Constants.APPODEAL_KEY);
		AdBaner.showBanner(this, R.id.Ad);
		if (Constants.showInterstitialOnStartup) AdBaner.showPopup(this);

		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);

		allowDraw = true;
		// No screen is built here; the first nextFrame sees this request and builds
		// Game2D.lastScreen.
		Data2D.nextScreen = Game2D.lastScreen;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Data2D.nResume++;
		// Posts at once, so the first frame runs without the 40 ms wait.
		loop.post(step);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Sound2D.pauseAllMusic();
		// Removing the callback stops the loop, so no update or draw runs while paused.
		loop.removeCallbacks(step);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before the first frame has built a screen are not handled.
		return Game2D.screen != null && Game2D.screen.doTouchEvent(event, this);
	}

	@Override
	public void onBackPressed() {
		// Only raises a flag for the current screen to read on its update; not calling super keeps
		// the system from finishing the Activity.
		Data2D.backPressed = true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the y axis of the accelerometer is kept.
		Data2D.ay = event.values[1];
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** One loop step: switch screen when asked, update, then draw the frame. */
	private void nextFrame() {
		if (Data2D.nextScreen != Game2D.NO_CHANGE_SCREEN) {
			int id = Data2D.nextScreen;
			// Cleared before initialize, so a screen that asks for another screen while
			// initializing gets it on the next frame instead of losing the request.
			Data2D.nextScreen = Game2D.NO_CHANGE_SCREEN;
			Game2D.clearScreens();
			switch (id) {
			case Game2D.ACTION_SCREEN: Game2D.screen = Game2D.action = new ActionScreen(); break;
			case Game2D.MENU_SCREEN: Game2D.screen = Game2D.menu = new MenuScreen(); break;
			case Game2D.LEVEL_SCREEN: Game2D.screen = Game2D.level = new LevelScreen(); break;
			case Game2D.PROMOTION_SCREEN: Game2D.screen = Game2D.promo = new PromotionScreen(); break;
			case Game2D.TUTORIAL_SCREEN: Game2D.screen = Game2D.tut = new TutorialScreen(); break;
			case Game2D.LOADING_SCREEN: Game2D.screen = Game2D.loading = new LoadingScreen(); break;
			case Game2D.ORIENTATION_SCREEN: Game2D.screen = Game2D.orient = new OrientationScreen(); break;
			case Game2D.ORIENTATION_END_SCREEN: Game2D.screen = Game2D.orient_end = new OrientationEndScreen(); break;
			}
			Game2D.screen.initialize();
		}
		if (Game2D.screen == null) return;
		Game2D.screen.updateLevel();

		// Drawing goes into frame, not the surface, so frame holds the last image even when the
		// surface gives no canvas.
		Canvas c = new Canvas(frame);
		c.drawColor(Color.BLACK);
		Sprite2D.last_clip_type = 0;
		// The sprite list's lock is held for the whole draw, so code that changes the list under
		// the same lock waits until the frame is finished.
		synchronized (Game2D.screen.sprites) {
			Game2D.screen.drawLevel(c);
		}
		// lockCanvas gives null while the surface isn't ready; the frame is then drawn into the
		// bitmap but not shown.
		Canvas sc = surface.getHolder().lockCanvas();
		if (sc != null) {
			sc.drawBitmap(frame, 0, 0, null);
			surface.getHolder().unlockCanvasAndPost(sc);
		}
	}
}
