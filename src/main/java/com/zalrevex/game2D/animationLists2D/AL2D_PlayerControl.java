/*
 * Puts player input into an animation list holding one AM2D_PlayerControl motor, which starts at
 * once. The motor gets the screen, the avatar settings, the level and the player sprite. Call
 * setInitialData before init, since init passes those stored fields to the motor. With autoRun,
 * the list registers itself on the screen under the given name, or a generated id when the name is
 * null, and starts.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_PlayerControl;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.level.AvatarConfig;
import com.zalrevex.level.Level;

public class AL2D_PlayerControl extends AnimationList2D{

	AvatarConfig _avatar=null;
	Sprite2D _player=null;
	Level _l = null;

	
	public void setInitialData(AvatarConfig avatar, Sprite2D player, Level l) {
		
		_avatar = avatar;
		_player = player;
		_l = l;
	}
	@Override
	public void init(GameScreen screen, boolean autoRun, String name) {
		//This is the only animation in this animationList.
		//It will run indefinitely.
		
		AM2D_PlayerControl pc = new AM2D_PlayerControl();
		pc.init(screen,_avatar,_l,_player);
		addAnimation(pc,AL_START_IMMEDIATELY);		
		
		
		if(autoRun)
		{
			if(name == null)
				name = "" + Data2D.generateId();
			screen.animationLists.put(name,this);
			screen.startAnimationListByName(name);
		}					
	}

	@Override
	public void onDelete() {
	}

}
