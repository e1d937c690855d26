/*
 * Builds and runs the main menu. initialize picks a layout by screen width, loads scaled bitmaps,
 * tiles a background, places the play, level and bottom-row buttons plus a balance readout summed
 * from Data2D, starts the menu animation and applies the sound and accelerometer settings.
 * doTouchEvent maps each touch-down to layout coordinates and hands it to whichever buttons it
 * hits. onUpdateScreen runs every frame to keep music playing, handle the back key and reapply
 * settings when Data2D.nResume advances. Each toggle is a pair of sprites at one spot whose alpha
 * reactToSettingChanges flips, so that method must run only after those sprites exist.
 */
package com.zalrevex.game2D.gameScreens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import com.zalrevex.game2D.animationLists2D.AL2D_AnimateMenuButtonLevel;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateMenuButtonPlay;
import com.zalrevex.game2D.animationLists2D.AL2D_AnimateMenuScreen;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.DisplayParams2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Shape2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Menu screen whose touch, update and setup hooks are called by the GameScreen framework;
 * onDrawScreen is empty, so everything shown comes from the sprites added in initialize.
 */
public class MenuScreen extends GameScreen
{
	/**
	 * Copy of Data2D.nResume taken at the end of initialize; onUpdateScreen compares against it to
	 * notice that the counter has advanced.
	 */
	private int mLastResume;
	
	/**
	 * Total shown in the balance readout, computed once in initialize, so it does not change while
	 * this screen stays up.
	 */
	private int mTotalRevenue;

	/**
	 * Bitmap scale for the current layout, chosen in initialize; on the default layout
	 * initSprites_480x854 overwrites it before the bottom-row buttons are loaded.
	 */
	public float normalScale = 1;
    
	// -------------------------------------------------------------
	
	@Override
	public boolean doTouchEvent(MotionEvent event, OfficeRush activity)
	{
		// Stays false when the screen is not ready or the event is not a touch-down, so moves and
		// releases are reported as unhandled.
		boolean result = false;

		if(isScreenReady)
		{
			// Holds the sprites lock so that hit tests and sprite changes do not interleave with
			// other code that locks the same collection.
			synchronized(sprites)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Raw screen pixels are divided by the inherited scale to get the layout
					// coordinates the sprites were placed with.
					Point touchPoint = new Point((int)(event.getRawX() / scale), (int)(event.getRawY() / scale));
					
					// Each button is tested by its own if with no else, so a touch point inside
					// two buttons triggers both.
					if(isControlEnabled("play_btn", false, touchPoint))
					{					
						Data2D.selectedAvatar = -1;
						new AL2D_AnimateMenuButtonPlay().init(this, true, null);
					}
					
					if(isControlEnabled("level_btn", false, touchPoint))
					{					
						new AL2D_AnimateMenuButtonLevel().init(this, true, null);
					}
					
					// On and off sprites sit at the same point, so the toggle is tested against
					// either one; the setting is flipped, the visible icon is swapped, and the
					// setting is written to shared preferences.
					if(isControlEnabled("sound_btn_on", false, touchPoint) || isControlEnabled("sound_btn_off", false, touchPoint) )
					{
						Data2D.isSoundEnabled = ! Data2D.isSoundEnabled;
						reactToSettingChanges();
						Data2D.updateSharedPreferences();						
					}
					
					// The accelerometer toggle sprites exist only when loadButtonsAndCreateSprites
					// laid out four icons, so this check is skipped otherwise.
					if(getSpriteByName("accel_btn_on") != null)
					{
						if(isControlEnabled("accel_btn_on", false, touchPoint) || isControlEnabled("accel_btn_off", false, touchPoint) )
						{
							Data2D.isAccelEnabled = ! Data2D.isAccelEnabled;
							reactToSettingChanges();
						}
					}
					
					if(isControlEnabled("howto_btn", false, touchPoint) )
						Data2D.nextScreen = Game2D.ORIENTATION_SCREEN;
					
					if(isControlEnabled("info_btn", false, touchPoint)) 
	                {    
						// Opens a store search through the activity with an ACTION_VIEW intent.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Example+Games\""));
	                    // Without an app store nothing can open the link, and the tap does nothing.
	                    try {
	                    	OfficeRush.getActivity().startActivity(intent);
	                    } catch (ActivityNotFoundException e) {
	                    }
	                }					
					
					// Any touch-down on a ready screen counts as handled, whether or not it hit a
					// button.
					result = true;
				}
			}
		}

		return result;
	}
	
	// ----------------------------------------
	
	@Override
	public void onDrawScreen(Canvas theCanvas)
	{
	}

	// ----------------------------------------
	
	private static Resources mResources;

	/**
	 * Sets up the screen once: the paint, the revenue total and the layout must exist before the
	 * animation and setting sync, and isScreenReady is set last so that touches are ignored until
	 * then.
	 */
	@Override
	public void initialize()
	{
		// Resets the static ActionScreen level number whenever the menu is built.
		ActionScreen.level_num = 0;
		
		mResources = OfficeRush.getActivity().getResources();
		
	    // Shared paint with filtering, anti-aliasing and dithering that every sprite and the
	    // background copy below look up by the name bitmap_paint, so it must be registered before
	    // any layout runs.
	    Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paints.put("bitmap_paint", paint);
			        
        scrollX = 0;
        scrollY = 0; 
		
        // Sum of Data2D.sum over av$1 to av$5, shown on the balance sprite as "$" followed by the
        // number.
        mTotalRevenue = Data2D.sum(Data2D.av$1) + Data2D.sum(Data2D.av$2) + Data2D.sum(Data2D.av$3) 
        									+ Data2D.sum(Data2D.av$4) + Data2D.sum(Data2D.av$5);
		// Only widths of exactly 480 and 800 have fixed layouts; every other width uses the
		// offset-based 854 layout.
		switch(DisplayParams2D.DP_Width)
		{
			case 480 :
				normalScale = 0.47f;
				loadBitmaps(normalScale);
				// On this layout the tile bitmap is loaded at 0.5 while the other bitmaps use
				// 0.47.
				createBackground("back_cell", "bg", 0.5f);
				initSprites_320x480();
				break;
			
			case 800 :				
				normalScale = 0.72f;
				loadBitmaps(normalScale);
				createBackground("back_cell", "bg", normalScale);
				initSprites_480x800();
				break;
				
			default :
				normalScale = 0.72f;
				loadBitmaps(normalScale);
				createBackground("back_cell", "bg", normalScale);
				initSprites_480x854();
				break;
		}
		
		// The menu animation is started after all sprites are added.
		new AL2D_AnimateMenuScreen().init(this, true, null);
		
		// Syncs the toggle icons with the stored settings; this needs the button sprites created
		// by the layout call above.
		reactToSettingChanges();
		
		isScreenReady = true;
		
		// Records the counter so that only later increases make onUpdateScreen reapply settings.
		mLastResume = Data2D.nResume;
	}
	
	/**
	 * Per-frame update: restarts menu music when none is playing, finishes the activity on back,
	 * keeps the fail and done sprites transparent, and reapplies settings after a resume.
	 */
	@Override
	public void onUpdateScreen()
	{
		// A null music1 is taken to mean nothing is playing, so other tracks are stopped before
		// the menu track starts.
		if(Sound2D.music1 == null)
		{
			Sound2D.stopAllMusic();
			Sound2D.playMusic1();
		}
		
		// The flag is cleared before finishing so that the back press is handled once.
		if(Data2D.backPressed)
		{
			Data2D.backPressed = false;
			OfficeRush.getActivity().finish();
			Sound2D.stopAllMusic();
		}
		
		// Fail and done sprites are forced fully transparent each frame while a bitmap named fail
		// is loaded.
		if(getBitmapByName("fail") != null)
		{
			getSpriteByName("fail").paint.setAlpha(0);
			getSpriteByName("done").paint.setAlpha(0);
		}
		
		// When Data2D.nResume has moved past the recorded value, the toggles and sound flag are
		// resynced and the new value recorded.
		if(mLastResume < Data2D.nResume)
		{
			reactToSettingChanges();
			mLastResume = Data2D.nResume;
		}
	}
	
	// -----------------------------------------------------------

	public void loadBitmaps(float nScale)
	{
		// Every menu bitmap is loaded at the same nScale; play and level each get a start and an
		// end image that the layouts place on one row.
		loadBitmapAndCreateShapeAndScale("play_btn", R.drawable.main_map_pl, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("play_btn_end", R.drawable.main_map_ay, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_btn", R.drawable.main_map_le, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("level_btn_end", R.drawable.main_map_vel, 1.0, nScale);
		
		loadBitmapAndCreateShapeAndScale("main_bg", R.drawable.main_bg, 1.0, nScale);
		
		loadBitmapAndCreateShapeAndScale("main_anim1", R.drawable.main_anim1, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim2", R.drawable.main_anim2, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim3", R.drawable.main_anim3, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim4", R.drawable.main_anim4, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim5", R.drawable.main_anim5, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim6", R.drawable.main_anim6, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim7", R.drawable.main_anim7, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim8", R.drawable.main_anim8, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim9", R.drawable.main_anim9, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("main_anim10", R.drawable.main_anim10, 1.0, nScale);
		
		loadBitmapAndCreateShapeAndScale("balance_bg", R.drawable.main_balance, 1.0, nScale);	
	}
	
	/**
	 * Fixed coordinates for 480-pixel-wide screens; the bottom row goes at y 252 with 15 pixels
	 * between icons.
	 */
	public void initSprites_320x480()
	{
		addSprite("main_bg", "main_bg", "bitmap_paint", "main_bg", new Point(26, 21), 1, 1);
		addSprite("play_btn", "play_btn", "bitmap_paint", "play_btn", new Point(92, 69), 10, 1);
		addSprite("play_btn_end", "play_btn_end", "bitmap_paint", "play_btn_end", new Point(290, 69), 10, 1);
		addSprite("level_btn", "level_btn", "bitmap_paint", "level_btn", new Point(89, 149), 10, 1);
		addSprite("level_btn_end", "level_btn_end", "bitmap_paint", "level_btn_end", new Point(284, 149), 10, 1);
		
		addSprite("main_anim", "main_anim1", "bitmap_paint", "main_anim1", new Point(210, 100), 5, 10);	
		
		// The negative y places the balance background partly above the top edge.
		addSprite("balance_bg", "balance_bg", "bitmap_paint", "balance_bg", new Point(350, -20), 5, 10);
				
		createTextSpriteSpecialFont("balance_text", "bitmap_paint", mResources.getString(R.string.balance_text), 15, new Point(381, 12), 10, Color.RED, "MarkerFeltThinRegular.ttf");
		// The value is centered on the balance_text sprite, so balance_text must be created first;
		// its y is fixed at 32.
		createTextSpriteSpecialFont("balance_value", "bitmap_paint", "$" + mTotalRevenue, 20, new Point(sprites.get("balance_text").alignTextToCenter("$" + mTotalRevenue, 20).x, 32), 10, Color.RED, "MarkerFeltThinRegular.ttf");
	

	
		loadButtonsAndCreateSprites(252, 15, normalScale);
	}
	
	/**
	 * Fixed coordinates for 800-pixel-wide screens; the bottom row goes at y 380 with 50 pixels
	 * between icons.
	 */
	public void initSprites_480x800()
	{
		addSprite("main_bg", "main_bg", "bitmap_paint", "main_bg", new Point(70, 30), 1, 1);
		addSprite("play_btn", "play_btn", "bitmap_paint", "play_btn", new Point(170, 103), 10, 1);
		addSprite("play_btn_end", "play_btn_end", "bitmap_paint", "play_btn_end", new Point(469, 103), 10, 1);
		addSprite("level_btn", "level_btn", "bitmap_paint", "level_btn", new Point(164, 224), 10, 1);
		addSprite("level_btn_end", "level_btn_end", "bitmap_paint", "level_btn_end", new Point(460, 224), 10, 1);
		
		addSprite("main_anim", "main_anim1", "bitmap_paint", "main_anim1", new Point(350, 147), 5, 10);	
		
		addSprite("balance_bg", "balance_bg", "bitmap_paint", "balance_bg", new Point(600, -40), 5, 10);
				
		createTextSpriteSpecialFont("balance_text", "bitmap_paint", mResources.getString(R.string.balance_text), 25, new Point(645, 20), 10, Color.RED, "MarkerFeltThinRegular.ttf");
		createTextSpriteSpecialFont("balance_value", "bitmap_paint", "$" + mTotalRevenue, 30, new Point(sprites.get("balance_text").alignTextToCenter("$" + mTotalRevenue, 30).x, 52), 10, Color.RED, "MarkerFeltThinRegular.ttf");
		

		loadButtonsAndCreateSprites(380, 50, normalScale);
	}
	
	/**
	 * Offset layout for any other width. Positions are designed for 854 by 480 and shifted so the
	 * content stays centered.
	 */
	public void initSprites_480x854()
	{
		// Bottom-row scale grows with width, for example 960 wide gives 960 / 854 * 0.72, about
		// 0.81, while the bitmaps loaded earlier stay at 0.72.
		normalScale = DisplayParams2D.DP_Width / 854.0f * 0.72f;
		
		// Horizontal shift that centers the 854-wide design, for example (960 - 854) / 2 = 53;
		// narrower screens give a negative shift.
		int x_offset = (DisplayParams2D.DP_Width - 854) / 2;
		// Vertical shift keeps 100 pixels for the bottom row; a 480-high screen gives (480 - 580)
		// / 2 = -50, clamped to 0 below.
		int y_offset = (DisplayParams2D.DP_Height - 480 - 100) / 2;
		if(y_offset < 0 ) y_offset = 0;
				
		addSprite("main_bg", "main_bg", "bitmap_paint", "main_bg", new Point(x_offset + 97, y_offset + 30), 1, 1);
		addSprite("play_btn", "play_btn", "bitmap_paint", "play_btn", new Point(x_offset + 197, y_offset + 103), 10, 1);
		addSprite("play_btn_end", "play_btn_end", "bitmap_paint", "play_btn_end", new Point(x_offset + 497, y_offset + 103), 10, 1);
		addSprite("level_btn", "level_btn", "bitmap_paint", "level_btn", new Point(x_offset + 190, y_offset + 224), 10, 1);
		addSprite("level_btn_end", "level_btn_end", "bitmap_paint", "level_btn_end", new Point(x_offset + 487, y_offset + 224), 10, 1);

		addSprite("main_anim", "main_anim1", "bitmap_paint", "main_anim1", new Point(x_offset + 377, y_offset + 147), 5, 10);	
		
		addSprite("balance_bg", "balance_bg", "bitmap_paint", "balance_bg", new Point(x_offset + 654, y_offset - 40), 5, 10);
				
		createTextSpriteSpecialFont("balance_text", "bitmap_paint", mResources.getString(R.string.balance_text), 25, new Point(x_offset + 700, y_offset + 20), 10, Color.RED, "MarkerFeltThinRegular.ttf");
		createTextSpriteSpecialFont("balance_value", "bitmap_paint", "$" + mTotalRevenue, 30, new Point(sprites.get("balance_text").alignTextToCenter("$" + mTotalRevenue, 30).x, y_offset + 52), 10, Color.RED, "MarkerFeltThinRegular.ttf");
		
		// For 854 by 480 the row sits at y 480 - 100 - 0 = 380 with spacing (854 - 400) / 6 = 75
		// by integer division.
		loadButtonsAndCreateSprites(DisplayParams2D.DP_Height - 100 - y_offset, (DisplayParams2D.DP_Width - 400) / 6, normalScale);
	}
	
	// -----------------------------------------------------------
     
    private void createBackground(String patternName, String name, float nScale)
    {
    	// The tile is always loaded under back_cell, which is the patternName every caller passes
    	// to the shader lookup below.
    	loadBitmapAndCreateShapeAndScale("back_cell", R.drawable.map, 1.0, nScale);
    	
        // fills a screen-sized bitmap with the tiled pattern
        Rect r = new Rect(0, 0, DisplayParams2D.DP_Width, DisplayParams2D.DP_Height);
        Bitmap bmp = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        
        // REPEAT in both directions tiles the pattern across the whole fill.
        Shader shader = new BitmapShader(getBitmapByName(patternName), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
       
        Paint paint = new Paint();
        paint.setShader(shader);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        
        // Draws the tiled rectangle into bmp while building a matching Shape2D from the same
        // corners.
        Canvas c = new Canvas(bmp);
        Path path = new Path();
        Shape2D shape = new Shape2D();
        
        path.moveTo(r.left, r.top);
        path.lineTo(r.left + r.right, r.top);
        path.lineTo(r.left + r.right, r.top + r.bottom);
        path.lineTo(r.left, r.top + r.bottom);
        path.lineTo(r.left, r.top);
        
        shape.addPoint(r.left, r.top);
        shape.addPoint(r.left + r.right, r.top);
        shape.addPoint(r.left + r.right, r.top + r.bottom);
        shape.addPoint(r.left, r.top + r.bottom);
         
        c.drawPath(path, paint);
        
        // The tiled image is copied through bitmap_paint into a second bitmap, and only the copy
        // is kept, so bmp can be recycled at the end.
        Bitmap bmp_new = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
        Canvas c_new = new Canvas(bmp_new);
         
       c_new.scale(1,1); 
       c_new.drawBitmap(bmp, 0, 0, getPaintByName("bitmap_paint"));
      
       // Repeats the first corner, leaving the shape with five points.
       shape.addPoint(r.left, r.top);
        
       // The bitmap and shape are stored under name, which is then used as the sprite's name too.
       bitmaps.put(name, bmp_new);
       shapes.put(name, shape);
       
       addSprite(name, name, "bitmap_paint", name, new Point(0,0), 1, 1);
       // Background sprite at the origin with isNotOverlaying turned off.
       getSpriteByName(name).isNotOverlaying = false;
        
        // Only the temporary bitmap is recycled; the stored copy is still in use by the sprite.
        bmp.recycle();
    }

	// -----------------------------------------------------------    
       
    void reactToSettingChanges()
    {
    	// Pushes the stored flag into Sound2D before the icons are updated.
    	Sound2D.isSoundEnabled = Data2D.isSoundEnabled;
    	
    	// Alpha 255 shows one sprite of the pair and alpha 0 hides the other; turning sound off
    	// also stops all music.
    	if(Data2D.isSoundEnabled)
    	{
    		getSpriteByName("sound_btn_on").paint.setAlpha(255);
    		getSpriteByName("sound_btn_off").paint.setAlpha(0);
    	}else
    	{    		
    		getSpriteByName("sound_btn_on").paint.setAlpha(0);
    		getSpriteByName("sound_btn_off").paint.setAlpha(255);
    		Sound2D.stopAllMusic();
    	}
    	
    	// The accelerometer pair is touched only if it was created, since on three-icon layouts it
    	// does not exist.
    	if(getSpriteByName("accel_btn_on") != null)
	    	if(Data2D.isAccelEnabled)
	    	{
	    		getSpriteByName("accel_btn_on").paint.setAlpha(255);
	    		getSpriteByName("accel_btn_off").paint.setAlpha(0);
	    	}else
	    	{    		
	    		getSpriteByName("accel_btn_on").paint.setAlpha(0);
	    		getSpriteByName("accel_btn_off").paint.setAlpha(255);
	    	}
	}    
    
	/**
	 * Loads the bottom-row icons and centers them on row y, with space pixels between neighbours,
	 * three or four icons wide.
	 */
	private void loadButtonsAndCreateSprites(int y, int space, float nScale)
	{
		loadBitmapAndCreateShapeAndScale("sound_btn_on", R.drawable.main_but1, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("sound_btn_off", R.drawable.main_but1off, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("howto_btn", R.drawable.main_but3, 1.0, nScale);
		loadBitmapAndCreateShapeAndScale("info_btn", R.drawable.main_but5, 1.0, nScale);
		
		// Defaults to three icons; any exception while checking the SDK or feature leaves it at
		// three.
		int nIcons = 3; 
		
	    // the accelerometer toggle is only shown on multitouch devices
	    try
	    {
	         // Reads Build.VERSION.SDK_INT through reflection, and only on ECLAIR or later asks
	         // for the multitouch feature.
	         final Field Build_VERSION_SDK_INT = Build.VERSION.class.getDeclaredField("SDK_INT");
	         final int sdkVersion = Build_VERSION_SDK_INT.getInt(null);
	         if(sdkVersion >= Build.VERSION_CODES.ECLAIR) 
	         {
	        	if(hasFeature(OfficeRush.getContext(), PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH))
	        		nIcons = 4;
	         }
	     }
	     catch(final Exception e)
	     {
	         
	     }
		
		// All icons are assumed to share the sound button's width for centering.
		int nStep = getBitmapByName("sound_btn_on").getWidth();
		
		// Left edge of the centered row, for example 800 wide, 4 icons of 100 and space 50 gives
		// (800 - 400 - 150) / 2 = 125.
		int x0 = (DisplayParams2D.DP_Width - nIcons * nStep - (nIcons - 1) * space) / 2;
		// From here nStep is the distance between icon left edges, 150 in the example above.
		nStep = getBitmapByName("sound_btn_on").getWidth() + space;
		
		addSprite("sound_btn_on", "sound_btn_on", "bitmap_paint", "sound_btn_on", new Point(x0, y), 10, 1);
		addSprite("sound_btn_off", "sound_btn_off", "bitmap_paint", "sound_btn_off", new Point(x0, y), 10, 1);
		
		// Four icons add the accelerometer pair in the second slot; with three icons the
		// accelerometer setting is forced on instead.
		if(nIcons > 3)
		{
			loadBitmapAndCreateShapeAndScale("accel_btn_on", R.drawable.main_but2, 1.0, nScale);
			loadBitmapAndCreateShapeAndScale("accel_btn_off", R.drawable.main_but2off, 1.0, nScale);
			addSprite("accel_btn_on", "accel_btn_on", "bitmap_paint", "accel_btn_on", new Point(x0 + nStep, y), 10, 1);
			addSprite("accel_btn_off", "accel_btn_off", "bitmap_paint", "accel_btn_off", new Point(x0 + nStep, y), 10, 1);
		}else
			Data2D.isAccelEnabled = true;
		
		// Howto and info take the last two slots, for example 425 and 575 with four icons, or 350
		// and 500 with three icons at a left edge of 200.
		addSprite("howto_btn", "howto_btn", "bitmap_paint", "howto_btn", new Point(x0 + (nIcons - 2) * nStep, y), 10, 1);
		addSprite("info_btn", "info_btn", "bitmap_paint", "info_btn", new Point(x0 + (nIcons - 1) * nStep, y), 10, 1);
	}
	
	/**
	 * Looks up PackageManager.hasSystemFeature through reflection and calls it on the context's
	 * package manager.
	 */
	private static boolean hasFeature(final Context pContext, final String pFeature)
	{
		boolean result = false;
		
	    try
	    { 
	    	Method PackageManager_hasSystemFeatures = PackageManager.class.getMethod("hasSystemFeature", String.class);
	    
	         // Any Throwable from the lookup or the call leaves the result false, so a failed
	         // check is treated as the feature being absent.
	         result =  PackageManager_hasSystemFeatures == null ? false : (Boolean) PackageManager_hasSystemFeatures.invoke(pContext.getPackageManager(), pFeature);
	    }
	    
	    catch(Throwable t)
	    {
	        
	    }
	    
	    return result;
	}
	
    // ----------------------------------------------------------
}
