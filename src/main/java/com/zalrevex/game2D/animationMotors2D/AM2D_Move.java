/*
 * Moves a sprite in a straight line from where it is on the first tick to a fixed target point.
 * Its position follows the share of the time span that has passed. Elapsed time is capped at the
 * span, so the sprite ends exactly on the target.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Point;
import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_Move extends AnimationMotor2D
{
	private PointF finalPoint = new PointF(0,0);
	private long timeSpan = 0;
	private long timePassed = 0;
	private PointF initialCoords = new PointF(0,0);
	
	public AM2D_Move()
	{		
	}
	
	@Override
	public void tick(long dt)
	{
					
		if(timePassed == 0)
		{
			initialCoords = new PointF(sprite.coords.x,sprite.coords.y);			
		}
					
		timePassed += dt;
						
		if (timePassed > timeSpan)
		{
			timePassed = timeSpan;			
			isDone = true;
		}
			
		// Example: going from y 300 to y 100 over 15 with 5 elapsed gives percent 1/3 and y = 300
		// - 200/3, about 233.3.
		double percent = ((double) timePassed / (double) timeSpan);
		double sX = (double) (finalPoint.x - initialCoords.x);
		double sY = (double) (finalPoint.y - initialCoords.y);
		
		sprite.coords.set((float)(initialCoords.x + (sX * percent)), (float)(initialCoords.y + (sY * percent)));			
				
	}

	public void init(Point _finalPoint, long _timeSpan, Sprite2D _sprite)
	{
		finalPoint = new PointF(_finalPoint.x,_finalPoint.y);
		timeSpan = _timeSpan;
		sprite = _sprite;


		timeStart = 0;
	}	
}
