/*
 * Builds and runs a guided tutorial level. initialize loads the avatar and level data and turns
 * each scene of the level grid into named sprites (walls, furniture, collectables, lifts, exits,
 * backgrounds) clipped to the scene's cut-corner tile outline. It also starts the animation lists
 * that drive play. doTouchEvent works on the input side and only sets flags (jump, left/right,
 * mode-change request) or calls switchPuzzle on a drag; onUpdateScreen consumes those flags each
 * frame, switches between zoomed-out puzzle mode and play mode, re-creates lifts and steps the
 * tutorial texts. Sprite names encode piece index, row and column, so a card move renames sprites
 * before swapping the Scene objects and recomputing positions; much state is shared through static
 * Data2D fields.
 */
package com.zalrevex.game2D.gameScreens;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zalrevex.game2D.animationLists2D.AL2D_AnimateCollectable;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateExitTutorial;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateGameInterface;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateLift;
import com.zalrevex.game2D.animationLists2D.AL2D_MovePuzzlePieceTutorial;
import com.zalrevex.game2D.animationLists2D.AL2D_NextTutorialText;
import com.zalrevex.game2D.animationLists2D.AL2D_PlayerControlTutorial;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.ReflectEvent;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.level.AvatarConfig;
import com.zalrevex.level.AvatarConfigLoader;
import com.zalrevex.level.Level;
import com.zalrevex.level.LevelLoader;
import com.zalrevex.level.Poly;
import com.zalrevex.level.Row;
import com.zalrevex.level.Scene;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;
import com.zalrevex.officeRush.ResourceHelper;

import java.util.ArrayList;

public class TutorialScreen extends GameScreen {
	
	/**
	 * Set by switchPuzzle to the on-screen x of the scene under the drag start, not to an index;
	 * being static, it outlives a single screen instance.
	 */
	public static int selectedSceneNumber = -1;
	/**
	 * Overwritten with 100 in initialize before it is passed to LevelLoader, so the static value
	 * held earlier never reaches the loader.
	 */
	public static int level_num = 100;
	Level level = null;
	AvatarConfig avatar = null;
	
	int lastTouchX = 0;
	int lastTouchY = 0;
	
	/**
	 * Pending scroll and scale; onUpdateScreen copies them into scrollX, scrollY and scale only
	 * while doScroll or doScale is true and clears that flag in the same frame.
	 */
	int newScrollX = scrollX;
	int newScrollY = scrollY;
	/**
	 * Play-mode scroll saved on entering puzzle mode and put back on leaving it, so the camera
	 * returns to where the player was.
	 */
	int oldScrollX = 0;
	int oldScrollY = 0;
	double newScale = 0.0;
	boolean doScroll = false;
	boolean doScale = false;
	/**
	 * Asset scale picked from display width in initialize: 0.5 for a 480 px wide display, 0.75 for
	 * every other width.
	 */
	float normalScale = 0.0f;
	
	/**
	 * True once the current touch has pressed a control or dragged more than 20 px; on release it
	 * makes the tap count as neither half of a double tap.
	 */
	private boolean hasMoved = false;
	
	/**
	 * While true, doTouchEvent drops every touch and switchPuzzle refuses to start another card
	 * move.
	 */
	public boolean puzzleAnimationPlaying = false;
	
	/**
	 * Incremented once per collectable while the level objects are built; nCollectablesGot starts
	 * at 0 and is only changed outside this class's shown code.
	 */
	public int nCollectables = 0;
	public int nCollectablesGot = 0;
	
	/**
	 * Labels of lifts queued for re-creation; onUpdateScreen builds a fresh AL2D_AnimateLift for
	 * each label and empties the list in the same frame.
	 */
	public ArrayList<String> liftRestoreRequestsLabel = new ArrayList<String>();
	
	/**
	 * Gates both ways of changing the puzzle: the double-tap mode switch and the drag that moves a
	 * card.
	 */
	public boolean allowMovingPuzzles = true;
	
	/**
	 * System.nanoTime of the last tap release that could start a double tap; 0 means no first tap
	 * is pending.
	 */
	long pressTime = 0;
	/**
	 * Set by a double tap (and once by initialize) and consumed by the next onUpdateScreen, which
	 * flips between puzzle and play mode.
	 */
	boolean puzzleModeChangeRequested = false;

	/**
	 * Theme indices; they index correct_x and correct_y, and addBGtoScene treats any value below
	 * LEVEL_SECURITY_DARK as a light theme.
	 */
	public static final int LEVEL_SECURITY = 0;
	public static final int LEVEL_MANAGER = 1;
	public static final int LEVEL_CEO = 2;
	public static final int LEVEL_JANITOR = 3;
	public static final int LEVEL_SECRETARY = 4;
	public static final int LEVEL_SECURITY_DARK = 5;
	public static final int LEVEL_MANAGER_DARK = 6;
	public static final int LEVEL_CEO_DARK = 7;
	public static final int LEVEL_JANITOR_DARK = 8;
	public static final int LEVEL_SECRETARY_DARK = 9;

	// Level numbers, one row of five per avatar
	int[][] level_nums = { 
			{ 0, 1, 2, 3, 4 }, 
			{ 6, 7, 8, 9, 10 },
			{ 12, 13, 14, 15, 16 }, 
			{ 18, 19, 20, 21, 22 }, 
			{ 24, 25, 26, 27, 28 }
			};
	
	/**
	 * Per-theme offsets, in unscaled pixels, subtracted (times normalScale) from an exit's
	 * position to place its win animation. Example: LEVEL_SECURITY with normalScale 0.75 shifts by
	 * 31.5 px left and 62.25 px up, so an exit at x 100 in a scene at pos_x 0 gives (int)68.5 =
	 * 68.
	 */
	int[] correct_x = { 42, 0, 29, 0, 0,     42, 0, 29, 0, 0 };
	int[] correct_y = { 83, 37, 23, 54, 0,   83, 37, 23, 54, 0 };
	
	/**
	 * Starts as LEVEL_CEO but initialize sets LEVEL_SECURITY before any code reads it.
	 */
	int level_type = LEVEL_CEO;

	/**
	 * Set to the loaded level's maxscore in initialize.
	 */
	public double current_score = 0.0;
	/**
	 * Set while a finger is on the left or right control and cleared on release or when the finger
	 * slides off; onUpdateScreen uses them to choose which arrow or jump sprite is visible.
	 */
	public boolean moveLeft = false;
	public boolean moveRight = false;

	/**
	 * Theme prefix put in front of the bitmap names of walls, floor, furniture, collectables and
	 * exits; it is chosen from level_type in initialize.
	 */
	String add = "";
	public double ratio = 0.0;
	public int level_id = 0;
	public int avatar_id = 0;

	public boolean level_done = false;
	
	/**
	 * Computed once in initialize from the star array of the current avatar.
	 */
	public boolean isAllAvatarLevelsDone = false;
	
	/**
	 * Tutorial step counter. In this class it goes from 1 to 2 on the first return from puzzle
	 * mode, advances when texts 3 and 5 are shown, must reach 5 before a drag can move a card, and
	 * is set to 100 by the first such drag so the next return to play mode requests text 7.
	 */
	public int cur_tutorial_text = 1;
	
	/**
	 * Requests for tutorial texts 3 to 7; onUpdateScreen shows at most one per frame, checked in
	 * that order, and only when infoBusy is false and infoCounter has reached 0.
	 */
	public boolean showTutorialText3Requested = false;
	public boolean showTutorialText4Requested = false;
	private boolean showTutorialText5Requested = false;
	private boolean showTutorialText6Requested = false;
	private boolean showTutorialText7Requested = false;
	
	public boolean infoBusy = false;	
	/**
	 * Decremented once per frame and held at 0, so no requested tutorial text can start during the
	 * first 50 frames.
	 */
	public int infoCounter = 50;
	
	/**
	 * 0 before any mode switch, 1 in puzzle mode, 2 in play mode; onUpdateScreen starts music1 or
	 * music2 when the matching Sound2D field is null.
	 */
	private int current_music = 0;
	
	private boolean isHorizontalArrowPressed = false;

	/**
	 * When true, onUpdateScreen sets every control arrow's alpha to 0; only the drawing changes,
	 * the hit tests in doTouchEvent do not read it.
	 */
	boolean hideControlSprites = false;

	/**
	 * Furniture sprites for the three frame bitmaps; they are made invisible when created and set
	 * to alpha 255 together when tutorial text 5 is shown.
	 */
	Sprite2D frame_a = null;
	Sprite2D frame_b = null;
	Sprite2D frame_c = null;

	/**
	 * Input handler. It only sets flags and calls switchPuzzle, leaving the frame work to
	 * onUpdateScreen, and returns true when a control press or a drag used the event. Everything
	 * after the exit check runs under the sprites lock, so switchPuzzle's sprite renames happen
	 * under the same lock as other code that synchronizes on sprites.
	 */
	@Override
	public boolean doTouchEvent(MotionEvent event, OfficeRush activity) {
		try {
			// Every event waits 50 ms on the calling thread before it is handled; an interruption
			// is only logged and handling goes on.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Nothing is handled until initialize has set isScreenReady. During a card slide touches
		// are dropped and hasMoved is cleared, so a release arriving later goes through the
		// double-tap logic instead of being taken as the end of a drag.
		if(!isScreenReady) {
			return false;
		} else {
			if(puzzleAnimationPlaying) {
				hasMoved = false;
				return false;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Checked before the player-control gate so the menu stays reachable when
			// Data2D.allowPlayerControl is false; it sets nextScreen without returning, so the
			// same touch still runs through the code below.
			if (isControlEnabled("exit", false, new Point((int) event.getRawX(),
					(int) event.getRawY()))) {
				Data2D.nextScreen = Game2D.MENU_SCREEN;
			}
		}

		if(!Data2D.allowPlayerControl) {
			return false;
		}
		
		synchronized (sprites) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The down point serves both as the origin for the 20 px drag threshold and as the
				// source point given to switchPuzzle.
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				// Both jump controls are hit-tested on a first finger down, in tilt mode and in
				// button mode alike.
				if(isControlEnabled("arrowup", false, new Point(
						(int) event.getRawX(), (int) event.getRawY()))) {					
					Data2D.doJump = true;
					hasMoved = true;
					return true;
				}
				
				if(isControlEnabled("arrowup2", false, new Point(
						(int) event.getRawX(), (int) event.getRawY()))) {					
					Data2D.doJump = true;
					hasMoved = true;
					return true;
				}
				
				isHorizontalArrowPressed = false;
				// The left and right sprites only exist when tilt control is off, so they are only
				// hit-tested then.
				if(!Data2D.isAccelEnabled) {
					if(isControlEnabled("arrowleft", false, new Point(
							(int) event.getRawX(), (int) event.getRawY()))) {
						this.moveLeft = true;
						hasMoved = true;
						return true;
					}					
					if(isControlEnabled("arrowright", false, new Point(
							(int) event.getRawX(), (int) event.getRawY()))) {
						this.moveRight = true;
						hasMoved = true;
						return true;
					}				
				}			
			}
			
			//Track multitouches for jump
			ReflectEvent rEvent = new ReflectEvent(event);
			
			// On a second finger down, every pointer (including ones already down) is tested
			// against the jump controls, so a finger can jump while another keeps holding an
			// arrow.
			if ((rEvent.getAction() & ReflectEvent.ACTION_MASK) == ReflectEvent.ACTION_POINTER_DOWN) {				
				for(int i = 0; i<rEvent.getPointerCount(); i++) {
					if(isControlEnabled("arrowup", false, new Point(
							(int)rEvent.getX(i), 
							(int)rEvent.getY(i)))) {					
						Data2D.doJump = true;
						hasMoved = true;
						return true;
					}
					
					if(isControlEnabled("arrowup2", false, new Point(
							(int)rEvent.getX(i), 
							(int)rEvent.getY(i)))) {					
						Data2D.doJump = true;
						hasMoved = true;
						return true;
					}				
				}
			}
			
			//Track only touch for left and right, otherwise stop moving on finger release
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Lifting a finger stops both directions. A release that ends a control press or a
				// drag is used up here and never counts as a tap.
				this.moveLeft = false;
				this.moveRight = false;
				if(this.hasMoved) {
					this.hasMoved = false;
					return true;
				}
				// Two tap releases less than 0.8 s (800,000,000 ns) apart request a mode switch.
				// Example: a release at 1.0 s stores pressTime; a release at 1.5 s is 0.5 s later,
				// so the switch is requested and pressTime goes back to 0, making a third tap
				// start a new pair. pressTime is cleared even when allowMovingPuzzles is false.
				if (System.nanoTime() - pressTime < 800000000 && pressTime != 0) {
					// Double tap!
					if(allowMovingPuzzles)
						puzzleModeChangeRequested = true;
					pressTime = 0;				
				} else {
					pressTime = System.nanoTime();
				}
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A drag starts once the finger is more than 20 px from the down point on either
				// axis. Example: down at (100,100), move to (115,125): dy is 25, so hasMoved
				// becomes true.
				if(Math.abs(event.getRawX() - lastTouchX) > 20 ||
				   Math.abs(event.getRawY() - lastTouchY) > 20) {
					hasMoved = true;
				}
				
				// Sliding onto an arrow starts that direction and sliding off clears it, so the
				// runner stops when the finger leaves the control without being lifted.
				if(!Data2D.isAccelEnabled) {
					if(isControlEnabled("arrowleft", false, new Point(
							(int) event.getRawX(), (int) event.getRawY()))) {
						this.moveLeft = true;
						hasMoved = true;
						return true;
					} else {
						this.moveLeft = false;
					}
					
					if(isControlEnabled("arrowright", false, new Point(
							(int) event.getRawX(), (int) event.getRawY()))) {
						this.moveRight = true;
						hasMoved = true;
						return true;
					} else {
						this.moveRight = false;
					}
				}
				
				// Every move event past the threshold calls switchPuzzle again with the original
				// down point; a card only moves when the scene under the current point is empty.
				if(this.hasMoved) {
					if(Data2D.isPuzzleMode && allowMovingPuzzles) {
						switchPuzzle(lastTouchX, lastTouchY, (int) event.getRawX(), (int) event.getRawY());
					}
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Only flips the flag that onUpdateScreen reads when setting the arrow alphas.
	 */
	private void hideControlSprites() {
		hideControlSprites = true;
	}

	private void showControlSprites() {
		hideControlSprites = false;
	}

	@Override
	public void initialize() {

		// Named paints for sprites; the transparent one (alpha 0) is for sprites that start
		// hidden, and bitmap_paint_70% draws at 180 of 255.
		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		paints.put("bitmap_paint", bitmapPaint);
		
		Paint bitmapPaint70 = new Paint();
		bitmapPaint70.setAntiAlias(true);
		bitmapPaint70.setFilterBitmap(true);
		bitmapPaint70.setAlpha(180);
		paints.put("bitmap_paint_70%", bitmapPaint70);
		
		Paint bitmapPaintScore = new Paint();
		bitmapPaintScore.setAntiAlias(true);
		bitmapPaintScore.setFilterBitmap(true);
		paints.put("bitmap_paint_score", bitmapPaintScore);

		Paint bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		bgPaint.setFilterBitmap(true);
		paints.put("bg_paint", bgPaint);

		Paint bitmapPaintTransparent = new Paint();
		bitmapPaintTransparent.setAntiAlias(true);
		bitmapPaintTransparent.setFilterBitmap(true);
		bitmapPaintTransparent.setAlpha(0);
		paints.put("bitmap_paint_transparent", bitmapPaintTransparent);

		Paint linePaint = new Paint();
		linePaint.setColor(Color.GREEN);
		linePaint.setAntiAlias(true);
		linePaint.setFilterBitmap(true);
		paints.put("line_paint", linePaint);

		// Clears the static finished flag of the tutorial-text animations before any of them is
		// started.
		AL2D_NextTutorialText.animationsFinished = false;

		// The first onUpdateScreen consumes this request and enters puzzle mode, so the tutorial
		// opens zoomed out.
		puzzleModeChangeRequested = true;

		Sound2D.isSoundEnabled = Data2D.isSoundEnabled;
		switch (DisplayParams2D.DP_Width) {
		case 480:
			normalScale = 0.5f;
			break;
		case 800:
			normalScale = 0.75f;
			break;
		default:
			normalScale = 0.75f;
			break;
		}
		
		scale = 1;
		
		// Level 100 is always loaded with the security avatar, whatever the static fields held
		// before.
		level_num = 100;
		
		level_type = LEVEL_SECURITY;

		AvatarConfigLoader acl = new AvatarConfigLoader(level_type);		
		this.avatar = acl.readAvatarConfig(normalScale);
		
		if(avatar == null) {
			return;
		}
		
		loadBitmapAndCreateShapeAndScale("star_grey", ResourceHelper.getBitmapIdByName("ls_star_grey.png"), 1.0, 
				normalScale);
		
		loadBitmapAndCreateShapeAndScale("star", ResourceHelper.getBitmapIdByName("ls_star_red.png"), 1.0, 
				normalScale);
		
		// Avatar frame names: avatar1 stopped, avatar2 and avatar3 fly up and down, avatar4 and
		// avatar5 their mirrored copies, then running frames from avatar6 facing right and from
		// avatar(6 + n) mirrored. Example: with 4 run frames, avatar6 to avatar9 face right and
		// avatar10 to avatar13 face left, 13 = 4 * 2 + 5 frames in all.
		loadBitmapAndCreateShapeAndScale("avatar1", ResourceHelper.getBitmapIdByName(this.avatar.stopped), 
				1.0, normalScale);
		loadBitmapAndCreateShapeAndScale("avatar2", ResourceHelper.getBitmapIdByName(this.avatar.flyup), 
				1.0, normalScale);
		loadBitmapAndCreateShapeAndScale("avatar3", ResourceHelper.getBitmapIdByName(this.avatar.flydown), 
				1.0, normalScale);
		loadBitmapAndCreateShapeAndScale("avatar4", ResourceHelper.getBitmapIdByName(this.avatar.flyup), 
				1.0, normalScale);
		loadBitmapAndCreateShapeAndScale("avatar5", ResourceHelper.getBitmapIdByName(this.avatar.flydown), 
				1.0, normalScale);		
		flipBitmapHorizontal("avatar4");
		flipBitmapHorizontal("avatar5");

		// Popup frames popup1 to popup8, matching the 8-frame popup sprite created below.
		for(int i = 1; i<=8; i++) {
			loadBitmapAndCreateShapeAndScale("popup" + i, ResourceHelper.getBitmapIdByName("popup" + i + ".png"), 
					1.0, normalScale);
		}

		for(int i = 0; i<this.avatar.runFrames.size(); i++) {
			loadBitmapAndCreateShapeAndScale("avatar" + (i+5+1), ResourceHelper.getBitmapIdByName(
					this.avatar.runFrames.get(i)), 
					1.0, normalScale);
		}
		
		int last = this.avatar.runFrames.size();
		
		for(int i = 0; i<this.avatar.runFrames.size(); i++) {
			String name  = "avatar" + (i+5+1+last);
			loadBitmapAndCreateShapeAndScale(name, ResourceHelper.getBitmapIdByName(this.avatar.runFrames.get(i)), 
					1.0, normalScale);			
			flipBitmapHorizontal(name);
		}
		
		LevelLoader ll = new LevelLoader();	
		
		// The avatar's scaled width is passed to the loader, so avatar1 must be loaded and scaled
		// before this call.
		this.level = ll.loadLevel(normalScale, getBitmapByName("avatar1").getWidth(), level_num);
		
		if(this.level == null) {
			return;
		}
		
		this.current_score = this.level.maxscore;

		// Independent ifs; for level_type 0 to 9 exactly one of them matches and sets both the
		// prefix and the avatar id.
		if (level_type == LEVEL_SECURITY) {
			add = "security_";
			avatar_id = Data2D.AVATAR_SECURITY;
		}
		if(level_type == LEVEL_SECURITY_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_SECURITY;
		}
		
		if(level_type == LEVEL_MANAGER_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_MANAGER;
		}
		
		if(level_type == LEVEL_SECRETARY_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_SECRETARY;
		}
		
		if(level_type == LEVEL_CEO_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_CEO;
		}
		
		if(level_type == LEVEL_JANITOR_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_JANITOR;
		}
		
		if (level_type == LEVEL_MANAGER) {
			add = "manager_";
			avatar_id = Data2D.AVATAR_MANAGER;
		}

		if (level_type == LEVEL_CEO) {
			add = "ceo_";
			avatar_id = Data2D.AVATAR_CEO;
		}

		if (level_type == LEVEL_SECRETARY) {
			add = "secretary_";
			avatar_id = Data2D.AVATAR_SECRETARY;
		}

		if (level_type == LEVEL_JANITOR) {
			add = "janitor_";
			avatar_id = Data2D.AVATAR_JANITOR;
		}
		
		
		this.isAllAvatarLevelsDone = allAvatarLevelsDone();


		loadBitmapAndCreateShapeAndScale("next", R.drawable.next, 1.5, 
				normalScale);
		loadBitmapAndCreateShapeAndScale("replay", R.drawable.replay, 1.5, 
				normalScale);
		loadBitmapAndCreateShapeAndScale("info", R.drawable.info, 1.0, 
				normalScale);
		
		// Centred on the screen using popup8's size and added with the transparent paint, so it
		// starts hidden; the last argument is the frame count, as for the avatar sprite.
		addSprite(
				"popup",
				"popup" + 1,
				"bitmap_paint_transparent",
				"popup" + 1,
				new Point((DisplayParams2D.DP_Width - getBitmapByName("popup" + 8).getWidth())/2,
						(DisplayParams2D.DP_Height - getBitmapByName("popup" + 8).getHeight())/2) , 500, 8);
		
		addSprite(
				"info",
				"info",
				"bitmap_paint_70%",
				"info",
				new Point((DisplayParams2D.DP_Width - getBitmapByName("info").getWidth())/2, 15), 500, 1 );
		
		// Vertical text offset inside the banner, 12 on 480 px wide displays and 26 on every other
		// width.
		int centeringY;
		if(DisplayParams2D.DP_Width == 480) {
			centeringY = 12;
		}
		else {
			centeringY = 26;
		}
		
		boolean isMultiline = false;
		
		// Text boxes start 15 % into the info banner and are 80 % of its width. Example: a 400 px
		// banner on an 800 px display gives x = 200 + 60 = 260 and a box 320 px wide.
		Point tp = new Point((int)((DisplayParams2D.DP_Width - 
				getBitmapByName("info").getWidth())/2 + 
				getBitmapByName("info").getWidth()*0.15), 20);
		
		createTextBoxSpriteSpecialFont("infostr_1", 
				"bitmap_paint", "Double tap to zoom in"
				, 24, tp, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, isMultiline);
		
		// Texts 2 to 7 are created at y = 20 - 200 = -180, above the top edge, so none of them is
		// on screen when created.
		Point tp1 = new Point(tp.x, tp.y - 200);
		
		String text = "Press one of the arrows to run";
		
		if(Data2D.isAccelEnabled) {
			text = "Tilt the device to run";
		}
		
		createTextBoxSpriteSpecialFont("infostr_2", 
				"bitmap_paint", text
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, isMultiline);

		// In tilt mode both jump buttons are always visible, so a shorter one-line hint replaces
		// the two-finger instruction.
		text = "While holding one arrow, use the other to jump";
		isMultiline = true;
		
		if(Data2D.isAccelEnabled) {
			text = "Press one of the arrows to jump";
			isMultiline = false;
		}
		
		createTextBoxSpriteSpecialFont("infostr_3", 
				"bitmap_paint", text
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, isMultiline);
		
		createTextBoxSpriteSpecialFont("infostr_4", 
				"bitmap_paint", "Double tap anywhere on the screen to zoom out"
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, true);
		
		createTextBoxSpriteSpecialFont("infostr_5", 
				"bitmap_paint", "Move the cards around to match and find the right path"
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, true);
		
		createTextBoxSpriteSpecialFont("infostr_6", 
				"bitmap_paint", "Zoom in to move between cards"
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, false);
		
		createTextBoxSpriteSpecialFont("infostr_7", 
				"bitmap_paint", "Collect your reward"
				, 24, tp1, 501, Color.RED, (int)(getBitmapByName("info").getWidth()*0.8),
				getBitmapByName("info").getHeight(), centeringY, false);
	
		// createPatternSprite looks these up as prefix plus the polygon image name without its
		// four-character extension, so these keys must match that form.
		loadBitmapAndCreateShapeAndScale(add + "wall_grey", ResourceHelper.getBitmapIdByName(
				add + "wall_grey.png"), 1.0, 
				normalScale);
		loadBitmapAndCreateShapeAndScale(add + "wall_blue", ResourceHelper.getBitmapIdByName(
				add + "wall_blue.png"), 1.0, 
				normalScale);
		loadBitmapAndCreateShapeAndScale(add + "floor", ResourceHelper.getBitmapIdByName(
				add + "floor.png"), 1.0, 
				normalScale);		
		
		this.initLevelObjects();
		
		this.loadBackgroundToFitScreen();
		
		// Loaded unscaled, then scaled so its width equals the first bitmap of scenebg11. Example:
		// a 300 px tile and a 600 px hint give factor 0.5.
		loadBitmapAndCreateShapeAndScale("move", R.drawable.orient_move_upd, 1.0, 1.0);
		scaleBitmap("move", (float)((float)getSpriteByName("scenebg11").bitmaps.get(0).getWidth()/(float)getBitmapByName("move").getWidth()), 
				Config.ARGB_8888);
		
		for(int i = 1; i<=8; i++) {
			loadBitmapAndCreateShapeAndScale("arrowup" + i, ResourceHelper.getBitmapIdByName(
					"contr_up" + i + ".png"), 2.5, normalScale);
		}
		
		loadBitmapAndCreateShapeAndScale("arrowright",R.drawable.contr_left, 2.5, normalScale);
		loadBitmapAndCreateShapeAndScale("arrowleft",R.drawable.contr_left, 2.5, normalScale);
		flipBitmapHorizontal("arrowleft");		
		loadBitmapAndCreateShapeAndScale("exit",R.drawable.exit, 1.0, normalScale);
		
		// In tilt mode the two jump controls are visible in the bottom corners. In button mode
		// they start transparent on the same corners as the right and left arrows (25 px from the
		// sides, 30 px above the bottom), and onUpdateScreen shows the jump arrow opposite the
		// arrow being held.
		if(Data2D.isAccelEnabled) {
			
			addSprite(
					"arrowup",
					"arrowup" + 1,
					"bitmap_paint",
					"arrowup" + 1,
					new Point(
							DisplayParams2D.DP_Width
									- getBitmapByName("arrowup" + 1)
											.getWidth() - 25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);
			
			addSprite(
					"arrowup2",
					"arrowup" + 1,
					"bitmap_paint",
					"arrowup" + 1,
					new Point(
							25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);			
			
		} else {
			
			addSprite(
					"arrowup",
					"arrowup" + 1,
					"bitmap_paint_transparent",
					"arrowup" + 1,
					new Point(
							DisplayParams2D.DP_Width
									- getBitmapByName("arrowup" + 1)
											.getWidth() - 25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);
			
			addSprite(
					"arrowup2",
					"arrowup" + 1,
					"bitmap_paint_transparent",
					"arrowup" + 1,
					new Point(
							25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);
			
			addSprite(
					"arrowright",
					"arrowright",
					"bitmap_paint",
					"arrowright",
					new Point(
							DisplayParams2D.DP_Width
									- getBitmapByName("arrowleft")
											.getWidth() - 25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);
			
			addSprite(
					"arrowleft",
					"arrowleft",
					"bitmap_paint",
					"arrowleft",
					new Point(
							25,
							DisplayParams2D.DP_Height
									- getBitmapByName("arrowup" + 1)
											.getHeight() - 30), 100, 8);		
		
		}

		// Exit button in the top-right corner with a 10 px margin.
		addSprite("exit",
				"exit",
				"bitmap_paint",
				"exit",
				new Point(DisplayParams2D.DP_Width
						- 10 - getBitmapByName("exit").getWidth(), 10), 100, 1);
		
		// Move hint placed just above scenebg10; it stays transparent until tutorial text 5 is
		// shown and is hidden again by the first card drag.
		addSprite("move",
				"move",
				"bitmap_paint_transparent",
				"move",
				new Point((int)getSpriteByName("scenebg10").coords.x, 
						(int)getSpriteByName("scenebg10").coords.y - getBitmapByName("move").getHeight()), 500, 1);
		
		getSpriteByName("move").isNotOverlaying = true;
		
		// Starts the interface animation and the tutorial player control, which gets the avatar
		// config, the avatar sprite and the level.
		AL2D_AnimateGameInterface agi = new AL2D_AnimateGameInterface();
		agi.init(this, true, null);
		
		AL2D_PlayerControlTutorial pc = new AL2D_PlayerControlTutorial();
		pc.setInitialData(this.avatar, getSpriteByName("avatar"), this.level);
		pc.init(this, true, null);
		
		// Starts in play mode with player control and movement allowed; the request set earlier
		// flips to puzzle mode on the first frame.
		Data2D.isPuzzleMode = false;
		
		Data2D.allowPlayerControl = true;
		Data2D.allowPlayerMove = true;
		Data2D.isLiftBlocked = false;
		
		allowScaleBitmaps = false;
				
		isScreenReady = true;
		
	}
	
	/**
	 * Replaces the named bitmap with its mirror image: draws it into a same-size ARGB_8888 bitmap
	 * through a canvas scaled by -1 on x at x = -width, so the image lands at 0..width, then
	 * recycles the old bitmap. Any held reference to the old Bitmap becomes unusable.
	 */
	private void flipBitmapHorizontal(String name) {
		Bitmap bmp = Bitmap.createBitmap(
				getBitmapByName(name).getWidth(),
				getBitmapByName(name).getHeight(),
				Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.scale(-1, 1);
		c.drawBitmap(
				getBitmapByName(name),
				-bmp.getWidth(),
				0,
				getPaintByName("bitmap_paint"));
		Bitmap oldBmp = getBitmapByName(name);
		bitmaps.remove(name);
		oldBmp.recycle();
		bitmaps.put(name, bmp);
	}
	
	/**
	 * Two passes over the grid. The first stores one clipping path per scene in ActionScreen's
	 * static list and creates the avatar sprite; the second creates every piece's sprites. Names
	 * are kind + piece index k + row i + column j with no separator, the scheme that switchPuzzle
	 * and getLiftNameByLabel rebuild. Example: wall 2 of row 1, column 0 is "wall210".
	 */
	private void initLevelObjects() {
		// A fresh list each time, filled in grid order, one path per scene.
		ActionScreen.clippingPaths = new ArrayList<Path>();
		
		for(int i = 0; i<level.rows.size(); i++) {
			for(int j = 0; j<level.rows.get(i).scenes.size(); j++) {
				Scene s = level.rows.get(i).scenes.get(j);
				ActionScreen.clippingPaths.add(this.getClippingPath(s));
				
				if(s.avatar != null) {
					// The avatar's position in the level file is relative to its scene, so the
					// scene origin is added.
					int avatarX = s.avatar.x + s.pos_x;
					int avatarY = s.avatar.y + s.pos_y;
					
					addSprite("avatar", "avatar1", "bitmap_paint", "avatar1", 
							new Point(avatarX, avatarY), 11, this.avatar.runFrames.size()*2 + 5);
					// Frame count: avatar right walking frames,
					// *2 is because of the mirrored left frames
					// +5 is because of other avatar frames
					getSpriteByName("avatar").prepareOfficeRushAvatarBitmap();
					getSpriteByName("avatar").isNotOverlaying = true;
					getSpriteByName("avatar").clip_type = Sprite2D.CLIP_TYPE_AVATAR;
				}
			}
		}	
		
		for(int i = 0; i<level.rows.size(); i++) {
			for(int j = 0; j<level.rows.get(i).scenes.size(); j++) {
				Scene s = level.rows.get(i).scenes.get(j);
			
				for(int k = 0; k<s.polys.size(); k++) {
					Poly poly = s.polys.get(k);			
					// The pattern name drops the last four characters (the extension) and adds the
					// theme prefix; for example "wall_grey.png" with prefix "security_" becomes
					// "security_wall_grey", the key loaded in initialize.
					this.createPatternSprite(poly, add + poly.img.substring(0, poly.img.length()-4), "wall" + k + i + j, s);
					
				}				
				for(int k = 0; k<s.furnitures.size(); k++) {
					// Furniture keys keep the file extension, which is why the frame checks below
					// compare against names ending in ".png".
					String bitmap_name = add + s.furnitures.get(k).img;
					loadBitmapAndCreateShapeAndScale256(bitmap_name,ResourceHelper.getBitmapIdByName(
							bitmap_name), 1.0, normalScale);
					// "h" mirrors left to right through a -1 x scale drawn at x = -width; the copy
					// is ARGB_4444 and the original is recycled.
					if(s.furnitures.get(k).flip.equals("h")) {
						Bitmap bmp = Bitmap.createBitmap(
								getBitmapByName(bitmap_name).getWidth(),
								getBitmapByName(bitmap_name).getHeight(),
								Bitmap.Config.ARGB_4444);
						Canvas c = new Canvas(bmp);
						c.scale(-1, 1);
						c.drawBitmap(
								getBitmapByName(bitmap_name),
								-bmp.getWidth(),
								0,
								getPaintByName("bitmap_paint"));
						Bitmap oldBmp = getBitmapByName(bitmap_name);
						bitmaps.remove(bitmap_name);
						oldBmp.recycle();
						bitmaps.put(bitmap_name, bmp);
					}
					// "v" mirrors top to bottom through a -1 y scale drawn at y = -height.
					if(s.furnitures.get(k).flip.equals("v")) {						
						Bitmap bmp = Bitmap.createBitmap(
								getBitmapByName(bitmap_name).getWidth(),
								getBitmapByName(bitmap_name).getHeight(),
								Bitmap.Config.ARGB_4444);
						Canvas c = new Canvas(bmp);
						c.scale(1, -1);
						c.drawBitmap(
								getBitmapByName(bitmap_name),
								0,
								-bmp.getHeight(),
								getPaintByName("bitmap_paint"));
						Bitmap oldBmp = getBitmapByName(bitmap_name);
						bitmaps.remove(bitmap_name);
						oldBmp.recycle();
						bitmaps.put(bitmap_name, bmp);
					}

					addSprite("fur" + k + i + j, bitmap_name,
							"bitmap_paint", bitmap_name, new Point(Math.round(s.furnitures.get(k).x + s.pos_x),
									Math.round(s.furnitures.get(k).y + s.pos_y)), 10, 1);
					if(bitmap_name.equals("security_framea.png"))
					{
						// frame shown later through its alpha channel
						frame_a = getSpriteByName("fur" + k + i + j);
						frame_a.paint.setAlpha(0);
					}
					if(bitmap_name.equals("security_frameb.png"))
					{
						// frame shown later through its alpha channel
						frame_b = getSpriteByName("fur" + k + i + j);
						frame_b.paint.setAlpha(0);
					}
					if(bitmap_name.equals("security_framec.png"))
					{
						// frame shown later through its alpha channel
						frame_c = getSpriteByName("fur" + k + i + j);
						frame_c.paint.setAlpha(0);
					}
					
					getSpriteByName("fur" + k + i + j).isNotOverlaying = true;
					getSpriteByName("fur" + k + i + j).clippingPath = this
							.getClippingPath(s);
					// All sprites of one scene share this clip_type.
					getSpriteByName("fur" + k + i + j).clip_type = s.pos_x
							* s.pos_y;
					getSpriteByName("fur" + k + i + j).isObstacle = s.furnitures
							.get(k).obstacle;
				}
				for(int k = 0; k<s.collectables.size(); k++) {
					String name = add + s.collectables.get(k).img;
					// Two frames per collectable: name + "1" from img and name + "2" from imgc;
					// each gets its own AL2D_AnimateCollectable with its sound and is counted in
					// nCollectables.
					loadBitmapAndCreateShapeAndScale(name + "1", ResourceHelper.getBitmapIdByName(
							name), 1.0, normalScale);
					loadBitmapAndCreateShapeAndScale(name + "2", ResourceHelper.getBitmapIdByName(add +
							s.collectables.get(k).imgc), 1.0, normalScale);
					addSprite(
							"col" + k + i + j,
							name + "1",
							"bitmap_paint",
							name + "1",
							new Point(s.collectables.get(k).x + s.pos_x,
									s.collectables.get(k).y + s.pos_y), 10, 2);
					
					getSpriteByName("col" + k + i + j).isNotOverlaying = true;
					getSpriteByName("col" + k + i + j).clippingPath = this
							.getClippingPath(s);
					// The scene origin product ties each sprite to its scene. Example: a scene at
					// (10, 310) gives 3100.
					getSpriteByName("col" + k + i + j).clip_type = s.pos_x
							* s.pos_y;
					getSpriteByName("col" + k + i + j).isObstacle = s.collectables
							.get(k).obstacle;
					
					AL2D_AnimateCollectable ac = new AL2D_AnimateCollectable();
					ac.initVariables(getSpriteByName("col" + k + i + j), s.collectables.get(k).sound);
					ac.init(this, true, null);
					this.nCollectables++;
				}
				for(int k = 0; k<s.lifts.size(); k++) {
					String name = s.lifts.get(k).img;
					// Lift bitmaps come from fixed drawables rather than themed names, with the
					// main body scaled by 1.65 and the side parts by 1.0.
					loadBitmapAndCreateShapeAndScale(name, R.drawable.lift_1, 1.65f, normalScale);
					addSprite(
							"lift" + k + i + j,
							name,
							"bitmap_paint",
							name,
							new Point(s.lifts.get(k).x + s.pos_x,
									s.lifts.get(k).y + s.pos_y), 10, 1);
					getSpriteByName("lift" + k + i + j).isNotOverlaying = true;
					// LIFT LEFT PART
					loadBitmapAndCreateShapeAndScale(name + "l", R.drawable.lift_1l, 1.0, normalScale);
					// The side parts are bottom-aligned with the main body: their y is raised by
					// the height difference. Example: body 100 px, part 60 px, so the part starts
					// 40 px lower; the right part starts one left-part width to the right.
					addSprite(
							"lift" + k + i + j + "l",
							name + "l",
							"bitmap_paint",
							name + "l",
							new Point(s.lifts.get(k).x + s.pos_x,
									(s.lifts.get(k).y + s.pos_y + 
											(getBitmapByName(name).getHeight() - 
											getBitmapByName(name + "l").getHeight()))), 10, 1);
					getSpriteByName("lift" + k + i + j + "l").isNotOverlaying = true;
					getSpriteByName("lift" + k + i + j + "l").clippingPath = this
							.getClippingPath(s);
					getSpriteByName("lift" + k + i + j + "l").clip_type = s.pos_x
							* s.pos_y;
					// LIFT RIGHT PART
					loadBitmapAndCreateShapeAndScale(name + "r", R.drawable.lift_1r, 1.0, normalScale);
					addSprite(
							"lift" + k + i + j + "r",
							name + "r",
							"bitmap_paint",
							name + "r",
							new Point(s.lifts.get(k).x + s.pos_x + 
									getBitmapByName(name + "l").getWidth(),
									(s.lifts.get(k).y + s.pos_y + 
											(getBitmapByName(name).getHeight() - 
											getBitmapByName(name + "r").getHeight()))), 10, 1);
					getSpriteByName("lift" + k + i + j + "r").isNotOverlaying = true;
					getSpriteByName("lift" + k + i + j + "r").clippingPath = this
							.getClippingPath(s);
					getSpriteByName("lift" + k + i + j + "r").clip_type = s.pos_x
							* s.pos_y;
					
					// Each lift's animation gets the main body sprite, the avatar sprite, the
					// lift's label and its destination.
					AL2D_AnimateLift al = new AL2D_AnimateLift();
					al.initAnimation(getSpriteByName("lift" + k + i + j), getSpriteByName("avatar"), 
							s.lifts.get(k).label, s.lifts.get(k).where, level);
					al.init(this, true, null);
				}
				for(int k = 0; k<s.exits.size(); k++) {
					String name = add + s.exits.get(k).img;
					loadBitmapAndCreateShapeAndScale(name, ResourceHelper.getBitmapIdByName(name), 1.0, 
							normalScale);
					addSprite(
							"exit" + k + i + j,
							name,
							"bitmap_paint",
							name,
							new Point(s.exits.get(k).x + s.pos_x,
									s.exits.get(k).y + s.pos_y), 10, 1);
					
					getSpriteByName("exit" + k + i + j).isNotOverlaying = true;
					getSpriteByName("exit" + k + i + j).clippingPath = this
							.getClippingPath(s);
					getSpriteByName("exit" + k + i + j).clip_type = s.pos_x
							* s.pos_y;
					getSpriteByName("exit" + k + i + j).isObstacle = s.exits
							.get(k).obstacle;
					// Here begins exit animation
					name = s.exits.get(k).win_anim + "_";
					// Win animation frames are named win_anim + "_" + frame number + ".png",
					// without the theme prefix.
					for(int l = 1; l<=s.exits.get(k).win_frames; l++) {
						loadBitmapAndCreateShapeAndScale(name + l, ResourceHelper.getBitmapIdByName(name + l + ".png"),
								1.0, normalScale);
					}
					// The animation sprite is shifted by the theme offsets times normalScale, has
					// one frame per win_frames and starts at alpha 0.
					addSprite(
							"exit_anim" + k + i + j,
							name + "1",
							"bitmap_paint",
							name + "1",
							new Point((int)(s.exits.get(k).x - correct_x[level_type]*normalScale + s.pos_x),
									(int)(s.exits.get(k).y - correct_y[level_type]*normalScale + s.pos_y)), 10, 
									s.exits.get(k).win_frames);
					getSpriteByName("exit_anim" + k + i + j).isNotOverlaying = true;
					getSpriteByName("exit_anim" + k + i + j).clippingPath = this
							.getClippingPath(s);
					getSpriteByName("exit_anim" + k + i + j).clip_type = s.pos_x
							* s.pos_y;
					getSpriteByName("exit_anim" + k + i + j).isObstacle = s.exits
							.get(k).obstacle;
					getSpriteByName("exit_anim" + k + i + j).paint.setAlpha(0);
					// End of exit animation
					AL2D_AnimateExitTutorial ae = new AL2D_AnimateExitTutorial();
					// Pairs the exit sprite with its hidden win animation.
					ae.initVariables(
							getSpriteByName("exit" + k + i + j), 
							getSpriteByName("exit_anim" + k + i + j),
							normalScale);
					ae.init(this, true, null);					
				}
				// Only non-empty scenes get a background tile; empty slots are where switchPuzzle
				// can move a card.
				if(!s.empty) {
					addBGtoScene(s, i, j);
				}
			}
		}		
		
	}

	@Override
	public void onDrawScreen(Canvas c) {
		
	}
	@Override
	public void onUpdateScreen() {
		if(!Sound2D.isSoundEnabled) {
			Sound2D.stopAllMusic();
		}
		// Counts down from 50 and stops at 0, which opens the gate for tutorial texts.
		this.infoCounter --;
		if(this.infoCounter <= 0) {
			this.infoCounter = 0;
		}
		
		if (doScroll) {
			doScroll = false;
			scrollX = newScrollX;
			scrollY = newScrollY;
		}

		if (doScale) {
			doScale = false;
			scale = newScale;
		}
		
		// The back key leaves the tutorial for the menu.
		if(Data2D.backPressed) {
			Data2D.backPressed = false;
			Data2D.nextScreen = Game2D.MENU_SCREEN;
		}
		
		if(!hideControlSprites) { // if controls visible
			
			// Button mode: normally only the two arrows show. Holding left shows the right-side
			// jump arrow in place of the right arrow; holding right shows the left-side jump arrow
			// in place of the left arrow.
			if(!Data2D.isAccelEnabled) {				
				getSpriteByName("arrowup").paint.setAlpha(0);
				getSpriteByName("arrowright").paint.setAlpha(255);
				getSpriteByName("arrowup2").paint.setAlpha(0);
				getSpriteByName("arrowleft").paint.setAlpha(255);
				if(moveLeft){
					getSpriteByName("arrowup").paint.setAlpha(255);
					getSpriteByName("arrowright").paint.setAlpha(0);
				}
				if(moveRight){
					getSpriteByName("arrowup2").paint.setAlpha(255);
					getSpriteByName("arrowleft").paint.setAlpha(0);
				}					
			} else {
				getSpriteByName("arrowup").paint.setAlpha(255);
				getSpriteByName("arrowup2").paint.setAlpha(255);
			}
		} else {
			
			getSpriteByName("arrowup").paint.setAlpha(0);
			getSpriteByName("arrowup2").paint.setAlpha(0);			
			if(!Data2D.isAccelEnabled) {
				getSpriteByName("arrowleft").paint.setAlpha(0);
				getSpriteByName("arrowright").paint.setAlpha(0);
			}
			
		}
		
		// -----------------------------------------------------------------------------------------
		// Relive all lifts that requested relives
		// -----------------------------------------------------------------------------------------		

		for(int i = 0; i<liftRestoreRequestsLabel.size(); i++) {
			// The lift sprite name and destination are found by scanning the current grid, so a
			// lift whose card has been moved is found under its new name.
			AL2D_AnimateLift al = new AL2D_AnimateLift();
			al.initAnimation(
					getSpriteByName(getLiftNameByLabel(liftRestoreRequestsLabel.get(i))), 
					getSpriteByName("avatar"), 
					liftRestoreRequestsLabel.get(i), 
					getLiftWhereByLabel(liftRestoreRequestsLabel.get(i)), 
					this.level);
			al.init(this, true, null);
		}
		
		liftRestoreRequestsLabel.clear();
		
		// -----------------------------------------------------------------------------------------
		// Switch between puzzle mode (zoomed out) and play mode
		// -----------------------------------------------------------------------------------------		
		if (puzzleModeChangeRequested) {
			puzzleModeChangeRequested = false;

			// Entering puzzle mode: the play scroll is saved, bitmap scaling allowed, controls
			// hidden and music marked as 1 so the end of the frame starts music1.
			if (!Data2D.isPuzzleMode) {
			
				if(cur_tutorial_text == 4) {
					showTutorialText5Requested = true;
				}
				
				oldScrollX = scrollX;
				oldScrollY = scrollY;

				Data2D.isPuzzleMode = true;
			
				GameScreen.allowScaleBitmaps = true;
				
				hideControlSprites();
				
				if(this.current_music != 1) {
					Sound2D.pauseAllMusic();
					this.current_music = 1;
				}
				
				// Picks a zoom by display width, smaller when the grid has 3 columns or 3 rows,
				// then centres the grid. Grid width is ncols * tilewidth + (ncols + 1) *
				// tilespacing, and scrollX = (screen width - grid width * scale) / 2 / scale.
				// Example: 800 px screen, 3 columns of 400 with spacing 20 give 1280; at 0.4 that
				// is 512 on screen, so scrollX = 144 / 0.4 = 360.
				switch (DisplayParams2D.DP_Width) {
				case 480:
					
					if (level.ncols == 3 || level.nrows == 3) {
						scale = 0.35;
						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
					} else {
						scale = 0.5;

						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);		
					}
					
					break;
					
				case 800:
					if (level.ncols == 3 || level.nrows == 3) {
						scale = 0.4;
						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
					} else {
						scale = 0.55;

						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);		
					}
					break;

				default:
					if (level.ncols == 3 || level.nrows == 3) {
						scale = 0.4;
						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
					} else {
						scale = 0.55;

						scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols
								* level.tilewidth + (level.ncols + 1)
								* level.tilespacing)
								* scale) / 2 / scale);
						scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows
								* level.tileheight + (level.nrows + 1)
								* level.tilespacing)
								* scale) / 2 / scale);				
					}
					break;

				}
				
			} else {
				
				// Leaving puzzle mode for the first time shows tutorial text 2.
				if(cur_tutorial_text == 1) {
					
					AL2D_NextTutorialText text = new AL2D_NextTutorialText();
					text.initVariables(2);
					text.init(this, true, null);
					cur_tutorial_text++;					
				}
				
				// 100 is set by the first card drag, so returning to play after it requests text
				// 7.
				if(cur_tutorial_text == 100) { // swiped
					
					showTutorialText7Requested = true;
				}
				
				// Play mode restores zoom 1, the saved scroll and the controls, and marks music 2.
				Data2D.isPuzzleMode = false;
				GameScreen.allowScaleBitmaps = false;
				showControlSprites();
				scale = 1;
				scrollX = oldScrollX;
				scrollY = oldScrollY;							
				Sound2D.pauseAllMusic();
				this.current_music = 2;
			}
			
			
		}
		
		// An else-if chain, so only the earliest pending text starts in a frame; texts 3 and 5
		// also advance cur_tutorial_text.
		if(showTutorialText3Requested && !infoBusy && infoCounter == 0) {
			showTutorialText3Requested = false;
			AL2D_NextTutorialText text = new AL2D_NextTutorialText();
			text.initVariables(3);
			text.init(this, true, null);
			cur_tutorial_text++;
		} else
		
		if(showTutorialText4Requested && !infoBusy && infoCounter == 0) {
			showTutorialText4Requested = false;
			AL2D_NextTutorialText text = new AL2D_NextTutorialText();
			text.initVariables(4);
			text.init(this, true, null);
		} else
			
		if(showTutorialText5Requested && !infoBusy && infoCounter == 0) {
					
			showTutorialText5Requested = false;
			AL2D_NextTutorialText text = new AL2D_NextTutorialText();
			text.initVariables(5);
			text.init(this, true, null);
			cur_tutorial_text++;
			
			// Text 5 also reveals the move hint and the three frame sprites.
			getSpriteByName("move").paint.setAlpha(255);
			
			frame_a.paint.setAlpha(255);
			frame_b.paint.setAlpha(255);
			frame_c.paint.setAlpha(255);
					
		} else
			
		if(showTutorialText6Requested && !infoBusy && infoCounter == 0) {
			
			showTutorialText6Requested = false;
			AL2D_NextTutorialText text = new AL2D_NextTutorialText();
			text.initVariables(6);
			text.init(this, true, null);			
		} else			
			
		if(showTutorialText7Requested && !infoBusy && infoCounter == 0) {
			
			showTutorialText7Requested = false;
			AL2D_NextTutorialText text = new AL2D_NextTutorialText();
			text.initVariables(7);
			text.init(this, true, null);			
		}
		
		// Starts the current mode's track when none is playing.
		if(current_music == 1 && Sound2D.music1 == null) {
			Sound2D.pauseAllMusic();
			Sound2D.playMusic1();
		}
		
		if(current_music == 2 && Sound2D.music2 == null) {
			Sound2D.pauseAllMusic();
			Sound2D.playMusic2();
		}
	}
	
	/**
	 * Scans the current grid for the first lift with this label and rebuilds its sprite name;
	 * returns an empty string when none matches.
	 */
	private String getLiftNameByLabel(String lab) {
		for(int ir = 0; ir<level.rows.size(); ir++) {
			for(int is = 0; is<level.rows.get(ir).scenes.size(); is++) {
				Scene s = level.rows.get(ir).scenes.get(is);
				
				for(int il = 0; il<s.lifts.size(); il++) {
					if(s.lifts.get(il).label.equals(lab)) {
						return "lift" + il + ir + is;
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Same scan as getLiftNameByLabel, returning the lift's destination or an empty string.
	 */
	private String getLiftWhereByLabel(String lab) {
		for(int ir = 0; ir<level.rows.size(); ir++) {
			for(int is = 0; is<level.rows.get(ir).scenes.size(); is++) {
				Scene s = level.rows.get(ir).scenes.get(is);
				
				for(int il = 0; il<s.lifts.size(); il++) {
					if(s.lifts.get(il).label.equals(lab)) {
						return s.lifts.get(il).where;
					}
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Builds a wall: a bitmap the size of the polygon's bounding box is filled with the pattern
	 * repeated through a BitmapShader, with nodes shifted to the box origin. A Shape2D outline of
	 * the same points, closed by repeating the first, is stored under the sprite name. Example:
	 * nodes (10,20), (110,20), (110,60) give a 100 by 40 bitmap, path (0,0), (100,0), (100,40),
	 * and a sprite at (10 + pos_x, 20 + pos_y).
	 */
	private void createPatternSprite(Poly poly, String patternName, String name, Scene s) {
		Rect r = getPolyBoundingBox(poly);
		Bitmap bmp = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Shader shader = new BitmapShader(getBitmapByName(patternName), 
				BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
		Paint paint = new Paint();
		paint.setShader(shader);		
		paint.setFilterBitmap(true);
	    paint.setAntiAlias(true);					
	    paint.setStyle(Paint.Style.FILL);
		Canvas c = new Canvas(bmp);
		Path path = new Path();
		Shape2D shape = new Shape2D();
		path.moveTo(poly.nodes.get(0).x - r.left, poly.nodes.get(0).y - r.top);
		shape.addPoint(Math.round(poly.nodes.get(0).x - r.left), Math.round(poly.nodes.get(0).y - r.top));
		for(int i = 1; i<poly.nodes.size();i++) {
			path.lineTo(poly.nodes.get(i).x - r.left, poly.nodes.get(i).y - r.top);
			shape.addPoint(Math.round(poly.nodes.get(i).x - r.left), Math.round(poly.nodes.get(i).y - r.top));
		}
		// With FILL style the open path is closed implicitly when drawn.
		c.drawPath(path, paint);
		shape.addPoint(Math.round(poly.nodes.get(0).x - r.left), Math.round(poly.nodes.get(0).y 
				- r.top));
		
		bitmaps.put(name, bmp);
		shapes.put(name, shape);
		addSprite(
				name,
				name,
				"bitmap_paint",
				name,
				new Point((int)(r.left + s.pos_x),
						(int)(r.top + s.pos_y)), 10, 1);
		getSpriteByName(name).isNotOverlaying = true;
		getSpriteByName(name).clippingPath = this
				.getClippingPath(s);
		getSpriteByName(name).clip_type = s.pos_x * s.pos_y;
	}
	
	/**
	 * Copies the background into a screen-size RGB_565 bitmap. On 480 px wide displays the source
	 * area is 1.5 times the destination, so it is shrunk to fit; otherwise the top-left
	 * screen-size area is copied 1:1. Unlike the scene sprites, it is marked as overlaying.
	 */
	private void loadBackgroundToFitScreen() {
		loadBitmapAndCreateShape(level.background, ResourceHelper.getBitmapIdByName(
				level.background), 1.0);
		Bitmap bmp = Bitmap.createBitmap(DisplayParams2D.DP_Width, DisplayParams2D.DP_Height, 
				Config.RGB_565);
		Bitmap oldBmp = getBitmapByName(level.background);
		Canvas c = new Canvas(bmp);
		if(DisplayParams2D.DP_Width != 480) {
			c.drawBitmap(oldBmp,
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
					getPaintByName("bitmap_paint"));
		} else {
			c.drawBitmap(oldBmp,
					new Rect(0, 0, (int)(bmp.getWidth()*1.5), (int)(bmp.getHeight()*1.5)), 
					new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), 
					getPaintByName("bitmap_paint"));
		}
		bitmaps.remove(level.background);
		oldBmp.recycle();
		bitmaps.put(level.background, bmp);
		this.addSprite(level.background, level.background, "bg_paint", level.background,
				new Point(0,0), 1, 1);
		getSpriteByName(level.background).isNotOverlaying = false;
	}

	/**
	 * The shared scenebg bitmap is built once, on the first call: light or dark source by
	 * level_type, resized to one tile and recycled in its original form. Every non-empty scene
	 * then gets its own "scenebg" + row + column sprite on that bitmap.
	 */
	private void addBGtoScene(Scene s, int i, int j) {
		if(getBitmapByName("scenebg") == null) {
			if(this.level_type < LEVEL_SECURITY_DARK) {
				loadBitmapAndCreateShape("scenebg", R.drawable.bg_01, 1.0);				
			} else {
				loadBitmapAndCreateShape("scenebg", R.drawable.dark_bg_menu, 1.0);
			}
			Bitmap bmp = Bitmap.createBitmap(level.tilewidth, level.tileheight, 
					Config.RGB_565);
			Bitmap oldBmp = getBitmapByName("scenebg");
			Canvas c = new Canvas(bmp);
			c.drawBitmap(oldBmp,
					new Rect(0, 0, getBitmapByName("scenebg").getWidth() - 1, getBitmapByName("scenebg").getHeight() - 1), 
					new Rect(0, 0, bmp.getWidth() - 1, bmp.getHeight() - 1), 
					getPaintByName("bitmap_paint"));
			bitmaps.remove("scenebg");
			oldBmp.recycle();
			bitmaps.put("scenebg", bmp);
		}
		addSprite("scenebg" + i + j, "scenebg", "bg_paint", "scenebg", 
				new Point((int)(s.pos_x),(int)(s.pos_y)), 2, 1);
		getSpriteByName("scenebg" + i + j).clip_type = s.pos_x * s.pos_y;
		getSpriteByName("scenebg" + i + j).isNotOverlaying = true;
		getSpriteByName("scenebg" + i + j).clippingPath = this.getClippingPath(s);
	}
	
	/**
	 * Left and top start at Integer.MAX_VALUE and right and bottom at 0, so with non-negative node
	 * coordinates the box ends at the rounded extremes.
	 */
	private Rect getPolyBoundingBox(Poly poly) {
		Rect r = new Rect();
		r.left = Integer.MAX_VALUE;
		r.top = Integer.MAX_VALUE;
		r.right = 0;
		r.bottom = 0;
		for(int i = 0; i<poly.nodes.size(); i++) {
			if(poly.nodes.get(i).x > r.right) {
				r.right = Math.round(poly.nodes.get(i).x);
			}
			if(poly.nodes.get(i).x < r.left) {
				r.left = Math.round(poly.nodes.get(i).x);
			}
			if(poly.nodes.get(i).y > r.bottom) {
				r.bottom = Math.round(poly.nodes.get(i).y);
			}
			if(poly.nodes.get(i).y < r.top) {
				r.top = Math.round(poly.nodes.get(i).y);
			}
		}
		
		return r;
	}
	
	/**
	 * Moves the card under (xs, ys) into the empty neighbouring slot under (xl, yl). A scene's
	 * screen box is (pos + scroll) * scale with size (tile + spacing) * scale, edges included, so
	 * on a shared border the later scene in grid order wins. Example: scale 0.4, scrollX 360,
	 * pos_x 20, tile 400, spacing 20 give x from 152 to 320.
	 */
	private void switchPuzzle(int xs, int ys, int xl, int yl) {
		// No card can move before tutorial step 5.
		if(cur_tutorial_text < 5) {
			return;
		}
		
		Scene sceneFrom = null;
		Scene sceneWhere = null;
		int sceneFromRow = -1;
		int sceneFromNum = -1;
		int sceneWhereRow = -1;
		int sceneWhereNum = -1;
		for(int ir = 0; ir<level.rows.size(); ir++) {
			for(int is = 0; is<level.rows.get(ir).scenes.size(); is++) {
				Scene s = level.rows.get(ir).scenes.get(is);
				int sceneX = (int)(s.pos_x*scale + scrollX*scale);
				int sceneY = (int)(s.pos_y*scale + scrollY*scale);
				int sceneWidth = (int)((level.tilewidth + level.tilespacing)*scale);
				int sceneHeight = (int)((level.tileheight + level.tilespacing)*scale);
				if(xs >= sceneX && xs <= sceneX + sceneWidth &&
				   ys >= sceneY && ys <= sceneY + sceneHeight) {
					selectedSceneNumber = sceneX;
					sceneFrom = s;
					sceneFromRow = ir;
					sceneFromNum = is;
				}
				if(xl >= sceneX && xl <= sceneX + sceneWidth &&
				   yl >= sceneY && yl <= sceneY + sceneHeight) {
					sceneWhere = s;
					sceneWhereRow = ir;
					sceneWhereNum = is;					
				}
			}
		}
		
		// Hide move sprite
		getSpriteByName("move").paint.setAlpha(0);
		
		// The first qualifying drag jumps to step 100 and requests text 6, whether or not a card
		// moves.
		if(cur_tutorial_text < 100) {
			cur_tutorial_text = 100;
			showTutorialText6Requested = true;						
		}
		
		if(sceneFrom != null && sceneWhere != null) {
			// Only an empty, different slot can receive a card.
			if(sceneWhere.empty && sceneFrom != sceneWhere) {
				int addX = 0;
				int addY = 0;
				
				// The offset is one tile plus one spacing per axis, signed by direction. Diagonal
				// moves are rejected, as is any slot more than one tile + spacing + 1 away.
				// Example: tiles 400 with spacing 20 put neighbours 420 apart; 840 apart is
				// rejected.
				if(sceneFrom.pos_x > sceneWhere.pos_x) {
					addX = -level.tilewidth - level.tilespacing;
				}
				
				if(sceneFrom.pos_x < sceneWhere.pos_x) {
					addX = +level.tilewidth + level.tilespacing;
				}
				
				if(sceneFrom.pos_y > sceneWhere.pos_y) {
					addY = -level.tileheight - level.tilespacing;
				}
				
				if(sceneFrom.pos_y < sceneWhere.pos_y) {
					addY = +level.tileheight + level.tilespacing;
				}
				
				// Can't move along X and Y at the same time
				
				if(addX != 0 && addY != 0) {
					return;
				}
				
				if(Math.abs(sceneFrom.pos_x - sceneWhere.pos_x) > level.tilewidth + level.tilespacing + 1) {
					return;
				} 
				if(Math.abs(sceneFrom.pos_y - sceneWhere.pos_y) > level.tileheight + level.tilespacing + 1) {
					return;
				}
				
				if(puzzleAnimationPlaying) {
					return;
				}
				
				// Actually Switch Puzzle!
				// Let's start from walls
				for(int k = 0; k<sceneFrom.polys.size(); k++) {
					// Every piece kind follows the same steps: take the sprite, drop its old key,
					// compute the new row and column from the signs of addX and addY, store it
					// under the new name and start a slide animation by the same offset.
					Sprite2D s = getSpriteByName("wall" + k + sceneFromRow + sceneFromNum);
					sprites.remove("wall" + k + sceneFromRow + sceneFromNum);
					int row = sceneFromRow;
					int col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					String name = "wall" + k + (row) + (col);
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
				}
				// furnitures
				for(int k = 0; k<sceneFrom.furnitures.size(); k++) {
					Sprite2D s = getSpriteByName("fur" + k + sceneFromRow + sceneFromNum);
					sprites.remove("fur" + k + sceneFromRow + sceneFromNum);
					int row = sceneFromRow;
					int col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					String name = "fur" + k + (row) + (col);
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
				}
				// collectables
				for(int k = 0; k<sceneFrom.collectables.size(); k++) {
					Sprite2D s = getSpriteByName("col" + k + sceneFromRow + sceneFromNum);
					sprites.remove("col" + k + sceneFromRow + sceneFromNum);
					int row = sceneFromRow;
					int col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					String name = "col" + k + (row) + (col);
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
				}
				// lifts
				for(int k = 0; k<sceneFrom.lifts.size(); k++) {
					Sprite2D s = getSpriteByName("lift" + k + sceneFromRow + sceneFromNum);
					sprites.remove("lift" + k + sceneFromRow + sceneFromNum);
					int row = sceneFromRow;
					int col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					String name = "lift" + k + (row) + (col);
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
					
					// Left
					s = getSpriteByName("lift" + k + sceneFromRow + sceneFromNum + "l");
					// The left and right side parts are renamed and slid the same way, keeping
					// their "l" and "r" suffixes.
					sprites.remove("lift" + k + sceneFromRow + sceneFromNum + "l");
					row = sceneFromRow;
					col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					name = "lift" + k + (row) + (col) + "l";
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move1 = new AL2D_MovePuzzlePieceTutorial();
					move1.setAddXorAddY(addX, addY, s);
					move1.init(this, true, null);
					
					
					// Right
					
					s = getSpriteByName("lift" + k + sceneFromRow + sceneFromNum + "r");
					sprites.remove("lift" + k + sceneFromRow + sceneFromNum + "r");
					row = sceneFromRow;
					col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					name = "lift" + k + (row) + (col) + "r";
					
					sprites.put(name, s);
					
					AL2D_MovePuzzlePieceTutorial move2 = new AL2D_MovePuzzlePieceTutorial();
					move2.setAddXorAddY(addX, addY, s);
					move2.init(this, true, null);
				}
				
				// exits
				for(int k = 0; k<sceneFrom.exits.size(); k++) {
					// The exit and its win animation move together so the animation stays aligned
					// with the door.
					Sprite2D s = getSpriteByName("exit" + k + sceneFromRow + sceneFromNum);
					Sprite2D s2 = getSpriteByName("exit_anim" + k + sceneFromRow + sceneFromNum);
					sprites.remove("exit" + k + sceneFromRow + sceneFromNum);
					sprites.remove("exit_anim" + k + sceneFromRow + sceneFromNum);
					int row = sceneFromRow;
					int col = sceneFromNum;
					if(addY > 0) {
						row++;
					}
					if(addY < 0) {
						row--;
					}
					if(addX > 0) {
						col++;
					}
					if(addX < 0) {
						col--;
					}
					String name = "exit" + k + (row) + (col);
					
					sprites.put(name, s);
					
					String name2 = "exit_anim" + k + row + col;
					sprites.put(name2, s2);
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
					
					AL2D_MovePuzzlePieceTutorial move1 = new AL2D_MovePuzzlePieceTutorial();
					move1.setAddXorAddY(addX, addY, s2);
					move1.init(this, true, null);					
				}
				
				// The avatar sprite has a fixed name, so it is only slid, not renamed.
				if(sceneFrom.avatar != null) {
					
					Sprite2D s = getSpriteByName("avatar");
					
					AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
					move.setAddXorAddY(addX, addY, s);
					move.init(this, true, null);
				}
				
				// The background tile moves last; empty slots have no background, so its new name
				// is free.
				Sprite2D s = getSpriteByName("scenebg" + sceneFromRow + sceneFromNum);
				sprites.remove("scenebg" + sceneFromRow + sceneFromNum);
				
				int row = sceneFromRow;
				int col = sceneFromNum;
				
				if(addY > 0) {
					row++;
				}
				if(addY < 0) {
					row--;
				}
				if(addX > 0) {
					col++;
				}
				if(addX < 0) {
					col--;
				}
				String name = "scenebg" + row + col;
				
				sprites.put(name, s);
				
				AL2D_MovePuzzlePieceTutorial move = new AL2D_MovePuzzlePieceTutorial();
				move.setAddXorAddY(addX, addY, s);
				move.init(this, true, null);
				
				// The Scene objects are swapped in the grid and positions recomputed from indices,
				// so pos_x and pos_y match the new slots while the animations move the sprites.
				level.rows.get(sceneFromRow).scenes.set(sceneFromNum, sceneWhere);
				level.rows.get(sceneWhereRow).scenes.set(sceneWhereNum, sceneFrom);
                reCalculateScenesPositions();
			}
			}			
	}
	
	/**
	 * Recomputes each scene's origin from its grid slot: pos_x = spacing + column * (tilewidth +
	 * spacing). Example: tile 400, spacing 20, column 2 give 860. puzzle_x holds the row and
	 * puzzle_y the column, and the level's current row and column follow the scene that holds the
	 * avatar.
	 */
	private void reCalculateScenesPositions() {
		for(int i = 0; i<level.rows.size(); i++) {
			Row row = level.rows.get(i);
			for(int j = 0; j<row.scenes.size(); j++) {
				Scene scene = row.scenes.get(j);
				scene.puzzle_x = i;
				scene.puzzle_y = j;
				scene.pos_x = (int)(level.tilespacing + level.tilewidth*j + 
						level.tilespacing*j);
				scene.pos_y = (int)(level.tilespacing + level.tileheight*i + 
					level.tilespacing*i);
				
				if(scene.avatar != null) {
					level.currentCol = j;
					level.currentRow = i;
				}
			}
		}
	}
	
	/**
	 * Picks the star array for avatar_id and returns true only when all of its first five entries
	 * are non-zero.
	 */
	private boolean allAvatarLevelsDone() {
		int[] arr = null;
		switch(avatar_id) {
		case Data2D.AVATAR_SECURITY:
			arr = Data2D.avStars1;
			break;
		case Data2D.AVATAR_SECRETARY:
			arr = Data2D.avStars2;
			break;
		case Data2D.AVATAR_MANAGER:
			arr = Data2D.avStars3;
			break;
		case Data2D.AVATAR_CEO:
			arr = Data2D.avStars4;
			break;
		case Data2D.AVATAR_JANITOR:
			arr = Data2D.avStars5;
			break;
		}
		
		for(int i = 0; i<5; i++) {
			if(arr[i] == 0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Outline of a scene tile with its four corners cut, giving eight points. d_y is 4 % of the
	 * height times width over height, which equals d_x, so the cuts are square. Example: a 400 by
	 * 300 tile gives d_x = 16 and d_y = 0.04 * 300 * 1.333 = 16.
	 */
	private Path getClippingPath(Scene s) {
		Path path = new Path();
		float lt_x = s.pos_x;
		float lt_y = s.pos_y;
		float rt_x = s.pos_x + level.tilewidth;
		float rt_y = lt_y;
		float rb_x = rt_x;
		float rb_y = s.pos_y + level.tileheight;
		float lb_x = lt_x;
		float lb_y = rb_y;
		
		float prop = (float)level.tilewidth/level.tileheight;		
		
		float d_x = 0.04f*level.tilewidth;
		float d_y = 0.04f*level.tileheight*prop;
		path.moveTo(lt_x + d_x, lt_y);
		path.lineTo(rt_x - d_x, rt_y);
		path.lineTo(rt_x, rt_y + d_y);
		path.lineTo(rb_x, rb_y - d_y);
		path.lineTo(rb_x - d_x, rb_y);
		path.lineTo(lb_x + d_x, lb_y);
		path.lineTo(lb_x, lb_y - d_y);
		path.lineTo(lt_x, lt_y + d_y);
		
		return path;
	}	
}
