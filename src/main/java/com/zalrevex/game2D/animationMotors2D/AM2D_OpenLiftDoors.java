/*
 * Slides one lift door sideways by its own width to open or close it, and can park the player in
 * the lift and hand control back at the end. init only stores settings. The first tick plays the
 * queued sound, finds the door sprite from the lift label and fixes the start and end points. If
 * asked, it also freezes player input and positions the avatar. Later ticks move the door
 * linearly, and the tick that reaches the span either hides the avatar or restores input.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.PointF;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.level.Level;
import com.zalrevex.level.Scene;

public class AM2D_OpenLiftDoors extends AnimationMotor2D
{	
	private PointF _finalPoint = new PointF(0,0);
	private long _timeSpan = 0;
	private long _timePassed = 0;
	private PointF _initialCoords = new PointF(0,0);
	private boolean _isLeftDoor = false;
	private String _fileName = "";
	
	boolean _doClose;
	boolean _showPlayerAfterDone;
	
	GameScreen screen;
	String _name;
	boolean _blockPlayerControl;
	Level _l;
	
	public void tick(long dt)
	{
		// The sound name is cleared after playing so the sound starts on the first tick only.
		if(!_fileName.equals(""))
		{
			Sound2D.playSoundMP(_fileName);
			_fileName = "";
		}
		
		if(_timePassed == 0)
		{
			if(_isLeftDoor)
			{
				// Door sprites are named after the lift sprite plus an l or r suffix.
				sprite = screen.getSpriteByName(getLiftNameByLabel(_name)+"l");
			}
			else
			{
				sprite = screen.getSpriteByName(getLiftNameByLabel(_name)+"r");
			}
			_initialCoords = new PointF(sprite.coords.x,sprite.coords.y);
			_finalPoint.y = sprite.coords.y;
			
			// Opening moves the left door left and the right door right by one bitmap width, and
			// closing reverses both; y stays fixed.
			if(!_doClose)
			{
				if(_isLeftDoor)
				{
					_finalPoint.x = sprite.coords.x - sprite.bitmaps.get(0).getWidth();
				}
				else
				{
					_finalPoint.x = sprite.coords.x + sprite.bitmaps.get(0).getWidth();
				}
			}
			else
			{
				if(_isLeftDoor)
				{
					_finalPoint.x = sprite.coords.x + sprite.bitmaps.get(0).getWidth();
				}
				else
				{
					_finalPoint.x = sprite.coords.x - sprite.bitmaps.get(0).getWidth();
				}
			}
			
			if(_blockPlayerControl == true)
			{
				Data2D.allowPlayerControl = false;
				Data2D.allowPlayerMove = false;
				
				Sprite2D liftSprite = screen.getSpriteByName(getLiftNameByLabel(_name));
				Sprite2D player = screen.getSpriteByName("avatar");
				
				// Centres the avatar on the lift horizontally and rests its bottom on the lift's
				// bottom: a lift at x 100, 60 wide, with a 20 wide avatar puts the avatar at x
				// 120.
				player.coords.x = liftSprite.coords.x + (liftSprite.bitmaps.get(0).getWidth() - player.bitmaps.get(player.frameNumber).getWidth()) / 2.0f;
				player.coords.y = liftSprite.coords.y + liftSprite.bitmaps.get(0).getHeight() - player.bitmaps.get(player.frameNumber).getHeight();
			}
		}
		
		_timePassed+=dt;
		if(_timePassed>_timeSpan)
		{
			_timePassed=_timeSpan; 
			isDone = true;
			
			if(_showPlayerAfterDone == false)
			{
				screen.getSpriteByName("avatar").paint.setAlpha(0);
			}
			else
			{
				Data2D.showPlayerRequested = true;
				Data2D.allowPlayerControl = true;
				Data2D.allowPlayerMove = true;
				Data2D.doJump = false;
				
				// This branch requires the screen to be an ActionScreen; any other GameScreen
				// throws ClassCastException here.
				ActionScreen as = (ActionScreen)screen;
				as.moveLeft = false;
				as.moveRight = false;
			}
		}
		
		double percent=(double)_timePassed/(double)_timeSpan;
		double sX = (double)(_finalPoint.x - _initialCoords.x);
		double sY = (double)(_finalPoint.y - _initialCoords.y);
		
		// Runs after the clamp, so the final tick places the door exactly on its end point.
		sprite.coords.set((float)(_initialCoords.x+sX*percent), (float)(_initialCoords.y+sY*percent));
	}
	public void init(long timeSpan,String name,GameScreen s,boolean isLeftDoor,boolean blockPlayerControl, Level l, boolean doClose, boolean showPlayerAfterDone, boolean playSound, boolean isClosing)
	{
		
		_isLeftDoor = isLeftDoor;
		_timeSpan = timeSpan;
		timeStart = 0;
		screen = s;
		_name = name;
		_blockPlayerControl = blockPlayerControl;
		_l = l;
		_doClose = doClose;
		_showPlayerAfterDone = showPlayerAfterDone;
		
		if(playSound)
		{
			if(isClosing)
			{
				// The sound follows isClosing while the direction follows doClose; the two are set
				// independently.
				_fileName = "lift_close";
			}
			else
			{
				_fileName = "lift_open";
			}
		}
	}
	
	/**
	 * Returns the sprite name of the first lift whose label matches, searching rows, then scenes,
	 * then lifts. The lift, row and scene indices are joined as digits, so lift 2 in row 0, scene
	 * 3 gives lift203. Returns an empty string when no label matches.
	 */
	private String getLiftNameByLabel(String lab)
	{
		for(int ir = 0;ir<_l.rows.size();ir++)
		{
			for(int is = 0;is<_l.rows.get(ir).scenes.size();is++)
			{
				Scene s = _l.rows.get(ir).scenes.get(is);
				for(int il=0;il<s.lifts.size();il++)
				{
					if(s.lifts.get(il).label.equals(lab))
					{
						return "lift"+il+ir+is;
					}
				}
			}
		}
		return "";
	}
}
