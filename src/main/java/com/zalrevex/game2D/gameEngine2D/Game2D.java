/*
 * Keeps the game's screens as static references. Integer IDs name each screen, one field holds the
 * active screen and one the last, and clearScreens releases bitmaps before dropping every
 * reference.
 */
package com.zalrevex.game2D.gameEngine2D;

import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.LevelScreen;
import com.zalrevex.game2D.gameScreens.LoadingScreen;
import com.zalrevex.game2D.gameScreens.MenuScreen;
import com.zalrevex.game2D.gameScreens.OrientationEndScreen;
import com.zalrevex.game2D.gameScreens.OrientationScreen;
import com.zalrevex.game2D.gameScreens.PromotionScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

public class Game2D 
{
	public final static int NO_CHANGE_SCREEN = 0;
	public final static int ACTION_SCREEN = 1;
	public final static int MENU_SCREEN = 2;
	public final static int LEVEL_SCREEN = 3;
	public final static int PROMOTION_SCREEN = 4;
	public final static int TUTORIAL_SCREEN = 6;
	public final static int LOADING_SCREEN = 7;
	public final static int ORIENTATION_SCREEN = 8;
	public final static int ORIENTATION_END_SCREEN = 9;
	
	/**
	 * The active screen; clearScreens recycles its bitmaps and then nulls it.
	 */
	public static GameScreen screen = null;
	public static int lastScreen = MENU_SCREEN;
	
	public static ActionScreen action = null;
	public static MenuScreen menu = null;
	public static LevelScreen level = null;
	public static PromotionScreen promo = null;
	public static LoadingScreen loading = null;
	public static TutorialScreen tut = null;
	public static OrientationScreen orient = null;
	public static OrientationEndScreen orient_end = null;
	
	/**
	 * Recycles the avatar bitmap in the action and tutorial screens and all bitmaps of the active
	 * screen, then nulls every screen field. Recycling has to come first, while the references
	 * still exist. lastScreen is left unchanged.
	 */
	public static void clearScreens()
	{
		if(action != null)
		{
			action.getSpriteByName("avatar").realBMP.recycle();
		}
		
		if(tut != null)
		{
			tut.getSpriteByName("avatar").realBMP.recycle();
		}
		
		if(screen != null)
		{
			screen.recycleBitmaps();
		}
		
		action = null;
		menu = null;
		level = null;
		promo = null;
		loading = null;
		tut = null;
		
		orient = null;
		orient_end = null;
		screen = null;
	}
}
