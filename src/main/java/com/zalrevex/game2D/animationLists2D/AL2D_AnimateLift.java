/*
 * Runs a lift ride once the lift sprite and player sprite collide: the collision checker starts
 * first, then door steps at the departure label, the player move, and door steps at the
 * destination. Door steps come in pairs, the second added with the previous step, so each pair
 * runs together and waits for the step before it. initAnimation must precede init. onDelete queues
 * the departure label in the ActionScreen's liftRestoreRequestsLabel and sets allowPlayerMove to
 * true.
 */
package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AM2D_CollisionChecker;
import com.zalrevex.game2D.animationMotors2D.AM2D_MovePlayerInLift;
import com.zalrevex.game2D.animationMotors2D.AM2D_OpenLiftDoors;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.level.Level;

public class AL2D_AnimateLift extends AnimationList2D{
	Sprite2D _sprite1;
	Sprite2D _sprite2;
	String _label = "";
	String _where = "";
	Level _l;
	/**
	 * Stored by init because onDelete needs the screen and casts it to ActionScreen.
	 */
	GameScreen _scr = null;
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		this._scr = _scr;
		
		//check if there is collision
		AM2D_CollisionChecker cc = new AM2D_CollisionChecker ();
		cc.init(_sprite1, _sprite2);
		addAnimation(cc,AL_START_IMMEDIATELY);
		
		
		
		//---------lift doors open------------------
			AM2D_OpenLiftDoors old1 = new AM2D_OpenLiftDoors();
			old1.init(20,_label, _scr, true, true, this._l, false, false, true, true);
			addAnimation(old1,AL_START_AFTER_PREVIOUS);	
			
			AM2D_OpenLiftDoors old2 = new AM2D_OpenLiftDoors();
			old2.init(20,_label, _scr, false, true, this._l, false, false, false, false);
			addAnimation(old2,AL_START_WITH_PREVIOUS);	
			
			AM2D_OpenLiftDoors old5 = new AM2D_OpenLiftDoors();
			old5.init(20,_label, _scr, true, false, this._l, true, false, false, false);
			addAnimation(old5,AL_START_AFTER_PREVIOUS);	
			
			AM2D_OpenLiftDoors old6 = new AM2D_OpenLiftDoors();
			old6.init(20,_label, _scr, false, false, this._l, true, false, false, false);
			addAnimation(old6,AL_START_WITH_PREVIOUS);
			
			AM2D_MovePlayerInLift mpil = new AM2D_MovePlayerInLift();
			// The move step gets the destination label, the level and both sprites; door steps
			// before it use _label and those after it use _where.
			mpil.init(20, _sprite2, _where, this._l, this._scr, _sprite1);
			addAnimation(mpil,AL_START_AFTER_PREVIOUS);	
			
			AM2D_OpenLiftDoors old3 = new AM2D_OpenLiftDoors();
			old3.init(20, _where, _scr, true, false, this._l, false, true, true, false);
			addAnimation(old3,AL_START_AFTER_PREVIOUS);	
			
			AM2D_OpenLiftDoors old4 = new AM2D_OpenLiftDoors();
			old4.init(20, _where, _scr, false, false, this._l, false, true, false, false);
			addAnimation(old4,AL_START_WITH_PREVIOUS);	
			
			AM2D_OpenLiftDoors old7 = new AM2D_OpenLiftDoors();
			old7.init(10, _where, _scr, true, false, this._l, true, true, false, false);
			addAnimation(old7,AL_START_AFTER_PREVIOUS);	
			
			AM2D_OpenLiftDoors old8 = new AM2D_OpenLiftDoors();
			old8.init(10, _where, _scr, false, false, this._l, true, true, false, false);
			addAnimation(old8,AL_START_WITH_PREVIOUS);
			
			
		
			if (autoRun) {
				if (name==null)name = ""+Data2D.generateId();
				_scr.animationLists.put(name, this);
				_scr.startAnimationListByName(name);
			}
		
	}
	
	/**
	 * Call before init, since init builds every step from these values; label names the doors
	 * opened first and where the doors opened after the move.
	 */
	public void initAnimation(Sprite2D sprite1,Sprite2D playerSprite ,String label,String  where, Level l){
		_sprite1 = sprite1;
		_sprite2 = playerSprite;
		_label = label;
		_where = where;
		_l = l;
	}

	@Override 
	public void onDelete() {
		((ActionScreen) _scr).liftRestoreRequestsLabel.add(_label);
		Data2D.allowPlayerMove = true;
	}
}
