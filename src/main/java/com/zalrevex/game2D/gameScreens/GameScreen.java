/*
 * Base screen for the 2D engine that keeps named bitmaps, paints, collision shapes, sprites and
 * animation lists in maps, plus a zIndex-sorted sprite list that sets draw order. The loaders
 * decode a resource or render text into a bitmap, build a Shape2D from it and register all of them
 * under one name. Each tick, updateLevel advances the animation lists and then calls the
 * subclass's onUpdateScreen. drawLevel applies frame skipping, draws the visible sprites in list
 * order, then draws the subclass overlay.
 */
package com.zalrevex.game2D.gameScreens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalrevex.game2D.animationLists2D.AnimationList2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.officeRush.OfficeRush;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class GameScreen {

	/**
	 * Shared by every screen, so each asset font is loaded once and reused by later text sprites.
	 */
	public static Map<String, Typeface> fonts = new HashMap<String, Typeface>();

	public static boolean allowScaleBitmaps = true;
	
	/**
	 * Cleared by the first drawLevel call that gets a canvas; on that call only the overlay is
	 * drawn.
	 */
	boolean isFirstFrame = true;

	//bitmaps
	Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	Map<String, Paint> paints = new HashMap<String, Paint>();
	Map<String, Shape2D> shapes = new HashMap<String, Shape2D>();

	public Map<String, Sprite2D> sprites = new HashMap<String, Sprite2D>();
	public Map<String, AnimationList2D> animationLists = new HashMap<String, AnimationList2D>();

	//scroll
	public int scrollX = 0;
	public int scrollY = 0;
	public double scale = 1;
	
	/**
	 * skip_frames counts down within a skip cycle; frameskip sets the cycle length, and 0 turns
	 * skipping off.
	 */
	public int skip_frames = 0;
	public int frameskip = 0;

	public int requestedAnimationList = 0;

	public boolean isScreenReady = false;
	
	/**
	 * Holds the same Sprite2D objects as the sprites map, in ascending zIndex, so drawLevel draws
	 * back to front.
	 */
	List<Sprite2D> spriteList = new LinkedList<Sprite2D>();

	// abstract methods
	public abstract void initialize();

	public abstract boolean doTouchEvent(MotionEvent event, OfficeRush activity);


	/**
	 * Recycles and removes every bitmap under the sprites lock, the same lock updateLevel takes;
	 * shapes, paints and sprites stay in their maps.
	 */
	public void recycleBitmaps(){
		synchronized (sprites) {
			Set<Entry<String, Bitmap>> bitmapListSet = bitmaps.entrySet();
			Iterator<Entry<String, Bitmap>> iterBitmaps = bitmapListSet.iterator();

			while (iterBitmaps.hasNext()) {
				Entry<String, Bitmap> bitmapList = iterBitmaps.next();
				bitmapList.getValue().recycle();  // recycle bitmaps
				iterBitmaps.remove();
			}
		}	
	}
	
	/**
	 * Does nothing if the name already holds a bitmap, so a repeat call with another id keeps the
	 * first image. inScaled false decodes at pixel size with no density scaling; scale goes only
	 * to the shape.
	 */
	public void loadBitmapAndCreateShape(String name, int id, double scale){
		if (bitmaps.get(name)==null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inScaled = false;
			bitmaps.put(name,
					BitmapFactory.decodeResource(
							OfficeRush.getContext().getResources(), id, opt));
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), scale);
			shapes.put(name, shape);
		}
	}	
	
	public void loadBitmapAndCreateShapeAndScale(String name, int id, double scale, double scaleBMP){
		if (bitmaps.get(name)==null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inScaled = false;
			bitmaps.put(name,
					BitmapFactory.decodeResource(
							OfficeRush.getContext().getResources(), id, opt));
				// The decoded bitmap is replaced by a resized ARGB_4444 copy before the shape is
				// built, so the shape follows the new size.
				scaleBitmap(name, (float)scaleBMP, Bitmap.Config.ARGB_4444);
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), scale);
			shapes.put(name, shape);
		}
	}	
	
	public void loadBitmapAndCreateShapeAndScale256(String name, int id, double scale, double scaleBMP){
		if (bitmaps.get(name)==null){
			BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inScaled = false;
			bitmaps.put(name,
					BitmapFactory.decodeResource(
							OfficeRush.getContext().getResources(), id, opt));
			scaleBitmap(name, (float)scaleBMP, Bitmap.Config.ARGB_4444);
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), scale);
			shapes.put(name, shape);
		}
	}	

	/**
	 * The named bitmap must exist. It is drawn with bitmap_paint into a new bitmap of the rounded
	 * scaled size, then the original is recycled and the copy is stored under the same name; for
	 * example, 0.75 turns 200x100 into 150x75.
	 */
	public void scaleBitmap(String name, float _scale, Bitmap.Config cfg) {
		Bitmap oldBmp = getBitmapByName(name);
		Bitmap bmp = Bitmap.createBitmap(Math.round(oldBmp.getWidth() * _scale),
				Math.round(oldBmp.getHeight() * _scale),cfg);
		
		Canvas c = new Canvas(bmp);
		c.drawBitmap(oldBmp, new Rect(0, 0, oldBmp.getWidth(), 
				oldBmp.getHeight()),
                new Rect(0, 0, Math.round(oldBmp.getWidth() * _scale), 
				Math.round(oldBmp.getHeight() * _scale)),
                getPaintByName("bitmap_paint"));
		
		bitmaps.remove(name);
		oldBmp.recycle();
		bitmaps.put(name, bmp);
	}
		
	public void drawLevel(Canvas c) {
		// With frameskip 2: skip_frames 0 is set to 2 and the frame draws; next it drops to 1 (not
		// below 1) and draws; next it drops to 0 and the call returns early; then the cycle
		// restarts. Frameskip N draws 2 of every N+1 calls, and 1 never skips.
		if ( (skip_frames>0) && (frameskip!=0) ){
			skip_frames--;
			if (skip_frames<frameskip-1) return;  //skip frames and return
		}
		else{
			if(frameskip>0)skip_frames=frameskip;
		}
		if(frameskip==0) skip_frames=0;
		if (c != null) {
			if (isFirstFrame)
				this.isFirstFrame = false;
			else {
				//draw sprites
				for(int i =0; i < spriteList.size(); i++) {
					Sprite2D s = spriteList.get(i);
					if(s.isVisible && OfficeRush.allowDraw) {
						s.Draw(c, scrollX, scrollY, scale, allowScaleBitmaps);
					}
				}
			}
			// overlay
			if (OfficeRush.allowDraw)	onDrawScreen(c);
		}
	
	}

	public void updateLevel(){
		//updates animations
		synchronized (sprites) {
			
			Set<Entry<String, AnimationList2D>> animationListSet = animationLists.entrySet();
			Iterator<Entry<String, AnimationList2D>> iterAnimations = animationListSet.iterator();
			
			while (iterAnimations.hasNext()) {
				Entry<String, AnimationList2D> animationList = iterAnimations.next();
				// Each list advances one step per update; finished lists get onDelete and are
				// removed through the iterator.
				animationList.getValue().tick(1);
				if (animationList.getValue().isDone()) {
					animationList.getValue().onDelete();
					iterAnimations.remove();					
				}
			}
		}	
		// Called after the lock is released, so subclass logic does not run under it.
		onUpdateScreen();
	}
	
	public abstract void onUpdateScreen();
	public abstract void onDrawScreen(Canvas c);
	
	public Bitmap getBitmapByName(String name) {
		return bitmaps.get(name);
	}

	
	public Paint getPaintByName(String name) {
		return paints.get(name);
	}

	/**
	 * The bitmap is as wide as the measured text and 1.5 times fontSize tall, with the baseline at
	 * fontSize to leave room for descenders: fontSize 20 gives a 30 px bitmap with its baseline at
	 * y 20. Null text creates nothing.
	 */
	public void createTextSprite(String name, String paint_name, String text, 
									float fontSize, Point point, int zIndex, int textColor) {
		if (text != null) {
			Paint _p = new Paint();
			_p.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			_p.setTextSize(fontSize);
			_p.setAntiAlias(true);
			_p.setColor(textColor);
		
			Bitmap _bmp = Bitmap.createBitmap((int) _p.measureText(text), 
											  (int) (fontSize*1.5), 
											  Bitmap.Config.ARGB_8888);
			Canvas _c = new Canvas(_bmp);
			_c.drawText(text, 0, fontSize, _p);
		
			bitmaps.put(name, _bmp);
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), 1);
			shapes.put(name, shape);
		
			addSprite(name, name, paint_name, name, point, zIndex, 1);
		}
	}
	public void createTextSpriteSpecialFont(String name, String paint_name, String text, 
			float fontSize, Point point, int zIndex, int textColor, String fontNameInAssets) {
		if (text != null) {
			Paint _p = new Paint();
			
			Typeface font = fonts.get(fontNameInAssets);
			if(font == null) {
				font = Typeface.createFromAsset(OfficeRush.getContext().getAssets(), fontNameInAssets);
				fonts.put(fontNameInAssets, font);
			}
			
			_p.setTypeface(font);
			_p.setTextSize(fontSize);
			_p.setAntiAlias(true);
			_p.setColor(textColor);
		
			Bitmap _bmp = Bitmap.createBitmap((int) _p.measureText(text), 
											  (int) (fontSize*1.5), 
											  Bitmap.Config.ARGB_8888);
			Canvas _c = new Canvas(_bmp);
			_c.drawText(text, 0, fontSize, _p);
		
			bitmaps.put(name, _bmp);
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), 1);
			shapes.put(name, shape);
		
			addSprite(name, name, paint_name, name, point, zIndex, 1);
		}
	}
	public void createTextBoxSpriteSpecialFont(String name, String paint_name, String text, 
			float fontSize, Point point, int zIndex, int textColor,
			int boxWidth, int boxHeight, int centeringY, boolean isMultiline) {
		if (text != null) {
		            
			// This box variant always uses the MarkerFeltThinRegular.ttf asset font.
			Typeface font = fonts.get("MarkerFeltThinRegular.ttf");
			if(font == null) {
				font = Typeface.createFromAsset(OfficeRush.getContext().getAssets(), "MarkerFeltThinRegular.ttf");
				fonts.put("MarkerFeltThinRegular.ttf", font);
			}

			// The TextView is laid out to the box by hand and drawn straight into the bitmap,
			// which centres the text in boxWidth by boxHeight; its setTextSize takes scaled
			// pixels, unlike Paint.
			TextView tv = new TextView(OfficeRush.getContext());
			tv.layout(0, 0, boxWidth, boxHeight);
			tv.setTypeface(font);
			tv.setText(text);
			tv.setTextSize(fontSize);
			tv.setTextColor(textColor);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
			Bitmap _bmp = Bitmap.createBitmap(boxWidth,boxHeight, Bitmap.Config.ARGB_4444);
			Canvas _c = new Canvas(_bmp);
			tv.draw(_c);
		
			bitmaps.put(name, _bmp);
			Shape2D shape = new Shape2D();
			shape.shapeFromBitmap(getBitmapByName(name), 1);
			shapes.put(name, shape);
		
			// Multiline boxes move down 4 px at any width other than 480; single-line boxes move
			// down by centeringY.
			if (isMultiline) {
				Point _p = new Point(point);
				if (DisplayParams2D.DP_Width != 480) _p.y += 4;
				
				addSprite(name, name, paint_name, name, _p, zIndex, 1);
			}
			else
				addSprite(name, name, paint_name, name, new Point(point.x, point.y + centeringY), zIndex, 1);
		}
	}
	
	/**
	 * The sprite is inserted before the first one with a higher zIndex. Equal zIndex values keep
	 * insertion order, so a later sprite draws on top. A sprite of the same name is replaced.
	 */
	public void addSprite (String spriteName, String bitmapName, String paintName, String shapeName, 
			Point point, int zIndex, int frameCount) {
		Sprite2D sprite = new Sprite2D(this, bitmapName, paintName, shapeName, point, zIndex, frameCount);
		// A sprite made again under the same name replaces the old one in the draw list too.
		spriteList.remove(sprites.put(spriteName, sprite));
		
		int index = -1;
		
		// keep the list sorted by zIndex
		for(int i =0; i < spriteList.size(); i++) {
			// Strict > puts the sprite after equal zIndex values: in a list with zIndexes 1,2,2,5,
			// a new 2 goes to index 3, before the 5.
			if(spriteList.get(i).zIndex > sprite.zIndex) {
				index = i;
				break;
			}
		}
		
		if(index == -1)
			spriteList.add(spriteList.size(), sprite);
		else
			spriteList.add(index, sprite);
			

	}
	
	public void deleteSprite (String name) {
		Sprite2D sprite = sprites.get(name);
		if(sprite != null)  {
			spriteList.remove(sprite);
			sprites.remove(name);
		}
	}

	public Sprite2D getSpriteByName(String spriteName) {
		return sprites.get(spriteName);
	}

	public Shape2D getShapeByName(String shapeName) {
		return shapes.get(shapeName);
	}
	
	public void startAnimationListByName(String animationListName) {
		// The name must be registered, or get returns null and this call throws.
		animationLists.get(animationListName).start();
	}

	
	/**
	 * The named sprite must exist, since both calls dereference it.
	 */
	public boolean isControlEnabled(String name, boolean isDarkForm, Point p) {
		
		return getSpriteByName(name).checkVisible() && getSpriteByName(name).checkPoint(p);
	}


	
}
