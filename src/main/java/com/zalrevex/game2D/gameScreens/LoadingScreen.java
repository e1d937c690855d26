/*
 * Loading screen that registers bitmap_paint, builds a background sprite at zIndex 1 and a fitted
 * image at zIndex 2 so that the image draws on top. Updates mostly count calls. A back press at
 * any time requests the menu screen and stops all music.
 */
package com.zalrevex.game2D.gameScreens;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;
import com.zalrevex.officeRush.ResourceHelper;

/**
 * First screen. It shows a tiled background under a fit-to-screen image, then asks for ACTION_SCREEN on
 * the third update.
 */
public class LoadingScreen extends GameScreen{


	
	
	public static String instr_name = "loading_01.png"; 
	
	float dScale = 1;
	
	@Override
	public void initialize() {

		Paint bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		// Registered first because scaleBitmap and both builders below draw with it.
		paints.put("bitmap_paint", bitmapPaint);
		float normalScale = 1.0f;
		// Tile scale is 0.5 at 480 px wide and 0.75 at every other width.
		switch (DisplayParams2D.DP_Width){
		case 480:normalScale = 0.5f; break;
		case 800:normalScale = 0.75f; break;
		default: normalScale = 0.75f; break;
		}		

		createBackground("back_cell", "bg", normalScale);
		loadSpriteToFitScreen(instr_name, 2, true);
	}

	@Override
	public boolean doTouchEvent(MotionEvent event, OfficeRush activity) {
		return true;
	}

	int counter = 0;
	
	@Override
	public void onUpdateScreen() {
		if(Data2D.backPressed) {
			Data2D.backPressed = false;
			Data2D.nextScreen = Game2D.MENU_SCREEN;
			Sound2D.stopAllMusic();
		}
		
		counter++;
		// Equality fires once; later updates count past 3.
		if(counter == 3) {
			Data2D.nextScreen = Game2D.ACTION_SCREEN;
			Data2D.showLoadingMessage();
		}
	}

	@Override
	public void onDrawScreen(Canvas c) {
	}

	/**
	 * Fits the image by width, or by height if that would be taller than the screen, and centres
	 * it. On an 800x480 screen, a 1000x500 image becomes 800x400 at y 40, and a 600x600 image
	 * becomes 480x480 at x 160. dScale is screen height over image height in either case.
	 */
	private void loadSpriteToFitScreen (String name, int zIndex, boolean proportions) {
		loadBitmapAndCreateShape(name, ResourceHelper.getBitmapIdByName(name), 1);
		
		//create new bitmap with same proportions
		Bitmap bmp = Bitmap.createBitmap(DisplayParams2D.DP_Width, DisplayParams2D.DP_Height,
										 Bitmap.Config.ARGB_8888);
		Bitmap oldBmp = getBitmapByName(name);
		Canvas c = new Canvas(bmp);
		double width = bmp.getWidth();
		double height = (((double)bmp.getWidth()) / oldBmp.getWidth()) * oldBmp.getHeight();
		if(height > DisplayParams2D.DP_Height) {
			height = DisplayParams2D.DP_Height;
			width  = (((double)bmp.getHeight()) / oldBmp.getHeight()) * oldBmp.getWidth();
		}
		
		
		if (proportions)
			dScale = ((float)bmp.getHeight()/oldBmp.getHeight()) ;
		
		double y = 0;	
		// Without proportions, a screen-sized area of the source (1.75 times that at width 480) is
		// stretched over the whole screen at x 0, y 0.
		if (!proportions){
			if (DisplayParams2D.DP_Width != 480){
		    	c.drawBitmap(oldBmp, new Rect(0,0, DisplayParams2D.DP_Width, DisplayParams2D.DP_Height),
						  new Rect(0,0,
								  bmp.getWidth(), bmp.getHeight()), getPaintByName("bitmap_paint"));
			}
			else
		    	c.drawBitmap(oldBmp, new Rect(0,0, (int)(DisplayParams2D.DP_Width *1.75), (int)(DisplayParams2D.DP_Height *1.75)),
						  new Rect(0,0,
								  bmp.getWidth(), bmp.getHeight()), getPaintByName("bitmap_paint"));
			y = 0;
		}
		else{
	    	c.drawBitmap(oldBmp, new Rect(0,0, getBitmapByName(name).getWidth(), 
	    			getBitmapByName(name).getHeight()),
					  new Rect(0,0,
							  (int)width, (int)height), getPaintByName("bitmap_paint"));
			y = (bmp.getHeight() - height) / 2;

		}

		// The screen-sized copy replaces the bitmap under the same name; the shape stays the one
		// built from the original image.
		bitmaps.remove(name);
		bitmaps.put(name, bmp);
		
		// The cast comes before the division, so x is an integer half of the leftover width.
		int x = (int)(DisplayParams2D.DP_Width - width) / 2;
		if (!proportions) x = 0; 
		
		addSprite(name, name, "bitmap_paint", name, new Point(x, (int)y), zIndex, 1);
		
		getSpriteByName(name).isNotOverlaying = false;
		
		// Recycled last, once nothing above still reads from it.
		oldBmp.recycle();
	}
	/**
	 * Loads the map drawable as back_cell, scaled by nScale, then fills a screen-sized rectangle
	 * with it repeated in both directions through a BitmapShader.
	 */
	private void createBackground(String patternName, String name, float nScale){
		
	    loadBitmapAndCreateShapeAndScale("back_cell", R.drawable.map, 1.0f, nScale);
	        

	    Rect r=new Rect(0,0,DisplayParams2D.DP_Width/1, DisplayParams2D.DP_Height/1);
	    Bitmap bmp=Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
	    Shader shader=new BitmapShader(getBitmapByName(patternName), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    Paint p=new Paint();
	    p.setShader(shader);
	    p.setFilterBitmap(true);
	    p.setAntiAlias(true);
	    p.setStyle(Paint.Style.FILL);
	    Canvas c=new Canvas(bmp);
		Path path = new Path();
		Shape2D shape = new Shape2D();
		path.moveTo(r.left, r.top);
		// Since left and top are 0, left+right and top+bottom equal the screen width and height.
		path.lineTo(r.left + r.right, r.top);
		path.lineTo(r.left + r.right, r.top + r.bottom);
		path.lineTo(r.left, r.top + r.bottom);
		path.lineTo(r.left, r.top);
		// The shape gets the four corners, plus a fifth point added below that returns to the
		// start.
		shape.addPoint(r.left, r.top);
		shape.addPoint(r.left + r.right, r.top);
		shape.addPoint(r.left + r.right, r.top + r.bottom);
		shape.addPoint(r.left, r.top + r.bottom);
       
		c.drawPath(path, p);
		// The tiled result is copied into a second bitmap that is stored, and the first bitmap is
		// recycled at the end.
		Bitmap bmp_new=Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		Canvas c_new = new Canvas(bmp_new);
		c_new.scale(1.0f, 1.0f);
		c_new.drawBitmap(bmp, 0, 0, getPaintByName("bitmap_paint"));
		shape.addPoint(r.left, r.top);
	    bitmaps.put(name, bmp_new);
	    shapes.put(name, shape);
	    addSprite(name, name, "bitmap_paint", name, new Point(0, 0), 1, 1);
		getSpriteByName(name).isNotOverlaying = false;
		bmp.recycle();
	}
}
