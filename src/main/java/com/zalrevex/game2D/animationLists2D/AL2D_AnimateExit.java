/*
 * Builds the level-exit sequence on an ActionScreen: a touch checker between the stored sprite and
 * the avatar starts first. Chained steps then fade the sprite and exit sprite, play the exit
 * frames, show the popup card and move and fade its star sprites. initVariables must precede init,
 * which reads all four stored values. The popup sprite must exist, since its coords are read
 * directly.
 */
package com.zalrevex.game2D.animationLists2D;

import android.graphics.Point;

import com.zalrevex.game2D.animationMotors2D.AM2D_ExitTouchChecker;
import com.zalrevex.game2D.animationMotors2D.AM2D_Fade;
import com.zalrevex.game2D.animationMotors2D.AM2D_FramePlayer;
import com.zalrevex.game2D.animationMotors2D.AM2D_Move;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;

public class AL2D_AnimateExit extends AnimationList2D{
	Sprite2D sprite;
	String sound_name ="";
	Sprite2D exitSprite;
	/**
	 * Stays 0 until initVariables sets it, and at 0 every star target collapses onto the popup's
	 * own corner.
	 */
	double normalScale = 0;
	@Override
	public void init(GameScreen _scr, boolean autoRun, String name) {
		AM2D_ExitTouchChecker tc = new AM2D_ExitTouchChecker();
		Sprite2D sprite3 = _scr.getSpriteByName("avatar");
		if (sprite3==null){
		}
		tc.init(sprite, sprite3, (ActionScreen) _scr, sound_name);
		addAnimation(tc,AL_START_IMMEDIATELY);
		
		AM2D_Fade fd1 = new AM2D_Fade();
		fd1.init(0, 1, sprite);
		addAnimation(fd1,AL_START_AFTER_PREVIOUS);
		
		AM2D_Fade fd2 = new AM2D_Fade();
		fd2.init(255, 1, exitSprite);
		addAnimation(fd2,AL_START_AFTER_PREVIOUS);
		
		AM2D_FramePlayer fp = new AM2D_FramePlayer();
		fp.init(3, 0, exitSprite);
		addAnimation(fp,AL_START_AFTER_PREVIOUS);
		
		
		//popup card
		
		AM2D_Fade fd = new AM2D_Fade();
		fd.init(255, 12, _scr.getSpriteByName("popup"));
		addAnimation(fd,AL_START_AFTER_PREVIOUS);
		

		
		AM2D_FramePlayer fpf = new AM2D_FramePlayer();
		fpf.init(2, 0, _scr.getSpriteByName("popup"));
		addAnimation(fpf,AL_START_WITH_PREVIOUS);
		
		
		// Star targets come from the popup position at init time, not from where it sits after the
		// card animation.
		int _left = (int) _scr.getSpriteByName("popup").coords.x;
		int _top = (int) _scr.getSpriteByName("popup").coords.y;
		int left,top,left_best,top_best;
		int i;
		// Both sprites of each index are added with the previous step, so they start alongside the
		// popup frame player.
		for (i=1;i<=3;i++){
			AM2D_Fade fd1s = new AM2D_Fade();
			fd1s.init(0, 1, _scr.getSpriteByName("star"+i));
			addAnimation(fd1s,AL_START_WITH_PREVIOUS);

			AM2D_Fade fd2s = new AM2D_Fade();
			fd2s.init(0, 1, _scr.getSpriteByName("starg"+i));
			addAnimation(fd2s,AL_START_WITH_PREVIOUS);
		}
		// With normalScale 1 the normal row starts at popup x+247, y+255 (165*1.5=247.5 truncated)
		// and the best row at x+82, y+255.
		left = _left + (int) (165*normalScale*1.5);
		top = _top + (int) (170*normalScale*1.5);

		left_best = _left + (int) (55*normalScale*1.5);
		top_best = _top + (int) (170*normalScale*1.5);

		for (i=1;i<=3;i++){
			AM2D_Move ms1 = new AM2D_Move();
			// Stars sit 45*normalScale apart; at scale 1, star1, star2 and star3 land at row x+0,
			// +45 and +90, and each index moves its normal and best sprites together.
			ms1.init(new Point((int)(45*normalScale*(i-1)) + left ,top ), 25, _scr.getSpriteByName("star"+i));
			addAnimation(ms1,AL_START_WITH_PREVIOUS);
			
			
			AM2D_Move ms2 = new AM2D_Move();
			ms2.init(new Point((int)(45*normalScale*(i-1)) + left ,top ), 25, _scr.getSpriteByName("starg"+i));
			addAnimation(ms2,AL_START_WITH_PREVIOUS);

			
			AM2D_Move ms3 = new AM2D_Move();
			ms3.init(new Point((int)(45*normalScale*(i-1)) + left_best ,top_best ), 25, _scr.getSpriteByName("starbest"+i));
			addAnimation(ms3,AL_START_WITH_PREVIOUS);
			
			AM2D_Move ms4 = new AM2D_Move();
			ms4.init(new Point((int)(45*normalScale*(i-1)) + left_best ,top_best ), 25, _scr.getSpriteByName("stargbest"+i));
			addAnimation(ms4,AL_START_WITH_PREVIOUS);
		}
		
		for (i=1;i<=3;i++){
			AM2D_Fade fd1s = new AM2D_Fade();
			// Each star pair is added after the previous step, so the three pairs appear one after
			// another.
			fd1s.init(255, 10, _scr.getSpriteByName("star"+i));
			addAnimation(fd1s,AL_START_AFTER_PREVIOUS);
			
			
			AM2D_Fade fd2s = new AM2D_Fade();
			fd2s.init(255, 10, _scr.getSpriteByName("starg"+i));
			addAnimation(fd2s,AL_START_WITH_PREVIOUS);
		}
		
		for (i=1;i<=3;i++){
			// With a nonzero best score both best sprites of each index are shown; with 0 only
			// stargbest is, still one index after another.
			if (ActionScreen.level_max_score!=0){
				AM2D_Fade fd1s = new AM2D_Fade();
				fd1s.init(255, 10, _scr.getSpriteByName("starbest"+i));
				addAnimation(fd1s,AL_START_AFTER_PREVIOUS);
				
				AM2D_Fade fd2s = new AM2D_Fade();
				fd2s.init(255, 10, _scr.getSpriteByName("stargbest"+i));
				addAnimation(fd2s,AL_START_WITH_PREVIOUS);
			} else {
				AM2D_Fade fd2s = new AM2D_Fade();
				fd2s.init(255, 10, _scr.getSpriteByName("stargbest"+i));
				addAnimation(fd2s,AL_START_AFTER_PREVIOUS);
					
			}
		}
		
		//end of popup card
		
		if (autoRun) {
			if (name==null)name = ""+Data2D.generateId();
			_scr.animationLists.put(name, this);
			_scr.startAnimationListByName(name);
		}
	}

	@Override 
	public void onDelete() {
		
	}

	public void initVariables(Sprite2D _sprite, Sprite2D _exitSprite, double _normalScale, String soundName) {
		sprite = _sprite;
		exitSprite = _exitSprite;
		normalScale = _normalScale;
		sound_name = soundName;
	}
}
