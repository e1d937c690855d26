/*
 * Animation list for a collectable: its one step is a touch checker between the stored sprite and
 * the screen's avatar. Deleting the list counts the pickup on the ActionScreen and plays the
 * stored sound. initVariables must be called before init, which hands the sprite to the checker.
 */
package com.zalrevex.game2D.animationLists2D;

import android.text.TextUtils;

import com.zalrevex.game2D.animationMotors2D.AM2D_TouchChecker;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;

public class AL2D_AnimateCollectable extends AnimationList2D{
	Sprite2D sprite;
	String sound_name ="";
	ActionScreen scr;

	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		// Kept for onDelete; the cast means this list only works on an ActionScreen.
		scr = ((ActionScreen) _scr);
		AM2D_TouchChecker tc = new AM2D_TouchChecker();
		tc.init(sprite, _scr.getSpriteByName("avatar"));
		addAnimation(tc,AL_START_IMMEDIATELY);
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}

	@Override 
	public void onDelete() {
		//update statistics
		scr.nCollectablesGot++;
		
		// An empty or missing sound name plays nothing.
		if (!TextUtils.isEmpty(sound_name))Sound2D.playSoundMP(sound_name);
	}

	public void initVariables(Sprite2D _sprite, String soundName) {
		sprite = _sprite;
		sound_name = soundName;
	}
}
