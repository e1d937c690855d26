/*
 * Runs the playing screen of one level. initialize works out which of the 30 levels to play, loads
 * the avatar, level and interface bitmaps, and builds named sprites for the objects of each scene
 * tile. doTouchEvent turns touches into flags for walking, jumping, the puzzle-mode toggle, tile
 * slides and popup buttons, which onUpdateScreen and onDrawScreen consume on later runs. The level
 * is a grid of scene tiles that can be rearranged in a zoomed-out puzzle view by sliding a tile
 * into an empty neighbour; sprite names encode each object's row and column, so switchPuzzle
 * renames them whenever a tile moves. onUpdateScreen also drains the score over time, maps it to
 * star frames and fills the end-of-level popup, while next-level navigation comes from the
 * per-avatar star arrays in Data2D.
 */
package com.zalrevex.game2D.gameScreens;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zalrevex.AdBaner;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateCollectable;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateExit;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateGameInterface;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateLift;
import com.zalrevex.game2D.animationLists2D.AL2D_MovePuzzlePiece;
import com.zalrevex.game2D.animationLists2D.AL2D_PlayerControl;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends GameScreen, whose shared maps (sprites, bitmaps, paints, shapes) and view state (scale,
 * scrollX, scrollY, frameskip) are filled and changed here; each animation list object is handed
 * this screen through init(this, true, null).
 */
public class ActionScreen extends GameScreen {
	
	/**
	 * Level types stored in level_types in initialize; each one selects a texture prefix and an
	 * avatar there and also indexes correct_x and correct_y, so both arrays need one entry for
	 * every value from 0 to 9.
	 */
	public final static int LEVEL_SECURITY = 0;
	public final static int LEVEL_MANAGER = 1;
	public final static int LEVEL_CEO = 2;
	public final static int LEVEL_JANITOR = 3;
	public final static int LEVEL_SECRETARY = 4;
	
	public final static int LEVEL_SECURITY_DARK = 5;
	public final static int LEVEL_MANAGER_DARK = 6;
	public final static int LEVEL_CEO_DARK = 7;
	public final static int LEVEL_JANITOR_DARK = 8;
	public final static int LEVEL_SECRETARY_DARK = 9;
	
	/**
	 * Written to frameskip while puzzle mode is on; leaving puzzle mode sets frameskip back to 0.
	 */
	public final static int frameskip_val = 1;
	
	/**
	 * Screen x of the tile found under the start point of a slide in switchPuzzle; it is written
	 * there and not read anywhere in this class.
	 */
	public static int selectedSceneNumber = -1;
	
	/**
	 * Absolute level index, six per avatar as laid out in level_types; being static it outlives
	 * the screen, and initialize keeps a nonzero value when an avatar was selected.
	 */
	public static int level_num = 0;
	/**
	 * Copy of the level number taken after every level-number resolution in initialize; when
	 * need_restore is set before the next initialize, that run replays this level instead of the
	 * computed one and then clears the flag.
	 */
	static int restored_level_num = 0;
	public static boolean need_restore = false;

	/**
	 * Returns true when a control consumed the event. Popup buttons are checked first, whatever
	 * allowPlayerControl says; gameplay controls come after and only while player control is
	 * allowed.
	 */
	@Override
	public boolean doTouchEvent(MotionEvent event,OfficeRush app_activity) {
		
		// Pauses the calling thread 40 ms before each event is handled, which also limits how fast
		// move events are processed.
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
		// initialize sets isScreenReady only as its last step, so a run that returned early for a
		// missing avatar config or level does not set it.
		if(!isScreenReady) return false;
		
		boolean res = false;
	
		// While a tile slide animation plays, every touch is dropped, and hasMoved is cleared so
		// an earlier drag does not affect how the next release is treated.
		if (puzzleAnimationPlaying) {
			hasMoved = false;
			return false;
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			
			// Hit tests use raw screen coordinates, because the buttons are placed in screen
			// pixels from DP_Width and DP_Height. Exit goes straight back to the menu.
			if (isControlEnabled("exit", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
			{
				Data2D.nextScreen = Game2D.MENU_SCREEN;
			}
			
			if (isControlEnabled("next_level", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
			{
				
				// last avatar finished: show the final popup instead of moving on
				if ( avatar_id == Data2D.AVATAR_JANITOR && isAllAvatarLevelsDone == false &&  allAvatarLevelsDone() ) {
					 // End of the whole game: the end popup and its done button are shown, the
					 // level popup and its buttons hidden, and exit and replay moved to
					 // Integer.MIN_VALUE so they lie far outside the screen. The method returns
					 // without setting nextScreen, so the screen stays until done is pressed.
					 // getNextLevelNum returns 0 here, and selectedAvatar -1 makes the next
					 // initialize take selectedLevel as an absolute level.
					 getSpriteByName("popup_end").paint.setAlpha(255);
					 getSpriteByName("done").paint.setAlpha(255);
					 getSpriteByName("popup").paint.setAlpha(0);
					 getSpriteByName("exit").paint.setAlpha(0);
					 getSpriteByName("next_level").paint.setAlpha(0);
					 getSpriteByName("exit").coords.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
					 getSpriteByName("replay_level").coords.set(Integer.MIN_VALUE, Integer.MIN_VALUE);
					 createScoreSprite();
					level_num = getNextLevelNum();
					Data2D.selectedAvatar = -1;
					Data2D.selectedLevel = level_num;
					Data2D.updateSharedPreferences();
					return true;
				}
				
				// Stores the next level before any screen change: with selectedAvatar at -1, the
				// next initialize reads Data2D.selectedLevel directly as the absolute level
				// number.
				level_num = getNextLevelNum();
				Data2D.selectedAvatar = -1;
				Data2D.selectedLevel = level_num;
				Data2D.updateSharedPreferences();
				
				// isAllAvatarLevelsDone was captured in initialize. This branch therefore runs
				// only on the level that first completes the avatar's five regular levels, and it
				// shows that avatar's instruction image on PROMOTION_SCREEN.
				if ( allAvatarLevelsDone() && isAllAvatarLevelsDone == false) {
					
					// Selects which instruction image PromotionScreen shows, one per avatar.
					switch (avatar_id) {
					case Data2D.AVATAR_SECURITY:
						PromotionScreen.instr_name = "instr_1.png";
						break;
					case Data2D.AVATAR_SECRETARY:
						PromotionScreen.instr_name = "instr_2.png";
						break;
					case Data2D.AVATAR_MANAGER:
						PromotionScreen.instr_name = "instr_3.png";
						break;
					case Data2D.AVATAR_CEO:
						PromotionScreen.instr_name = "instr_4.png";
						break;
					case Data2D.AVATAR_JANITOR:
						level_num = 0;
						Data2D.nextScreen = Game2D.LEVEL_SCREEN;
						break;
					}
					
					// Completing an avatar's set of regular levels for the first time leads to the
					// promotion screen once the image has been chosen.
					Data2D.nextScreen = Game2D.PROMOTION_SCREEN;
				}
				else {
					// Any other next-level press reloads through the loading screen; the
					// selectedLevel saved above is what initialize reads on its next run.
					Data2D.nextScreen = Game2D.LOADING_SCREEN;
					Data2D.showLoadingMessage();
				}
			}
			
			// Replay leaves selectedLevel as initialize stored it, so the reload runs the same
			// level again.
			if (isControlEnabled("replay_level", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
			{
				Data2D.nextScreen = Game2D.LOADING_SCREEN;
				Data2D.showLoadingMessage();
			}
			
			if (isControlEnabled("done", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
			{
				Data2D.nextScreen = Game2D.MENU_SCREEN;
			}
			
		}
		
		// Gameplay input holds the sprites lock, so these flag changes and sprite lookups do not
		// interleave with other code that synchronizes on the same map.
		if (Data2D.allowPlayerControl) 
		synchronized (sprites) {
		
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				
				// Start point of a possible drag; ACTION_MOVE measures against it and, once past
				// 12 pixels, uses it as the tile to slide.
				lastTouchX = (int)event.getRawX();
				lastTouchY = (int)event.getRawY();
				
				// hint1_no and hint2_bg close the hint, and hint1_yes replaces it with the second
				// hint; onUpdateScreen applies these requests on its next run.
				if (isControlEnabled("hint1_no", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
				{
					isPopupHideRequested = true;
					return true;
				}
				
				if (isControlEnabled("hint1_yes", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
				{
					isPopup2ShowRequested = true;
					return true;
				}
				
				if (isControlEnabled("hint2_bg", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
				{
					isPopupHideRequested = true;
					return true;
				}
				
				// Jump has two buttons, one in each bottom corner; either sets doJump, and
				// hasMoved keeps the following release from counting as a tap for the double-tap
				// toggle.
				if (isControlEnabled("arrowup", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
				{
					Data2D.doJump = true;
					hasMoved = true;
					return true;
				}
				
				if (isControlEnabled("arrowup2", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
				{
					Data2D.doJump = true;
					hasMoved = true;
					return true;
				}
					
				// Direction buttons exist only without accelerometer steering, since initialize
				// adds their sprites only in that case. moveLeft or moveRight stays set until
				// release or until the finger slides off the button.
				if (!Data2D.isAccelEnabled) 
				{
					if (isControlEnabled("arrowleft", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
					{
						moveLeft = true;
						hasMoved = true;
						return true;
					}
					if (isControlEnabled("arrowright", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
					{
						moveRight = true;
						hasMoved = true;
						return true;
					}
				}
				
			}
			
			// a second finger may press the jump button while the first one moves
			ReflectEvent rEvent = new ReflectEvent(event);
			// ACTION_MASK strips the pointer index bits so that a second finger's down is
			// recognised as ACTION_POINTER_DOWN; each pointer is then tested with ReflectEvent's
			// per-pointer getX(i) and getY(i) rather than the raw coordinates used above.
			final int action = (rEvent.getAction() & ReflectEvent.ACTION_MASK);
			
	        if (action == ReflectEvent.ACTION_POINTER_DOWN) 
	        {
	        	for (int i = 0; i<rEvent.getPointerCount(); i++)
	        	{
	        		if (isControlEnabled("arrowup", false, new Point( (int)rEvent.getX(i), (int)rEvent.getY(i) )))
					{
						Data2D.doJump = true;
						hasMoved = true;
						return true;
					}
					if (isControlEnabled("arrowup2", false, new Point( (int)rEvent.getX(i), (int)rEvent.getY(i) )))
					{
						Data2D.doJump = true;
						hasMoved = true;
						return true;
					}
	        	}
	        	
	        }
			
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Any release stops walking. A release after a drag or a button press only clears
				// hasMoved, so it never counts toward a double tap.
				moveLeft = false;
				moveRight = false;
				
				if ( hasMoved ) {
					hasMoved = false;
					return true;
				}
				
				// double tap toggles puzzle mode
				if ( (System.nanoTime() - pressTime < 800000000L) && (pressTime != 0) )
				{
					
					// Two plain taps whose releases are under 0.8 s (800000000 ns) apart request a
					// puzzle-mode toggle when moving is allowed. Resetting pressTime to 0 makes a
					// third tap begin a new pair, and a pending tile slide is cancelled so the
					// toggle does not also move a tile.
					if (allowMovingPuzzles)
					puzzleModeChangeRequested = true;
					
					pressTime = 0;
					isSwitchPuzzleRequested = false;
				}
				else
				{
					// First tap of a possible pair: its release time is kept for the next release.
					pressTime = System.nanoTime();
				}
				
				// A slide requested less than 100 ms ago is dropped; onUpdateScreen waits for the
				// same 100 ms before it acts on one.
				if ( System.currentTimeMillis() - switch_time <  100 ) 
				{
					isSwitchPuzzleRequested = false;
				}
				
			}
			
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				
				// A move more than 12 pixels from the down point on either axis requests a slide
				// that starts at the down point. switch_time is refreshed on every such move, so
				// onUpdateScreen acts only once 100 ms have passed since the last one.
				if ( Math.abs(event.getRawX() - lastTouchX) > 12 
						|| Math.abs(event.getRawY() - lastTouchY) > 12 )
				{
					isSwitchPuzzleRequested = true;
					switch_x = lastTouchX;
					switch_y = lastTouchY;
					switch_time = System.currentTimeMillis();
					hasMoved = true;
				}
				
				if (!Data2D.isAccelEnabled) 
				{
				
					// Sliding off the left button clears moveLeft and tests the right one; sliding
					// onto the left button leaves moveRight as it was.
					if (isControlEnabled("arrowleft", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
					{
						moveLeft = true;
						hasMoved = true;
						res = true;
					}
					else
					{
						moveLeft = false;
						if (isControlEnabled("arrowright", false, new Point( (int)event.getRawX(), (int)event.getRawY() )))
						{
							moveRight = true;
							hasMoved = true;
							res = true;
						}
						else
						{
							moveRight = false;
						}
					}
				
				}
				
			}
		
		}
		
		// res is true only when a move landed on a direction button; other events that reach this
		// point return false.
		return res;
	}
	
	/**
	 * Only sets a flag; onUpdateScreen reads hideControlSprites and sets the control alphas to 0
	 * on its next run.
	 */
	private void hideControlSprites()
	{
		hideControlSprites = true;
	}
	
	private void showControlSprites()
	{
		hideControlSprites = false;
	}
	
	/**
	 * Marks that the current gesture drove the avatar or dragged; the next ACTION_UP clears it and
	 * skips tap handling.
	 */
	private boolean hasMoved = false;
	
	/**
	 * Checked at the start of doTouchEvent and in switchPuzzle; this class only reads it.
	 */
	public boolean puzzleAnimationPlaying = false;
	
	/**
	 * nCollectables goes up by one for each collectable that initLevelObjects builds;
	 * nCollectablesGot is not changed in this class.
	 */
	public int nCollectables = 0;
	public int nCollectablesGot = 0;
	
	/**
	 * Lift labels queued for a fresh lift animation; onUpdateScreen creates one AL2D_AnimateLift
	 * per label and then clears the list.
	 */
	public List<String> liftRestoreRequestsLabel = new ArrayList<String>();
	
	/**
	 * Gates both the double-tap toggle and the tile slides in onUpdateScreen.
	 */
	public boolean allowMovingPuzzles = true;
	
	int lastTouchX = 0;
	int lastTouchY = 0;
	
	/**
	 * Builds the whole level, and the order of its steps matters. avatar_id must be set before
	 * allAvatarLevelsDone is cached, the wall textures must be loaded before initLevelObjects
	 * looks them up by name, and the avatar sprite must exist before lift animations receive it.
	 * The method ends by requesting puzzle mode, so the first draw shows the zoomed-out grid.
	 */
	@Override
	public void initialize() {
		
		// Shared paints referenced by name in addSprite; bitmap_paint_transparent starts at alpha
		// 0, so sprites created with it stay hidden until their alpha is raised.
		Paint bitmapPaint = new Paint();
		bitmapPaint.setDither(true);
		paints.put("bitmap_paint", bitmapPaint);
		
		Paint tmpPaint = new Paint();
		tmpPaint.setAntiAlias(true);
        tmpPaint.setFilterBitmap(true);
        paints.put("bitmap_paint_score", tmpPaint);
		
		Paint bgPaint = new Paint();
		paints.put("bg_paint", bgPaint);
		
		Paint tmpPaint3 = new Paint();
		tmpPaint3.setAlpha(0);
		tmpPaint3.setDither(false);  
		paints.put("bitmap_paint_transparent", tmpPaint3);

		Paint tmpPaint4 = new Paint();
		tmpPaint4.setColor(0xFF00FF00);
		tmpPaint4.setAntiAlias(true);
        tmpPaint4.setFilterBitmap(true);
        paints.put("line_paint", tmpPaint4);
        
		   // Anti-aliasing and bitmap filtering are switched on when Data2D.version_new is set or
		   // the screen is wider than 480 pixels; the transparent paint then also dithers.
		   if (Data2D.version_new || DisplayParams2D.DP_Width > 480) {
			    bitmapPaint.setAntiAlias(true);
			    bitmapPaint.setFilterBitmap(true);
		        bgPaint.setAntiAlias(true);
		        bgPaint.setFilterBitmap(true);
		        tmpPaint3.setAntiAlias(true);
		        tmpPaint3.setFilterBitmap(true);
		        tmpPaint3.setDither(true);
		    }

		// Asks for a garbage collection before the many bitmap loads that follow.
		System.gc();
	 				
		Data2D.doJump = false;
		
		Sound2D.isSoundEnabled = Data2D.isSoundEnabled;
		
		// normalScale scales every loaded bitmap: 0.5 on 480-pixel-wide screens and 0.75 for every
		// other width, 800 included.
		switch (DisplayParams2D.DP_Width) {
		case 480:
			normalScale = 0.5f;
			break;
		case 800:
			normalScale = 0.75f;
			break;
		default:
			normalScale = 0.75f;
		}
		
		scale = 1.0;
		
		// With an avatar chosen, selectedLevel is a 1-based level within that avatar's block of
		// six. For example, the secretary with selectedLevel 3 gives 6 + 3 - 1 = 8. A nonzero
		// level_num left from an earlier run is kept as it is.
		if (Data2D.selectedAvatar != -1) 
		{
			if (level_num==0)
			{
				switch (Data2D.selectedAvatar) {
				case Data2D.AVATAR_SECURITY:
					level_num = 0;
					break;
				case Data2D.AVATAR_SECRETARY:
					level_num = 6;
					break;
					
				case Data2D.AVATAR_MANAGER:
					level_num = 12;
					break;
					
				case Data2D.AVATAR_CEO:
					level_num = 18;
					break;
					
				case Data2D.AVATAR_JANITOR:
					level_num = 24;
					break;
				}
				
				level_num = level_num+Data2D.selectedLevel - 1;
			}
			
		}
		else 
		{
			// Without an avatar, selectedLevel already holds the absolute level that the previous
			// run stored.
			level_num = Data2D.selectedLevel;
			
		}
		
		// A pending restore overrides both branches, and the resulting number is kept for the next
		// restore.
		if (need_restore) { level_num = restored_level_num; need_restore = false;}
		restored_level_num = level_num;	
		
		   // level_id is the position inside the avatar's block; it indexes the av$ score arrays
		   // below.
		   level_id = level_num % Data2D.LEVELS_COUNT;
		   
		   // level type of each of the 30 levels, six per avatar, the last one dark
		   int level_types[] = new int[30];
		   
		   // Fixed type per absolute level: five regular levels followed by one dark level for
		   // each avatar, in the order security, secretary, manager, CEO, janitor.
		   level_types[0] =  LEVEL_SECURITY;
		   level_types[1] =  LEVEL_SECURITY;
		   level_types[2] =  LEVEL_SECURITY;
		   level_types[3] =  LEVEL_SECURITY;
		   level_types[4] =  LEVEL_SECURITY;
		   level_types[5] =  LEVEL_SECURITY_DARK;
		   
		   level_types[6] =  LEVEL_SECRETARY;
		   level_types[7] =  LEVEL_SECRETARY;
		   level_types[8] =  LEVEL_SECRETARY;
		   level_types[9] =  LEVEL_SECRETARY;
		   level_types[10] =  LEVEL_SECRETARY;
		   level_types[11] =  LEVEL_SECRETARY_DARK;
		   
		   level_types[12] =  LEVEL_MANAGER;
		   level_types[13] =  LEVEL_MANAGER;
		   level_types[14] =  LEVEL_MANAGER;
		   level_types[15] =  LEVEL_MANAGER;
		   level_types[16] =  LEVEL_MANAGER;
		   level_types[17] =  LEVEL_MANAGER_DARK;
		   
		   level_types[18] =  LEVEL_CEO;
		   level_types[19] =  LEVEL_CEO;
		   level_types[20] =  LEVEL_CEO;
		   level_types[21] =  LEVEL_CEO;
		   level_types[22] =  LEVEL_CEO;
		   level_types[23] =  LEVEL_CEO_DARK;
		   
		   level_types[24] =  LEVEL_JANITOR;
		   level_types[25] =  LEVEL_JANITOR;
		   level_types[26] =  LEVEL_JANITOR;
		   level_types[27] =  LEVEL_JANITOR;
		   level_types[28] =  LEVEL_JANITOR;
		   level_types[29] =  LEVEL_JANITOR_DARK;
		   
		   // Level numbers of 30 or more, other than 100, reset to the first level before
		   // level_types is indexed.
		   if (level_num != 100 && level_num >= 30) {
				level_num = 0;			
		   }
		   
		   level_type = level_types[level_num];  
		
		// Progress is saved right away with selectedAvatar -1, so a later start treats
		// selectedLevel as absolute.
		Data2D.selectedAvatar = -1;
		Data2D.selectedLevel = level_num;
		Data2D.updateSharedPreferences();
		
		// The avatar config depends only on the level type; a null result ends initialization
		// before anything is built.
		AvatarConfigLoader acl = new AvatarConfigLoader(level_type);
		
		avatar = acl.readAvatarConfig(normalScale);
		
		if (avatar == null) return;
		
		// Bitmaps are registered by name, and later lookups must use these exact strings.
		loadBitmapAndCreateShapeAndScale(	"star_grey",
				ResourceHelper.getBitmapIdByName("ls_star_grey.png"),
				1.0,
				normalScale );

		loadBitmapAndCreateShapeAndScale(	"star",
				ResourceHelper.getBitmapIdByName("ls_star_red.png"),
				1.0,
				normalScale );
		
		// avatar1 stands, avatar2 and avatar3 fly up and down, and avatar4 and avatar5 are
		// mirrored copies of those two for the other direction.
		loadBitmapAndCreateShapeAndScale("avatar1",
				ResourceHelper.getBitmapIdByName(avatar.stopped),
				1.0,
				normalScale
				);
		
		loadBitmapAndCreateShapeAndScale("avatar2",
				ResourceHelper.getBitmapIdByName(avatar.flyup),
				1.0,
				normalScale
				);
		
		loadBitmapAndCreateShapeAndScale("avatar3",
				ResourceHelper.getBitmapIdByName(avatar.flydown),
				1.0,
				normalScale
				);
		
		loadBitmapAndCreateShapeAndScale("avatar4",
				ResourceHelper.getBitmapIdByName(avatar.flyup),
				1.0,
				normalScale
				);
		
		loadBitmapAndCreateShapeAndScale("avatar5",
				ResourceHelper.getBitmapIdByName(avatar.flydown),
				1.0,
				normalScale
				);
		
		flipBitmapHorizontal("avatar4");
		flipBitmapHorizontal("avatar5");

		// popup1 to popup8 are the frames of the 8-frame level popup sprite.
		for (int i = 1; i<=8; i++) 
		{
			loadBitmapAndCreateShapeAndScale("popup"+i,
				ResourceHelper.getBitmapIdByName("popup"+i+".png"),
				1.0,
				normalScale
				);	
		}
		
		loadBitmapAndCreateShapeAndScale("popup_end",
				ResourceHelper.getBitmapIdByName("end_popup_bg.png"),
				1.0,
				normalScale
				);
		
		loadBitmapAndCreateShapeAndScale("done",
				ResourceHelper.getBitmapIdByName("end_popup_done.png"),
				1.0,
				normalScale
				);
		
		// Run frames go to avatar6 onward, followed by mirrored copies. With 4 run frames that is
		// avatar6 to avatar9 and avatar10 to avatar13, 13 avatar bitmaps in all, matching the
		// runFrames*2+5 frame count of the avatar sprite.
		for (int i = 0; i<avatar.runFrames.size(); i++)
		{
			loadBitmapAndCreateShapeAndScale("avatar"+(6+i),
					ResourceHelper.getBitmapIdByName(avatar.runFrames.get(i)),
					1.0,
					normalScale );
		}
		
		int last = avatar.runFrames.size();
		for (int i = 0; i<avatar.runFrames.size(); i++)
		{
			String name = "avatar"+(6+i+last);
			loadBitmapAndCreateShapeAndScale(name,
					ResourceHelper.getBitmapIdByName(avatar.runFrames.get(i)),
					1.0,
					normalScale );
			flipBitmapHorizontal(name);
		}
		
		// The loader gets the scale and the width of the standing avatar bitmap along with the
		// level number.
		LevelLoader ll = new LevelLoader();
		
		level = ll.loadLevel(normalScale, 
				getBitmapByName("avatar1").getWidth(),
				level_num);
		
		if (level == null) return;
		
		// The score starts at the level maximum and can only fall during play.
		current_score = level.maxscore;
		
		// Maps the level type to a texture name prefix and an avatar; dark levels share the dark_
		// prefix and keep the avatar of their block.
		if (level_type == LEVEL_SECURITY) {
			add = "security_";
			avatar_id = Data2D.AVATAR_SECURITY;
		}
		
		if (level_type == LEVEL_SECURITY_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_SECURITY;
		}
		
		if (level_type == LEVEL_MANAGER_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_MANAGER;
		}
		
		if (level_type == LEVEL_CEO_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_CEO;
		}
		
		if (level_type == LEVEL_SECRETARY_DARK) {
			add = "dark_";
			avatar_id = Data2D.AVATAR_SECRETARY;
		}
		if (level_type == LEVEL_JANITOR_DARK) {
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
		
		// Cached before play: whether all five regular levels of this avatar already had stars
		// when this level started. Comparing it with a fresh allAvatarLevelsDone call later shows
		// whether this level completed the set.
		isAllAvatarLevelsDone = allAvatarLevelsDone();
		
		// level_max_score is this avatar's av$ entry at level_id and is shown in the popup as the
		// best score.
		int[] arr = null;
		switch (avatar_id) {
		case Data2D.AVATAR_SECURITY:
			arr = Data2D.av$1;
			break;
		case Data2D.AVATAR_SECRETARY:
			arr = Data2D.av$2;
			break;
		case Data2D.AVATAR_MANAGER:
			arr = Data2D.av$3;
			break;
		case Data2D.AVATAR_CEO:
			arr = Data2D.av$4;
			break;	
		case Data2D.AVATAR_JANITOR:
			arr = Data2D.av$5;
			break;	
		}
		
		level_max_score = arr[level_id];
		
		loadBitmapAndCreateShapeAndScale(	"next",
				R.drawable.next,
				1.5,
				normalScale );
		
		loadBitmapAndCreateShapeAndScale(	"replay",
				R.drawable.replay,
				1.5,
				normalScale );
		
		// popup is centered on the size of its last frame, popup8, at depth 500; popup_end and
		// done sit above it at 510.
		addSprite("popup", "popup1","bitmap_paint_transparent", "popup1", 
				new Point( (DisplayParams2D.DP_Width - getBitmapByName("popup8").getWidth()) / 2 , (DisplayParams2D.DP_Height - getBitmapByName("popup8").getHeight()) / 2 ),500, 8);
		
		addSprite("popup_end", "popup_end","bitmap_paint_transparent", "popup_end", 
				new Point( (DisplayParams2D.DP_Width - getBitmapByName("popup_end").getWidth()) / 2 , (DisplayParams2D.DP_Height - getBitmapByName("popup_end").getHeight()) / 2 ),510, 1);
		
		// done is centered horizontally and placed one and a half button heights above the bottom
		// edge of popup_end.
		addSprite("done", "done","bitmap_paint_transparent", "done", 
				new Point((DisplayParams2D.DP_Width - getBitmapByName("done").getWidth()) / 2,(int) ((getSpriteByName("popup_end").coords.y+getBitmapByName("popup_end").getHeight()-getBitmapByName("done").getHeight()*1.5))),510, 1);
		
		// partially filled star frames star2..star10
		for (int i = 1; i<=9;i++)
		{
			// Builds partial stars: star(i+1) copies the left i ninths of the red star into a
			// blank bitmap, so star2 to star10 grow from one ninth to the full width. star1 stays
			// an empty bitmap, which gives ten steps for the frame numbers 0 to 9.
			Bitmap bmp = getBitmapByName("star");
			
			Bitmap tmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);		
			Canvas c = new Canvas(tmp );
			Rect initial = new Rect(0,0,(int)((bmp.getWidth()/9.0)*i),bmp.getHeight());
		    c.drawBitmap(bmp,	initial,	initial,getPaintByName("bitmap_paint") );
			bitmaps.put("star"+(i+1), tmp );
		}
		
		Bitmap bmp = getBitmapByName("star");
	
		Bitmap tmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);		
		
		bitmaps.put("star1", tmp );
		// Current-score stars sit in a row 15 pixels from the top-left corner, 38*normalScale
		// apart; at normalScale 0.75 the x positions are 15, 43 and 72. The grey outlines at depth
		// 501 lie under the red frames at 502 and show where those are not filled.
		addSprite("star1", "star1","bitmap_paint", "star", new Point( 15 ,15 ),502, 10);
		addSprite("star2", "star1","bitmap_paint", "star", new Point( 15 +(int) ((38*normalScale)) ,15 ),502, 10);
		addSprite("star3", "star1","bitmap_paint", "star", new Point( 15+(int) ((38*normalScale*2)),15 ),502, 10);
		addSprite("starg1", "star_grey","bitmap_paint", "star_grey", new Point( 15 ,15 ),501, 10);
		addSprite("starg2", "star_grey","bitmap_paint", "star_grey", new Point( 15+(int) ((38*normalScale)),15 ),501, 10);
		addSprite("starg3", "star_grey","bitmap_paint", "star_grey", new Point( 15+(int) ((38*normalScale*2)),15 ),501, 10);
		
		// Best-score stars for the popup start hidden at the origin with the transparent paint.
		addSprite("starbest1", "star1","bitmap_paint_transparent", "star", new Point( 0 ,0 ),502, 10);
		addSprite("starbest2", "star1","bitmap_paint_transparent", "star", new Point( 0 ,0 ),502, 10);
		addSprite("starbest3", "star1","bitmap_paint_transparent", "star", new Point( 0 ,0 ),502, 10);
		
		addSprite("stargbest1", "star_grey","bitmap_paint_transparent", "star_grey", new Point( 0,0 ),501, 10);
		addSprite("stargbest2", "star_grey","bitmap_paint_transparent", "star_grey", new Point( 0,0 ),501, 10);
		addSprite("stargbest3", "star_grey","bitmap_paint_transparent", "star_grey", new Point( 0,0 ),501, 10);
		
		addSprite("next_level", "next","bitmap_paint_transparent", "next", new Point( 0,0 ),502, 1);
		addSprite("replay_level", "replay","bitmap_paint_transparent", "replay", new Point( 0,0 ),502, 1);
		
		// Best stars come from the stored best score: a ratio of 0 or more fills the first star,
		// 1/3 or more the second, 2/3 or more the third. A best of 600 against a maximum of 1000
		// gives 0.6 and fills two.
		double ratio_tmp = (double)level_max_score/level.maxscore;
		getSpriteByName("starbest1").frameNumber = 0;
		getSpriteByName("starbest2").frameNumber = 0;
		getSpriteByName("starbest3").frameNumber = 0;
		 
				if (ratio_tmp >= 0.0)
				{
					
					if (ratio_tmp >= 0.0) {
						getSpriteByName("starbest1").frameNumber = 9;
						if (ratio_tmp >= 1.0/3.0) {
							getSpriteByName("starbest2").frameNumber = 9;
							if (ratio_tmp >= 2.0/3.0) {
								getSpriteByName("starbest3").frameNumber = 9;
							}
							else {
								getSpriteByName("starbest3").frameNumber = 0;
								}
						}
						else {
							getSpriteByName("starbest2").frameNumber = 0;
						}
					}
					else {
						getSpriteByName("starbest1").frameNumber = 0;
					}
				}

		// Best-score text sized DP_Width*16/320 (24 on a 480-pixel screen), placed at a fixed
		// offset inside the popup scaled by normalScale, and hidden until the popup opens.
		createTextSpriteSpecialFont("score_best", "bitmap_paint_score", ""+level_max_score, (int)(DisplayParams2D.DP_Width*16/320f), 
				 new Point( (int)( getSpriteByName("popup").coords.x + 97.5*normalScale  ),(int)( getSpriteByName("popup").coords.y +184.5*normalScale ) ) , 505,
				 0xFFFF0000, "MarkerFeltThinRegular.ttf");
		
		getSpriteByName("score_best").paint.setAlpha(0);
		
		// Wall and floor textures for this type's prefix; createPatternSprite looks them up as the
		// prefix plus the poly image name without its last four characters, so they must be loaded
		// before initLevelObjects.
		loadBitmapAndCreateShapeAndScale(	add+"wall_grey",
				ResourceHelper.getBitmapIdByName(add+"wall_grey.png"), 1.0,  normalScale);
		
		loadBitmapAndCreateShapeAndScale(	add+"wall_blue",
				ResourceHelper.getBitmapIdByName(add+"wall_blue.png"), 1.0,  normalScale);
		
		loadBitmapAndCreateShapeAndScale(	add+"floor",
				ResourceHelper.getBitmapIdByName(add+"floor.png"), 1.0, normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"janitor_null",
				ResourceHelper.getBitmapIdByName("janitor_null.png"), 1.0, normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"hint_clear",
				ResourceHelper.getBitmapIdByName("hint_clear.png"), 1.0, normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"hint2_bg",
				ResourceHelper.getBitmapIdByName("hint2_bg.png"), 1.0, normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"hint1_no",
				ResourceHelper.getBitmapIdByName("hint1_no.png"), 1.0, normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"hint1_yes",
				ResourceHelper.getBitmapIdByName("hint1_yes.png"), 1.0, normalScale);
		
		// The first hint is centered on the screen, and its buttons are placed from this sprite's
		// position.
		addSprite("hint_clear", "hint_clear","bitmap_paint_transparent", "hint_clear", 
				new Point( (DisplayParams2D.DP_Width - getBitmapByName("hint_clear").getWidth()) / 2 , (DisplayParams2D.DP_Height - getBitmapByName("hint_clear").getHeight()) / 2 ),510, 1);
		
		addSprite("hint2_bg", "hint2_bg","bitmap_paint_transparent", "hint2_bg", 
				new Point( (DisplayParams2D.DP_Width - getBitmapByName("hint2_bg").getWidth()) / 2 , (DisplayParams2D.DP_Height - getBitmapByName("hint2_bg").getHeight()) / 2 ),510, 1);
		
		// The no and yes buttons sit at fixed fractions of the hint image; no starts at 20/451 of
		// its width and 285/440 of its height.
		addSprite("hint1_no", "hint1_no","bitmap_paint_transparent", "hint1_no", 
				new Point( (int)getSpriteByName("hint_clear").coords.x + (int)(getBitmapByName("hint_clear").getWidth()/451f*20.0) , (int)getSpriteByName("hint_clear").coords.y + (int)(getBitmapByName("hint_clear").getHeight()/440f*285f) ),511, 1);
		
		addSprite("hint1_yes", "hint1_yes","bitmap_paint_transparent", "hint1_yes", 
				new Point( (int)getSpriteByName("hint_clear").coords.x + (int)(getBitmapByName("hint_clear").getWidth()/451f*220.0) , (int)getSpriteByName("hint_clear").coords.y + (int)(getBitmapByName("hint_clear").getHeight()/440f*280f) ),511, 1);
		
		// Scene objects are built before the background and the controls.
		initLevelObjects();
		
		loadBackgroundToFitScreen();
		
		// arrowup1 to arrowup8 are the eight frames of the jump button sprites. Both direction
		// buttons load the same image, and only arrowleft is mirrored.
		for (int i = 1;i<=8; i++) 
		{
			loadBitmapAndCreateShapeAndScale(	"arrowup"+i,
					ResourceHelper.getBitmapIdByName("contr_up"+i+".png"), 2.5,  normalScale);
		}
		
		loadBitmapAndCreateShapeAndScale(	"arrowright",
				R.drawable.contr_left, 2.5,  normalScale);
		
		loadBitmapAndCreateShapeAndScale(	"arrowleft",
				R.drawable.contr_left, 2.5,  normalScale);
		
		flipBitmapHorizontal("arrowleft");
		
		loadBitmapAndCreateShapeAndScale(	"exit",
				R.drawable.exit, 1.0,  normalScale);
		
		// Jump buttons always sit in the two bottom corners. Without the accelerometer, arrowright
		// shares the right corner with arrowup and arrowleft shares the left corner with arrowup2,
		// and onUpdateScreen decides which of each pair is visible.
		if (Data2D.isAccelEnabled) {
			addSprite("arrowup", "arrowup1","bitmap_paint_transparent", "arrowup1", 
					new Point( DisplayParams2D.DP_Width-getBitmapByName("arrowup1").getWidth()-25,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
			addSprite("arrowup2", "arrowup1","bitmap_paint_transparent", "arrowup1", 
					new Point( 25  ,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
		}
		else {
			addSprite("arrowup", "arrowup1","bitmap_paint_transparent", "arrowup1", 
					new Point( DisplayParams2D.DP_Width-getBitmapByName("arrowup1").getWidth()-25,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
			addSprite("arrowup2", "arrowup1","bitmap_paint_transparent", "arrowup1", 
					new Point( 25  ,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
			
			addSprite("arrowright", "arrowright","bitmap_paint_transparent", "arrowright", 
					new Point( DisplayParams2D.DP_Width -getBitmapByName("arrowleft").getWidth()-25 ,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
			addSprite("arrowleft", "arrowleft","bitmap_paint_transparent", "arrowleft", 
					new Point( 25 ,  DisplayParams2D.DP_Height-getBitmapByName("arrowup1").getHeight()-30),100, 8);
		}
		
		// Exit button 10 pixels from the top-right corner, drawn with the opaque paint.
		addSprite("exit", "exit","bitmap_paint", "exit", 
				new Point( DisplayParams2D.DP_Width-10-getBitmapByName("exit").getWidth() , 10),100, 1);
		
		// Animation lists get this screen through init; the player control also receives the
		// avatar config, the avatar sprite created in initLevelObjects and the level.
		AL2D_AnimateGameInterface agi = new AL2D_AnimateGameInterface();
		agi.init(this, true, null);
		
		AL2D_PlayerControl pc = new AL2D_PlayerControl();
		pc.setInitialData(avatar, getSpriteByName("avatar"), level);
		pc.init(this, true, null);

		// current_music is set to 1 here so that entering puzzle mode on the first draw does not
		// pause the music.
		Data2D.isPuzzleMode = false;
		Data2D.allowPlayerControl = true;
		Data2D.allowPlayerMove = true;
		Data2D.isLiftBlocked = false;
		current_music = 1;

		GameScreen.allowScaleBitmaps = false;
		
		// Requests puzzle mode for the first draw: isPuzzleMode was just set to false and
		// changePuzzleMode toggles it.
		puzzleModeChangeRequested = true;
		
		isScreenReady = true;
		
		// An ad popup appears on odd level numbers.
		if (level_num % 2 > 0) AdBaner.showPopup(OfficeRush.getActivity());

	}
	
	/**
	 * Replaces the named bitmap with a mirrored ARGB_4444 copy. The canvas is flipped with
	 * scale(-1, 1), so drawing at x = -width lands the image back on the bitmap. The old bitmap is
	 * recycled, so it must not be in use anywhere else.
	 */
	private void flipBitmapHorizontal(String name)
	{
		
		Bitmap tmp = Bitmap.createBitmap(getBitmapByName(name).getWidth(), getBitmapByName(name).getHeight(), Bitmap.Config.ARGB_4444);		
		Canvas c = new Canvas(tmp );
        c.scale(-1.0f, 1.0f);
        c.drawBitmap(getBitmapByName(name), -tmp.getWidth(), 0.0f,  getPaintByName("bitmap_paint") );
        
		Bitmap oldBmp = getBitmapByName(name);
		bitmaps.remove(name);
		oldBmp.recycle();
		bitmaps.put(name, tmp );
        
	}
	
	// outline of a scene tile with cut corners
	private Path getClippingPath(Scene s)
	{
		// Octagon whose corners are cut by 4 % of the tile width on both axes, because d_y is 4 %
		// of the height times width/height; for a 400x300 tile both cuts are 16 pixels. The path
		// is in level coordinates taken from the scene's pos_x and pos_y.
		Path p = new Path();
		
		float lt_x = s.pos_x;
		float lt_y = s.pos_y;
		float rt_x = s.pos_x + level.tilewidth;
		float rt_y = s.pos_y;
		float rb_x = s.pos_x + level.tilewidth;
		float rb_y = s.pos_y + level.tileheight;
		float lb_x = s.pos_x;
		float lb_y = s.pos_y + level.tileheight;  
		
		float prop = (float)level.tilewidth/level.tileheight;
		
		float d_x = 0.04f*level.tilewidth;
		float d_y = 0.04f*level.tileheight*prop;
		
		p.moveTo(lt_x+d_x, lt_y);
		p.lineTo(rt_x-d_x, rt_y);
		p.lineTo(rt_x, rt_y+d_y);
		p.lineTo(rb_x, rb_y-d_y);
		p.lineTo(rb_x-d_x, rb_y);
		p.lineTo(lb_x+d_x, lb_y);
		p.lineTo(lb_x, lb_y-d_y);
		p.lineTo(lt_x, lt_y+d_y);
		
		return p;
	}
	
	/**
	 * One clipping path per scene, in row and scene order, rebuilt on every initLevelObjects call.
	 */
	public static List<Path> clippingPaths;
	
	/**
	 * Builds sprites for every scene in two passes. The first pass adds the clipping paths and the
	 * avatar sprite, so the avatar exists before the second pass hands it to lift animations.
	 * Object sprite names join the object index, the row index and the scene index, so wall 1 of
	 * row 2, scene 0 is wall120; switchPuzzle relies on this scheme.
	 */
	private void initLevelObjects() 
	{
		clippingPaths = new ArrayList<Path>();
		
		for (int ir = 0; ir < level.rows.size(); ir++)
		{
			for(int is = 0; is < level.rows.get(ir).scenes.size(); is++)
			{
				Scene s = level.rows.get(ir).scenes.get(is);
				
				clippingPaths.add(getClippingPath(s));
				
				if (s.avatar != null)
				{
					// The avatar sprite holds runFrames*2+5 frames, one for each avatarN bitmap
					// loaded in initialize.
					addSprite("avatar", "avatar1","bitmap_paint", "avatar1", new Point(s.avatar.x + s.pos_x, s.avatar.y + s.pos_y),11,avatar.runFrames.size()*2+5);
					getSpriteByName("avatar").prepareOfficeRushAvatarBitmap();
					getSpriteByName("avatar").isNotOverlaying = true;
					getSpriteByName("avatar").clip_type = Sprite2D.CLIP_TYPE_AVATAR;
				}
			}
		}
		
		for (int ir = 0; ir < level.rows.size(); ir++)
		{
			for(int is = 0; is < level.rows.get(ir).scenes.size(); is++)
			{
				Scene s = level.rows.get(ir).scenes.get(is);
				
				for (int i = 0; i < s.polys.size(); i++)
				{
					Poly p = s.polys.get(i);
					// The pattern name is the prefix plus the poly image name with its last four
					// characters cut off.
					createPatternSprite(p, add+p.img.substring(0, p.img.length() - 4), "wall"+i+ir+is, s);
				}
				
				for (int i = 0; i < s.furnitures.size(); i++)
				{
					
					String name = add+s.furnitures.get(i).img;
					// Furniture flipped h or v gets an extra mirrored bitmap stored under its name
					// plus h or v; the sprite draws that copy while keeping the original name for
					// its shape.
					loadBitmapAndCreateShapeAndScale256(	name,
							ResourceHelper.getBitmapIdByName(name), 1.0, normalScale);
					
					if (s.furnitures.get(i).flip.equals("h")) {
						Bitmap tmp = Bitmap.createBitmap(getBitmapByName(name).getWidth(), getBitmapByName(name).getHeight(), Bitmap.Config.ARGB_4444);		
						Canvas c = new Canvas(tmp );
				        c.scale(-1.0f, 1.0f);
				        c.drawBitmap(getBitmapByName(name), -tmp.getWidth(), 0.0f,  getPaintByName("bitmap_paint") );
						bitmaps.put(name+"h", tmp );	
					}
					
					if (s.furnitures.get(i).flip.equals("v")) {
						Bitmap tmp = Bitmap.createBitmap(getBitmapByName(name).getWidth(), getBitmapByName(name).getHeight(), Bitmap.Config.ARGB_4444);		
						Canvas c = new Canvas(tmp );
				        c.scale(1.0f, -1.0f);
				        c.drawBitmap(getBitmapByName(name),  0.0f, -tmp.getHeight(),  getPaintByName("bitmap_paint") );
						bitmaps.put(name+"v", tmp );	
					}
					
					String real_name = name;
					
					if (s.furnitures.get(i).flip.equals("h")) {
						real_name = real_name + "h";
					}
					
					if (s.furnitures.get(i).flip.equals("v")) {
						real_name = real_name + "v";
					}
					
					addSprite("fur"+i+ir+is,real_name,"bitmap_paint", name, 
							new Point(Math.round(s.furnitures.get(i).x + s.pos_x),Math.round(s.furnitures.get(i).y + s.pos_y)),10,1);
					getSpriteByName("fur"+i+ir+is).isNotOverlaying = true;
					getSpriteByName("fur"+i+ir+is).clippingPath = getClippingPath(s);
					// Each scene object gets its scene's clipping path and a clip_type of
					// pos_x*pos_y, while the avatar uses CLIP_TYPE_AVATAR instead.
					getSpriteByName("fur"+i+ir+is).clip_type = s.pos_x*s.pos_y;  
					getSpriteByName("fur"+i+ir+is).isObstacle =  s.furnitures.get(i).obstacle;
					
				}
				
				for (int i = 0; i < s.collectables.size(); i++)
				{
					
					String name = add+s.collectables.get(i).img;
					// Each collectable has two bitmaps, name1 from img and name2 from imgc, as the
					// two frames of its sprite; its animation also receives the collect sound.
					loadBitmapAndCreateShapeAndScale(	name+"1",
							ResourceHelper.getBitmapIdByName(name), 1.0, normalScale);
					loadBitmapAndCreateShapeAndScale(	name+"2",
							ResourceHelper.getBitmapIdByName(add+s.collectables.get(i).imgc), 1.0, normalScale);
					
					addSprite("col"+i+ir+is,name+"1","bitmap_paint", name+"1", new Point(s.collectables.get(i).x + s.pos_x,s.collectables.get(i).y + s.pos_y),10,2);
					getSpriteByName("col"+i+ir+is).isNotOverlaying = true;
					getSpriteByName("col"+i+ir+is).clippingPath = getClippingPath(s);
					getSpriteByName("col"+i+ir+is).clip_type = s.pos_x*s.pos_y;
					getSpriteByName("col"+i+ir+is).isObstacle =  s.collectables.get(i).obstacle;
					
					AL2D_AnimateCollectable ac = new AL2D_AnimateCollectable();
					ac.initVariables(getSpriteByName("col"+i+ir+is), s.collectables.get(i).sound);
					ac.init(this, true, null);
					
					nCollectables++;
					
				}
				
				for (int i = 0; i < s.lifts.size(); i++)
				{
					
					// The lift body image always comes from lift_1 scaled by 1.65, whatever the
					// img name. The left and right parts are bottom-aligned to the body, so their
					// y adds the body height minus the part height, and the right part starts
					// where the left part ends.
					String name = s.lifts.get(i).img;
					loadBitmapAndCreateShapeAndScale(	name,
							R.drawable.lift_1, 1.65f, normalScale);
					
					addSprite("lift"+i+ir+is,name,"bitmap_paint", name, new Point(s.lifts.get(i).x + s.pos_x,s.lifts.get(i).y + s.pos_y),10,1);
					getSpriteByName("lift"+i+ir+is).isNotOverlaying = true;
					
					loadBitmapAndCreateShapeAndScale(	name+"l",
							R.drawable.lift_1l, 1.0, normalScale);
					
					addSprite("lift"+i+ir+is+"l",name+"l","bitmap_paint", name+"l", new Point(s.lifts.get(i).x + s.pos_x,
							s.lifts.get(i).y + s.pos_y + (getBitmapByName(name).getHeight()-getBitmapByName(name+"l").getHeight())),10,1);
					getSpriteByName("lift"+i+ir+is+"l").isNotOverlaying = true;
					getSpriteByName("lift"+i+ir+is+"l").clippingPath = getClippingPath(s);
					getSpriteByName("lift"+i+ir+is+"l").clip_type = s.pos_x*s.pos_y;
					
					loadBitmapAndCreateShapeAndScale(	name+"r",
							R.drawable.lift_1r, 1.0, normalScale);
					
					addSprite("lift"+i+ir+is+"r",name+"r","bitmap_paint", name+"r", new Point(s.lifts.get(i).x + s.pos_x + getBitmapByName(name+"l").getWidth(),
							s.lifts.get(i).y + s.pos_y + (getBitmapByName(name).getHeight()-getBitmapByName(name+"r").getHeight())),10,1);
					getSpriteByName("lift"+i+ir+is+"r").isNotOverlaying = true;
					getSpriteByName("lift"+i+ir+is+"r").clippingPath = getClippingPath(s);
					getSpriteByName("lift"+i+ir+is+"r").clip_type = s.pos_x*s.pos_y;
					
					// Each lift animation gets the lift body sprite, the avatar sprite, the lift
					// label and its where value.
					AL2D_AnimateLift al = new AL2D_AnimateLift();
					al.initAnimation(getSpriteByName("lift"+i+ir+is), getSpriteByName("avatar"), s.lifts.get(i).label, s.lifts.get(i).where,level);
					al.init(this, true, null);
				}
				
				for (int i = 0; i < s.exits.size(); i++)
				{
					
				   String name = add+s.exits.get(i).img;
					
					loadBitmapAndCreateShapeAndScale(	name,
							ResourceHelper.getBitmapIdByName(name), 1.0, normalScale);
					
					addSprite("exit"+i+ir+is,name,"bitmap_paint", name, new Point(s.exits.get(i).x + s.pos_x,s.exits.get(i).y + s.pos_y),10,1);
					getSpriteByName("exit"+i+ir+is).isNotOverlaying = true;
					getSpriteByName("exit"+i+ir+is).clippingPath = getClippingPath(s);
					getSpriteByName("exit"+i+ir+is).clip_type = s.pos_x*s.pos_y;
					getSpriteByName("exit"+i+ir+is).isObstacle = s.exits.get(i).obstacle;
					
					// Win animation frames are named win_anim_1 to win_anim_N and placed offset
					// from the exit by the per-type correct_x and correct_y, scaled by
					// normalScale; the sprite starts invisible.
					name = s.exits.get(i).win_anim+"_";
					
					for (int z = 1;z<=s.exits.get(i).win_frames; z++)
					{
						loadBitmapAndCreateShapeAndScale(	name+z,
								ResourceHelper.getBitmapIdByName(name+z+".png"), 1.0, normalScale);
					}
					
					addSprite("exit_anim"+i+ir+is,name+"1","bitmap_paint", name+"1", new Point((int) (s.exits.get(i).x - correct_x[level_type]*normalScale + s.pos_x),
							(int) (s.exits.get(i).y - correct_y[level_type]*normalScale + s.pos_y)),10,s.exits.get(i).win_frames);
					getSpriteByName("exit_anim"+i+ir+is).isNotOverlaying = true;
					getSpriteByName("exit_anim"+i+ir+is).clippingPath = getClippingPath(s);
					getSpriteByName("exit_anim"+i+ir+is).clip_type = s.pos_x*s.pos_y;
					getSpriteByName("exit_anim"+i+ir+is).isObstacle = s.exits.get(i).obstacle;
					getSpriteByName("exit_anim"+i+ir+is).paint.setAlpha(0);
					
					AL2D_AnimateExit ae = new AL2D_AnimateExit();
					ae.initVariables(getSpriteByName("exit"+i+ir+is),getSpriteByName("exit_anim"+i+ir+is),normalScale, s.exits.get(i).sound);
					ae.init(this, true, null);
				}
				
				// Only non-empty scenes get a background tile; the empty slot shows the level
				// background drawn at depth 1.
				if (!s.empty) addBGtoScene(s,ir,is);
				
			}
		}

	}
	
	// offset of the win animation relative to the exit, per level type
	int[] correct_x = {42,0,29,0,0,42,0,29,0,0};
	int[] correct_y = {83,37,23,54,0,83,37,23,54,0};
	
	/**
	 * This default is replaced in initialize before any use.
	 */
	int level_type = LEVEL_CEO;
	
	/**
	 * Drained in onUpdateScreen and shown in the popup truncated to an int.
	 */
	public double current_score = 0;
	/**
	 * Consumed by changePuzzleMode on the next draw; while it is set, onUpdateScreen also keeps
	 * the controls hidden.
	 */
	boolean puzzleModeChangeRequested = false;
	
	public boolean moveLeft = false;
	public boolean moveRight = false;
	/**
	 * Texture name prefix for the level type, such as security_ or dark_.
	 */
	String add  = "";
	
	/**
	 * current_score divided by level.maxscore, as of the last update that ran the live star
	 * display.
	 */
	public double ratio = 0.0;
	
	public int level_id = 0;
	public int avatar_id = 0;
	
	/**
	 * level_done is not set in this class; while it is false, the score keeps draining.
	 */
	public boolean level_done = false;
	public boolean isAllAvatarLevelsDone = false;
	
	/**
	 * True when the first five entries of this avatar's star array are all nonzero, that is, when
	 * every regular level has stars; the sixth, dark level is not checked.
	 */
	private boolean allAvatarLevelsDone()
	{
		
		int[] arr = null;
		switch (avatar_id) {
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
		
		for (int i = 0; i<5; i++)
			if (arr[i] == 0) return false;
		
		return true;
	}

	public int current_music = 0;
	
	/**
	 * At draw time this only applies a pending puzzle-mode change.
	 */
	@Override
	public void onDrawScreen(Canvas c) {
		
		changePuzzleMode();
		
	}
	
	/**
	 * Static best score of the current level; it starts at 500 and is replaced in initialize.
	 */
	public static int level_max_score = 500;
	
	/**
	 * Toggles between play view and puzzle view when a change is requested. Entering saves the
	 * scroll, zooms out and centers the grid with scrollX = (DP_Width - gridWidth*scale)/scale/2,
	 * where gridWidth = ncols*tilewidth + (ncols+1)*tilespacing. On an 800-wide screen with 4
	 * columns of 400 and spacing 10, gridWidth is 1650, scale 0.55 and scrollX = (800 -
	 * 907.5)/0.55/2, truncated to -97. Leaving restores scale 1 and the saved scroll.
	 */
	private void changePuzzleMode() {
		
		if (puzzleModeChangeRequested)
		{
			puzzleModeChangeRequested = false;
		
			if (!Data2D.isPuzzleMode) 
			{
				
				// Saved so that leaving puzzle mode returns to the same view.
				oldScrollX = scrollX;
				oldScrollY = scrollY;
					
		    	Data2D.isPuzzleMode = true;
		    	frameskip = frameskip_val;
		    	if (current_music != 1) {Sound2D.pauseAllMusic();  current_music = 1;}
	    		GameScreen.allowScaleBitmaps = true;
	    		
		    	hideControlSprites();
		    	
		    	// zoom out so that the whole level grid fits the screen, centered
		    		switch (DisplayParams2D.DP_Width) {
					
		    		// On 480-wide screens a grid with three columns or three rows uses 0.35, and
		    		// any other grid uses 0.5.
		    		case 480:
		    			
		    				if (level.ncols == 3 || level.nrows == 3) {		    				
		    					scale = 0.35;		
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale/2 );
		    				}
		    				else {
		    					scale = 0.5;		
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale /2);
		    				}
		    			
		    			break;
		    		case 800:
		    			
		    				// For 800 and other widths, 3x3 grids use 0.36. Otherwise, three
		    				// columns or three rows lower the base scale, and a grid with neither
		    				// keeps 0.55 (800) or 0.546 (other widths).
		    				if (level.ncols == 3 && level.nrows == 3) {		    				
		    					scale = 0.36;		
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale/2 );
		    				}
		    				else {
		    					scale = 0.55;		
		    					
		    					if (level.ncols == 3) scale = 0.3965;
		    					if (level.nrows == 3) scale = 0.36;
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale /2);
		    				}
		    			
		    			break;
		    		default:
		    			
		    				if (level.ncols == 3 && level.nrows == 3) {		    				
		    					scale = 0.36;		
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale/2 );
		    				}
		    				else {
		    					scale = 0.546;		
		    					
		    					if (level.ncols == 3) scale = 0.4025;
		    					if (level.nrows == 3) scale = 0.3595;
		    					scrollX = (int) ((DisplayParams2D.DP_Width - (level.ncols*level.tilewidth+(level.ncols+1)*level.tilespacing)*scale)/scale/2 );
		    					scrollY = (int) ((DisplayParams2D.DP_Height - (level.nrows*level.tileheight+(level.nrows+1)*level.tilespacing)*scale)/scale /2);
		    				}
		    			break;
		    		}
		    	
			}
			else
			{
				  	
				// Leaving puzzle mode selects the second music track through current_music 2,
				// which onUpdateScreen then starts.
				Data2D.isPuzzleMode = false;
			    
		    	frameskip = 0;
		    
		    	 scale = 1.0;
		    	
		    	GameScreen.allowScaleBitmaps = false;
		    	
		    	scrollX = oldScrollX;
		    	scrollY = oldScrollY;
		    	
		    	showControlSprites();
		    	
				Sound2D.pauseAllMusic();
				current_music =2;
			}
		}
		
	}
	
	/**
	 * doScroll and doScale stage newScrollX, newScrollY and newScale for onUpdateScreen to apply;
	 * no code in this class sets them to true.
	 */
	boolean doScroll = false;
	boolean doScale = false;
	
	/**
	 * Initialized from scrollX when the screen object is constructed.
	 */
	int newScrollX = scrollX;
	int newScrollY = scrollY;
	
	int oldScrollX = 0;
	int oldScrollY = 0;
	
	double newScale = 0;
	float normalScale = 0;
	
	/**
	 * Set by hideControlSprites and showControlSprites; onUpdateScreen hides the controls while it
	 * is true.
	 */
	boolean hideControlSprites = false;
	
	/**
	 * Number of updates left before the avatar is made visible again after showPlayerRequested.
	 */
	private int playerShowCounter = 0;

	/**
	 * Runs once per update and handles, in this order: staged scroll and scale, back, hint popups,
	 * control visibility, queued lift restarts, score and stars, the win popup, music and pending
	 * tile slides.
	 */
	@Override
	public void onUpdateScreen() 
	{
		
		// Music is stopped on every update while sound is off.
		if (!Sound2D.isSoundEnabled) {
			Sound2D.stopAllMusic();
		}
		
		if (doScroll) 
		{
			doScroll = false;
			scrollX = newScrollX;
			scrollY = newScrollY;
		}
		
		if (doScale) 
		{
			doScale = false;
			scale = newScale;
		}
		
		if (Data2D.backPressed) 
		{
			Data2D.backPressed = false;
			Data2D.nextScreen = Game2D.MENU_SCREEN;
			Sound2D.stopAllMusic();
		}
		
		// A show request arms a three-update delay. When it expires the avatar becomes opaque and
		// the jump and walk flags are cleared, so input given while it was hidden has no effect.
		if (Data2D.showPlayerRequested) 
		{
			Data2D.showPlayerRequested = false;
			playerShowCounter = 3;
		}
		
		if (playerShowCounter > 0) 
		{
			playerShowCounter--;
			if (playerShowCounter == 0) 
			{
				getSpriteByName("avatar").paint.setAlpha(255);
				Data2D.doJump = false;
				moveLeft = false;
				moveRight = false;
			}
		}
		
		// offer a hint after four minutes on the first manager level
		if ( System.currentTimeMillis() - levelStartTime > 240 * 1000  && wasPopupShown == false && level.isManagerLevel1) 
		{
			wasPopupShown = true;
			getSpriteByName("hint_clear").paint.setAlpha(255);
			getSpriteByName("hint1_yes").paint.setAlpha(255);
			getSpriteByName("hint1_no").paint.setAlpha(255);
		}
		
		// Closing a hint restarts the four-minute timer and re-arms the popup, so it is offered
		// again later.
		if (isPopupHideRequested) 
		{
			getSpriteByName("hint_clear").paint.setAlpha(0);
			getSpriteByName("hint1_no").paint.setAlpha(0);
			getSpriteByName("hint1_yes").paint.setAlpha(0);
			getSpriteByName("hint2_bg").paint.setAlpha(0);
			
			levelStartTime = System.currentTimeMillis();
			wasPopupShown = false;
			
			isPopupHideRequested = false;
		}
		
		if (isPopup2ShowRequested) 
		{
			getSpriteByName("hint_clear").paint.setAlpha(0);
			getSpriteByName("hint1_no").paint.setAlpha(0);
			getSpriteByName("hint1_yes").paint.setAlpha(0);
			getSpriteByName("hint2_bg").paint.setAlpha(255);
			isPopup2ShowRequested = false;
		}
		
		// All controls are hidden while movement is not allowed and while puzzle mode is on or
		// requested. In play, both direction buttons show; while walking, the jump button appears
		// in the other corner in place of the other direction button. With the accelerometer, both
		// jump buttons show.
		if (!Data2D.allowPlayerMove) {
			getSpriteByName("arrowup").paint.setAlpha(0);
			getSpriteByName("arrowup2").paint.setAlpha(0);
			
			if (!Data2D.isAccelEnabled) 
			{
				getSpriteByName("arrowleft").paint.setAlpha(0);
				getSpriteByName("arrowright").paint.setAlpha(0);
			}
			
		}
		else if (hideControlSprites || puzzleModeChangeRequested)
		{
			getSpriteByName("arrowup").paint.setAlpha(0);
			getSpriteByName("arrowup2").paint.setAlpha(0);
			
			if (!Data2D.isAccelEnabled) 
			{
				getSpriteByName("arrowleft").paint.setAlpha(0);
				getSpriteByName("arrowright").paint.setAlpha(0);
			}
			
		}
		else
		{
			
			if (!Data2D.isAccelEnabled) 
			{			
				getSpriteByName("arrowup").paint.setAlpha(0);
				getSpriteByName("arrowright").paint.setAlpha(255);
				getSpriteByName("arrowup2").paint.setAlpha(0);
				getSpriteByName("arrowleft").paint.setAlpha(255);
				if (moveLeft) {
					getSpriteByName("arrowup").paint.setAlpha(255);
					getSpriteByName("arrowright").paint.setAlpha(0);
				}
				
				if (moveRight) {
					getSpriteByName("arrowup2").paint.setAlpha(255);
					getSpriteByName("arrowleft").paint.setAlpha(0);
				}
			}
			else
			{
				getSpriteByName("arrowup").paint.setAlpha(255);
				getSpriteByName("arrowup2").paint.setAlpha(255);
			}
		
		}
		
		// Each queued label gets a new lift animation. The sprite name is built from the lift's
		// current row and scene, which stays right because switchPuzzle renames the sprites as
		// tiles move.
		for (int i = 0; i<liftRestoreRequestsLabel.size(); i++)
		{
			AL2D_AnimateLift al = new AL2D_AnimateLift();
			al.initAnimation(getSpriteByName(getLiftNameByLabel(liftRestoreRequestsLabel.get(i))), 
					getSpriteByName("avatar"), liftRestoreRequestsLabel.get(i), 
					getLiftWhereByLabel(liftRestoreRequestsLabel.get(i)),
					level);
			al.init(this, true, null);
		}
		liftRestoreRequestsLabel.clear();
		
		// The live star display runs while the popup is hidden or the level is still running;
		// otherwise the else branch shows whole stars for the final ratio.
		if (getSpriteByName("popup").paint.getAlpha() == 0 || !level_done) 
		{    
			// score drains over time while the level is being played
			if (!level_done)
			if (level.ratesec > 0) {
				// Each update drains maxscore/ratesec/25. With maxscore 1000 and ratesec 100 that
				// is 0.4 per update, so the score reaches the floor of 1 after about 2500 updates.
				current_score = current_score - (level.maxscore/(double)level.ratesec)/(double)25;
			
			}
			
			if (current_score < 1) current_score = 1;	
			
			// Each third of the ratio fills one star, and the star in progress gets its share of
			// its third times 10, truncated. A ratio of 0.25 gives star1 frame 7; 0.85 fills two
			// stars and gives star3 frame 5.
			ratio = current_score/(double)level.maxscore;
			
			getSpriteByName("star1").frameNumber = 0;
			getSpriteByName("star2").frameNumber = 0;
			getSpriteByName("star3").frameNumber = 0;
			 
					if (ratio >= 0)
					{
						
						if (ratio >= 1.0/3.0) {
							getSpriteByName("star1").frameNumber = 9;
							if (ratio >= 2.0/3.0) {
								getSpriteByName("star2").frameNumber = 9;
								if (ratio >= 1) {
									getSpriteByName("star3").frameNumber = 9;
								}
								else {
									getSpriteByName("star3").frameNumber = (int) (((ratio-2.0/3.0)/(1.0/3.0))*10);
								}
							}
							else {
								getSpriteByName("star2").frameNumber = (int) (((ratio-1.0/3.0)/(1.0/3.0))*10);
							}
						}
						else {
							getSpriteByName("star1").frameNumber = (int) ((ratio/(1.0/3.0))*10);
						}
					}
		}
		else
		{
			// The final display uses whole stars only: a ratio of 0 or more fills one, 1/3 or more
			// two, 2/3 or more three.
			if (ratio >= 0.0)
			{
				
				if (ratio >= 0.0) {
					getSpriteByName("star1").frameNumber = 9;
					if (ratio >= 1.0/3.0) {
						getSpriteByName("star2").frameNumber = 9;
						if (ratio >= 2.0/3.0) {
							getSpriteByName("star3").frameNumber = 9;
						}
						else {
							getSpriteByName("star3").frameNumber = 0;
						}
					}
					else {
						getSpriteByName("star2").frameNumber = 0;
					}
				}
				else {
					getSpriteByName("star1").frameNumber = 0;
				}
			}
		}
		
		// The first update with the popup fully opaque plays the win sound, creates the score text
		// and shows the best score and both buttons; once the score sprite exists, this block does
		// not run again.
		if (getSpriteByName("popup").paint.getAlpha() == 255) 
		{
			
			if (getSpriteByName("score") == null) {
			
				Sound2D.playSoundMP("win");
				createTextSpriteSpecialFont("score", "bitmap_paint_score", ""+ (int)current_score, (int)(DisplayParams2D.DP_Width*16/320f), 
						 new Point( (int)( getSpriteByName("popup").coords.x + 277.5*normalScale  ), (int)( getSpriteByName("popup").coords.y + 184.5*normalScale ) ), 505,
						 0xFFFF0000, "MarkerFeltThinRegular.ttf");
				
				getSpriteByName("score_best").paint.setAlpha(255);
				getSpriteByName("next_level").paint.setAlpha(255);
				getSpriteByName("replay_level").paint.setAlpha(255);
				
				// Both buttons are placed at fixed offsets inside the popup, scaled by
				// normalScale.
				getSpriteByName("next_level").coords = new PointF((float)(getSpriteByName("popup").coords.x + 255*normalScale), (float)(getSpriteByName("popup").coords.y + 345*normalScale));
				
				getSpriteByName("replay_level").coords = new PointF((float)(getSpriteByName("popup").coords.x + 37.5*normalScale), (float)(getSpriteByName("popup").coords.y + 330*normalScale));
				
			}
		}
		
		// Starts the selected track when its player is null, after pausing all music.
		if (current_music == 1 && Sound2D.music1 == null) 
		{
			Sound2D.pauseAllMusic();
			Sound2D.playMusic1();
		}
		
		if (current_music == 2 && Sound2D.music2 == null) 
		{
			Sound2D.pauseAllMusic();
			Sound2D.playMusic2();
		}
		
		// try to slide the touched tile into any neighbouring empty slot
		if ( isSwitchPuzzleRequested && ( System.currentTimeMillis() - switch_time >  100) )
		{
		
		// Tries the four neighbours one scaled tile away from the drag start. switchPuzzle moves
		// the touched tile only into a neighbour that is empty, and this block tries only in
		// puzzle mode with moving allowed.
		isSwitchPuzzleRequested = false;
		 if (Data2D.isPuzzleMode && allowMovingPuzzles) 
		  {
			  switchPuzzle(switch_x,switch_y,(int)(switch_x+level.tilewidth*scale), switch_y);
			  switchPuzzle(switch_x,switch_y,(int)(switch_x-level.tilewidth*scale), switch_y);
			  switchPuzzle(switch_x,switch_y,switch_x, (int)(switch_y+level.tileheight*scale));
			  switchPuzzle(switch_x,switch_y,switch_x, (int)(switch_y-level.tileheight*scale));
		  }
		}
		
	}
	
	/**
	 * Returns the sprite name lift<index><row><scene> of the first lift with this label in the
	 * current grid, or an empty string when none matches.
	 */
	private String getLiftNameByLabel(String lab)
	{
		for (int ir = 0; ir < level.rows.size(); ir++)
		{
			for(int is = 0; is < level.rows.get(ir).scenes.size(); is++)
			{
				Scene s = level.rows.get(ir).scenes.get(is);
				
				for(int il = 0; il < s.lifts.size(); il++)
				{
					if (s.lifts.get(il).label.equals(lab)) {
						return "lift"+il+ir+is; 	
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Same search as getLiftNameByLabel, returning the lift's where value.
	 */
	private String getLiftWhereByLabel(String lab)
	{
		for (int ir = 0; ir < level.rows.size(); ir++)
		{
			for(int is = 0; is < level.rows.get(ir).scenes.size(); is++)
			{
				Scene s = level.rows.get(ir).scenes.get(is);
				
				for(int il = 0; il < s.lifts.size(); il++)
				{
					if (s.lifts.get(il).label.equals(lab)) {
						return s.lifts.get(il).where; 	
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * Shaders cached by pattern name; the map is static, so its entries outlive this screen.
	 */
	private static Map<String, Shader> shaders = new HashMap<String, Shader>();
		
	/**
	 * Renders a wall polygon into its own bitmap the size of its bounding box, filled with the
	 * repeated texture, with the nodes shifted by the box's left and top. The same shifted points
	 * go into a Shape2D, closed by repeating the first node, and both are stored under the sprite
	 * name. The sprite is placed at the box corner plus the scene position.
	 */
	private void createPatternSprite(Poly poly, String patternName, String name, Scene s)
	{
		Rect r = getPolyBoundingBox(poly);
		
		Bitmap bmp = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_4444);
		
		if (shaders.get(patternName) == null)
		{
			Shader shader = new BitmapShader(getBitmapByName(patternName), Shader.TileMode.REPEAT,
			        Shader.TileMode.REPEAT);
			shaders.put(patternName, shader);
		}
		
		Paint p = new Paint();
		p.setShader(shaders.get(patternName));
		p.setFilterBitmap(true);
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setDither(false);
		
		Canvas c = new Canvas(bmp);
		
		Path path = new Path();
		
		Shape2D shape = new Shape2D();
		
		// poly.nodes must hold at least one node.
		path.moveTo(poly.nodes.get(0).x-r.left, poly.nodes.get(0).y-r.top);
		shape.addPoint((int)Math.round(poly.nodes.get(0).x-r.left), (int)Math.round(poly.nodes.get(0).y-r.top));
		
		for (int i = 1; i<poly.nodes.size(); i++)
		{
			path.lineTo(poly.nodes.get(i).x-r.left, poly.nodes.get(i).y-r.top);
			shape.addPoint((int)Math.round(poly.nodes.get(i).x-r.left), (int)Math.round(poly.nodes.get(i).y-r.top));
		}
														
		c.drawPath(path, p);
		
		shape.addPoint((int)Math.round(poly.nodes.get(0).x-r.left), (int)Math.round(poly.nodes.get(0).y-r.top));
		
		bitmaps.put(name, bmp );
		shapes.put(name, shape);
		addSprite(name, name, "bitmap_paint", name, new Point(r.left+s.pos_x, r.top+s.pos_y),10,1);
		getSpriteByName(name).isNotOverlaying = true;
		getSpriteByName(name).clippingPath = getClippingPath(s);
		getSpriteByName(name).clip_type = s.pos_x*s.pos_y;
	}
	
	/**
	 * Stretches the level background to exactly the screen size and adds it at depth 1, the lowest
	 * used here, with isNotOverlaying false, unlike the scene sprites.
	 */
	private void loadBackgroundToFitScreen()
	{
		loadBitmapAndCreateShape(level.background, ResourceHelper.getBitmapIdByName(level.background), 1.0 );
		Bitmap oldBmp = getBitmapByName(level.background);
		oldBmp = Bitmap.createScaledBitmap(oldBmp, DisplayParams2D.DP_Width, DisplayParams2D.DP_Height, true);
		bitmaps.remove(level.background);
		bitmaps.put(level.background, oldBmp);
		addSprite(level.background, level.background,"bg_paint", level.background, new Point(0,0),1,1);
		getSpriteByName(level.background).isNotOverlaying = false;
	}
	
	/**
	 * Loads the scene background once, scaling it to one tile in RGB_565 and recycling the source;
	 * every later scene reuses that bitmap. Light and dark level types use different images.
	 * Sprites are named scenebg<row><scene> and sit at depth 2, above the level background.
	 */
	private void addBGtoScene(Scene s, int row, int scene)
	{
		if (getBitmapByName("scenebg")==null)
		{
			if (level_type < LEVEL_SECURITY_DARK) loadBitmapAndCreateShape("scenebg", R.drawable.bg_01, 1.0 );
			else loadBitmapAndCreateShape("scenebg", R.drawable.dark_bg_menu, 1.0 );
			
			Bitmap tmp = Bitmap.createBitmap(level.tilewidth, level.tileheight, Bitmap.Config.RGB_565);		
			Bitmap oldBmp = getBitmapByName("scenebg");
			
			Canvas c = new Canvas(tmp );
	        c.drawBitmap(oldBmp, 
	        		new Rect(0,0,getBitmapByName("scenebg").getWidth()-1, getBitmapByName("scenebg").getHeight()-1), 
	        		new Rect(0,0,tmp.getWidth()-1, tmp.getHeight()-1), 
	        		getPaintByName("bitmap_paint") );
			
			bitmaps.remove("scenebg");
			oldBmp.recycle();
			bitmaps.put("scenebg", tmp );	
		}
		addSprite("scenebg"+row+scene, "scenebg","bg_paint", "scenebg", new Point(s.pos_x, s.pos_y),2,1);
		getSpriteByName("scenebg"+row+scene).clip_type = s.pos_x*s.pos_y;
		getSpriteByName("scenebg"+row+scene).isNotOverlaying = true;
		getSpriteByName("scenebg"+row+scene).clippingPath = getClippingPath(s);
	}
	
	/**
	 * Right and bottom start at 0, and left and top at Integer.MAX_VALUE. A poly with nodes
	 * (10,5), (50,5), (50,40) gives left 10, top 5, right 50 and bottom 40.
	 */
	private Rect getPolyBoundingBox(Poly poly)
	{
		Rect r = new Rect();
		
		r.left = Integer.MAX_VALUE; 
		r.top = Integer.MAX_VALUE;
		
		r.right = 0;
		r.bottom = 0;
		
		for (int i = 0; i<poly.nodes.size(); i++)
		{
			if (poly.nodes.get(i).x > r.right) r.right = (int)Math.round(poly.nodes.get(i).x);
			if (poly.nodes.get(i).x < r.left) r.left = (int)Math.round(poly.nodes.get(i).x);
			if (poly.nodes.get(i).y > r.bottom) r.bottom = (int)Math.round(poly.nodes.get(i).y);
			if (poly.nodes.get(i).y < r.top) r.top = (int)Math.round(poly.nodes.get(i).y);
		}
		
		return r;		
	}
	
	/**
	 * Release time in nanoseconds of the last single tap, or 0 when no tap is waiting for a second
	 * one.
	 */
	long pressTime = 0;
	
	/**
	 * Pending tile slide: its start point and the time of the drag move that requested it.
	 */
	boolean isSwitchPuzzleRequested = false;
	int switch_x = 0;
	int switch_y = 0;
	long switch_time = 0;
	
	Level level = null;
	AvatarConfig avatar = null;
	
	// moves the scene under (xs, ys) into the empty scene under (xl, yl) if they are neighbours
	private void switchPuzzle(int xs, int ys, int xl, int yl)
	{
		
		// Finds the tiles under both points in screen space, where a tile starts at (pos +
		// scroll)*scale and spans one tile plus spacing, scaled. A slide happens only when the
		// target tile is empty and differs from the source, lies in a straight (not diagonal) line
		// within one tile plus spacing plus a pixel, and no puzzle animation is playing.
		Scene sceneFrom = null;
		Scene sceneWhere = null;
		
		int sceneFromRow = -1;
		int sceneFromNum = -1;
		
		int sceneWhereRow = -1;
		int sceneWhereNum = -1;
		
		for (int ir = 0; ir < level.rows.size(); ir++)
		{
			for(int is = 0; is < level.rows.get(ir).scenes.size(); is++)
			{
				Scene s = level.rows.get(ir).scenes.get(is);
				
				 int sceneX = (int) (s.pos_x*scale+scrollX*scale);
				 int sceneY = (int) (s.pos_y*scale+scrollY*scale);
				 int sceneWidth = (int) ((level.tilewidth+level.tilespacing)*scale);
				 int sceneHeight = (int) ((level.tileheight+level.tilespacing)*scale);
				 
				 if (xs >= sceneX && xs <= sceneX+sceneWidth && ys >= sceneY && ys <= sceneY+sceneHeight)
				 {
					 selectedSceneNumber = sceneX;
					 sceneFrom = s;
					 
					 sceneFromRow = ir;
					 sceneFromNum = is;
				 }
				 
				 if (xl >= sceneX && xl <= sceneX+sceneWidth && yl >= sceneY && yl <= sceneY+sceneHeight)
				 {
					
					 sceneWhere = s;
					 sceneWhereRow = ir;
					 sceneWhereNum = is;
				 }
			}
		}
		
		 if (sceneFrom!=null && sceneWhere!=null && sceneWhere.empty == true && sceneFrom!=sceneWhere)
		 {
			 int addX = 0;
			 int addY = 0;
			 
			 // addX and addY are the move in level pixels, plus or minus one tile plus spacing,
			 // with 0 on the axis that does not change.
			 if (sceneFrom.pos_x > sceneWhere.pos_x) addX = -level.tilewidth-level.tilespacing;
			 if (sceneFrom.pos_x < sceneWhere.pos_x) addX = level.tilewidth+level.tilespacing;
			 if (sceneFrom.pos_y > sceneWhere.pos_y) addY = -level.tileheight-level.tilespacing;
			 if (sceneFrom.pos_y < sceneWhere.pos_y) addY = level.tileheight+level.tilespacing;
			 
			 if ( (addX==0 || addY==0)  && Math.abs(sceneFrom.pos_x - sceneWhere.pos_x) <= (level.tilewidth+level.tilespacing+1) && Math.abs(sceneFrom.pos_y - sceneWhere.pos_y) <=  (level.tileheight+level.tilespacing+1) )
			 if ( !puzzleAnimationPlaying )
			 {
				 
				 Sound2D.playSoundMP("card_move");
				 
				 // Each object sprite of the source tile is re-keyed to the target row and column
				 // and given a move animation. Moving row 1, scene 2 one step right turns fur0 of
				 // that tile from fur012 into fur013.
				 for (int i = 0; i < sceneFrom.polys.size(); i++)
				 {
					
					 Sprite2D s = getSpriteByName("wall"+i+sceneFromRow+sceneFromNum);
						
					 sprites.remove("wall"+i+sceneFromRow+sceneFromNum);
					 
					 int row = sceneFromRow;
					 int col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 String name = "wall"+i+row+col;
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s);
					 move.init(this, true, null);
					 
				 }
				 
				 for (int i = 0; i < sceneFrom.furnitures.size(); i++)
				 {
					 Sprite2D s = getSpriteByName("fur"+i+sceneFromRow+sceneFromNum);
						
					 sprites.remove("fur"+i+sceneFromRow+sceneFromNum);
					 
					 int row = sceneFromRow;
					 int col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 String name = "fur"+i+row+col;
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s);
					 move.init(this, true, null);
					 
				 }
				 
				 for (int i = 0; i < sceneFrom.collectables.size(); i++)
				 {
					 Sprite2D s = getSpriteByName("col"+i+sceneFromRow+sceneFromNum);
						
					 sprites.remove("col"+i+sceneFromRow+sceneFromNum);
					 
					 int row = sceneFromRow;
					 int col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 String name = "col"+i+row+col;
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s);
					 move.init(this, true, null);
					 
				 }
				 
				 for (int i = 0; i < sceneFrom.lifts.size(); i++)
				 {
					 Sprite2D s = getSpriteByName("lift"+i+sceneFromRow+sceneFromNum);
						
					 sprites.remove("lift"+i+sceneFromRow+sceneFromNum);
					 
					 int row = sceneFromRow;
					 int col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 String name = "lift"+i+row+col;
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s);
					 move.init(this, true, null);
					 
					 // The lift side parts carry the l and r suffix after the row and column and
					 // are moved the same way.
					 s = getSpriteByName("lift"+i+sceneFromRow+sceneFromNum+"l");
					 
					 sprites.remove("lift"+i+sceneFromRow+sceneFromNum+"l");
					 
					 row = sceneFromRow;
					 col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					  name = "lift"+i+row+col+"l";
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move1 = new AL2D_MovePuzzlePiece();
					 move1.setAddXorAddY(addX, addY, s);
					 move1.init(this, true, null);
					 
					 s = getSpriteByName("lift"+i+sceneFromRow+sceneFromNum+"r");
					 
					 sprites.remove("lift"+i+sceneFromRow+sceneFromNum+"r");
					 
					 row = sceneFromRow;
					 col = sceneFromNum;
			
					 if (addY>0) row++;
					 if (addY<0) row--;
					
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 name = "lift"+i+row+col+"r";
					 sprites.put(name, s );
					 
					 AL2D_MovePuzzlePiece move2 = new AL2D_MovePuzzlePiece();
					 move2.setAddXorAddY(addX, addY, s);
					 move2.init(this, true, null);
					 
				 }
				 
				 for (int i = 0; i < sceneFrom.exits.size(); i++)
				 {
					 Sprite2D s1 = getSpriteByName("exit"+i+sceneFromRow+sceneFromNum);
					 Sprite2D s2 = getSpriteByName("exit_anim"+i+sceneFromRow+sceneFromNum);
					 	
					 sprites.remove("exit"+i+sceneFromRow+sceneFromNum);
					 sprites.remove("exit_anim"+i+sceneFromRow+sceneFromNum);
					 
					 int row = sceneFromRow;
					 int col = sceneFromNum;
					 
					 if (addY>0) row++;
					 if (addY<0) row--;
					 
					 if (addX>0) col++;
					 if (addX<0) col--;
					 
					 String name = "exit"+i+row+col;
					 sprites.put(name, s1 );
					 sprites.put("exit_anim"+i+row+col, s2);
					 
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s1);
					 move.init(this, true, null);
					 
					 AL2D_MovePuzzlePiece move1 = new AL2D_MovePuzzlePiece();
					 move1.setAddXorAddY(addX, addY, s2);
					 move1.init(this, true, null);
					 
				 }
				 
				 // The avatar sprite has one fixed name, so it is only moved, not renamed.
				 if (sceneFrom.avatar != null)
				 {
					 Sprite2D s = getSpriteByName("avatar");
					 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
					 move.setAddXorAddY(addX, addY, s);
					 move.init(this, true, null);
				 }
				 
				 Sprite2D s = getSpriteByName("scenebg"+sceneFromRow+sceneFromNum);
					
				 sprites.remove("scenebg"+sceneFromRow+sceneFromNum);
				 
				 int row = sceneFromRow;
				 int col = sceneFromNum;
		
				 if (addY>0) row++;
				 if (addY<0) row--;
				
				 if (addX>0) col++;
				 if (addX<0) col--;
				 
				 String name = "scenebg"+row+col;
				 sprites.put(name, s );
				 
				 AL2D_MovePuzzlePiece move = new AL2D_MovePuzzlePiece();
				 move.setAddXorAddY(addX, addY, s);
				 move.init(this, true, null);
				 
				 // The source scene and the empty scene swap places in the grid model, and
				 // positions are then recomputed so the scene data matches where the sprites end
				 // up.
				 level.rows.get(sceneFromRow).scenes.set(sceneFromNum, sceneWhere);
				 level.rows.get(sceneWhereRow).scenes.set(sceneWhereNum, sceneFrom);
				 
				 reCalculateScenesPositions();
				 
			 }
			 
		 }
	}
	
	/**
	 * Lays every scene on a grid with pos_x = spacing + j*(tilewidth + spacing) and pos_y likewise
	 * from the row; with spacing 10 and width 400, column 2 starts at 830. puzzle_x takes the row
	 * index and puzzle_y the column, and the scene holding the avatar sets level.currentRow and
	 * currentCol.
	 */
	private void reCalculateScenesPositions()
	{
		for (int i = 0; i<level.rows.size(); i++)
		{
			Row row = level.rows.get(i);
			
			for (int j = 0; j<row.scenes.size(); j++)
			{
				Scene scene = row.scenes.get(j);
				scene.puzzle_x = i;
				scene.puzzle_y = j;
				scene.pos_x = level.tilespacing+(level.tilewidth*j)+level.tilespacing*j;
				scene.pos_y = level.tilespacing+(level.tileheight*i)+level.tilespacing*i;
				
				if (scene.avatar != null)
				{
					level.currentCol = j;
					level.currentRow = i;
				}
			}
		}
		
	}
	
	/**
	 * Set by the hint buttons in doTouchEvent and cleared by onUpdateScreen once applied.
	 */
	boolean isPopupHideRequested = false;
	boolean isPopup2ShowRequested = false;
	
	boolean wasPopupShown = false;
	/**
	 * Start of the hint timer, set when the screen object is constructed and reset whenever a hint
	 * is closed.
	 */
	long levelStartTime = System.currentTimeMillis();
	
	/**
	 * Chooses the level after this one. If this level completed the janitor's set for the first
	 * time, it returns 0; if it completed another avatar's set, it returns avatar_id*LEVELS_COUNT.
	 * While the set is incomplete, it returns the first of the five regular levels still without
	 * stars; once the set was already complete, it returns level_num+1.
	 */
	public int getNextLevelNum() {
		
		// First level of this avatar's block, counted in LEVELS_COUNT steps.
		int avatar_level_1 = (avatar_id-1)*Data2D.LEVELS_COUNT;
		
		if (avatar_id == Data2D.AVATAR_JANITOR && isAllAvatarLevelsDone == false &&  allAvatarLevelsDone()) {
			return 0; 
		}
		
		if ( avatar_id != Data2D.AVATAR_JANITOR || isAllAvatarLevelsDone || !allAvatarLevelsDone() )
		{
			if ( !isAllAvatarLevelsDone && allAvatarLevelsDone() ) {
				return (avatar_id)*Data2D.LEVELS_COUNT;
			}
			else {
				
				if (!(isAllAvatarLevelsDone))
				{
					// first level of this avatar without stars
					int[] arr = null;
					
					// For stars {3, 2, 0, 1, 0} the loop below returns avatar_level_1 + 2.
					switch (avatar_id) {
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
					
					for (int i = 0; i<5; i++)
						if (arr[i] == 0) return avatar_level_1+i;
					
					return (avatar_id)*Data2D.LEVELS_COUNT;
				}
				else {
					
					// Janitor level numbers from 30 on wrap to 0.
					if (avatar_id == Data2D.AVATAR_JANITOR && level_num >= 30) return 0;
					return level_num+1;
				}
			} 
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Sums every entry of the five av$ arrays over LEVELS_COUNT levels and shows the total on the
	 * end popup, a third of the way down. Once the text bitmap exists, its x is recomputed from
	 * that bitmap's width to center it.
	 */
	private void createScoreSprite()
	{
		
		int summ = 0;
		
		for (int i = 0; i < Data2D.LEVELS_COUNT; i++)
		{
			summ += Data2D.av$1[i];
			summ += Data2D.av$2[i];
			summ += Data2D.av$3[i];
			summ += Data2D.av$4[i];
			summ += Data2D.av$5[i];
		}
		
		createTextSpriteSpecialFont("final_score", "bitmap_paint", ""+ summ, 24f, new Point( 
				 (DisplayParams2D.DP_Width - getBitmapByName("popup_end").getWidth()) / 2 , (DisplayParams2D.DP_Height - getBitmapByName("popup_end").getHeight()) / 2 +  (int) (getBitmapByName("popup_end").getHeight()*0.33)   ) , 511,
				 0xFFFF0000, "MarkerFeltThinRegular.ttf");
		
		getSpriteByName("final_score").coords.x = (DisplayParams2D.DP_Width - getBitmapByName("final_score").getWidth()) / 2 ;
	}
	
}
