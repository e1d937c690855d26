package com.zalrevex.game2D.animationMotors2D;

import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_MoveAdd extends AnimationMotor2D
{
	private double dx = 0;
	private double dy = 0;
	int minY = 0;
	private long timeSpan = 0;
	private long timePassed = 0;
	
	public AM2D_MoveAdd()
	{		
	}
	
	@Override
	public void tick(long dt)
	{		
		long before = timePassed;
		timePassed += dt;
						
		if (timePassed > timeSpan)
		{
			timePassed = timeSpan;			
			isDone = true;
		}
				
		sprite.coords.set((float)(sprite.coords.x + dx * (timePassed - before)), (float)(sprite.coords.y + dy * (timePassed - before)));
		
		//keep the sprite from going above minY
		if(sprite.coords.y < minY) sprite.coords.set((float)sprite.coords.x, (float)minY);
					
	}

	public void init(PointF _addPoint, long _timeSpan, int _minY, Sprite2D _sprite)
	{
		// Each tick adds one step for each time unit that passed, up to _timeSpan, so the whole
		// move adds _addPoint. For example, adding (0, -90) over 30 gives dy = -3.
		dx = _addPoint.x / _timeSpan;
		dy = _addPoint.y / _timeSpan;
		
		
		timeSpan = _timeSpan;
		sprite = _sprite;
		
		minY = _minY;

		timeStart = 0;
	}	
}
