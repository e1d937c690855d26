/*
 * Tutorial version of the exit check. Once the two sprites' boxes overlap, it marks the tutorial
 * screen's level as done and finishes the motor. It also turns off player control and makes the
 * second sprite invisible. No score, stars, saving or sound are handled here.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

public class AM2D_ExitTouchCheckerTutorial extends AnimationMotor2D
{
	Sprite2D sprite1, sprite2;
	TutorialScreen scr;
	
	@Override
	public void tick(long dt)
	{				
		if(sprite1 == null) {}
		if(sprite2 == null) {}
		
		Rect r1 = new Rect(sprite1.shapes.get(sprite1.frameNumber).boundingRect);
		Rect r2 = new Rect(sprite2.shapes.get(sprite2.frameNumber).boundingRect);
		
		r1.offset((int)sprite1.coords.x,(int)sprite1.coords.y);		
		r2.offset((int)sprite2.coords.x,(int)sprite2.coords.y);	
										
		if(r1.intersect(r2)) 
		{
			if(allCollectablesGot())
			{
				scr.level_done=true;
									
				isDone=true;
				
				//the avatar may still be moving at this point, so stop it
				Data2D.allowPlayerControl=false;				
				sprite2.paint.setAlpha(0);
			}
		}
	}
	
	public void init(Sprite2D _sprite1, Sprite2D _sprite2, TutorialScreen screen)
	{
		sprite1 = _sprite1;
		sprite2 = _sprite2;
		scr = screen;		
		timeStart = 0;
	}
	
	/**
	 * Always true, so in the tutorial any overlap with the exit finishes the level.
	 */
	private boolean allCollectablesGot()
	{
		return true;		
	}
		
}
