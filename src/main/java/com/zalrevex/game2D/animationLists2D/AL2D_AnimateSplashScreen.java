package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_FramePlayer;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

/**
 * Animation list for splash screen animation
 *
 */
public class AL2D_AnimateSplashScreen extends AnimationList2D{
	/**
	 * Method from abstract class implementations
	 * @param _scr
	 * @param autoRun
	 * @param name
	 */
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		// Frame player on loading_01 with 3 as its first argument, where the menu and arrow
		// players use 2.
		AM2D_FramePlayer fp = new AM2D_FramePlayer();
		fp.init(3, Integer.MAX_VALUE, _scr.getSpriteByName("loading_01"));
		addAnimation(fp,AL_START_IMMEDIATELY);		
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
