/*
 * Base for per-tick animations: subclasses advance state in tick and set isDone when finished, and
 * start only raises isStarted.
 */
package com.zalrevex.game2D.animationMotors2D;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public abstract class AnimationMotor2D
{
	public boolean isStarted = false;
	public boolean isDone = false;
	public Sprite2D sprite=null;
	public long timeStart = 0;
	
	public abstract void tick(long dt);
	
	public void start()
	{
		isStarted = true;
	}
	
	public AnimationMotor2D()
	{
	}
}
