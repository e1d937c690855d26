/*
 * Runs one frame player on the screen's next sprite from the start. autoRun registers it under the
 * given name, or a generated id, and starts it; deletion does nothing.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_FramePlayer;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

public class AL2D_AnimateNextArrow extends AnimationList2D{
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		AM2D_FramePlayer player = new AM2D_FramePlayer();
		player.init(2, Integer.MAX_VALUE, _scr.getSpriteByName("next"));
		addAnimation(player,AL_START_IMMEDIATELY);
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
