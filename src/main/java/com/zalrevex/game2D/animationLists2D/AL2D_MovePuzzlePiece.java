/*
 * Moves one puzzle piece by a fixed offset with a clipped move, only in puzzle mode, and marks the
 * ActionScreen as busy while it plays. setAddXorAddY must come before init.
 */
package com.zalrevex.game2D.animationLists2D;

import android.graphics.Point;

import com.zalrevex.game2D.animationMotors2D.AM2D_MoveWithClip;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;

public class AL2D_MovePuzzlePiece extends AnimationList2D{
	int mx = 0, my = 0;
	Sprite2D sp = null;
	ActionScreen scr = null;
	
	public void setAddXorAddY(int addX, int addY,Sprite2D s){
		mx = addX;
		my = addY;
		sp = s;
	}
	
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		if (Data2D.isPuzzleMode){
			AM2D_MoveWithClip move = new AM2D_MoveWithClip();
			// The target is the piece's current position plus the offset, so (40,60) with (0,-32)
			// goes to (40,28).
			move.init(new Point((int) (sp.coords.x + mx), (int) (	sp.coords.y + my)), 3, sp);
			addAnimation(move,AL_START_IMMEDIATELY);
			if (autoRun) {
				if (name==null)name = ""+Data2D.generateId();
				_scr.animationLists.put(name, this);
				_scr.startAnimationListByName(name);
			}
			scr = ((ActionScreen) _scr);
			scr.puzzleAnimationPlaying = true;
			// Set to 0 while the piece moves; onDelete clears puzzleAnimationPlaying and sets
			// frameskip to 1 in puzzle mode.
			_scr.frameskip=0;
		}
	}
	
	@Override 
	public void onDelete() {
		scr.puzzleAnimationPlaying = false;
		if (Data2D.isPuzzleMode){
			((ActionScreen) scr).frameskip=1;
		}
	}
}
