/*
 * Fades a sprite's paint alpha in a straight line to a target value over a time span. The start
 * value is taken on the first tick. init sets the target, the span and the sprite. stop jumps the
 * elapsed time to the end and marks the fade done.
 */
package com.zalrevex.game2D.animationMotors2D;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_Fade extends AnimationMotor2D
{
	private int finalAlpha = 0;
	private long timeSpan = 0;
	private long timePassed = 0;
	private int initialAlpha = 0;
	
	public AM2D_Fade()
	{		
	}
	
	@Override
	public void tick(long dt)
	{					
		if(timePassed == 0)
		{
			initialAlpha = sprite.paint.getAlpha();			
		}
					
		timePassed += dt;
						
		if (timePassed > timeSpan)
		{
			timePassed = timeSpan;			
			isDone = true;
		}
			
		// For example, fading from 255 to 0 over 100 with 40 elapsed gives 255 - 255 * 0.4 = 153.
		double percent = ((double) timePassed / (double) timeSpan);
		double da = (double) (finalAlpha - initialAlpha);
		
		int val =(int) ((double) (initialAlpha + (da * percent)));
		sprite.paint.setAlpha(val);		
				
	}

	public void init(int _finalAlpha, long _timeSpan, Sprite2D _sprite)
	{
		finalAlpha = _finalAlpha;
		timeSpan = _timeSpan;
		sprite = _sprite;

		timeStart = 0;
	}

	public void stop() 
	{
		timePassed=timeSpan;
		isDone=true;

	}
}
