/*
 * Represents one drawable game object with an animation frame list, in which each bitmap is paired
 * with a hit shape taken from a GameScreen by name. Draw renders the current frame at a scroll
 * offset and scale and sets the canvas clip first. The clip kind applied last is kept in the
 * static last_clip_type, which all sprites share, so the clip is only replaced when it changes
 * between consecutive sprites. The remaining methods hit-test points and other sprites against the
 * current frame's shape, place text inside the first frame's bitmap, and set up and free an
 * off-screen avatar bitmap.
 */
package com.zalrevex.game2D.gameEngine2D;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;

import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.GameScreen;
import com.zalrevex.officeRush.OfficeRush;

import java.util.ArrayList;
import java.util.List;

public class Sprite2D
{
	/**
	 * bitmaps and shapes are filled in parallel, so frameNumber indexes both and must stay below
	 * their size.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<Shape2D> shapes = new ArrayList<Shape2D>();
	public Paint paint = null;
	public PointF coords = null;
	private GameScreen screen = null;
	public boolean isVisible = true;
	public int zIndex = 0;
	public int frameNumber = 0;
	
	public boolean isObstacle = false;
	/**
	 * When true, the sprite is drawn at coords plus the scroll offset and may be culled; when
	 * false, it is drawn at raw coords and ignores sX, sY and scale.
	 */
	public boolean isNotOverlaying = false;
	
	public Rect lRect = null;
	public Rect rRect = null;
	public Rect tRect = null;
	public Rect bRect = null;
	
	public Bitmap realBMP = null;
	public Canvas cB = null;
	public Paint p = null;
	
	public int[] pixels;
	
	public Path clippingPath = null;
	public Path fullScreenPath = null;
	
	Matrix m = new Matrix();
	Matrix identity = new Matrix();
	
	/**
	 * Compared with last_clip_type to decide whether the canvas clip must be replaced;
	 * CLIP_TYPE_AVATAR also forces the scene clip during action.
	 */
	public int clip_type = 0;
	
	/**
	 * Shared by every sprite because all of them draw on the same canvas, so it records the clip
	 * currently set there.
	 */
	public static int last_clip_type = 0;
	
	public static final int CLIP_TYPE_FULL = -1;
	public static final int CLIP_TYPE_SCENES = -2;
	public static final int CLIP_TYPE_AVATAR = -3;
	
	public Sprite2D (GameScreen gameScreen, String bitmapName, String paintName, String shapeName, Point point, int zIndexValue, int nFrames)
	{
		screen = gameScreen;
		
		// For several frames, each "1" in a name is replaced by the frame number; e.g. "run1" with
		// 3 frames loads "run1", "run2" and "run3". Every "1" in the name is replaced, not only
		// the last one.
		if (nFrames == 1)
		{
			bitmaps.add(screen.getBitmapByName(bitmapName));
			shapes.add(screen.getShapeByName(shapeName));
		}
		else
		{
			for (int i = 1; i <= nFrames; i++)
			{
				bitmaps.add(screen.getBitmapByName(bitmapName.replace("1", "" + i)));
				shapes.add(screen.getShapeByName(shapeName.replace("1", "" + i)));
			}
		}
		
		// The paint is copied, so changing this sprite's alpha leaves the shared named paint
		// untouched.
		paint = new Paint(screen.getPaintByName(paintName));
		coords = new PointF(point.x, point.y);
		zIndex = zIndexValue;
		
		fullScreenPath = new Path();
		fullScreenPath.addRect(0, 0, DisplayParams2D.DP_Width, DisplayParams2D.DP_Height, Path.Direction.CW);
	}
	
	public void Draw (Canvas c, int sX, int sY, double scale, boolean allowScaleBitmaps)
	{
		// A fully transparent sprite draws nothing and also leaves the clip state unchanged.
		if (paint.getAlpha() != 0)
		{
			Bitmap workBMP = bitmaps.get(frameNumber);
			
			// skip unscaled sprites lying completely outside the screen
			if (isNotOverlaying)
			{
				if (scale == 1.0)
				{
					// Example: coords.x = 900, sX = -100 gives a screen x of 800; with DP_Width
					// 720 it lies past the right edge and is skipped.
					if ((coords.x + sX > DisplayParams2D.DP_Width) || (coords.y + sY > DisplayParams2D.DP_Height) || (coords.x + sX + workBMP.getWidth() < 0) || (coords.y + sY + workBMP.getHeight() < 0))
						return;
				}
			}
			
			// During the action or tutorial screen at scale 1, sprites without their own clipping
			// path use the full screen, and all others use the union of the scene outlines.
			if ((scale == 1.0) && (Game2D.action != null || Game2D.tut != null))
			{
				if (clippingPath == null && clip_type != CLIP_TYPE_AVATAR)
				{
					if (last_clip_type != CLIP_TYPE_FULL)
					{
						c.clipPath(fullScreenPath, Region.Op.REPLACE);
						last_clip_type = CLIP_TYPE_FULL;
					}
				}
				else
				{
					if (last_clip_type != CLIP_TYPE_SCENES)
					{
						m.set(identity);
						
						// One path holds every scene's outline, so a single REPLACE clips to their
						// union (the canvas ignores Region.Op.UNION).
						Path p = new Path(ActionScreen.clippingPaths.get(0));
						
						for (int cc = 1; cc < ActionScreen.clippingPaths.size(); cc++)
						{
							p.addPath(ActionScreen.clippingPaths.get(cc));
						}
						
						// The scene outlines are in world coordinates, so they are shifted by the
						// scroll offset to line up with the drawn sprites.
						m.setTranslate(sX, sY);
						p.transform(m);
						
						c.clipPath(p, Region.Op.REPLACE);
						
						last_clip_type = CLIP_TYPE_SCENES;
					}
				}
			}
			else
			{
				if (clip_type != last_clip_type)
				{
					if (clippingPath != null)
					{
						// The sprite's own path is scaled first and then shifted by the scaled
						// offset; e.g. scale 0.5 and sX = 200 translate it by 100.
						m.set(identity);
						m.setScale((float)scale, (float)scale);
						Path p = new Path(clippingPath);
						p.transform(m);
						m.set(identity);
						m.setTranslate(((int)(((float)sX*scale))), ((int)(((float)sY*scale))));
						p.transform(m);
						c.clipPath(p, Region.Op.REPLACE);
					}
					else
						c.clipPath(fullScreenPath, Region.Op.REPLACE);
					
					last_clip_type = clip_type;
				}
			}
			
			if (isNotOverlaying)
			{
				if (scale != 1.0)
				{
					// Example: coords.x = 100, sX = 20, scale 0.5 gives cx = 60.
					double cx = ((int)coords.x + sX)*scale;
					double cy = ((int)coords.y + sY)*scale;
					
					if (allowScaleBitmaps)
					{
						Rect srcRect = new Rect();
							srcRect.left = 0;
							srcRect.top = 0;
							srcRect.right = workBMP.getWidth();
							srcRect.bottom = workBMP.getHeight();
							
						Rect dstRect = new Rect();
							dstRect.left = (int)cx;
							dstRect.top = (int)cy;
							// The destination rectangle scales the bitmap's size too; without
							// allowScaleBitmaps only the position is scaled and the bitmap keeps
							// its own size.
							dstRect.right = (int)(cx + workBMP.getWidth()*scale);
							dstRect.bottom = (int)(cy + workBMP.getHeight()*scale);
						
						c.drawBitmap(workBMP, srcRect, dstRect, paint);
					}
					else
					{
						c.drawBitmap(workBMP, (float)cx, (float)cy, paint);
					}
				}
				else
					c.drawBitmap(workBMP, ((int)coords.x + sX), ((int)coords.y + sY), paint);
			}
			else
				c.drawBitmap(workBMP, (int)coords.x, (int)coords.y, paint);
		}
	}
	
	public boolean checkPoint (Point p)
	{
		// Converts the point into the sprite's local coordinates, which the frame's shape uses.
		Point spritePoint = new Point(p.x - (int)coords.x, p.y - (int)coords.y);
		return (shapes.get(frameNumber).checkPoint(spritePoint));
	}
	
	public boolean checkVisible ()
	{
		// Visible only when shown and more than half opaque (alpha 128 or above).
		return (isVisible && paint.getAlpha() > 127);
	}
	
	public boolean checkCollision (Sprite2D sprite)
	{
		Shape2D s1 = shapes.get(frameNumber);
		Shape2D s2 = sprite.shapes.get(sprite.frameNumber);
		
		int x1 = (int)coords.x;
		int y1 = (int)coords.y;
		
		int x2 = (int)sprite.coords.x;
		int y2 = (int)sprite.coords.y;
		
		boolean collision = false;
		
		Point p;
		
		// Each vertex of one shape is moved into the other sprite's local frame and tested; e.g.
		// this at (10,0), the other at (0,0) and vertex (5,5) test (15,5). Both directions are
		// checked and no loop stops early.
		for (int i = 0; i < s1.getPointCount(); i++)
		{
			p = new Point();
			
			p.x = (x1 - x2 + s1.getPoint(i).x);
			p.y = (y1 - y2 + s1.getPoint(i).y);
			
			if (s2.checkPoint(p))
				collision = true;
		}
		
		for (int i = 0; i < s2.getPointCount(); i++)
		{
			p = new Point();
			
			p.x = (x2 - x1 + s2.getPoint(i).x);
			p.y = (y2 - y1 + s2.getPoint(i).y);
			
			if (s1.checkPoint(p))
				collision = true;
		}
		
		return collision;
	}
	
	public Point alignTextToCenter (String text, float size)
	{
		Paint _p = new Paint();
			_p.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			_p.setTextSize(size);
			_p.setAntiAlias(true);
			
		float _w = _p.measureText(text);
		float _x = bitmaps.get(0).getWidth();
		float _y = bitmaps.get(0).getHeight();
		Point res = new Point();
			// Centers within the first frame's bitmap, with the text block taken as 1.5 times the
			// size in height. For a 200x100 bitmap, text width 80 and size 20, the result is
			// coords plus (60, 35).
			res.x = (int)(((_x - _w) / 2.0) + coords.x);
			res.y = (int)(((_y - size*1.5) / 2.0) + coords.y);
			
		return res;
	}
	
	public Point alignTextToCenter (String text, float size, String fontNameInAssets)
	{
		Paint _p = new Paint();
		
		// Typefaces are cached in GameScreen.fonts by asset name, so each font file is loaded only
		// on first use.
		Typeface font = GameScreen.fonts.get(fontNameInAssets);
		
		if (font == null)
		{
			font = Typeface.createFromAsset(OfficeRush.getContext().getAssets(), fontNameInAssets);
			GameScreen.fonts.put(fontNameInAssets, font);
		}
		
			_p.setTypeface(font);
			_p.setTextSize(size);
			_p.setAntiAlias(true);
			
		float _w = _p.measureText(text);
		float _x = bitmaps.get(0).getWidth();
		float _y = bitmaps.get(0).getHeight();
		Point res = new Point();
			res.x = (int)(((_x - _w) / 2.0) + coords.x);
			res.y = (int)(((_y - size*1.5) / 2.0) + coords.y);
			
		_p.reset();
			
		return res;
	}
	
	public Point alignTextToPercent (String text, float size, float px, float py)
	{
		Paint _p = new Paint();
			_p.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			_p.setTextSize(size);
			_p.setAntiAlias(true);
			
		float _w = _p.measureText(text);
		float _x = bitmaps.get(0).getWidth();
		float _y = bitmaps.get(0).getHeight();
		Point res = new Point();
			// Dividing by 1/px equals multiplying by px: 0 puts the text at the left edge, 0.5
			// centers it, and 1 puts it at the right edge. Unlike centering, the height here uses
			// the plain size.
			res.x = (int)(((_x - _w) / (1.0/px)) + coords.x);
			res.y = (int)(((_y - size) / (1.0/py)) + coords.y);
			
		return res;
	}
	
	public void prepareOfficeRushAvatarBitmap ()
	{
		// Creates a blank ARGB_8888 bitmap the size of the first frame, with a canvas for drawing
		// into it.
		realBMP = Bitmap.createBitmap(bitmaps.get(0).getWidth(), bitmaps.get(0).getHeight(), Bitmap.Config.ARGB_8888);
		cB = new Canvas(realBMP);
		p = new Paint();
		
		pixels = new int[realBMP.getWidth() * realBMP.getHeight()];
		// Copies the bitmap's pixels into pixels row by row, using the bitmap width as the row
		// stride.
		realBMP.getPixels(pixels, 0, realBMP.getWidth(), 0, 0, realBMP.getWidth(), realBMP.getHeight());
	}
	
	public void recycleOfficeRushAvatarBitmap ()
	{
		// prepareOfficeRushAvatarBitmap must have run first, because realBMP is null until then.
		realBMP.recycle();
	}
}
