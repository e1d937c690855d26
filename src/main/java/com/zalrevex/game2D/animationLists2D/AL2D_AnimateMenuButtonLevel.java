/*
 * A single move step, started immediately, makes up the whole list. The screen switch lives in
 * onDelete, so it waits until the list is removed rather than happening when init returns.
 */
package com.zalrevex.game2D.animationLists2D;

import android.graphics.Point;

import com.zalrevex.game2D.animationMotors2D.AM2D_Move;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.MenuScreen;

/**
 * Animation list for menu animation
 *
 */
public class AL2D_AnimateMenuButtonLevel extends AnimationList2D{
	
	/**
	 * Slides level_btn right by 130 scaled by normalScale, e.g. scale 1.5 gives 195. Removal
	 * switches to LEVEL_SCREEN.
	 */
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		
		AM2D_Move move = new AM2D_Move();
        float dh =130; 
		// Requires a MenuScreen; its scale sizes the slide.
		MenuScreen ms = ((MenuScreen) _scr);
		dh*=ms.normalScale;
		
		// Only x changes, and the sum is truncated, so with scale 1.5, x 100.7 plus 195 gives 295.
		move.init(new Point((int) (_scr.getSpriteByName("level_btn").coords.x + dh), (int) _scr.getSpriteByName("level_btn").coords.y), 8, _scr.getSpriteByName("level_btn"));
		addAnimation(move,AL_START_IMMEDIATELY);
		
		
		
		
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}
	
	@Override 
	public void onDelete() {
		Data2D.nextScreen = Game2D.LEVEL_SCREEN;
	}
}
