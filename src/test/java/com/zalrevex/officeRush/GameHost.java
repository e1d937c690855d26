package com.zalrevex.officeRush;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.PromotionScreen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * The host's part of a run under Robolectric: media info for MediaPlayer, an accelerometer, the
 * start of OfficeRush, and the input a person would give it. It builds no screen and draws
 * nothing itself.
 */
public class GameHost {

	public ActivityController<OfficeRush> controller;
	public OfficeRush activity;
	private long downTime;
	private float firstX, firstY;
	private long lastFrame;

	/** Starts the game as a fresh process would, on the saved state now in the preferences. */
	public GameHost start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		freshProcess();
		controller = Robolectric.buildActivity(OfficeRush.class).setup();
		activity = controller.get();
		return this;
	}

	/** Static state back to what a new process has, since tests share one JVM. */
	private static void freshProcess() {
		for (int[] a : new int[][] { Data2D.avStars1, Data2D.avStars2, Data2D.avStars3, Data2D.avStars4,
				Data2D.avStars5, Data2D.av$1, Data2D.av$2, Data2D.av$3, Data2D.av$4, Data2D.av$5 })
			Arrays.fill(a, 0);
		Data2D.selectedAvatar = 1;
		Data2D.nextScreen = 0;
		Data2D.backPressed = false;
		Data2D.isPuzzleMode = false;
		Data2D.ay = 0;
		Sound2D.isLoaded = false;
		Sound2D.music1 = null;
		Sound2D.music2 = null;
		Game2D.screen = Game2D.action = null;
		Game2D.menu = null;
		Game2D.level = null;
		Game2D.promo = null;
		Game2D.loading = null;
		Game2D.tut = null;
		Game2D.orient = null;
		Game2D.orient_end = null;
		ActionScreen.level_num = 0;
		ActionScreen.need_restore = false;
		PromotionScreen.instr_name = "instr_0.png";
	}

	/** Lets n loop frames pass, at the loop's pace in real time too, as the game's timers read it. */
	public GameHost frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(Math.max(0, lastFrame + 40 - System.currentTimeMillis()));
			lastFrame = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		}
		return this;
	}

	private void touch(int action, float x, float y) {
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	public GameHost down(float x, float y) {
		downTime = SystemClock.uptimeMillis();
		firstX = x;
		firstY = y;
		touch(MotionEvent.ACTION_DOWN, x, y);
		return this;
	}

	public GameHost move(float x, float y) {
		firstX = x;
		firstY = y;
		touch(MotionEvent.ACTION_MOVE, x, y);
		return this;
	}

	public GameHost up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
		return this;
	}

	public GameHost tap(float x, float y) {
		return down(x, y).up(x, y);
	}

	/** A second finger, while the first stays where it is. */
	private void second(int action, float x, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = firstX;
		coords[0].y = firstY;
		coords[1].x = x;
		coords[1].y = y;
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(),
				action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	public GameHost down2(float x, float y) {
		second(MotionEvent.ACTION_POINTER_DOWN, x, y);
		return this;
	}

	public GameHost up2(float x, float y) {
		second(MotionEvent.ACTION_POINTER_UP, x, y);
		return this;
	}

	public GameHost back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return this;
	}

	public GameHost tilt(float y) {
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { 0, y, 0 }).build());
		return this;
	}

	public GameHost shot(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			activity.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return this;
	}

	/** The saved state, as the game reads it at start. */
	public static SharedPreferences saved() {
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("OfficeRush", Context.MODE_PRIVATE);
	}

	/** Ends this run as the system would and starts the game again. */
	public GameHost restart() {
		controller.pause().stop().destroy();
		return start();
	}

	/** From the menu, PLAY opens the saved level; the game waits in puzzle mode. */
	public GameHost play() throws InterruptedException {
		frames(5).tap(150, 100).frames(30);
		return this;
	}

	/** In puzzle mode, drags the card at the bottom right (the exit's card) into the slot above it. */
	public GameHost slideBottomRightCardUp() throws InterruptedException {
		return down(340, 220).move(340, 190).frames(6).up(340, 190).frames(15);
	}

	public GameHost doubleTap() throws InterruptedException {
		return tap(240, 100).tap(240, 100).frames(3);
	}

	/** Holds the right (or left) arrow for n frames. */
	public GameHost run(boolean right, int n) throws InterruptedException {
		float x = right ? 430 : 50;
		return down(x, 265).frames(n).up(x, 265).frames(2);
	}

	/** Level 0 from puzzle mode to the win popup: slide, zoom in, run, ride the lift, reach the exit. */
	public GameHost winLevel0() throws InterruptedException {
		return slideBottomRightCardUp().doubleTap().run(true, 140).frames(100).run(false, 40).frames(30);
	}

	/** A level without lift or obstacle laid out like level 0. */
	public GameHost winPlainLevel() throws InterruptedException {
		return slideBottomRightCardUp().doubleTap().run(true, 160).frames(30);
	}

	/** Starts the game with level n saved and opens it with PLAY. */
	public static GameHost inLevel(int n) throws InterruptedException {
		saved().edit().putInt("selectedLevel", n).commit();
		return new GameHost().start().play();
	}

	/** Taps a little inside the named sprite's top left corner. */
	public GameHost tapSprite(String name) {
		Sprite2D s = sprite(name);
		return tap(s.coords.x + 10, s.coords.y + 10);
	}

	public Sprite2D sprite(String name) {
		return Game2D.screen.getSpriteByName(name);
	}

	public String screenName() {
		return Game2D.screen == null ? "none" : Game2D.screen.getClass().getSimpleName();
	}
}
