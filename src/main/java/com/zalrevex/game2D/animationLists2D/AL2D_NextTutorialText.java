/*
 * Plays the tutorial's text-change animation. After a delay, the info panel and the previous text
 * sprite slide up 200 together. Then the next text sprite slides down 200 while the panel returns
 * to its start. Call initVariables before init to choose the text index. The tutorial screen is
 * marked infoBusy while the list exists, and onDelete clears that mark. A static flag, shared by
 * every instance, makes init do nothing once index 7 has been built.
 */
package com.zalrevex.game2D.animationLists2D;

import android.graphics.Point;

import com.zalrevex.game2D.animationMotors2D.AM2D_Move;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.game2D.gameScreens.TutorialScreen;

public class AL2D_NextTutorialText extends AnimationList2D{

	/**
	 * Index of the text sprite brought in; the sprite named infostr_ followed by number minus one
	 * is the one moved out.
	 */
	int number=0;
	
	TutorialScreen scr = null;

	public static boolean animationsFinished = false;
	
	@Override
	public void init(GameScreen screen, boolean autoRun, String name) {
		//This animationList consists of several separate animations
		
		if(!animationsFinished) {
		
		scr = (TutorialScreen)screen;
	
		scr.infoBusy = true;
		scr.infoCounter = 10;
	
		AM2D_Move m0 = new AM2D_Move();
		// The target is the panel's own current position, so this move leaves it in place for 30
		// and acts as a delay. The next move starts only once this delay is done.
		m0.init(new Point((int)screen.getSpriteByName("info").coords.x,(int)screen.getSpriteByName("info").coords.y),30L,screen.getSpriteByName("info"));
		addAnimation(m0,AL_START_IMMEDIATELY);
			
		AM2D_Move m1  = new AM2D_Move();
		m1.init(new Point((int)screen.getSpriteByName("info").coords.x,(int)screen.getSpriteByName("info").coords.y-200),15L,screen.getSpriteByName("info"));
		addAnimation(m1,AL_START_AFTER_PREVIOUS);
	
		AM2D_Move m2 = new AM2D_Move();
		m2.init(new Point((int)screen.getSpriteByName("infostr_"+(number-1)).coords.x,(int)screen.getSpriteByName("infostr_"+(number-1)).coords.y-200),15L,screen.getSpriteByName("infostr_"+(number-1)));
		addAnimation(m2,AL_START_WITH_PREVIOUS);
		
		AM2D_Move m3 = new AM2D_Move();
		m3.init(new Point((int)screen.getSpriteByName("infostr_"+number).coords.x,(int)screen.getSpriteByName("infostr_"+number).coords.y+200),15L,screen.getSpriteByName("infostr_"+number));
		addAnimation(m3,AL_START_AFTER_PREVIOUS);			
					
		AM2D_Move m4 = new AM2D_Move();
		// The target is the panel's position when init ran, which is where it stood before m1
		// lifted it 200. So this move brings the panel back, while m3 drops the new text in.
		m4.init(new Point((int)screen.getSpriteByName("info").coords.x,(int)screen.getSpriteByName("info").coords.y),15L,screen.getSpriteByName("info"));
		addAnimation(m4,AL_START_WITH_PREVIOUS);		
			
		if(autoRun)
		{
			if(name == null)
				name = "" + Data2D.generateId();
			screen.animationLists.put(name,this);
			screen.startAnimationListByName(name);
		}	
		
		//pattern uses 7+1 images;
		//if the last is reached, next times this method shall not be called (it would match the previous-case otherwise)
		if(number == 7)
			animationsFinished = true;
		
		}
	}

	@Override
	public void onDelete() {
			scr.infoBusy = false;
			
	}
	
	public void initVariables(int _number) {
	
		number = _number;
		
	}

}
