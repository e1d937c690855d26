/*
 * Compares two sprites' boxes and uses the shared Data2D.isLiftBlocked flag as a latch. If the
 * first box fully contains the second while the flag is clear, it sets the flag and the motor
 * finishes. While the flag is set, the second sprite fully entering and then leaving clears the
 * flag again. In puzzle mode nothing is checked.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_CollisionChecker extends AnimationMotor2D
{
	Sprite2D sprite1, sprite2;
	
	boolean hasEntered=false;
	boolean hasExited=false;
	
	@Override
	public void tick(long dt)
	{	
		if(Data2D.isPuzzleMode) return;
		
		// Each box is the current frame's bounding rect, copied and then moved by the sprite's
		// coordinates into screen position.
		Rect r1 = new Rect(sprite1.shapes.get(sprite1.frameNumber).boundingRect);
		Rect r2 = new Rect(sprite2.shapes.get(sprite2.frameNumber).boundingRect);
		
		r1.offset((int)sprite1.coords.x,(int)sprite1.coords.y);		
		r2.offset((int)sprite2.coords.x,(int)sprite2.coords.y);	
										
		if(r1.contains(r2)) 
		{
			
			if(!Data2D.isLiftBlocked)
			{
				Data2D.isLiftBlocked=true;
				hasEntered=false;
				hasExited=false;
				isDone = true;
			}
			else
			{
				if(!hasExited)
				{
					if(!hasEntered)
					{
						hasEntered=true;
					}
				}
			}
		}
		else
		{
			if(hasEntered)
			{
				if(!hasExited)
				{
					hasExited=false;
					hasEntered=false;
					Data2D.isLiftBlocked=false;
				}
			}
		}
	}
	
	public void init(Sprite2D _sprite1, Sprite2D _sprite2)
	{
		sprite1 = _sprite1;
		sprite2 = _sprite2;
		
		timeStart = 0;
	}
}
