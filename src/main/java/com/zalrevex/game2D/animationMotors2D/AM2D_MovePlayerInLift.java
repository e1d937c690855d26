/*
 * Moves the player sprite into the lift whose label equals the given name, in a straight line over
 * a time span. On the first tick it records the start position and searches every row, scene and
 * lift of the level for that label. It then aims so the player is centred horizontally in the lift
 * and stands on its bottom edge. Later ticks move toward that point, and the motor finishes on it.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.level.Level;
import com.zalrevex.level.Lift;
import com.zalrevex.level.Scene;

public class AM2D_MovePlayerInLift extends AnimationMotor2D
{
	private PointF finalPoint = new PointF(0,0);
	private long timeSpan = 0;
	private long timePassed = 0;
	private PointF initialCoords = new PointF(0,0);
	String where;
	Level l;
	
	GameScreen scr;
	Sprite2D liftSprite;
	
	public AM2D_MovePlayerInLift()
	{		
	}
	
	@Override
	public void tick(long dt)
	{							
		if(timePassed == 0)
		{
			initialCoords = new PointF(sprite.coords.x,sprite.coords.y);	
			
			//find out where exactly finalPoint shall be
			
			for(int ri=0;ri<l.rows.size();ri++) {
			
				for(int si=0;si<l.rows.get(ri).scenes.size();si++) {
			
					Scene s = l.rows.get(ri).scenes.get(si);
					
					for(int li=0;li<s.lifts.size();li++) {
					
						Lift lf = s.lifts.get(li);
						
						// The lift sprite's name is built from the lift, row and scene indices.
						// When several lifts match, the last one found wins. With no match, the
						// target stays at (0, 0).
						if(lf.label.equals(where)) {
														
							// The target is then shifted to line the player up with the lift. For
							// example, a lift 120 wide and a player frame 60 wide shift it right
							// by 30. A lift 200 high and a player 100 high shift it down by 100,
							// so their bottoms meet.
							finalPoint = new PointF(scr.getSpriteByName("lift"+li+""+ri+""+si).coords.x,scr.getSpriteByName("lift"+li+""+ri+""+si).coords.y);							
							
							//centering at x-ax:
							finalPoint.x += (liftSprite.bitmaps.get(0).getWidth() - sprite.bitmaps.get(sprite.frameNumber).getWidth())/2.0F;
							//always at the bottom of the lift	
							finalPoint.y += (liftSprite.bitmaps.get(0).getHeight() - sprite.bitmaps.get(sprite.frameNumber).getHeight());
						}
						
					}
				}
			}			
	
		}
					
		timePassed += dt;
						
		if (timePassed > timeSpan)
		{
			timePassed = timeSpan;			
			isDone = true;
			sprite.coords.y+=3;
		}
			
		double percent = ((double) timePassed / (double) timeSpan);
		double sX = (double) (finalPoint.x - initialCoords.x);
		double sY = (double) (finalPoint.y - initialCoords.y);
		
		sprite.coords.set((float)(initialCoords.x + (sX * percent)), (float)(initialCoords.y + (sY * percent)));			
				
	}

	public void init(long _timeSpan, Sprite2D _sprite, String _where,Level _l,GameScreen _scr, Sprite2D _liftSprite)
	{
		timeSpan = _timeSpan;
		sprite = _sprite;
		where = _where;
		l=_l;
		scr=_scr;
		liftSprite=_liftSprite;
		
		timeStart = 0;
	}	
}
