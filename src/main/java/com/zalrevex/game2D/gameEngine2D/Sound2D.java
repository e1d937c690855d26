/*
 * Plays the game's audio through Android MediaPlayer objects held in static fields. initMP loads
 * the short sound effects once into a map keyed by name, and playSoundMP starts them by that key.
 * The two looping music tracks are created lazily by playMusic1 and playMusic2 and released by
 * pauseAllMusic or stopAllMusic, which differ only in whether playback positions are kept. Because
 * a released player is set back to null, the next play call builds a fresh one and, after a pause,
 * seeks it to the saved position.
 */
package com.zalrevex.game2D.gameEngine2D;

import android.media.MediaPlayer;

import com.zalrevex.officeRush.OfficeRush;
import com.zalrevex.officeRush.R;

import java.util.HashMap;

public class Sound2D
{
	/**
	 * Filled once by initMP with one player per effect name; playSoundMP looks players up here by
	 * that name.
	 */
	private static HashMap<String, MediaPlayer> soundsMP = new HashMap<String, MediaPlayer>();
	
	public static MediaPlayer music1 = null;
	public static MediaPlayer music2 = null;
	
	public static boolean isLoaded = false;
	public static boolean isMusicLoaded = false;
	public static boolean isSoundEnabled = true;
	
	/**
	 * Playback positions in milliseconds saved by pauseAllMusic; 0 means start from the beginning.
	 */
	private static int music1_pos = 0;
	private static int music2_pos = 0;
	
	/**
	 * The isLoaded guard keeps repeated calls from creating a second set of players for the same
	 * names.
	 */
	public static void initMP ()
	{
		if (!isLoaded)
		{
			soundsMP.put("exit-manager", MediaPlayer.create(OfficeRush.getContext(), R.raw.exit_manager));
			soundsMP.put("exit-secretary", MediaPlayer.create(OfficeRush.getContext(), R.raw.exit_secretary));
			soundsMP.put("exit-security", MediaPlayer.create(OfficeRush.getContext(), R.raw.exit_security));
			soundsMP.put("win", MediaPlayer.create(OfficeRush.getContext(), R.raw.win));
			soundsMP.put("exit-ceo", MediaPlayer.create(OfficeRush.getContext(), R.raw.exit_ceo));
			soundsMP.put("trash", MediaPlayer.create(OfficeRush.getContext(), R.raw.trash));
			soundsMP.put("card_move", MediaPlayer.create(OfficeRush.getContext(), R.raw.card_move));
			soundsMP.put("cat", MediaPlayer.create(OfficeRush.getContext(), R.raw.cat));
			soundsMP.put("ceo-paper", MediaPlayer.create(OfficeRush.getContext(), R.raw.ceo_paper));
			soundsMP.put("coffee_drinking_2", MediaPlayer.create(OfficeRush.getContext(), R.raw.coffee_drinking_2));
			soundsMP.put("collected", MediaPlayer.create(OfficeRush.getContext(), R.raw.collected));
			soundsMP.put("jump", MediaPlayer.create(OfficeRush.getContext(), R.raw.jump));
			soundsMP.put("lift_close", MediaPlayer.create(OfficeRush.getContext(), R.raw.lift_close));
			soundsMP.put("lift_open", MediaPlayer.create(OfficeRush.getContext(), R.raw.lift_open));
			soundsMP.put("manager-paper", MediaPlayer.create(OfficeRush.getContext(), R.raw.manager_paper));
			soundsMP.put("ninja_dying", MediaPlayer.create(OfficeRush.getContext(), R.raw.ninja_dying));
			soundsMP.put("secretary-water", MediaPlayer.create(OfficeRush.getContext(), R.raw.secretary_water));
			soundsMP.put("toilet_2", MediaPlayer.create(OfficeRush.getContext(), R.raw.toilet_2));
			
			isLoaded = true;
		}
	}
	
	/**
	 * The name must be one of the keys registered in initMP, and initMP must already have run.
	 * isSoundEnabled is only checked here, so turning it off does not stop a sound that is already
	 * playing.
	 */
	public static void playSoundMP (String name)
	{
		if (isSoundEnabled)
			soundsMP.get(name).start();
	}
	
	public static void playMusic1 ()
	{
		// The null check makes repeated calls harmless while the track exists. A saved position of
		// 0 skips the seek, so the track starts from its beginning.
		if (isSoundEnabled && music1 == null)
		{
			music1 = MediaPlayer.create(OfficeRush.getContext(), R.raw.or_intro);
			
			if (music1_pos != 0)
				music1.seekTo(music1_pos);
			
			music1.start();
			music1.setLooping(true);
		}
	}
	
	public static void playMusic2 ()
	{
		if (isSoundEnabled && music2 == null)
		{
			music2 = MediaPlayer.create(OfficeRush.getContext(), R.raw.or_theme);
			
			if (music2_pos != 0)
				music2.seekTo(music2_pos);
			
			music2.start();
			music2.setLooping(true);
		}
	}
	
	/**
	 * Both positions are reset to 0, so the next playMusic call starts its track from the
	 * beginning rather than resuming.
	 */
	public static synchronized void stopAllMusic ()
	{
		if (music1 != null)
		{
			music1.stop();
			music1.release();
		}
		
		if (music2 != null)
		{
			music2.stop();
			music2.release();
		}
		
		music1 = null;
		music2 = null;
		
		music1_pos = 0;
		music2_pos = 0;
	}
	
	/**
	 * Each position is read before release, because a released player can no longer report one.
	 * For example, pausing at 42000 ms makes the next playMusic1 seek to 42000.
	 */
	public static synchronized void pauseAllMusic ()
	{
		if (music1 != null)
		{
			music1_pos = music1.getCurrentPosition();
			music1.stop();
			music1.release();
		}
		
		if (music2 != null)
		{
			music2_pos = music2.getCurrentPosition();
			music2.stop();
			music2.release();
		}
		
		music1 = null;
		music2 = null;
	}
}
