/*
 * Builds and runs the level-selection screen. It shows five avatar doors and a six-step staircase
 * with one level button per step, and under each level it stacks red and gray squares and stars
 * that show how many stars the chosen avatar has earned. initialize() loads scaled bitmaps, builds
 * a tiled full-screen background, lays out every sprite for one of three screen-width layouts, and
 * then calls setLevel to show the first avatar. After that, the picture changes by setting paint
 * alpha on sprites that already exist; the only sprites added later are the text labels, which
 * setLevel's first call creates. Touches either store the chosen avatar for onUpdateScreen to
 * apply through requestSetLevel, or write the chosen avatar, level and next screen into Data2D.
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

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;

/**
 * Screen state lives in two places: a few fields that hold selection and progress, and the alpha
 * of named sprites, which decides what is visible. Every method after initialize finds its sprites
 * by the names the layout methods gave them, so a renamed sprite must be renamed in every lookup
 * too.
 */
public class LevelScreen extends GameScreen {
	static int num = 0;
	/**
	 * Shared by all instances of the screen. createBackground builds it only while it is null, so
	 * every later background reuses the shader made from the pattern bitmap that was loaded on the
	 * first call.
	 */
	static Shader shader = null;
	/**
	 * Font size for the avatar names and revenues. The layout method sets it (15 for the 480-wide
	 * layout, 20 for the others), and setAvatarText reads it. The layout must therefore run before
	 * the first setLevel, because the labels are sized and spaced when they are created.
	 */
	private int mAvatarTextSize;
	/**
	 * Set by initLevel to the 1-based position of the first avatar whose five levels are not all
	 * starred, or to 6 when every avatar is complete. hideDoors and setAvatarText use it to decide
	 * which doors and labels appear open.
	 */
	private int mOpenedLevelsCount;
	/**
	 * Recomputed by each setLevel from the shown avatar's stars. While it is false, a tap on
	 * level_button6 does nothing.
	 */
	private boolean mBonusEnabled = false;
	/**
	 * The avatar shown as selected. A door tap changes it, onUpdateScreen applies it through
	 * setLevel, and each level tap copies it into Data2D.selectedAvatar.
	 */
	private int mSelectedAvatar = Data2D.AVATAR_SECURITY;
	/**
	 * Scale chosen in initialize for the bitmaps. initLevel also multiplies the red-square offset
	 * by it.
	 */
	private float normalScale = 1;
	/**
	 * Raised by a door tap in doTouchEvent and cleared by onUpdateScreen, which then calls
	 * setLevel. This keeps the alpha changes for a new avatar in the update pass instead of inside
	 * the touch handler.
	 */
	private boolean requestSetLevel = false;
	
	/**
	 * Revenue label values, each the Data2D.sum of one avatar's array. They are computed once when
	 * the object is built, and because setAvatarText creates its labels only once, the text on
	 * screen keeps these values for the life of the screen.
	 */
	private int av1Revenue = Data2D.sum(Data2D.av$1);
	private int av2Revenue = Data2D.sum(Data2D.av$2);
	private int av3Revenue = Data2D.sum(Data2D.av$3);
	private int av4Revenue = Data2D.sum(Data2D.av$4);
	private int av5Revenue = Data2D.sum(Data2D.av$5);
	int ctr = 35;

	/**
	 * Reacts only to finger-up events: it hit-tests the raw screen point against every named
	 * control in turn. It returns false when the screen is not ready or for any other action, and
	 * true for every up event, hit or not. After an up event it sleeps 50 ms on the calling thread
	 * before returning.
	 */
	@Override
	public boolean doTouchEvent(MotionEvent event, OfficeRush activity) {
		boolean result = false;

		// Touches that arrive before initialize sets isScreenReady are ignored, because the
		// controls they would test have not been created yet.
		if (isScreenReady) {
			// Holds the sprite map's lock while the controls are looked up, so hit-testing cannot
			// run at the same time as other code that locks the same map.
			synchronized (sprites) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: {
					// Uses raw coordinates, which are measured on the whole screen. The sprites
					// here are laid out in screen pixels, and initialize sets scrollX and scrollY
					// to 0.
					Point p = new Point((int) event.getRawX(),
							(int) event.getRawY());
					// Set before any test, so the method reports the up event as handled even when
					// it touches no control.
					result = true;
					if (isControlEnabled("exit_button", false, p)) {
						Data2D.nextScreen = Game2D.MENU_SCREEN;
						result = true;
					}
					// A door tap only stores the avatar and raises requestSetLevel. The doors,
					// stars and level buttons change on the next onUpdateScreen.
					if (isControlEnabled("door_gray1", false, p)) {
						mSelectedAvatar = Data2D.AVATAR_SECURITY;
						result = true;
						requestSetLevel = true;
					}
					if (isControlEnabled("door_gray2", false, p)) {
						mSelectedAvatar = Data2D.AVATAR_SECRETARY;
						result = true;
						requestSetLevel = true;
					}
					if (isControlEnabled("door_gray3", false, p)) {
						mSelectedAvatar = Data2D.AVATAR_MANAGER;
						result = true;
						requestSetLevel = true;
					}
					if (isControlEnabled("door_gray4", false, p)) {
						mSelectedAvatar = Data2D.AVATAR_CEO;
						result = true;
						requestSetLevel = true;
					}
					if (isControlEnabled("door_gray5", false, p)) {
						mSelectedAvatar = Data2D.AVATAR_JANITOR;
						result = true;
						requestSetLevel = true;
					}
					// Level buttons copy the avatar chosen on this screen into Data2D before
					// requesting LOADING_SCREEN. Every control is tested, so one release can match
					// several overlapping controls, and the last match writes nextScreen.
					if (isControlEnabled("level_button1", false, p)) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 1;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					if (isControlEnabled("level_button2", false, p)) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 2;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					if (isControlEnabled("level_button3", false, p)) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 3;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					if (isControlEnabled("level_button4", false, p)) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 4;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					if (isControlEnabled("level_button5", false, p)) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 5;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					// Level 6 also needs mBonusEnabled. That flag describes the avatar last
					// applied by setLevel, not a door tapped whose change is still waiting in
					// requestSetLevel.
					if (isControlEnabled("level_button6", false, p)
							&& mBonusEnabled) {
						Data2D.selectedAvatar = mSelectedAvatar;
						Data2D.selectedLevel = 6;
						Data2D.nextScreen = Game2D.LOADING_SCREEN;
						Data2D.showLoadingMessage();
						result = true;
					}
					break;
				} // ACTION_UP
				// Returns before the sleep below, so only up events are slowed by it.
				default: {
					// Other actions are not handled
					return result;
				}
				} // switch
			}// synchronized

			// Pauses the touch thread for 50 ms after each up event it handles.
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}// readiness

		return result;
	}

	/**
	 * Adds no drawing of its own. Everything on this screen is a sprite whose visibility is set
	 * through paint alpha.
	 */
	@Override
	public void onDrawScreen(Canvas c) {

	}

	/**
	 * The order of steps matters. Paints are registered first because the background and the
	 * sprites refer to "bitmap_paint" by name. Bitmaps load before the layout because the layout
	 * reads their sizes. The layout must come before setLevel, which looks sprites up by name.
	 * isScreenReady is raised last, so no touch is handled before the screen is complete.
	 */
	@Override
	public void initialize() {
		final Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);
		paints.put("bitmap_paint", bitmapPaint);
		
		final Paint bitmapPaintTransparent = new Paint();
		bitmapPaintTransparent.setAlpha(0);
		bitmapPaintTransparent.setAntiAlias(true);
		bitmapPaintTransparent.setFilterBitmap(true);
		bitmapPaintTransparent.setDither(true);
		paints.put("bitmap_paint_transparent", bitmapPaint);

		// Reset to 0 so that sprite coordinates match raw touch coordinates.
		scrollX = 0;
		scrollY = 0;

		normalScale = 1f;
		// Load common bitmaps & init sprites for each resolution
		switch (DisplayParams2D.DP_Width) {
		// Width 480 uses scale 0.47, a background tile scale of .5 and the 320x480 layout. Width
		// 800 uses 0.72 with its own layout. Every other width uses 0.72 with the 854x480 layout,
		// which is centered on the screen.
		case 480:
			normalScale = 0.47f;
			loadBitmaps(normalScale);
			// Tiled background
			createBackground("back_cell", "bg", .5f);
			initSprites_320x480();

			break;
		case 800:
			normalScale = 0.72f;

			loadBitmaps(normalScale);
			createBackground("back_cell", "bg", normalScale);
			initSprites_480x800();

			break;
		default:
			normalScale = 0.72f;
			loadBitmaps(normalScale);
			createBackground("back_cell", "bg", normalScale);
			initSprites_480x854();

			break;
		}
		// Passes 1 as the avatar ID. Because this is the first setLevel call, it also creates all
		// the text sprites, after mOpenedLevelsCount has been set by the layout's initLevel.
		setLevel(1); // set first level
		isScreenReady = true;

	}

	@Override
	public void onUpdateScreen() {
		// Starts the menu music only when music1 is null, stopping any other track first, so
		// calling this every update does not restart a track that is already playing.
		if (Sound2D.music1 == null) {
			Sound2D.stopAllMusic();
			Sound2D.playMusic1();
		}
		// Applies a door tap stored by doTouchEvent. The flag is cleared before setLevel runs, so
		// each tap is applied once.
		if (requestSetLevel) {
			requestSetLevel = false;
			setLevel(mSelectedAvatar);
		}
		// Consumes the back flag so that it triggers only one screen change, to MENU_SCREEN.
		if (Data2D.backPressed) {
			Data2D.backPressed = false;
			Data2D.nextScreen = Game2D.MENU_SCREEN;
		}
	}

	/**
	 * Load bitmaps and create their shapes for this screen, scaled by
	 * <code>nScale</code>.
	 */
	public void loadBitmaps(float nScale) {
		// Each call registers a bitmap and its shape under the given name, and the layout methods
		// and setLevel later look them up by that name. Everything is scaled by the same nScale,
		// so the sizes measured during layout (step, sq_gray, door_blue) already include the
		// scale.
		loadBitmapAndCreateShapeAndScale("step", R.drawable.ls_rush_stairs,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("rush_line", R.drawable.ls_rush_line,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button1", R.drawable.ls_01,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button2", R.drawable.ls_02,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button3", R.drawable.ls_03,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button4", R.drawable.ls_04,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button5", R.drawable.ls_05,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button6", R.drawable.ls_06bonus,
				1.0, nScale);

		// Lock images exist only for levels 2 to 6. Level 1 has no lock sprite, and setLevel never
		// hides its button.
		loadBitmapAndCreateShapeAndScale("level_button2_lock",
				R.drawable.ls_02_lock, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button3_lock",
				R.drawable.ls_03_lock, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button4_lock",
				R.drawable.ls_04_lock, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button5_lock",
				R.drawable.ls_05_lock, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_button6_lock",
				R.drawable.ls_06bonus_lock, 1.0, nScale);

		loadBitmapAndCreateShapeAndScale("sq_gray", R.drawable.ls_rush_sq_gray,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("sq_red", R.drawable.ls_rush_sq_red,
				1.0, nScale);

		loadBitmapAndCreateShapeAndScale("star_gray",
				R.drawable.ls_star_grey, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("star_red", R.drawable.ls_star_red,
				1.0, nScale);

		// Three images for each door position: closed gray, open gray and open blue. hideDoors and
		// setLevel choose between them by alpha.
		loadBitmapAndCreateShapeAndScale("door_gray_closed",
				R.drawable.ls_door_gray, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("door_gray",
				R.drawable.ls_door_open_gray, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("door_blue",
				R.drawable.ls_door_open_blue, 1.0, nScale);

		// The blue avatar images are drawn inside the doors; the "_step" variants below are drawn
		// at the top of the staircase.
		loadBitmapAndCreateShapeAndScale("ceo", R.drawable.ls_ceo_blue, 1.0,
				nScale);
		loadBitmapAndCreateShapeAndScale("janitor", R.drawable.ls_janitor_blue,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("manager", R.drawable.ls_manager_blue,
				1.0, nScale);
		loadBitmapAndCreateShapeAndScale("secretary",
				R.drawable.ls_secretary_blue, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("security",
				R.drawable.ls_security_blue, 1.0, nScale);

		loadBitmapAndCreateShapeAndScale("ceo_step", R.drawable.ls_ceo, 1.0,
				nScale);
		loadBitmapAndCreateShapeAndScale("janitor_step",
				R.drawable.ls_janitor, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("manager_step",
				R.drawable.ls_manager, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("secretary_step",
				R.drawable.ls_secretary, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("security_step",
				R.drawable.ls_security, 1.0, nScale);
		
		loadBitmapAndCreateShapeAndScale("exit_button", R.drawable.exit,
				1.0, nScale);
	}

	/**
	 * Lays out the 480-wide screen in fixed pixels. Each step is placed stepWidth to the right of
	 * and stepHeight above the previous one, and steps 4 to 6 get +1 to +3 px corrections. For
	 * example, with a 60x40 step bitmap, stepWidth is 55 and stepHeight is 20, which puts step2 at
	 * (132, 70) and step3 at (187, 50). The steps must exist before initLevel, which reads their
	 * coordinates.
	 */
	public void initSprites_320x480() {

		// PRE-CALCULATIONS
		// Calculate step's X increment
		int stepWidth = getBitmapByName("step").getWidth() - 5;
		int stepHeight = getBitmapByName("step").getHeight() / 2;
		int firstStepX = 77;
		int firstStepY = 90;

		addSprite("step1", "step", "bitmap_paint", "step", new Point(firstStepX,
				firstStepY), 1, 1);
		addSprite("step2", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth, firstStepY - stepHeight), 1, 1);
		addSprite("step3", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 2, firstStepY - stepHeight * 2), 1, 1);
		addSprite("step4", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 3, firstStepY - stepHeight * 3 + 1), 1, 1);
		addSprite("step5", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 4, firstStepY - stepHeight * 4 + 2), 1, 1);
		addSprite("step6", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 5, firstStepY - stepHeight * 5 + 3), 1, 1);
		addSprite("rush_line", "rush_line", "bitmap_paint", "rush_line",
				new Point(35, 120), 1, 1);
		int add_space = 7;
		// ======================LEVELS================================

		addSprite("level_button1", "level_button1", "bitmap_paint",
				"level_button1", new Point(84, 146), 1, 1);
		// Level button n sits at firstStepX + stepWidth*(n-1) + add_space, which is step n's x
		// plus 7. The hard-coded 84 for level_button1 equals 77 + 7.
		addSprite("level_button2", "level_button2", "bitmap_paint",
				"level_button2", new Point(firstStepX + stepWidth + add_space,
						146), 1, 1);
		addSprite("level_button3", "level_button3", "bitmap_paint",
				"level_button3", new Point(firstStepX + stepWidth * 2
						+ add_space, 146), 1, 1);
		addSprite("level_button4", "level_button4", "bitmap_paint",
				"level_button4", new Point(firstStepX + stepWidth * 3
						+ add_space, 146), 1, 1);
		addSprite("level_button5", "level_button5", "bitmap_paint",
				"level_button5", new Point(firstStepX + stepWidth * 4
						+ add_space, 146), 1, 1);
		addSprite("level_button6", "level_button6", "bitmap_paint",
				"level_button6", new Point(firstStepX + stepWidth * 5
						+ add_space, 146), 1, 1);

		// Each lock sprite uses the same point as its level button, so setLevel shows one or the
		// other by swapping their alpha.
		addSprite("level_button2_lock", "level_button2_lock", "bitmap_paint",
				"level_button2_lock", new Point(firstStepX + stepWidth
						+ add_space, 146), 1, 1);
		addSprite("level_button3_lock", "level_button3_lock", "bitmap_paint",
				"level_button3_lock", new Point(firstStepX + stepWidth * 2
						+ add_space, 146), 1, 1);
		addSprite("level_button4_lock", "level_button4_lock", "bitmap_paint",
				"level_button4_lock", new Point(firstStepX + stepWidth * 3
						+ add_space, 146), 1, 1);

		addSprite("level_button5_lock", "level_button5_lock", "bitmap_paint",
				"level_button5_lock", new Point(firstStepX + stepWidth * 4
						+ add_space, 146), 1, 1);
		addSprite("level_button6_lock", "level_button6_lock", "bitmap_paint",
				"level_button6_lock", new Point(firstStepX + stepWidth * 5
						+ add_space, 146), 1, 1);

		// =========================AVATARS================================
		int doorX = 25, doorY = 210;
		// Five door positions 92 px apart. The gray, closed and blue doors for a position share
		// one point, and only their alpha decides which one is visible.
		addSprite("door_gray1", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX, doorY), 1, 1);
		addSprite("door_gray2", "door_gray", "bitmap_paint", "door_gray",
				new Point(117, doorY), 1, 1);
		addSprite("door_gray3", "door_gray", "bitmap_paint", "door_gray",
				new Point(209, doorY), 1, 1);
		addSprite("door_gray4", "door_gray", "bitmap_paint", "door_gray",
				new Point(301, doorY), 1, 1);
		addSprite("door_gray5", "door_gray", "bitmap_paint", "door_gray",
				new Point(393, doorY), 1, 1);

		addSprite("door_gray_closed1", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX, doorY), 1, 1);
		addSprite("door_gray_closed2", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(117, doorY), 1, 1);
		addSprite("door_gray_closed3", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(209, doorY), 1, 1);
		addSprite("door_gray_closed4", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(301, doorY), 1, 1);
		addSprite("door_gray_closed5", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(393, doorY), 1, 1);

		// Blue doors and avatars pass 10 rather than 1 as the sixth argument.
		addSprite("door_blue1", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX, doorY), 10, 1);
		addSprite("door_blue2", "door_blue", "bitmap_paint", "door_blue",
				new Point(117, doorY), 10, 1);
		addSprite("door_blue3", "door_blue", "bitmap_paint", "door_blue",
				new Point(209, doorY), 10, 1);
		addSprite("door_blue4", "door_blue", "bitmap_paint", "door_blue",
				new Point(301, doorY), 10, 1);
		addSprite("door_blue5", "door_blue", "bitmap_paint", "door_blue",
				new Point(393, doorY), 10, 1);

		// Each avatar is drawn 12 px right of and 15 px below its door's corner.
		addSprite("avatar1", "security", "bitmap_paint", "security",
				new Point(37, 225), 10, 1);
		addSprite("avatar2", "secretary", "bitmap_paint", "secretary",
				new Point(129, 225), 10, 1);
		addSprite("avatar3", "manager", "bitmap_paint", "manager", new Point(
				221, 225), 10, 1);
		addSprite("avatar4", "ceo", "bitmap_paint", "ceo", new Point(313, 225),
				10, 1);
		addSprite("avatar5", "janitor", "bitmap_paint", "janitor", new Point(
				405, 225), 10, 1);
		
		// All five staircase avatars share one point. hideDoors hides every one of them, and
		// setLevel then shows only the selected avatar's.
		addSprite("avatar_step1", "security_step", "bitmap_paint", "security_step",
				new Point(42, 15), 10, 1);
		addSprite("avatar_step2", "secretary_step", "bitmap_paint", "secretary_step",
				new Point(42, 15), 10, 1);
		addSprite("avatar_step3", "manager_step", "bitmap_paint", "manager_step", new Point(
				42, 15), 10, 1);
		addSprite("avatar_step4", "ceo_step", "bitmap_paint", "ceo_step", new Point(42, 15),
				10, 1);
		addSprite("avatar_step5", "janitor_step", "bitmap_paint", "janitor_step", new Point(
				42, 15), 10, 1);
		//======================EXIT==============
		addSprite("exit_button", "exit_button", "bitmap_paint", "exit_button",
				new Point(435, 5), 10, 1);

		// Smaller text for this layout. setAvatarText also uses this value as the vertical gap
		// between name and revenue.
		mAvatarTextSize = 15;
		
		// ========================SQUARES AND STARS==========================
		initLevel(1, 0, 5, 6);

	}

	/**
	 * Lays out the 800-wide screen. The steps overlap by 10 px, and later steps get growing
	 * corrections of +4 to +18 px on y. Level buttons follow the same rule as in the 480 layout;
	 * for example, level_button1 at 165 equals firstStepX 155 plus add_space 10.
	 */
	public void initSprites_480x800() {

		// PRE-CALCULATIONS
		// Calculate step's X increment
		int stepWidth = getBitmapByName("step").getWidth() - 10;
		int stepHeight = getBitmapByName("step").getHeight() / 2;
		int firstStepX = 155;
		int firstStepY = 135;

		addSprite("step1", "step", "bitmap_paint", "step", new Point(firstStepX,
				firstStepY), 1, 1);
		addSprite("step2", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth, firstStepY - stepHeight + 4), 1, 1);
		addSprite("step3", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 2, firstStepY - stepHeight * 2 + 7), 1,
				1);
		addSprite("step4", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 3, firstStepY - stepHeight * 3 + 11),
				1, 1);
		addSprite("step5", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 4, firstStepY - stepHeight * 4 + 14),
				1, 1);
		addSprite("step6", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 5, firstStepY - stepHeight * 5 + 18),
				1, 1);
		addSprite("rush_line", "rush_line", "bitmap_paint", "rush_line",
				new Point(90, 183), 1, 1);

		// Gap added to a step's x to place its level button.
		int add_space = 10;
		addSprite("level_button1", "level_button1", "bitmap_paint",
				"level_button1", new Point(165, 220), 1, 1);

		addSprite("level_button2", "level_button2", "bitmap_paint",
				"level_button2", new Point(firstStepX + stepWidth + add_space,
						220), 1, 1);
		addSprite("level_button3", "level_button3", "bitmap_paint",
				"level_button3", new Point(firstStepX + stepWidth * 2
						+ add_space, 220), 1, 1);
		addSprite("level_button4", "level_button4", "bitmap_paint",
				"level_button4", new Point(firstStepX + stepWidth * 3
						+ add_space, 220), 1, 1);
		addSprite("level_button5", "level_button5", "bitmap_paint",
				"level_button5", new Point(firstStepX + stepWidth * 4
						+ add_space, 220), 1, 1);
		addSprite("level_button6", "level_button6", "bitmap_paint",
				"level_button6", new Point(firstStepX + stepWidth * 5
						+ add_space, 220), 1, 1);

		addSprite("level_button2_lock", "level_button2_lock", "bitmap_paint",
				"level_button2_lock", new Point(firstStepX + stepWidth
						+ add_space, 220), 1, 1);
		addSprite("level_button3_lock", "level_button3_lock", "bitmap_paint",
				"level_button3_lock", new Point(firstStepX + stepWidth * 2
						+ add_space, 220), 1, 1);
		addSprite("level_button4_lock", "level_button4_lock", "bitmap_paint",
				"level_button4_lock", new Point(firstStepX + stepWidth * 3
						+ add_space, 220), 1, 1);
		addSprite("level_button5_lock", "level_button5_lock", "bitmap_paint",
				"level_button5_lock", new Point(firstStepX + stepWidth * 4
						+ add_space, 220), 1, 1);
		addSprite("level_button6_lock", "level_button6_lock", "bitmap_paint",
				"level_button6_lock", new Point(firstStepX + stepWidth * 5
						+ add_space, 220), 1, 1);

		// =========================AVATARS================================
		int doorX = 80, doorY = 310;
		// Door positions here are 135 px apart, starting at x 80.
		addSprite("door_gray1", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX, doorY), 1, 1);
		addSprite("door_gray2", "door_gray", "bitmap_paint", "door_gray",
				new Point(215, doorY), 1, 1);
		addSprite("door_gray3", "door_gray", "bitmap_paint", "door_gray",
				new Point(350, doorY), 1, 1);
		addSprite("door_gray4", "door_gray", "bitmap_paint", "door_gray",
				new Point(485, doorY), 1, 1);
		addSprite("door_gray5", "door_gray", "bitmap_paint", "door_gray",
				new Point(620, doorY), 1, 1);

		addSprite("door_gray_closed1", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX, doorY), 1, 1);
		addSprite("door_gray_closed2", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(215, doorY), 1, 1);
		addSprite("door_gray_closed3", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(350, doorY), 1, 1);
		addSprite("door_gray_closed4", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(485, doorY), 1, 1);
		addSprite("door_gray_closed5", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(620, doorY), 1, 1);

		addSprite("door_blue1", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX, doorY), 10, 1);
		addSprite("door_blue2", "door_blue", "bitmap_paint", "door_blue",
				new Point(215, doorY), 10, 1);
		addSprite("door_blue3", "door_blue", "bitmap_paint", "door_blue",
				new Point(350, doorY), 10, 1);
		addSprite("door_blue4", "door_blue", "bitmap_paint", "door_blue",
				new Point(485, doorY), 10, 1);
		addSprite("door_blue5", "door_blue", "bitmap_paint", "door_blue",
				new Point(620, doorY), 10, 1);

		// Each avatar sits 18 px right of and 23 px below its door's corner.
		addSprite("avatar1", "security", "bitmap_paint", "security",
				new Point(98, 333), 10, 1);
		addSprite("avatar2", "secretary", "bitmap_paint", "secretary",
				new Point(238, 333), 10, 1);
		addSprite("avatar3", "manager", "bitmap_paint", "manager", new Point(
				378, 333), 10, 1);
		addSprite("avatar4", "ceo", "bitmap_paint", "ceo", new Point(518, 333),
				10, 1);
		addSprite("avatar5", "janitor", "bitmap_paint", "janitor", new Point(
				658, 333), 10, 1);
		
		addSprite("avatar_step1", "security_step", "bitmap_paint", "security_step",
				new Point( 100, 15), 10, 1);
		addSprite("avatar_step2", "secretary_step", "bitmap_paint", "secretary_step",
				new Point(100, 15), 10, 1);
		addSprite("avatar_step3", "manager_step", "bitmap_paint", "manager_step", new Point(
				100, 15), 10, 1);
		addSprite("avatar_step4", "ceo_step", "bitmap_paint", "ceo_step", new Point(100, 15),
				10, 1);
		addSprite("avatar_step5", "janitor_step", "bitmap_paint", "janitor_step", new Point(
				100, 15), 10, 1);
		//======================EXIT==============
		addSprite("exit_button", "exit_button", "bitmap_paint", "exit_button",
				new Point(740, 5), 10, 1);
		// Also used as the gap between name and revenue labels.
		mAvatarTextSize = 20;
		// ========================SQUARES AND STARS==========================
		initLevel(1, 1, 11, 10);
	}

	/**
	 * Lays out a fixed 854x480 box centered on the screen, with every point shifted by the
	 * centering offset. For example, a 1280x720 screen gives offsetX 213 and offsetY 120, so
	 * firstStepX is 395 and firstStepY is 255. Only offsetY is clamped to 0; on a screen narrower
	 * than 854, offsetX is negative and the whole layout moves left.
	 */
	public void initSprites_480x854() {
		// Center the 854x480 layout on the screen
		int offsetX = (DisplayParams2D.DP_Width - 854) / 2;
		int offsetY = (DisplayParams2D.DP_Height - 480) / 2;
		// Heights below 480 give a negative offset, which is replaced by 0 so the layout starts at
		// the top.
		if (offsetY < 0)
			offsetY = 0;

		// PRE-CALCULATIONS
		// Calculate step's X increment
		int stepWidth = getBitmapByName("step").getWidth() - 10;
		int stepHeight = getBitmapByName("step").getHeight() / 2;
		int firstStepX = 182 + offsetX;
		int firstStepY = 135 + offsetY;

		addSprite("step1", "step", "bitmap_paint", "step", new Point(firstStepX,
				firstStepY), 1, 1);
		addSprite("step2", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth, firstStepY - stepHeight + 4), 1, 1);
		addSprite("step3", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 2, firstStepY - stepHeight * 2 + 7), 1,
				1);
		addSprite("step4", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 3, firstStepY - stepHeight * 3 + 11),
				1, 1);
		addSprite("step5", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 4, firstStepY - stepHeight * 4 + 14),
				1, 1);
		addSprite("step6", "step", "bitmap_paint", "step", new Point(
				firstStepX + stepWidth * 5, firstStepY - stepHeight * 5 + 18),
				1, 1);
		addSprite("rush_line", "rush_line", "bitmap_paint", "rush_line",
				new Point(90 + offsetX, 183 + offsetY), 1, 1);

		int add_space = 10;
		// All level buttons sit on one row, 85 px below the first step's top, and each is
		// add_space to the right of its step's x.
		addSprite("level_button1", "level_button1", "bitmap_paint",
				"level_button1", new Point(firstStepX + add_space, firstStepY
						+ 85), 1, 1);

		addSprite("level_button2", "level_button2", "bitmap_paint",
				"level_button2", new Point(firstStepX + stepWidth + add_space,
						firstStepY + 85), 1, 1);
		addSprite("level_button3", "level_button3", "bitmap_paint",
				"level_button3", new Point(firstStepX + stepWidth * 2
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button4", "level_button4", "bitmap_paint",
				"level_button4", new Point(firstStepX + stepWidth * 3
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button5", "level_button5", "bitmap_paint",
				"level_button5", new Point(firstStepX + stepWidth * 4
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button6", "level_button6", "bitmap_paint",
				"level_button6", new Point(firstStepX + stepWidth * 5
						+ add_space, firstStepY + 85), 1, 1);

		addSprite("level_button2_lock", "level_button2_lock", "bitmap_paint",
				"level_button2_lock", new Point(firstStepX + stepWidth
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button3_lock", "level_button3_lock", "bitmap_paint",
				"level_button3_lock", new Point(firstStepX + stepWidth * 2
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button4_lock", "level_button4_lock", "bitmap_paint",
				"level_button4_lock", new Point(firstStepX + stepWidth * 3
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button5_lock", "level_button5_lock", "bitmap_paint",
				"level_button5_lock", new Point(firstStepX + stepWidth * 4
						+ add_space, firstStepY + 85), 1, 1);
		addSprite("level_button6_lock", "level_button6_lock", "bitmap_paint",
				"level_button6_lock", new Point(firstStepX + stepWidth * 5
						+ add_space, firstStepY + 85), 1, 1);

		// =========================AVATARS================================
		int doorX = 80 + 22 + offsetX, doorY = 310 + offsetY;
		// doorX is the 800 layout's 80 moved 22 px right plus the centering offset. Gray, closed
		// and blue doors step 140 px apart.
		addSprite("door_gray1", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX, doorY), 1, 1);
		// Doors follow doorX at fixed 140 px spacing, so moving doorX moves the whole row.
		addSprite("door_gray2", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX + 140, doorY), 1, 1);
		addSprite("door_gray3", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX + 280, doorY), 1, 1);
		addSprite("door_gray4", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX + 420, doorY), 1, 1);
		addSprite("door_gray5", "door_gray", "bitmap_paint", "door_gray",
				new Point(doorX + 560, doorY), 1, 1);

		addSprite("door_gray_closed1", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX, doorY), 1, 1);
		addSprite("door_gray_closed2", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX + 140, doorY), 1, 1);
		addSprite("door_gray_closed3", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX + 280, doorY), 1, 1);
		addSprite("door_gray_closed4", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX + 420, doorY), 1, 1);
		addSprite("door_gray_closed5", "door_gray_closed", "bitmap_paint",
				"door_gray_closed", new Point(doorX + 560, doorY), 1, 1);

		addSprite("door_blue1", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX, doorY), 10, 1);
		addSprite("door_blue2", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX + 140, doorY), 10, 1);
		addSprite("door_blue3", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX + 280, doorY), 10, 1);
		addSprite("door_blue4", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX + 420, doorY), 10, 1);
		addSprite("door_blue5", "door_blue", "bitmap_paint", "door_blue",
				new Point(doorX + 560, doorY), 10, 1);

		// Offset of each avatar from its door's corner, the same as in the 800 layout.
		int avatar_spaceX = 18;
		int avatar_spaceY = 23;

		addSprite("avatar1", "security", "bitmap_paint", "security",
				new Point(doorX + avatar_spaceX, doorY + avatar_spaceY), 10, 1);
		addSprite("avatar2", "secretary", "bitmap_paint", "secretary",
				new Point(doorX + 140 + avatar_spaceX, doorY + avatar_spaceY),
				10, 1);
		addSprite("avatar3", "manager", "bitmap_paint", "manager", new Point(
				doorX + 280 + avatar_spaceX, doorY + avatar_spaceY), 10, 1);
		addSprite("avatar4", "ceo", "bitmap_paint", "ceo", new Point(doorX
				+ 420 + avatar_spaceX, doorY + avatar_spaceY), 10, 1);
		addSprite("avatar5", "janitor", "bitmap_paint", "janitor", new Point(
				doorX + 560 + avatar_spaceX, doorY + avatar_spaceY), 10, 1);
		
		// All staircase avatars share one point, 55 px left of the first step.
		addSprite("avatar_step1", "security_step", "bitmap_paint", "security_step",
				new Point( firstStepX - 55, 15 + offsetY), 10, 1);
		addSprite("avatar_step2", "secretary_step", "bitmap_paint", "secretary_step",
				new Point(firstStepX - 55, 15 + offsetY), 10, 1);
		addSprite("avatar_step3", "manager_step", "bitmap_paint", "manager_step", new Point(
				firstStepX - 55, 15 + offsetY), 10, 1);
		addSprite("avatar_step4", "ceo_step", "bitmap_paint", "ceo_step", new Point(firstStepX - 55, 15 + offsetY),
				10, 1);
		addSprite("avatar_step5", "janitor_step", "bitmap_paint", "janitor_step", new Point(
				firstStepX - 55, 15 + offsetY), 10, 1);
		//======================EXIT==============
		addSprite("exit_button", "exit_button", "bitmap_paint", "exit_button",
				new Point(794 + offsetX, 5 + offsetY), 10, 1);
		// Also used as the gap between name and revenue labels.
		mAvatarTextSize = 20;
		// ========================SQUARES AND STARS==========================
		initLevel(1, 1, 11, 10);
	}

	/**
	 * Fills a full-screen bitmap with the pattern tile repeated in both directions and registers
	 * it as bitmap, shape and sprite under name. The tile is always loaded as "back_cell" from
	 * R.drawable.map, while the shader reads patternName; every call here passes "back_cell", so
	 * the two refer to the same bitmap.
	 */
	private void createBackground(String patternName, String name, float nScale) {
		loadBitmapAndCreateShapeAndScale("back_cell", R.drawable.map, 1.0,
				nScale);

		// Covers the whole display, for example 0,0 to 800,480.
		Rect r = new Rect(0, 0, DisplayParams2D.DP_Width,
				DisplayParams2D.DP_Height);
		Bitmap bmp = Bitmap.createBitmap(r.width(), r.height(),
				Bitmap.Config.ARGB_8888);
		// The shader is built only once per process. A later call that loads a different scale
		// still tiles with the shader from the first call.
		if (shader == null) {
			shader = new BitmapShader(getBitmapByName(patternName),
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
		Paint p = new Paint();
		p.setShader(shader);
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);

		Canvas c = new Canvas(bmp);

		// Because left and top are 0, r.left + r.right is the width. An 800x480 display gives
		// corners (0,0), (800,0), (800,480) and (0,480).
		Path path = new Path();
		Shape2D shape = new Shape2D();
		path.moveTo(r.left, r.top);
		path.lineTo(r.left + r.right, r.top);
		path.lineTo(r.left + r.right, r.top + r.bottom);
		path.lineTo(r.left, r.top + r.bottom);
		path.lineTo(r.left, r.top);

		// The shape gets the same four corners as the path, so its outline matches the bitmap.
		shape.addPoint(r.left, r.top);
		shape.addPoint(r.left + r.right, r.top);
		shape.addPoint(r.left + r.right, r.top + r.bottom);
		shape.addPoint(r.left, r.top + r.bottom);

		c.drawPath(path, p);

		// The tiled image is copied into bmp_new, which is the bitmap that is kept. bmp is
		// recycled at the end, so nothing may hold a reference to it after this method.
		Bitmap bmp_new = Bitmap.createBitmap(r.width(), r.height(),
				Bitmap.Config.ARGB_8888);
		Canvas c_new = new Canvas(bmp_new);
		c_new.scale(1, 1);

		c_new.drawBitmap(bmp, 0, 0, getPaintByName("bitmap_paint"));
		// Repeats the first corner after the four corners, closing the outline.
		shape.addPoint(r.left, r.top);

		bitmaps.put(name, bmp_new);
		shapes.put(name, shape);
		// Registers the background sprite under name with 0 as the sixth argument, where the other
		// sprites use 1 or 10.
		addSprite(name, name, "bitmap_paint", name,
				new Point(r.left, r.top), 0, 1);
		getSpriteByName(name).isNotOverlaying = false;
		bmp.recycle();
	}

	/**
	 * Adds every square and star sprite under names of the form "sq_red{level}_{star}_{row}",
	 * "sq_gray{level}_{row}", "star_red{level}_{star}" and "star_gray{level}_{star}", which
	 * setLevel rebuilds to set alpha. It then counts the open avatars. Steps must already exist,
	 * since each column is placed from a step's coordinates. The four parameters adjust spacing
	 * per layout.
	 */
	private void initLevel(int sqHeightIncrement, int sqWidthIncrement,
			int sqYIncrement, int starYIncrement) {
		// Calculate baseline Y for stars
		int starY = (int) (getSpriteByName("step1").coords.y
				+ getBitmapByName("step").getHeight() + starYIncrement);

		// Square size is the gray bitmap's size plus the layout's increments, so columns and rows
		// sit slightly apart.
		int sqWidth = getBitmapByName("sq_gray").getWidth(), sqHeight = getBitmapByName(
				"sq_gray").getHeight();

		sqHeight += sqHeightIncrement;
		sqWidth += sqWidthIncrement;
		// Puts the gray column at the right edge of the step: stepX + stepWidth - sqWidth.
		int stepWidth = getBitmapByName("step").getWidth(), sqGrayXIncrement = stepWidth
				- sqWidth;
		// Truncated to int, so scale 0.72 gives 8 px and 0.47 gives 5 px.
		int sqRedXIncrement = (int) (12 * normalScale);
		// Level i, counted from 0, gets i+2 rows of squares going down from its step, so level 1
		// has 2 rows and level 6 has 7.
		for (int i = 0; i < Data2D.LEVELS_COUNT; i++) {
			// i - step number

			// Let's get current sprite coords for calculating square's start X
			int stepX = (int) getSpriteByName("step" + (i + 1)).coords.x, stepY = (int) getSpriteByName(
					"step" + (i + 1)).coords.y;
			// This for gets current level's squares

			for (int j = 0; j < Data2D.STARS_IN_LEVEL; j++) {
				// j - star number
				// Print out three stars for current level
				addSprite("star_red" + i + "_" + j, "star_red", "bitmap_paint",
						"star_red", new Point(
								(int) (stepX + (j * sqWidth) + sqRedXIncrement),
								starY), 10, 1);
				// Print out red squares
				for (int k = 0; k < i + 2; k++) {
					// k - square height number

					addSprite("sq_red" + i + "_" + j + "_" + k, "sq_red",
							"bitmap_paint", "sq_red", new Point(
									(int) (stepX + (j * sqWidth) + sqRedXIncrement),
									(int) (stepY + k * sqHeight + sqYIncrement)),
							1, 1);
				}
				// The gray star uses the same point as the red one but passes 1 instead of 10.
				// When setLevel hides a red star, the gray one is what remains visible.
				addSprite("star_gray" + i + "_" + j, "star_gray",
						"bitmap_paint", "star_gray", new Point(
								(int) (stepX + (j * sqWidth) + sqRedXIncrement),
								starY), 1, 1);
			}
			// This for gets gray square background
			for (int k = 0; k < i + 2; k++) {
				// One gray column per level, with the same row count as the red columns.
				addSprite("sq_gray" + i + "_" + k, "sq_gray", "bitmap_paint",
						"sq_gray", new Point((int) (stepX + sqGrayXIncrement),
								(int) (stepY + k * sqHeight + sqYIncrement)),
						1, 1);
			}
		}
		
		// Count avatars opened: stop at the first avatar with an unfinished level
		boolean levelClosed = false;
		int levels;
		// Stops at the first avatar that has any of its first five levels with fewer than 1 star.
		// For example, if avatar 1 is fully starred and avatar 2 has a level with 0, the loop
		// breaks with levels = 2. If none is found, the loop ends with levels = 6.
		for (levels = 1; levels <=5; levels++) {
			int[] avStars = AvatarStarsFactory.getAvatar(levels);
			for (int j = 0; j < 5; j++) {
				if (avStars[j] < 1){
					levelClosed = true;
				}
			}
			if (levelClosed) break;
		}
		// hideDoors and setAvatarText read this count later.
		mOpenedLevelsCount = levels;
	}

	/**
	 * This method will make level  with <code>avatarID</code> 
	 * current level (as set on top of LevelScreen screen)
	 * @param avatarID
	 */
	private void setLevel(int avatarID) {
		// Redraws the screen for one avatar. hideDoors first resets every door and avatar; then
		// the selected door, avatar and staircase avatar are shown, the labels updated, each
		// level's red squares and stars revealed up to its star count, and each level button
		// swapped with its lock.
		System.out.println(">>>Setlevel called");
		// Falls back to avStars1 when the factory returns null for an unknown ID.
		int[] stars = AvatarStarsFactory.getAvatar(avatarID);
		if (stars == null)
			stars = Data2D.avStars1;
		
		// Resets all five doors, avatars and staircase avatars before the selected ones are shown,
		// so only one stays highlighted.
		hideDoors(mOpenedLevelsCount);
		// Let's select current opened door
		getSpriteByName("door_blue" + avatarID).paint.setAlpha(255);
		
		// BONUS Level (Level 6)
		int starsSum = 0;
		// Sums the first five levels. For example, {3,3,3,3,3} sums to 15 and enables the bonus
		// level, while {3,3,3,3,2} sums to 14 and leaves it locked.
		for (int i = 0; i < 5; i++) {
			starsSum += stars[i];
		}

		mBonusEnabled = (starsSum >= 15);
		getSpriteByName("avatar" + avatarID).paint.setAlpha(255);
		setAvatarText(avatarID, mOpenedLevelsCount);
		
		getSpriteByName("avatar_step" + avatarID).paint.setAlpha(255);
		// For level i with stars[i] = 2, star columns 0 and 1 are shown red along with all their
		// rows, and the other columns are set to alpha 0, leaving the gray star and gray column
		// visible.
		for (int i = 0; i < Data2D.LEVELS_COUNT; i++) {
			// Levels beyond the array's length keep whatever alpha they had before.
			if (i < stars.length) {
				int starsCount = stars[i];
				for (int j = 0; j < Data2D.STARS_IN_LEVEL; j++) {
					if (j < starsCount) {
						for (int k = 0; k < i + 2; k++) {
							getSpriteByName(
									"sq_red" + i + "_" + j + "_" + k).paint
									.setAlpha(255);
						}
						getSpriteByName("star_red" + i + "_" + j).paint
								.setAlpha(255);
					} else {
						getSpriteByName("star_red" + i + "_" + j).paint
								.setAlpha(0);
						for (int k = 0; k < i + 2; k++) {
							getSpriteByName(
									"sq_red" + i + "_" + j + "_" + k).paint
									.setAlpha(0);
						}
					}
				}
			}
		}

		// Level n+1 unlocks once level n has at least one star. For example, with stars {3,0,...},
		// button2 shows unlocked and button3 shows its lock. This loop also sets button6 from
		// stars[4].
		for (int i = 5; i > 0; i--) {
			if (stars[i - 1] == 0) {
				getSpriteByName("level_button" + (i + 1)).paint.setAlpha(0);
				getSpriteByName("level_button" + (i + 1) + "_lock").paint
						.setAlpha(255);

			} else {
				getSpriteByName("level_button" + (i + 1)).paint.setAlpha(255);
				getSpriteByName("level_button" + (i + 1) + "_lock").paint
						.setAlpha(0);

			}
		}

		// Runs after the loop, so the bonus rule replaces the loop's choice for button6.
		if (!mBonusEnabled) {
			getSpriteByName("level_button6").paint.setAlpha(0);
			getSpriteByName("level_button6_lock").paint.setAlpha(255);
		} else {
			getSpriteByName("level_button6").paint.setAlpha(255);
			getSpriteByName("level_button6_lock").paint.setAlpha(0);
		}
	}
	
	/**
	 * Hides every blue door, avatar and staircase avatar. Doors up to levelsOpened are shown open
	 * gray and the rest closed gray; for example, levelsOpened 2 opens doors 1 and 2 and closes 3
	 * to 5.
	 */
	private void hideDoors(int levelsOpened){
		for (int i = 1; i <= 5; i++) {
			// Hide all doors
			getSpriteByName("door_blue" + i).paint.setAlpha(0);
			getSpriteByName("avatar" + i).paint.setAlpha(0);
			getSpriteByName("avatar_step" + i).paint.setAlpha(0);
			if (i <= levelsOpened){
				getSpriteByName("door_gray" + i).paint.setAlpha(255);
				getSpriteByName("door_gray_closed" + i).paint.setAlpha(0);
			} else {
				getSpriteByName("door_gray" + i).paint.setAlpha(0);
				getSpriteByName("door_gray_closed" + i).paint.setAlpha(255);
			}
		}
	}
	
	/**
	 * Apply text (face, size, color) to avatars and 
	 * their revenues
	 * @param avatarID
	 * @param levelsOpened
	 */
	private void setAvatarText(int avatarID, int levelsOpened){
		// Each label is created only when absent, so the first call fixes every label's text and
		// position and later calls only change alpha. Every avatar gets a gray label on
		// "bitmap_paint" and a blue copy named with "b" on "bitmap_paint_transparent", passing 11
		// instead of 10 and placed at the same point.
		final String FONT_PATH = "segoui.ttf";
		int blueFontColor = OfficeRush.getContext().getResources().getColor(R.color.blue_font);
		int grayFontColor = OfficeRush.getContext().getResources().getColor(R.color.gray_font);
		// The y of door_blue1 is used for all five labels, since every layout puts the doors on
		// one row.
		int doorHeight = getBitmapByName("door_blue").getHeight();
		int doorY = (int) getSpriteByName("door_blue1").coords.y;
		/**
		 * Space between door and text
		 */
		int textYSpace = 0;
			// The x comes from door_blue1's alignTextToCenter for the same text, size and font, so
			// the name sits centered under its door.
			if (getSpriteByName("avatar_text1") == null){
				createTextSpriteSpecialFont(
						"avatar_text1", 
						"bitmap_paint", 
						OfficeRush.getContext().getResources().getString(R.string.security),
						mAvatarTextSize,
						new Point(sprites.get("door_blue1").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.security),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text2") == null){
				createTextSpriteSpecialFont(
						"avatar_text2", 
						"bitmap_paint", 
						OfficeRush.getContext().getResources().getString(R.string.secretary),
						mAvatarTextSize,
						new Point(sprites.get("door_blue2").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.secretary),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text3") == null){
				createTextSpriteSpecialFont(
						"avatar_text3", 
						"bitmap_paint", 
						OfficeRush.getContext().getResources().getString(R.string.manager),
						mAvatarTextSize,
						new Point(sprites.get("door_blue3").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.manager),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text4") == null){
				createTextSpriteSpecialFont(
						"avatar_text4", 
						"bitmap_paint", 
						OfficeRush.getContext().getResources().getString(R.string.ceo),
						mAvatarTextSize,
						new Point(sprites.get("door_blue4").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.ceo),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text5") == null){
				createTextSpriteSpecialFont(
						"avatar_text5", 
						"bitmap_paint", 
						OfficeRush.getContext().getResources().getString(R.string.janitor),
						mAvatarTextSize,
						new Point(sprites.get("door_blue5").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.janitor),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			
			// Blue copy of the security label; the loops at the end show it only while this avatar
			// is selected.
			if (getSpriteByName("avatar_text1b") == null){
				createTextSpriteSpecialFont(
						"avatar_text1b", 
						"bitmap_paint_transparent", 
						OfficeRush.getContext().getResources().getString(R.string.security),
						mAvatarTextSize,
						new Point(sprites.get("door_blue1").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.security),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text2b") == null){
				createTextSpriteSpecialFont(
						"avatar_text2b", 
						"bitmap_paint_transparent", 
						OfficeRush.getContext().getResources().getString(R.string.secretary),
						mAvatarTextSize,
						new Point(sprites.get("door_blue2").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.secretary),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text3b") == null){
				createTextSpriteSpecialFont(
						"avatar_text3b", 
						"bitmap_paint_transparent", 
						OfficeRush.getContext().getResources().getString(R.string.manager),
						mAvatarTextSize,
						new Point(sprites.get("door_blue3").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.manager),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text4b") == null){
				createTextSpriteSpecialFont(
						"avatar_text4b", 
						"bitmap_paint_transparent", 
						OfficeRush.getContext().getResources().getString(R.string.ceo),
						mAvatarTextSize,
						new Point(sprites.get("door_blue4").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.ceo),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_text5b") == null){
				createTextSpriteSpecialFont(
						"avatar_text5b", 
						"bitmap_paint_transparent", 
						OfficeRush.getContext().getResources().getString(R.string.janitor),
						mAvatarTextSize,
						new Point(sprites.get("door_blue5").alignTextToCenter(
								OfficeRush.getContext().getResources().getString(R.string.janitor),
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + textYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			/**
			 * Space between text and revenue
			 */
			int revenueYSpace = mAvatarTextSize;
			
			// Revenue labels go mAvatarTextSize px below the door's bottom, one text line under
			// the name.
			if (getSpriteByName("avatar_revenue1") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue1", 
						"bitmap_paint", 
						"$" + av1Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue1").alignTextToCenter(
								"$" + av1Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue2") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue2", 
						"bitmap_paint", 
						"$" + av2Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue2").alignTextToCenter(
								"$" + av2Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue3") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue3", 
						"bitmap_paint", 
						"$" + av3Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue3").alignTextToCenter(
								"$" + av3Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue4") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue4", 
						"bitmap_paint", 
						"$" + av4Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue4").alignTextToCenter(
								"$" + av4Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue5") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue5", 
						"bitmap_paint", 
						"$" + av5Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue5").alignTextToCenter(
								"$" + av5Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								10, 
								grayFontColor,
								FONT_PATH
						);
			}
			
			if (getSpriteByName("avatar_revenue1b") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue1b", 
						"bitmap_paint_transparent", 
						"$" + av1Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue1").alignTextToCenter(
								"$" + av1Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue2b") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue2b", 
						"bitmap_paint_transparent", 
						"$" + av2Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue2").alignTextToCenter(
								"$" + av2Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue3b") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue3b", 
						"bitmap_paint_transparent", 
						"$" + av3Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue3").alignTextToCenter(
								"$" + av3Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue4b") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue4b", 
						"bitmap_paint_transparent", 
						"$" + av4Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue4").alignTextToCenter(
								"$" + av4Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			if (getSpriteByName("avatar_revenue5b") == null){
				createTextSpriteSpecialFont(
						"avatar_revenue5b", 
						"bitmap_paint_transparent", 
						"$" + av5Revenue,
						mAvatarTextSize,
						new Point(sprites.get("door_blue5").alignTextToCenter(
								"$" + av5Revenue,
								mAvatarTextSize,
								FONT_PATH).x,
								doorY + doorHeight + revenueYSpace),
								11, 
								blueFontColor,
								FONT_PATH
						);
			}
			
			// Hides both label colors for avatars above levelsOpened. With levelsOpened 6 the loop
			// does nothing.
			for (int i = 5; i > levelsOpened; i--){
				getSpriteByName("avatar_text" + i).paint.setAlpha(0);
				getSpriteByName("avatar_revenue" + i).paint.setAlpha(0);
				
				getSpriteByName("avatar_text" + i + "b").paint.setAlpha(0);
				getSpriteByName("avatar_revenue" + i + "b").paint.setAlpha(0);
			}
			
			// Hides every blue copy, then shows the selected avatar's, so that avatar's name and
			// revenue appear in blue.
			for (int i = 1; i <= 5; i++){
				getSpriteByName("avatar_text" + i + "b").paint.setAlpha(0);
				getSpriteByName("avatar_revenue" + i + "b").paint.setAlpha(0);
			}
			
			getSpriteByName("avatar_text" + avatarID + "b").paint.setAlpha(255);
			getSpriteByName("avatar_revenue" + avatarID + "b").paint.setAlpha(255);
	}
	
	/**
	 * Maps an avatar ID constant to that avatar's star array in Data2D.
	 */
	private static class AvatarStarsFactory{
		public static int[] getAvatar(int avatarID){
			int[] avStars = null;
			
			switch (avatarID) {
			case Data2D.AVATAR_SECURITY:
				avStars = Data2D.avStars1;
				break;
			case Data2D.AVATAR_SECRETARY:
				avStars = Data2D.avStars2;
				break;
			case Data2D.AVATAR_MANAGER:
				avStars = Data2D.avStars3;
				break;
			case Data2D.AVATAR_CEO:
				avStars = Data2D.avStars4;
				break;
			case Data2D.AVATAR_JANITOR:
				avStars = Data2D.avStars5;
				break;
			// Any other ID returns null; setLevel replaces that with avStars1.
			default:
				break;
			}
			
			return avStars;
		}
	}
}
