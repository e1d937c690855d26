/*
 * Ends a level once the two sprites' boxes overlap and every collectable has been picked up. It
 * rates the run with stars and keeps the avatar's best score and stars for that level in Data2D.
 * It then saves them to shared preferences and marks the ActionScreen as done. Finally it stops
 * music, plays the given finish sound, stops player control and hides the second sprite. Until
 * both conditions hold, each tick only checks again.
 */
package com.zalrevex.game2D.animationMotors2D;

import android.graphics.Rect;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;

public class AM2D_ExitTouchChecker extends AnimationMotor2D
{
	Sprite2D sprite1, sprite2;
	ActionScreen scr;
	String sound_name = "";
	
	@Override
	public void tick(long dt)
	{	
		Rect r1 = new Rect(sprite1.shapes.get(sprite1.frameNumber).boundingRect);
		Rect r2 = new Rect(sprite2.shapes.get(sprite2.frameNumber).boundingRect);
		
		r1.offset((int)sprite1.coords.x,(int)sprite1.coords.y);		
		r2.offset((int)sprite2.coords.x,(int)sprite2.coords.y);	
										
		// Rect.intersect also shrinks r1 to the overlap, which does not matter here because r1 is
		// a fresh copy.
		if(r1.intersect(r2)) 
		{
			if(allCollectablesGot())
			{
				int n_stars = 0;
							
				// Stars come from scr.ratio in thirds. For example, 0.5 passes the one-third bound
				// and gives 2 stars. A negative ratio matches no band and leaves 0.
				if(scr.ratio >= 0.6666666666666666) n_stars = 3;
				else if(scr.ratio >= 0.3333333333333333) n_stars = 2;
				else if(scr.ratio >= 0.0) n_stars = 1;
		
				switch(scr.avatar_id) {
				
					// Each avatar has its own score and star arrays indexed by level. Both are
					// replaced only when the score, truncated to int, beats the stored one, so a
					// lower-scoring run never changes the saved stars.
					case Data2D.AVATAR_SECURITY:
						if((int)scr.current_score > Data2D.av$1[scr.level_id]) {
							
							Data2D.avStars1[scr.level_id] = n_stars;
							Data2D.av$1[scr.level_id] = (int)scr.current_score;
							
						}
						break;
						
					case Data2D.AVATAR_SECRETARY:
						if((int)scr.current_score > Data2D.av$2[scr.level_id]) {
							
							Data2D.avStars2[scr.level_id] = n_stars;
							Data2D.av$2[scr.level_id] = (int)scr.current_score;
							
						}
						break;
						
					case Data2D.AVATAR_MANAGER:
						if((int)scr.current_score > Data2D.av$3[scr.level_id]) {
							
							Data2D.avStars3[scr.level_id] = n_stars;
							Data2D.av$3[scr.level_id] = (int)scr.current_score;
							
						}
						break;
						
					case Data2D.AVATAR_CEO:
						if((int)scr.current_score > Data2D.av$4[scr.level_id]) {
							
							Data2D.avStars4[scr.level_id] = n_stars;
							Data2D.av$4[scr.level_id] = (int)scr.current_score;
							
						}
						break;
						
					case Data2D.AVATAR_JANITOR:
						if((int)scr.current_score > Data2D.av$5[scr.level_id]) {
							
							Data2D.avStars5[scr.level_id] = n_stars;
							Data2D.av$5[scr.level_id] = (int)scr.current_score;
							
						}
						break;
								
				}
										
				Data2D.updateSharedPreferences();
				
				scr.level_done=true;
				
				//stop any music that is still playing
				Sound2D.stopAllMusic();
				scr.current_music = 0;
				
				if(!sound_name.equals("")) {
					Sound2D.playSoundMP(sound_name);
				}
						
				isDone=true;
				
				//the avatar may still be moving at this point, so stop it
				Data2D.allowPlayerControl=false;				
				sprite2.paint.setAlpha(0);
			}
		}
	}
	
	public void init(Sprite2D _sprite1, Sprite2D _sprite2, ActionScreen _scr, String soundName)
	{
		sprite1 = _sprite1;
		sprite2 = _sprite2;
		scr = _scr;
		sound_name = soundName;
		
		timeStart = 0;
	}
	
	private boolean allCollectablesGot()
	{
		return (scr.nCollectables == scr.nCollectablesGot);		
	}
}
