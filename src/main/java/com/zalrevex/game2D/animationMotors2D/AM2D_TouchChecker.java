/*
 * Checks every tick whether the current-frame bounding boxes of two sprites overlap at their
 * positions, and on overlap finishes and switches the first sprite to frame 1.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_TouchChecker extends AnimationMotor2D
{	
	Sprite2D sprite1;
	Sprite2D sprite2;
		
	public void tick(long dt)
	{
		// Copies are taken because offset and intersect change a Rect in place and would otherwise
		// alter the shapes' stored rectangles.
		Rect r1 = new Rect(sprite1.shapes.get(sprite1.frameNumber).boundingRect);
		Rect r2 = new Rect(sprite2.shapes.get(sprite2.frameNumber).boundingRect);
		
		r1.offset((int)sprite1.coords.x, (int)sprite1.coords.y);
		r2.offset((int)sprite2.coords.x, (int)sprite2.coords.y);
		
		if(r1.intersect(r2))
		{
			isDone = true;
			sprite1.frameNumber = 1;
		}
	}
	public void init(Sprite2D s1,Sprite2D s2)
	{
		sprite1 = s1;
		sprite2 = s2;
		timeStart = 0;
	}
}
