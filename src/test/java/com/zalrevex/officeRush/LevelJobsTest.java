/*
 * Drives level 0 and a few later levels through a GameHost and checks what a player does inside a
 * level: switching between the zoomed-out puzzle view and the play view, sliding cards, running
 * and jumping, crossing portals, riding the lift, collecting, the draining score, and the win
 * popup with replay, next, promotion and end. Each test builds its own host with GameHost.inLevel,
 * chains host calls (each returns the host), then reads the result back from named sprites and the
 * engine's static fields in Data2D, Game2D and ActionScreen.
 */
package com.zalrevex.officeRush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.game2D.gameScreens.ActionScreen;
import com.zalrevex.game2D.gameScreens.PromotionScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs inside a level, on level 0 (security_01a): its avatar's card at the top left, the
 * empty slot beside it, the exit's card below the slot, a lift pair up to the exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelJobsTest {

	@Test
	public void doubleTapZoomsBetweenPuzzleAndPlayMode() throws Exception {
		// A fresh level must open in puzzle mode at half scale; the first double tap goes to play
		// mode at scale 1 and the second comes back.
		GameHost g = GameHost.inLevel(0);
		assertTrue(Data2D.isPuzzleMode);
		assertEquals(0.5, Game2D.screen.scale, 0);
		g.doubleTap();
		assertFalse(Data2D.isPuzzleMode);
		assertEquals(1.0, Game2D.screen.scale, 0);
		g.doubleTap();
		assertTrue(Data2D.isPuzzleMode);
	}

	@Test
	public void aCardBesideTheEmptySlotSlidesIntoIt() throws Exception {
		// Before the slide the slot named scenebg01 holds no card, so its lookup is null while
		// scenebg11 exists.
		GameHost g = GameHost.inLevel(0);
		assertNull(g.sprite("scenebg01"));
		float y = g.sprite("scenebg11").coords.y;
		g.slideBottomRightCardUp();
		// The moved card keeps its sprite but takes the slot's name, and its y must have dropped
		// by 260 + 7 = 267 from scenebg11's old y, within 1.
		assertEquals(y - 260 - 7, g.sprite("scenebg01").coords.y, 1);
		assertNull(g.sprite("scenebg11"));
	}

	@Test
	public void arrowsRunAndASecondFingerJumps() throws Exception {
		// The double tap switches to play mode so the arrows drive the avatar; the 10 frames let
		// it settle before its start point is read.
		GameHost g = GameHost.inLevel(0).doubleTap().frames(10);
		Sprite2D avatar = g.sprite("avatar");
		float x = avatar.coords.x, y = avatar.coords.y;
		// Fifteen frames of running right must carry the avatar more than 30 units right; five
		// frames left must then bring it back left.
		g.run(true, 15);
		assertTrue(avatar.coords.x > x + 30);
		x = avatar.coords.x;
		g.run(false, 5);
		assertTrue(avatar.coords.x < x);
		// The first finger held at (430, 265) and a second finger at (50, 265) two frames later
		// must lift the avatar more than 20 units within six frames, since y shrinks going up.
		g.down(430, 265).frames(2).down2(50, 265).frames(6);
		assertTrue(avatar.coords.y < y - 20);
	}

	@Test
	public void onlyMatchingPortalsLetTheAvatarCrossAndFallingOutRespawns() throws Exception {
		GameHost g = GameHost.inLevel(0).doubleTap();
		Sprite2D avatar = g.sprite("avatar");
		float startX = avatar.coords.x;
		// Without a card slid into place, 120 frames of running right must leave x + 24 at or left
		// of 7 + 400, so the portal stops the avatar.
		g.run(true, 120);
		assertTrue(avatar.coords.x + 24 <= 7 + 400);
		// Running left for 100 frames must bring it back within 10 of its start x, which the test
		// reads as a respawn after falling out.
		g.run(false, 100).frames(20);
		assertEquals(startX, avatar.coords.x, 10);
		// Zoom out, slide the card, zoom back in: after that the same run must carry the avatar
		// past 407.
		g.doubleTap().slideBottomRightCardUp().doubleTap().run(true, 80);
		assertTrue(avatar.coords.x > 7 + 400);
	}

	@Test
	public void theLiftCarriesTheAvatarToItsPartner() throws Exception {
		// The long frames(100) gives the lift time to carry the avatar; it must end right of 707
		// and with y + 40 at or above 132.
		GameHost g = GameHost.inLevel(0).slideBottomRightCardUp().doubleTap().run(true, 140).frames(100);
		Sprite2D avatar = g.sprite("avatar");
		assertTrue(avatar.coords.x > 407 + 300);
		assertTrue(avatar.coords.y + 40 <= 7 + 125);
		// and it is drawn there, on the exit's card: every card is inside the scene clip
		int x = (int) avatar.coords.x + Game2D.screen.scrollX + 3, y = (int) avatar.coords.y + Game2D.screen.scrollY + 15;
		// The avatar's level coordinates plus the screen scroll, offset by (3, 15), give a pixel
		// inside its drawn sprite, which must match the expected colour in the activity's frame.
		assertEquals(0xFF1E3F8A, g.activity.frame.getPixel(x, y));
	}

	@Test
	public void runningThroughAnItemCollectsIt() throws Exception {
		GameHost g = GameHost.inLevel(0).doubleTap();
		// Frame 0 of col000 is the uncollected look; running through it must switch it to frame 1
		// and raise the collected count to 1.
		assertEquals(0, g.sprite("col000").frameNumber);
		g.run(true, 60);
		assertEquals(1, g.sprite("col000").frameNumber);
		assertEquals(1, Game2D.action.nCollectablesGot);
	}

	@Test
	public void theScoreDrainsAndTheStarsEmptyByThirds() throws Exception {
		GameHost g = GameHost.inLevel(0).frames(30);
		// After 30 frames the score must have dropped below 495.
		assertTrue(Game2D.action.current_score < 500 - 5);
		// With the score forced to 251, one frame must redraw the stars as frames 9, 5 and 0.
		Game2D.action.current_score = 251;
		g.frames(1);
		assertEquals(9, g.sprite("star1").frameNumber);
		assertEquals(5, g.sprite("star2").frameNumber);
		assertEquals(0, g.sprite("star3").frameNumber);
	}

	@Test
	public void reachingTheExitWinsAndSavesStarsAndMoney() throws Exception {
		GameHost g = GameHost.inLevel(0).winLevel0();
		assertEquals(255, g.sprite("popup").paint.getAlpha());
		assertNotNull(g.sprite("score"));
		assertTrue(g.sprite("next_level").checkVisible());
		assertTrue(g.sprite("replay_level").checkVisible());
		assertTrue(Data2D.avStars1[0] > 0);
		// The saved av$1 string must hold a positive whole number first, then five zeros, all
		// split by pipes: "120|0|0|0|0|0" matches, "0|0|0|0|0|0" does not.
		assertTrue(GameHost.saved().getString("av$1", "").matches("[1-9][0-9]*\\|0\\|0\\|0\\|0\\|0"));
	}

	@Test
	public void replayStartsTheSameLevelAgain() throws Exception {
		GameHost g = GameHost.inLevel(0).winLevel0();
		// Replay must reload level 0 within 30 frames, not done yet and back in puzzle mode.
		g.tapSprite("replay_level").frames(30);
		assertEquals("ActionScreen", g.screenName());
		assertEquals(0, ActionScreen.level_num);
		assertFalse(Game2D.action.level_done);
		assertTrue(Data2D.isPuzzleMode);
	}

	@Test
	public void nextGoesToTheFirstLevelWithoutStars() throws Exception {
		GameHost g = GameHost.inLevel(0).winLevel0();
		g.tapSprite("next_level").frames(30);
		assertEquals("ActionScreen", g.screenName());
		assertEquals(1, ActionScreen.level_num);
	}

	@Test
	public void nextAfterTheFifthLevelPromotesToTheNextAvatar() throws Exception {
		// Seeding stars for the first four levels of avatar 1 makes level 4 its fifth and last, so
		// next must open the promotion screen with instr_1.png.
		GameHost.saved().edit().putString("avStars1", "1|1|1|1|0|0").commit();
		GameHost g = GameHost.inLevel(4).winPlainLevel();
		g.tapSprite("next_level").frames(3);
		assertEquals("PromotionScreen", g.screenName());
		assertEquals("instr_1.png", PromotionScreen.instr_name);
	}

	@Test
	public void afterTheJanitorsFiveLevelsTheEndPopupLeadsToTheMenu() throws Exception {
		// With avatar 5's first four levels starred, winning level 28 and tapping next must show
		// the end popup with a score, and its done button must reach the menu.
		GameHost.saved().edit().putString("avStars5", "1|1|1|1|0|0").commit();
		GameHost g = GameHost.inLevel(28).winPlainLevel();
		g.tapSprite("next_level").frames(2);
		assertTrue(g.sprite("popup_end").checkVisible());
		assertNotNull(g.sprite("score"));
		g.tapSprite("done").frames(3);
		assertEquals("MenuScreen", g.screenName());
	}

	@Test
	public void exitButtonAndBackLeaveTheLevelForTheMenu() throws Exception {
		// The tap at (450, 30) must leave the level for the menu; the tap at (150, 100) on the
		// menu must reopen a level, and back from there returns to the menu.
		GameHost g = GameHost.inLevel(0).tap(450, 30).frames(3);
		assertEquals("MenuScreen", g.screenName());
		g.frames(3).tap(150, 100).frames(30);
		assertEquals("ActionScreen", g.screenName());
		g.back().frames(3);
		assertEquals("MenuScreen", g.screenName());
	}

	@Test
	public void oddLevelsAskForAnInterstitial() throws Exception {
		GameHost.inLevel(0);
		// Level 0 must log nothing under the ad tag; level 1 must log exactly one ad request
		// within two frames.
		assertTrue(ShadowLog.getLogsForTag("Appodeal").isEmpty());
		GameHost.inLevel(1).frames(2);
		assertEquals(1, ShadowLog.getLogsForTag("Appodeal").size());
	}
}
