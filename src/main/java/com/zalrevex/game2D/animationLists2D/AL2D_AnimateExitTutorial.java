/*
 * Exit trigger for the tutorial: its one step checks the stored sprite against the screen's avatar
 * on a TutorialScreen, and deleting the list sets the next screen. initVariables must come before
 * init, which passes the sprite to the checker.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_ExitTouchCheckerTutorial;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

public class AL2D_AnimateExitTutorial extends AnimationList2D{
	Sprite2D sprite;
	Sprite2D exitSprite;
	double normalScale = 0;
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		AM2D_ExitTouchCheckerTutorial tc = new AM2D_ExitTouchCheckerTutorial();
		Sprite2D sprite3 = _scr.getSpriteByName("avatar");
		if (sprite3==null){
		}
		// The cast requires a TutorialScreen; any other screen throws ClassCastException.
		tc.init(sprite, sprite3, (TutorialScreen) _scr);
		addAnimation(tc,AL_START_IMMEDIATELY);
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}

	@Override 
	public void onDelete() {
		// Removing the list switches to ORIENTATION_END_SCREEN.
		Data2D.nextScreen = Game2D.ORIENTATION_END_SCREEN;
	}

	public void initVariables(Sprite2D _sprite, Sprite2D _exitSprite, double _normalScale) {
		sprite = _sprite;
		exitSprite = _exitSprite;
		normalScale = _normalScale;
	}
}
