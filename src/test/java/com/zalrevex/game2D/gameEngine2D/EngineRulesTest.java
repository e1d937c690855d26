/*
 * Checks under Robolectric the engine rules other code depends on: Data2D's "|"-joined array
 * strings and its sum, Shape2D's point-in-shape and segment crossing tests, ReflectEvent's answer
 * for a pointer the event lacks, and when AnimationList2D starts each animation. The animation
 * tests use a motor that finishes after a set number of ticks and a list whose init and onDelete
 * do nothing, so starts and ends can be counted tick by tick.
 */
package com.zalrevex.game2D.gameEngine2D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import com.zalrevex.game2D.animationLists2D.AnimationList2D;
import com.zalrevex.game2D.animationMotors2D.AnimationMotor2D;
import com.zalrevex.game2D.gameScreens.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's rules that the saved state, touches, collisions and animations rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Test
	public void savedArraysRoundTripThroughTheirString() {
		// Six values are written with "|" between them and no trailing separator, and read back
		// into six slots.
		int[] stars = { 3, 10, 0, 255, 1, 0 };
		String s = Data2D.arrayToString(stars, "|");
		assertEquals("3|10|0|255|1|0", s);
		int[] back = new int[6];
		assertTrue(Data2D.stringToArray(s, back, "|", 0));
		assertArrayEquals(stars, back);
	}

	@Test
	public void readingSkipsBadNumbersAndKeepsUnreadSlots() {
		int[] a = { 7, 7, 7, 7 };
		// "x" is skipped and 6 fills slot 1, not slot 2, so later numbers move down; slots past
		// the last number keep their 7.
		Data2D.stringToArray("5|x|6", a, "|", 0);
		assertArrayEquals(new int[] { 5, 6, 7, 7 }, a);
		Data2D.stringToArray("", a, "|", 0);
		assertArrayEquals(new int[] { 5, 6, 7, 7 }, a);
		// A null target array makes the read report false.
		assertFalse(Data2D.stringToArray("1", null, "|", 0));
	}

	@Test
	public void sumAddsAllAndIsZeroForNoneOrEmpty() {
		assertEquals(120, Data2D.sum(new int[] { 100, 20, 0 }));
		assertEquals(0, Data2D.sum(null));
		assertEquals(0, Data2D.sum(new int[0]));
	}

	/**
	 * The first point is repeated to close the outline; the long side is the line x + y = 40.
	 */
	private static Shape2D triangle() {
		Shape2D s = new Shape2D();
		s.addPoint(0, 0);
		s.addPoint(40, 0);
		s.addPoint(0, 40);
		s.addPoint(0, 0);
		return s;
	}

	@Test
	public void pointInShapeCountsEdgeCrossings() {
		Shape2D t = triangle();
		// (10,10) has x + y = 20, inside; (35,35) has 70, past the long side though within the
		// 0..40 box.
		assertTrue(t.checkPoint(new Point(10, 10)));
		assertFalse(t.checkPoint(new Point(35, 35)));   // inside the bounding box, outside the shape
		assertFalse(t.checkPoint(new Point(50, 10)));   // outside the bounding box
		assertFalse(new Shape2D().checkPoint(new Point(0, 0)));
	}

	@Test
	public void segmentsCrossWhereTheyMeetAndNotWhenParallel() {
		// The diagonals meet at (5,5); a shared endpoint (10,0) counts; y = 0 and y = 5 never
		// meet; (0,0)-(4,4) stops short of (5,5), where it would meet x + y = 10.
		assertTrue(Shape2D.intersectLines(new Point(0, 0), new Point(10, 10), new Point(0, 10), new Point(10, 0)));
		assertTrue(Shape2D.intersectLines(new Point(0, 0), new Point(10, 0), new Point(10, 0), new Point(10, 10)));
		assertFalse(Shape2D.intersectLines(new Point(0, 0), new Point(10, 0), new Point(0, 5), new Point(10, 5)));
		assertFalse(Shape2D.intersectLines(new Point(0, 0), new Point(4, 4), new Point(0, 10), new Point(10, 0)));
	}

	@Test
	public void aPointerTheEventLacksReadsAsTheRawPoint() {
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
		ReflectEvent r = new ReflectEvent(e);
		// The event has one pointer, so index 3 is absent and the raw coordinates come back.
		assertEquals(e.getRawX(), r.getX(3), 0);
		assertEquals(e.getRawY(), r.getY(3), 0);
	}

	/** Done after the given number of ticks. */
	private static class Steps extends AnimationMotor2D {
		int left;
		Steps(int n) { left = n; }
		@Override
		public void tick(long dt) { if (--left <= 0) isDone = true; }
	}

	private static class List2D extends AnimationList2D {
		@Override
		public void init(GameScreen screen, boolean autoRun, String name) { }
		@Override
		public void onDelete() { }
	}

	@Test
	public void animationsStartByTheirCondition() {
		List2D list = new List2D();
		// An empty list already counts as done.
		assertTrue(list.isDone());
		Steps first = new Steps(2), with = new Steps(5), after = new Steps(3), lonely = new Steps(1);
		list.addAnimation(first, AnimationList2D.AL_START_IMMEDIATELY);
		list.addAnimation(with, AnimationList2D.AL_START_WITH_PREVIOUS);
		list.addAnimation(after, AnimationList2D.AL_START_AFTER_PREVIOUS);
		// A motor is ticked in the same list tick that starts it: first (2 ticks) is done after
		// the second call, with (5) after the fifth.
		list.tick(1);
		assertTrue(first.isStarted && with.isStarted);
		assertFalse(after.isStarted);
		list.tick(1);                      // first is done, but "after" waits for the one before it
		assertFalse(after.isStarted);
		for (int i = 0; i < 3; i++) list.tick(1);
		assertTrue(after.isStarted);       // "with" is done
		assertFalse(list.isDone());

		List2D alone = new List2D();
		alone.addAnimation(lonely, AnimationList2D.AL_START_WITH_PREVIOUS);
		alone.tick(1);
		// With nothing before it, a start-with-previous entry never starts.
		assertFalse(lonely.isStarted);     // nothing before it to start with
	}

	@Test
	public void afterPreviousMinusOneStartsWhenTheOneTwoBeforeEnds() {
		List2D list = new List2D();
		Steps a = new Steps(1), b = new Steps(5), c = new Steps(1);
		list.addAnimation(a, AnimationList2D.AL_START_IMMEDIATELY);
		list.addAnimation(b, AnimationList2D.AL_START_IMMEDIATELY);
		list.addAnimation(c, AnimationList2D.AL_START_AFTER_PREVIOUS_MINUS_ONE);
		// a (1 tick) ends on this tick, so c starts although b still runs: c waits for the entry
		// two before it.
		list.tick(1);
		assertTrue(c.isStarted);
		assertFalse(b.isDone);

		// the one just before it ends first: it still waits for the one two before
		list = new List2D();
		a = new Steps(3); b = new Steps(1); c = new Steps(1);
		list.addAnimation(a, AnimationList2D.AL_START_IMMEDIATELY);
		list.addAnimation(b, AnimationList2D.AL_START_IMMEDIATELY);
		list.addAnimation(c, AnimationList2D.AL_START_AFTER_PREVIOUS_MINUS_ONE);
		// b ends first but a (3 ticks) still runs, so c waits; by the fourth tick a has ended, and
		// c, one tick long, ends too, leaving the list done.
		list.tick(1);
		assertFalse(c.isStarted);
		for (int i = 0; i < 3; i++) list.tick(1);
		assertTrue(c.isStarted);
		assertTrue(list.isDone());
	}
}
