/*
 * Steps a sprite's frameNumber through its bitmaps, one frame per frameLength of elapsed time. It
 * wraps around and counts repeats down, and finishes once more cycles have passed than repeats
 * allow. init runs a zero tick so frame 0 is set at once.
 */
package com.zalrevex.game2D.animationMotors2D;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;

public class AM2D_FramePlayer extends AnimationMotor2D
{
	private int frameLength = 0; //time-length of one frame
	private int repeats = 0;
	boolean selectFirstFrame = false;
		
	private long timePassed = 0;
		
	@Override
	public void tick(long dt)
	{
		timePassed += dt;
		
		int nFrame = (int)(timePassed / frameLength);
						
		// Example: frameLength 100, 4 bitmaps and timePassed 450 give nFrame 4, which is past the
		// end, and nRepeats 1. With repeats 2 that is not exceeded, so repeats becomes 1, time
		// drops to 50 and frame 0 shows.
		if(nFrame >= sprite.bitmaps.size())
		{
			//this case happens also when dt is huge for example (in case of accidental big pause)
			int nRepeats = (int)(timePassed / (frameLength * sprite.bitmaps.size()));
						
			if(nRepeats > repeats && repeats != Integer.MAX_VALUE)
			{
				isDone = true; 
				if (selectFirstFrame)
					sprite.frameNumber = 0;
			}
			else
			{
				repeats -= nRepeats;
				timePassed -= (frameLength * sprite.bitmaps.size() * nRepeats);
				sprite.frameNumber =(int)(timePassed / frameLength); 
			}
		}
		else sprite.frameNumber = nFrame;					
	}
	
	public void init(int _frameLength, int _repeats, Sprite2D _sprite)
	{
		frameLength = _frameLength;
		repeats = _repeats;
		sprite = _sprite;

		tick(0);
	}
	
		
}
