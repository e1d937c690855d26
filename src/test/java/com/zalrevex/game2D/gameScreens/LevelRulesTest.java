/*
 * Plays the real game through GameHost on a 480x320 landscape screen (one test uses 854x480) and
 * checks rules the level logic rests on: which buttons and doors the saved stars open, how stars
 * and best scores are awarded at the exit, that portals pass only with equal ids, how the score
 * drains, and when manager level one offers its hint. Saved state is written into the preferences
 * before start or restart, so each run begins like a fresh launch reading it.
 */
package com.zalrevex.game2D.gameScreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrevex.game2D.animationMotors2D.AM2D_ExitTouchChecker;
import com.zalrevex.game2D.gameEngine2D.Data2D;
import com.zalrevex.game2D.gameEngine2D.Game2D;
import com.zalrevex.game2D.gameEngine2D.Sprite2D;
import com.zalrevex.officeRush.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the level jobs rest on: unlocking, scoring, portals and the hint. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelRulesTest {

	@Test
	public void bonusNeedsFifteenStarsAndTheNextDoorAStarOnEachEarlierLevel() throws Exception {
		// Set 1 holds 3+3+3+3+2 = 14 stars, one short of the 15 that open button 6; every level of
		// set 1 has a star, so door 2 opens, but set 2 has none, so door 3 stays closed.
		GameHost.saved().edit().putString("avStars1", "3|3|3|3|2|0").commit();
		GameHost g = new GameHost().start().frames(5).tap(150, 185).frames(10);
		assertTrue(g.sprite("level_button6_lock").checkVisible());
		assertTrue(g.sprite("door_gray2").checkVisible());
		assertTrue(g.sprite("door_gray_closed3").checkVisible());
		// Now 15 stars open button 6, and a star on each level of set 2 opens door 3 while door 4
		// stays closed.
		GameHost.saved().edit().putString("avStars1", "3|3|3|3|3|0").putString("avStars2", "1|1|1|1|1|0").commit();
		g = g.restart().frames(5).tap(150, 185).frames(10);
		assertTrue(g.sprite("level_button6").checkVisible());
		assertTrue(g.sprite("door_gray3").checkVisible());
		assertTrue(g.sprite("door_gray_closed4").checkVisible());
		// A zero on the third level of set 1 closes door 2 again.
		GameHost.saved().edit().putString("avStars1", "3|3|0|3|3|0").commit();
		g = g.restart().frames(5).tap(150, 185).frames(10);
		assertTrue(g.sprite("door_gray_closed2").checkVisible());
	}

	@Test
	@Config(qualifiers = "w854dp-h480dp-land-mdpi")
	public void closedDoorsStandWhereTheirDoorsAreAtTheDefaultWidth() throws Exception {
		GameHost g = new GameHost().start().frames(5).tapSprite("level_btn").frames(15);
		assertEquals("LevelScreen", g.screenName());
		assertTrue(g.sprite("door_gray_closed2").checkVisible());
		// At the 854 width the closed doors 2 to 5 share their open doors' x.
		for (int i = 2; i <= 5; i++)
			assertEquals(g.sprite("door_blue" + i).coords.x, g.sprite("door_gray_closed" + i).coords.x, 0);
	}

	/** Touches the exit at once, with the given score of 500 and the given items left. */
	private static void reachExit(double score, int itemsLeft) {
		ActionScreen a = Game2D.action;
		a.current_score = score;
		a.ratio = score / 500;
		a.nCollectablesGot = a.nCollectables - itemsLeft;
		Sprite2D avatar = a.getSpriteByName("avatar");
		AM2D_ExitTouchChecker exit = new AM2D_ExitTouchChecker();
		exit.init(avatar, avatar, a, "");
		exit.tick(1);
	}

	@Test
	public void starsByThirdsAndSavedOnlyOnANewBest() throws Exception {
		GameHost.inLevel(0);
		// 400 of 500 with one item still left does not end the level; with none left the ratio 0.8
		// gives 3 stars.
		reachExit(400, 1);
		assertFalse(Game2D.action.level_done);
		reachExit(400, 0);
		assertTrue(Game2D.action.level_done);
		assertEquals(3, Data2D.avStars1[0]);
		reachExit(300, 0);
		assertEquals(3, Data2D.avStars1[0]);        // not a new best
		assertEquals(400, Data2D.av$1[0]);
		// Clearing the saved best lets 200 count as new; its ratio 0.4 then replaces the 3 stars
		// with 2.
		Data2D.av$1[0] = 0;
		reachExit(200, 0);
		assertEquals(2, Data2D.avStars1[0]);
		reachExit(100, 0);
		assertEquals(2, Data2D.avStars1[0]);
		Data2D.av$1[0] = 0;
		// With the best cleared again, 100 gives ratio 0.2, one star, and the new best is written
		// to the preferences.
		reachExit(100, 0);
		assertEquals(1, Data2D.avStars1[0]);
		assertEquals("100|0|0|0|0|0", GameHost.saved().getString("av$1", ""));
	}

	@Test
	public void portalsPassOnlyWithTheSameId() throws Exception {
		GameHost g = GameHost.inLevel(0).slideBottomRightCardUp();
		// The card at row 0, column 1 gets a portal id that no longer matches its neighbour's.
		Game2D.action.level.rows.get(0).scenes.get(1).portals.get(0).id = 2;
		g.doubleTap().run(true, 90);
		// The avatar's right edge, 24 px past its x, stays inside the first card, which ends at
		// the 7 px gap plus 400 px.
		assertTrue(g.sprite("avatar").coords.x + 24 <= 7 + 400);
	}

	@Test
	public void scoreDrainsByMaxscoreOverRateEachUpdateDownToOne() throws Exception {
		GameHost g = GameHost.inLevel(0);
		double before = Game2D.action.current_score;
		g.frames(1);
		// Each update takes maxscore / ratesec / 25 = 500 / 60 / 25, about 0.333.
		assertEquals(before - 500.0 / 60 / 25, Game2D.action.current_score, 1e-9);
		Game2D.action.current_score = 0.5;
		g.frames(1);
		// A score below 1 is raised to 1.
		assertEquals(1, Game2D.action.current_score, 0);
	}

	@Test
	public void managerLevelOneOffersAHintAfterFourMinutes() throws Exception {
		// Level 12 is manager level one.
		GameHost g = GameHost.inLevel(12).frames(2);
		assertFalse(g.sprite("hint_clear").checkVisible());
		// Moving the start time back 241 s puts the level just past four minutes.
		Game2D.action.levelStartTime -= 241 * 1000;
		g.frames(2);
		assertTrue(g.sprite("hint_clear").checkVisible());
		g.tapSprite("hint1_yes").frames(2);
		assertTrue(g.sprite("hint2_bg").checkVisible());
		// A tap anywhere on the screen closes the second hint page.
		g.tap(240, 160).frames(2);
		assertFalse(g.sprite("hint2_bg").checkVisible());

		Game2D.action.levelStartTime -= 241 * 1000;
		g.frames(2);
		// Once offered again, "no" hides every part of the hint.
		g.tapSprite("hint1_no").frames(2);
		assertFalse(g.sprite("hint_clear").checkVisible());
		assertFalse(g.sprite("hint1_yes").checkVisible());
		assertFalse(g.sprite("hint2_bg").checkVisible());
	}
}
