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
public class AL2D_AnimateMenuButtonPlay extends AnimationList2D{
	
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		AM2D_Move move = new AM2D_Move();
        float dh =130; 
		// Same 130 slide as the level button, scaled by normalScale.
		float scale = ((MenuScreen) _scr).normalScale;
		dh*=scale;

		
		move.init(new Point((int) (_scr.getSpriteByName("play_btn").coords.x + dh), (int) _scr.getSpriteByName("play_btn").coords.y), 8, _scr.getSpriteByName("play_btn"));
		addAnimation(move,AL_START_IMMEDIATELY);
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}
	
	@Override 
	public void onDelete() {
		// A negative level resets to 0 and opens ORIENTATION_SCREEN. A level above 30 resets to 0, but still
		// opens LOADING_SCREEN with the loading message like any valid level.
		if (Data2D.selectedLevel<0){
			Data2D.selectedLevel=0;
			Data2D.nextScreen = Game2D.ORIENTATION_SCREEN;
		} else {
			if (Data2D.selectedLevel>30){
				Data2D.selectedLevel=0;
			}
			Data2D.nextScreen = Game2D.LOADING_SCREEN;
			Data2D.showLoadingMessage();
		}
	}
}
