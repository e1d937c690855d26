package com.zalrevex.game2D.animationLists2D;

import com.zalrevex.game2D.animationMotors2D.AnimationMotor2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

import java.util.ArrayList;

public abstract class AnimationList2D 
{
	public static final int AL_START_AFTER_PREVIOUS = 0;
	public static final int AL_START_WITH_PREVIOUS = 1;
	public static final int AL_START_IMMEDIATELY = 2;
	/**
	 * Starts the animation when the one two places before it finishes.
	 */
	public static final int AL_START_AFTER_PREVIOUS_MINUS_ONE = 3; 
	public static final int AL_START_AFTER_PREVIOUS_MINUS_TWO = 4; 
	
	/**
	 * animationList and conditionList are parallel: index i in one always belongs to index i in
	 * the other.
	 */
	ArrayList<AnimationMotor2D> animationList = new ArrayList<AnimationMotor2D>();
	ArrayList<Integer> conditionList = new ArrayList<Integer>();
	public boolean isStarted = false;
	
	public AnimationList2D() {		
	}
	
	public void start()
	{
		// tick does not check this flag.
		isStarted = true;
	}
	
	public void stop()
	{
		// Emptying both lists makes isDone return true.
		animationList.clear();
		conditionList.clear();		
	}
	
	public void addAnimation(AnimationMotor2D anim, int condition)
	{
		animationList.add(anim);
		conditionList.add(condition);
	}
	
	public abstract void init(GameScreen screen, boolean autoRun, String name);
	
	/**
	 * Each pass runs in list order, so a WITH_PREVIOUS animation can start only after the
	 * animation before it in the list has started.
	 */
	public void tick(long dt)
	{
		for (int i = 0; i < animationList.size(); i++)
		{
			AnimationMotor2D animation = animationList.get(i);		
			
			if(!animation.isStarted)
			{
				if(conditionList.get(i) == AL_START_IMMEDIATELY)
					animation.start();
				else if(conditionList.get(i) == AL_START_WITH_PREVIOUS)
				{
					//the first animation has no previous one, so it is never started this way
					if (i > 0 && animationList.get(i-1).isStarted) 
						animation.start();					
				}
					
			}
			
			if (animation.isStarted) 
			{				
				animation.tick(dt);				
			}
			
			// A done animation still got its tick this pass and is removed only now.
			if(animation.isDone)
			{		
					//start the next animation (if present) when applicable
					if (i < animationList.size() - 1 && conditionList.get(i + 1) == AL_START_AFTER_PREVIOUS) 
						animationList.get(i + 1).start();
					
					//start the third animation (if present) when applicable
					if (i < animationList.size() - 2
							&& conditionList.get(i + 2) == AL_START_AFTER_PREVIOUS_MINUS_ONE)
						animationList.get(i + 2).start();
					
					animationList.remove(i);
					conditionList.remove(i);
					
					//after the removal, an unstarted minus-one animation has moved up into slot i
					//and is treated as a normal next animation from now on
					if (i < animationList.size()
							&& conditionList.get(i) == AL_START_AFTER_PREVIOUS_MINUS_ONE
							&& !animationList.get(i).isStarted) {
						conditionList.set(i, AL_START_AFTER_PREVIOUS);
					}
					
					// The element that shifted into slot i is handled in this same pass.
					i -= 1;				
			}
			
		}	
	}
	
	/**
	 * A list with no animations added counts as done at once.
	 */
	public boolean isDone()
	{
		return (animationList.size() == 0);
	}
	
	public abstract void onDelete();
}
