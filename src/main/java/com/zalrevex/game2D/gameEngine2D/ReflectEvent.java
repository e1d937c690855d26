/*
 * Wraps one MotionEvent and reads multi-touch data from it through reflection, so the class still
 * loads where MotionEvent lacks the indexed getters or the pointer action constants. A static
 * initializer looks up the methods and fields once per class load. Each getter then uses the
 * reflected method when it was found and otherwise falls back to the raw coordinates or a pointer
 * count of one.
 */
package com.zalrevex.game2D.gameEngine2D;

import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectEvent {
	
	private MotionEvent  mEvent;
	/**
	 * Each stays null when its lookup fails.
	 */
	private static Method mGetX, mGetY, mGetPointerCount;
	private static Field mActionPointerDown, mActionMask;
	/**
	 * These defaults are kept when the reflective field read fails; otherwise they are overwritten
	 * with the platform's values at class load.
	 */
	public static int ACTION_POINTER_DOWN = 5, ACTION_MASK = 255;
	
	public ReflectEvent(MotionEvent event) {
		mEvent = event;
	}
	
	static {
		// Runs once when the class loads, so the lookups are done before any instance exists.
		initCompatibility();
	};
	
	private static void initCompatibility() {
		
		try {
			mGetX = MotionEvent.class.getMethod("getX", Integer.TYPE);
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
		
		try {
			mGetY = MotionEvent.class.getMethod("getY", Integer.TYPE);
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
		
		try {
			mGetPointerCount = MotionEvent.class.getMethod("getPointerCount");
		} catch (NoSuchMethodException nsme) {
			/* failure, must be older device */
		}
		
		try {
			// getInt with a null receiver reads the value of the static field.
			mActionPointerDown = MotionEvent.class.getDeclaredField("ACTION_POINTER_DOWN");
			if(mActionPointerDown != null)
				ACTION_POINTER_DOWN = mActionPointerDown.getInt(null);
		} catch (java.lang.NoSuchFieldException nsfe) {
			/* failure, must be older device */
		} catch (java.lang.SecurityException se) {
			/* failure, must be older device */
		} catch (java.lang.IllegalAccessException se) {
			/* failure, must be older device */
		}
		
		try {
			mActionMask = MotionEvent.class.getDeclaredField("ACTION_MASK");
			if(mActionMask != null)
				ACTION_MASK = mActionMask.getInt(null);
		} catch (java.lang.NoSuchFieldException nsfe) {
			/* failure, must be older device */
		} catch (java.lang.SecurityException se) {
			/* failure, must be older device */
		} catch (java.lang.IllegalAccessException se) {
			/* failure, must be older device */
		}
		
	}
	/**
	 * A failed reflective call, such as for an index the event doesn't hold, returns the raw
	 * screen coordinate.
	 */
	private Float getTempX(Integer i) {
		try {
			return (Float) mGetX.invoke(mEvent, i);
		} catch (InvocationTargetException ite) {
			System.err.println("unexpected " + ite);
			return mEvent.getRawX();
		} catch (IllegalAccessException ie) {
			System.err.println("unexpected " + ie);
			return mEvent.getRawX();
		}
	}
	
	private Float getTempY(Integer i) {
		try {
			return (Float) mGetY.invoke(mEvent, i);
		} catch (InvocationTargetException ite) {
			System.err.println("unexpected " + ite);
			return mEvent.getRawY();
		} catch (IllegalAccessException ie) {
			System.err.println("unexpected " + ie);
			return mEvent.getRawY();
		}
	}
	
	/**
	 * When the call fails, the event is treated as a single touch.
	 */
	private int getTempPointerCount() {
		try {
			return (Integer) mGetPointerCount.invoke(mEvent);
		} catch (InvocationTargetException ite) {
			System.err.println("unexpected " + ite);
			return 1;
		} catch (IllegalAccessException ie) {
			System.err.println("unexpected " + ie);
			return 1;
		}
	}
	
    /**
     * i is the pointer index passed to MotionEvent.getX; with no reflected method, the raw X of
     * the event is returned for any index.
     */
    public float getX(Integer i) {
    	return mGetX != null ? 
    			getTempX(i): 
    			mEvent.getRawX();
    }
    
    /**
     * Returns the reflected Y for pointer index i, or the raw Y when the getX lookup failed.
     */
    public float getY(Integer i) {
    	return mGetX != null ? 
    			getTempY(i): 
    			mEvent.getRawY();
    }
    
    public int getPointerCount() {
    	return mGetPointerCount != null ? 
    			getTempPointerCount(): 
    			1;
    }
    
    /**
     * Returns the action unmasked; AND-ing it with ACTION_MASK isolates the action code from the
     * pointer index bits.
     */
    public int getAction()
    { 
    return mEvent.getAction(); 
    }
    
    /**
     * Raw X, independent of any pointer index.
     */
    public float getRawX() 
    { 
    return mEvent.getRawX(); 
    }
    
    public float getRawY()
    {
    return mEvent.getRawY(); 
    }
    
}
