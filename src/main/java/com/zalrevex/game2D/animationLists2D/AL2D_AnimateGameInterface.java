/*
 * Animates two arrow sprites during play with one frame player each, for arrowup and arrowup2;
 * both start immediately, and deleting the list does nothing.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_FramePlayer;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

public class AL2D_AnimateGameInterface extends AnimationList2D{
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {

		AM2D_FramePlayer fp = new AM2D_FramePlayer();
		fp.init(2, Integer.MAX_VALUE, _scr.getSpriteByName("arrowup"));
		addAnimation(fp,AL_START_IMMEDIATELY);	
		
		// A separate player per sprite, both added with AL_START_IMMEDIATELY, lets the two arrows
		// animate side by side.
		AM2D_FramePlayer fp2 = new AM2D_FramePlayer();
		fp2.init(2, Integer.MAX_VALUE, _scr.getSpriteByName("arrowup2"));
		addAnimation(fp2,AL_START_IMMEDIATELY);	
		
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
