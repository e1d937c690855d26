/*
 * Boots the game to its menu through GameHost, taps its buttons at fixed screen points and checks
 * where each tap leads and what it changes: the screen name, sprite visibility, music, started
 * intents, saved preferences and the ad container. Several tests seed shared preferences through
 * GameHost.saved() before start, so the game boots with that progress; the last test writes
 * progress, restarts the host and checks it is read back.
 */
package com.zalrevex.officeRush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.optimizer.android.adhandler.AdHandlerData;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sound2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs of the menu, the level screen, the how-to and the saved state, each as a person does it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class MenuJobsTest {

	@Test
	public void menuShowsItsButtonsBalanceAndAnimationWithIntroMusic() throws Exception {
		// Ten frames after start the menu must be up with every listed button visible and the
		// intro music playing.
		GameHost g = new GameHost().start().frames(10);
		assertEquals("MenuScreen", g.screenName());
		for (String s : new String[] { "play_btn", "level_btn", "balance_value", "sound_btn_on", "accel_btn_off", "howto_btn", "info_btn" })
			assertTrue(s, g.sprite(s).checkVisible());
		// The menu animation must move to another frame within 15 frames.
		int frame = g.sprite("main_anim").frameNumber;
		g.frames(15);
		assertNotEquals(frame, g.sprite("main_anim").frameNumber);
		assertTrue(Sound2D.music1.isPlaying());
	}

	@Test
	public void soundToggleSwapsTheIconStopsTheMusicAndIsSaved() throws Exception {
		// (127, 282) is the sound button: one tap must turn sound off, swap the icon, drop music1
		// to null and save false; a second tap must bring the music back.
		GameHost g = new GameHost().start().frames(5).tap(127, 282).frames(2);
		assertFalse(Data2D.isSoundEnabled);
		assertTrue(g.sprite("sound_btn_off").checkVisible());
		assertFalse(g.sprite("sound_btn_on").checkVisible());
		assertNull(Sound2D.music1);
		assertFalse(GameHost.saved().getBoolean("isSoundEnabled", true));
		g.tap(127, 282).frames(2);
		assertTrue(g.sprite("sound_btn_on").checkVisible());
		assertTrue(Sound2D.music1.isPlaying());
	}

	@Test
	public void tiltToggleShowsJumpInBothCornersAndTiltingRuns() throws Exception {
		// Saving level 0 as the chosen level makes play open level 0 rather than the orientation.
		GameHost.saved().edit().putInt("selectedLevel", 0).commit();
		// (202, 282) turns tilt on, which must replace the arrow pad with jump arrows in both
		// corners and no left arrow.
		GameHost g = new GameHost().start().frames(5).tap(202, 282).frames(2);
		assertTrue(Data2D.isAccelEnabled);
		assertTrue(g.sprite("accel_btn_on").checkVisible());
		g.play().doubleTap().frames(5);
		assertTrue(g.sprite("arrowup").checkVisible());
		assertTrue(g.sprite("arrowup2").checkVisible());
		assertNull(g.sprite("arrowleft"));
		float x = g.sprite("avatar").coords.x;
		// A tilt of 8 held for 10 frames must carry the avatar more than 20 units right.
		g.tilt(8).frames(10);
		assertTrue(g.sprite("avatar").coords.x > x + 20);
	}

	@Test
	public void infoOpensTheStoreSearch() throws Exception {
		// (352, 282) is the info button; the tap must start a view intent whose data opens a store
		// search.
		GameHost g = new GameHost().start().frames(5).tap(352, 282);
		Intent intent = shadowOf(g.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().startsWith("market://search"));

		// without an app store the tap does nothing, and the game goes on
		shadowOf(g.activity.getApplication()).checkActivities(true);
		g.tap(352, 282).frames(2);
		assertNull(shadowOf(g.activity).getNextStartedActivity());
		assertEquals("MenuScreen", g.screenName());
	}

	@Test
	public void backOnTheMenuQuits() throws Exception {
		// Back on the menu must finish the activity.
		GameHost g = new GameHost().start().frames(5).back().frames(2);
		assertTrue(g.activity.isFinishing());
	}

	@Test
	public void firstPlayOpensTheOrientation() throws Exception {
		// With nothing saved, play must open the orientation screen first.
		GameHost g = new GameHost().start().play();
		assertEquals("OrientationScreen", g.screenName());
	}

	@Test
	public void playLoadsTheSavedLevel() throws Exception {
		GameHost.saved().edit().putInt("selectedLevel", 3).commit();
		// The level saved as 3 must load through the loading screen, still showing after 12
		// frames, and reach level 3 with a visible avatar after 20 more.
		GameHost g = new GameHost().start().frames(5).tap(150, 100).frames(12);
		assertEquals("LoadingScreen", g.screenName());
		g.frames(20);
		assertEquals("ActionScreen", g.screenName());
		assertEquals(3, ActionScreen.level_num);
		assertTrue(g.sprite("avatar").checkVisible());
	}

	@Test
	public void levelsOpensTheChosenAvatarsLevel() throws Exception {
		// Stars on avatar 1's first five levels unlock more of its levels; (150, 185) opens the
		// level screen and the two taps after it must end in level 6.
		GameHost.saved().edit().putString("avStars1", "1|1|1|1|1|0").commit();
		GameHost g = new GameHost().start().frames(5).tap(150, 185).frames(15);
		assertEquals("LevelScreen", g.screenName());
		g.tap(157, 245).frames(3).tap(112, 174).frames(30);
		assertEquals("ActionScreen", g.screenName());
		assertEquals(6, ActionScreen.level_num);
	}

	@Test
	public void oneStarUnlocksTheNextLevel() throws Exception {
		// One star on the first level must show button 2 unlocked and button 3 locked; the tap at
		// (234, 174) must leave the level screen up.
		GameHost.saved().edit().putString("avStars1", "1|0|0|0|0|0").commit();
		GameHost g = new GameHost().start().frames(5).tap(150, 185).frames(15);
		assertTrue(g.sprite("level_button2").checkVisible());
		assertTrue(g.sprite("level_button3_lock").checkVisible());
		g.tap(234, 174).frames(5);
		assertEquals("LevelScreen", g.screenName());
	}

	@Test
	public void howToOpensTheOrientationThenTheTutorial() throws Exception {
		// (277, 282) is the how-to button, which must open the orientation screen; (435, 270) then
		// moves on to the tutorial.
		GameHost g = new GameHost().start().frames(5).tap(277, 282).frames(5);
		assertEquals("OrientationScreen", g.screenName());
		g.tap(435, 270).frames(5);
		assertEquals("TutorialScreen", g.screenName());
	}

	@Test
	public void tutorialStepsLeadThroughPromotionToTheFirstLevel() throws Exception {
		// Each tutorial step gets 60 frames to end before the next gesture starts, and all seven
		// must be done in this order to reach the orientation end screen.
		GameHost g = new GameHost().start().frames(5).tap(277, 282).frames(5).tap(435, 270).frames(60);
		g.doubleTap().frames(60);                                        // 1: zoom in
		g.run(true, 30).frames(60);                                      // 2: run
		g.down(430, 265).frames(3).down2(50, 265).frames(3).up2(50, 265).up(430, 265).frames(60); // 3: jump
		g.doubleTap().frames(60);                                        // 4: zoom out
		g.down(125, 230).move(125, 100).frames(8).up(125, 100).frames(60); // 5: move a card
		g.doubleTap().frames(60);                                        // 6: zoom in
		g.run(false, 160).frames(60);                                    // 7: the exit
		assertEquals("OrientationEndScreen", g.screenName());
		// From the end screen the taps must pass through promotion into level 0.
		g.tap(290, 267).frames(5);
		assertEquals("PromotionScreen", g.screenName());
		g.tap(417, 230).frames(30);
		assertEquals("ActionScreen", g.screenName());
		assertEquals(0, ActionScreen.level_num);
	}

	@Test
	public void bannerIsShownInTheAdContainer() throws Exception {
		GameHost g = new GameHost().start().frames(2);
		// The Ad view in the layout must be the container handed to the ad handler, and it must be
		// visible.
		View ad = g.activity.findViewById(R.id.Ad);
		assertSame(ad, AdHandlerData.adContainer);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void progressAndSettingsSurviveARestart() throws Exception {
		// Sound off and tilt on are tapped first so both settings are saved with the progress
		// below.
		GameHost g = new GameHost().start().frames(5).tap(127, 282).tap(202, 282).frames(2);
		Data2D.avStars2[1] = 2;
		Data2D.av$2[1] = 345;
		// The stars and money written straight into Data2D only reach shared preferences through
		// this call, before the restart.
		Data2D.updateSharedPreferences();
		g.restart().frames(5);
		assertFalse(Data2D.isSoundEnabled);
		assertTrue(Data2D.isAccelEnabled);
		assertEquals(2, Data2D.avStars2[1]);
		// Only av$2[1] was set, so a sum of 345 also requires the other entries to be zero.
		assertEquals(345, Data2D.sum(Data2D.av$2));
		assertNotEquals(Game2D.screen, null);
	}
}
