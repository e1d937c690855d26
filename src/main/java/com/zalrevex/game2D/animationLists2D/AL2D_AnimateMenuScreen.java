/*
 * Runs a single frame player on the main_anim sprite, started immediately. With autoRun the list
 * is put in animationLists under its name, or a generated id when the name is null, and started by
 * that name.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_FramePlayer;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

/**
 * Animation list for menu animation
 *
 */
public class AL2D_AnimateMenuScreen extends AnimationList2D{
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		AM2D_FramePlayer fpArrows = new AM2D_FramePlayer();
		fpArrows.init(2, Integer.MAX_VALUE, _scr.getSpriteByName("main_anim"));
		addAnimation(fpArrows,AL_START_IMMEDIATELY);	
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}
	
	@Override 
	public void onDelete() {
		
	}
}
