/*
 * Moves a sprite in a straight line from where it stands on its first tick to a fixed end point
 * over a set time, and shifts its clipping path by the same step so the clip follows it. init must
 * run before ticking.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_MoveWithClip extends AnimationMotor2D
{	
	private PointF _finalPoint = new PointF(0,0);
	private long _timeSpan = 0;
	private long _timePassed = 0;
	private PointF _initialCoords = new PointF(0,0);
	
	public void tick(long dt)
	{
		if(_timePassed == 0)
		{
			_initialCoords = new PointF(sprite.coords.x,sprite.coords.y);
		}
		_timePassed+=dt;
		if(_timePassed>_timeSpan)
		{
			_timePassed=_timeSpan; 
			isDone = true;
		}
		
		// Linear progress: with span 1000, start (0,0) and end (100,50), 250 ms elapsed gives 0.25
		// and position (25,12.5).
		double percent=(double)_timePassed/(double)_timeSpan;
		double sX = (double)(_finalPoint.x - _initialCoords.x);
		double sY = (double)(_finalPoint.y - _initialCoords.y);
		
		float last_x = sprite.coords.x;
		float last_y = sprite.coords.y;
		sprite.coords.set((float)(_initialCoords.x+sX*percent), (float)(_initialCoords.y+sY*percent));
		
		Matrix m = new Matrix();
		// The path gets the per-tick delta, not the absolute position, because earlier ticks have
		// already moved it by their own steps.
		m.setTranslate(sprite.coords.x - last_x, sprite.coords.y - last_y);
		if(sprite.clippingPath != null)
		{
			sprite.clippingPath.transform(m);
		}
	}
	public void init(Point finalPoint,long timeSpan,Sprite2D s)
	{
		_finalPoint=new PointF(finalPoint.x,finalPoint.y);
		_timeSpan=timeSpan;
		sprite = s;
		timeStart = 0;
	}
}
