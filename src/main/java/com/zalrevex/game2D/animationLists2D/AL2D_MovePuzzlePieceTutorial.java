/*
 * Moves one tutorial puzzle-piece sprite by a set offset and flags the tutorial screen while that
 * move is playing. Call setAddXorAddY first, because init reads the stored offset and sprite to
 * build its single move. The screen's puzzleAnimationPlaying flag is set in init and cleared only
 * when onDelete runs.
 */
package com.zalrevex.game2D.animationLists2D;

import android.graphics.Point;

import com.zalrevex.game2D.animationMotors2D.AM2D_MoveWithClip;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

public class AL2D_MovePuzzlePieceTutorial extends AnimationList2D{

	int mx=0;
	int my=0;
	Sprite2D sp=null;
	
	TutorialScreen scr = null;
		
	public void setAddXorAddY(int addX, int addY, Sprite2D s ) {;
		mx=addX;
		my=addY;
		sp=s;
	}
	
	
	@Override
	public void init(GameScreen screen, boolean autoRun, String name) {
	
		AM2D_MoveWithClip move = new AM2D_MoveWithClip();
		// The target is the piece's position at the moment init runs plus the offset, and the move
		// takes 3 time units. An offset of (0, 50) from (100, 100) gives a target of (100, 150).
		move.init(new Point((int)(sp.coords.x + mx),(int)(sp.coords.y + my)),3,sp);
		addAnimation(move,AL_START_IMMEDIATELY);
		
		if(autoRun)
		{
			if(name == null)
				name = "" + Data2D.generateId();
			screen.animationLists.put(name,this);
			screen.startAnimationListByName(name);
		}
		
		scr = (TutorialScreen)screen;
		scr.puzzleAnimationPlaying = true;
				
	}

	@Override
	public void onDelete() {
							
		scr.puzzleAnimationPlaying = false;
			
	}
}
