/*
 * Builds the closing orientation screen from sprites: a tiled background, the instruction image
 * scaled to the display, and a 12-frame arrow placed relative to that image. initialize must keep
 * its order, because the background and the image both use the shared "bitmap_paint", and the
 * arrow position depends on dScale and on the image sprite set by loadSpriteToFitScreen. An arrow
 * tap writes shared Data2D state and PromotionScreen.instr_name before it requests the next
 * screen. The back key, polled in onUpdateScreen, returns to the menu and stops all music.
 */
package com.zalrevex.game2D.gameScreens;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zalrevex.game2D.animationLists2D.AL2D_AnimateNextArrow;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;
import com.zalrevex.officeRush.ResourceHelper;

/**
 * Closing orientation screen. It shows the fitted instruction image over a tiled background, with
 * an animated arrow. Tapping the arrow selects avatar 1 and level 1, then switches to PROMOTION_SCREEN.
 */
public class OrientationEndScreen extends GameScreen {
	public static String instr_name = "orient_end.png";
	/**
	 * Ratio of the drawn width to the source width of the fitted image. loadSpriteToFitScreen sets
	 * it only when proportions is true; otherwise it stays 1.0 and the arrow offsets are used
	 * unscaled.
	 */
	float dScale = 1.0f;
	

	@Override
	public void initialize() {
		// generic paints

		Paint bitmap_paint = new Paint();
		bitmap_paint.setAntiAlias(true);
		bitmap_paint.setFilterBitmap(true);
		bitmap_paint.setDither(true);
		paints.put("bitmap_paint", bitmap_paint);

		// create data structures and all sprites for this screen
		// sprite scale chosen by screen width
		float scale;
		// Only a 480-wide display gets 0.5; 800 and every other width get 0.75. This value scales
		// the background tile and the arrow frames, not the instruction image.
		switch (DisplayParams2D.DP_Width) {
		case 480:
			scale = 0.5f;
			break;
		case 800:
			scale = 0.75f;
			break;

		default:
			scale = 0.75f;
			break;
		}
		createBackground("back_cell", "bg", scale);

		// Must run before the arrow is placed, because it sets dScale and creates the sprite whose
		// coords anchor the arrow. At dScale 0.5 the arrow lands 265,235 from the image corner.
		loadSpriteToFitScreen(instr_name, 2, true);

		// loading next animation
		for (int i = 1; i <= 12; i++) {
			loadBitmapAndCreateShapeAndScale("next" + i, ResourceHelper
					.getBitmapIdByName("next_anim_" + i + ".png"), 2.5, scale);
		}
		// add arrows for animationList
		addSprite(
				"next",
				"next1",
				"bitmap_paint",
				"next1",
				new Point(
						(int) (getSpriteByName(instr_name).coords.x + 530.f * dScale),
						(int) (getSpriteByName(instr_name).coords.y + 470.f * dScale)),
				10, 12);

		new AL2D_AnimateNextArrow().init(this, true, null);

		// Set last so that doTouchEvent ignores input until every sprite exists.
		isScreenReady = true;
	}

	@Override
	public boolean doTouchEvent(MotionEvent event, OfficeRush activity) {
		// Touches before initialize finishes return false; after that, every touch is consumed
		// whether or not a control was hit.
		if (isScreenReady) {
			Point touch_point = new Point((int) event.getRawX(),
					(int) event.getRawY());

			if (isControlEnabled("next", false, touch_point)) {
				Data2D.selectedAvatar = Data2D.AVATAR_SECURITY;
				Data2D.selectedLevel = 1;
				// PromotionScreen reads this static in its initialize to pick its image, so it
				// must be set before that screen is built.
				PromotionScreen.instr_name = "instr_0.png";
				Data2D.nextScreen = Game2D.PROMOTION_SCREEN;

			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onUpdateScreen() {
		// Clearing the flag means one back press causes a single switch to the menu.
		if (Data2D.backPressed) {
			Data2D.backPressed = false;
			Data2D.nextScreen = Game2D.MENU_SCREEN;
			Sound2D.stopAllMusic();
		}
	}

	@Override
	public void onDrawScreen(Canvas bitmap_canvas) {
	}

	/**
	 * Replaces the loaded image under name with a display-sized bitmap and adds it as a sprite.
	 * With proportions the aspect ratio is kept: the image takes the full width unless that makes
	 * it too tall, and then the full height. On an 800x480 display a 1024x768 image would be 600
	 * tall, so it becomes 640x480, with dScale 0.625, x 80 and y 0.
	 */
	private void loadSpriteToFitScreen(String name, int zIndex,
			boolean proportions) {
		loadBitmapAndCreateShape(name, ResourceHelper.getBitmapIdByName(name),
				1.0);// load source bitmap
		Bitmap bmp = Bitmap.createBitmap(DisplayParams2D.DP_Width,
				DisplayParams2D.DP_Height, Bitmap.Config.ARGB_8888);
		Bitmap old_bmp = getBitmapByName(name);
		Canvas canvas = new Canvas(bmp);

		double width = bmp.getWidth();
		double height = (double) bmp.getWidth() / old_bmp.getWidth()
				* old_bmp.getHeight();
		if (height > DisplayParams2D.DP_Height) {
			height = DisplayParams2D.DP_Height;
			width = (double) bmp.getHeight() / old_bmp.getHeight()
					* old_bmp.getWidth();
		}

		if (proportions) {
			dScale = (float) (width / old_bmp.getWidth());
		}
		double y = (bmp.getHeight() - height) / 2.0;

		if (!proportions) {
			double ratio = (double) DisplayParams2D.DP_Width
					/ DisplayParams2D.DP_Height;
			double src_width = getBitmapByName(name).getWidth();
			double src_height = getBitmapByName(name).getWidth() / ratio;
			if (src_height < DisplayParams2D.DP_Height) {
				src_width = getBitmapByName(name).getHeight() * ratio;
				src_height = getBitmapByName(name).getHeight();
			}
			canvas.drawBitmap(old_bmp, new Rect(0, 0, (int) src_width,
					(int) src_height), new Rect(0, 0, bmp.getWidth(),
					bmp.getHeight()), getPaintByName("bitmap_paint"));
			y = 0;
		} else
			canvas.drawBitmap(old_bmp, new Rect(0, 0, getBitmapByName(name)
					.getWidth(), getBitmapByName(name).getHeight()), new Rect(
					0, 0, (int) width, (int) height),
					getPaintByName("bitmap_paint"));
		bitmaps.remove(name);
		bitmaps.put(name, bmp);

		int x = (int) (DisplayParams2D.DP_Width - width) / 2;
		if (!proportions)
			x = 0;
		this.addSprite(name, name, "bitmap_paint", name, new Point((int) x,
				(int) y), zIndex, 1);
		this.getSpriteByName(name).isNotOverlaying = false;

		// The source is freed only after its replacement is stored and the sprite is added.
		old_bmp.recycle();
	}

	/**
	 * Tiles the pattern across a display-sized bitmap and registers it, with a rectangle shape, as
	 * sprite name at 0,0 on layer 1. The tile is always loaded as "back_cell", so the patternName
	 * lookup matches only because callers pass that name.
	 */
	private void createBackground(String patternName, String name, float nScale) {
		loadBitmapAndCreateShapeAndScale("back_cell", R.drawable.map, 1.0,
				nScale);
		Rect r = new Rect(0, 0, DisplayParams2D.DP_Width / 1,
				DisplayParams2D.DP_Height / 1);
		Bitmap bmp = Bitmap
				.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Shader shader = new BitmapShader(getBitmapByName(patternName),
				Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(shader);
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		Canvas c = new Canvas(bmp);
		Path p = new Path();
		Shape2D shape = new Shape2D();
		p.moveTo(r.left, r.top);
		p.lineTo(r.left + r.right, r.top);
		p.lineTo(r.left + r.right, r.top + r.bottom);
		p.lineTo(r.left, r.top + r.bottom);
		p.lineTo(r.left, r.top);

		shape.addPoint(r.left, r.top);
		shape.addPoint(r.left + r.right, r.top);
		shape.addPoint(r.left + r.right, r.top + r.bottom);
		shape.addPoint(r.left, r.top + r.bottom);

		c.drawPath(p, paint);

		Bitmap resize = Bitmap.createBitmap(r.width(), r.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resize);
		canvas.scale(1.f, 1.f);
		canvas.drawBitmap(bmp, 0, 0, getPaintByName("bitmap_paint"));

		shape.addPoint(r.left, r.top);

		bitmaps.put(name, resize);

		shapes.put(name, shape);
		addSprite(name, name, "bitmap_paint", name, new Point(0, 0), 1, 1);
		getSpriteByName(name).isNotOverlaying = false;
		bmp.recycle();
	}

}
