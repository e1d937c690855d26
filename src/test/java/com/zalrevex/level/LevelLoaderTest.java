/*
 * Loads levels and avatars from the game's own XML resources under Robolectric: every level 0-29
 * and level 100, every avatar type 0-9, where scenes land on the grid, where the avatar starts,
 * which level is manager level one, and that a file without level data gives null.
 */
package com.zalrevex.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrevex.officeRush.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Level and avatar loading from the game's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class LevelLoaderTest {

	@Test
	public void everyLevelAndEveryAvatarLoads() throws Exception {
		new GameHost().start();
		for (int n = 0; n < 30; n++)
			assertNotNull("level " + n, new LevelLoader().loadLevel(0.5f, 24, n));
		assertNotNull(new LevelLoader().loadLevel(0.5f, 24, 100));
		for (int type = 0; type < 10; type++)
			assertNotNull("avatar " + type, new AvatarConfigLoader(type).readAvatarConfig(0.5f));
		// Type 6 reads type 1's avatar, since 6 % 5 = 1.
		assertEquals(new AvatarConfigLoader(6).readAvatarConfig(0.5f).stopped,
				new AvatarConfigLoader(1).readAvatarConfig(0.5f).stopped);
	}

	@Test
	public void loaderLaysScenesOnTheGridAndFindsTheAvatar() throws Exception {
		new GameHost().start();
		Level l = new LevelLoader().loadLevel(0.75f, 24, 1);
		int w = 600, h = 390, gap = 7;           // 400 x 260 units at 2 * 0.75
		assertEquals(w, l.tilewidth);
		Scene s = l.rows.get(1).scenes.get(1);
		assertEquals(1, s.puzzle_x);
		assertEquals(1, s.puzzle_y);
		// The card at row 1, column 1 sits after a gap, one card and another gap: 7 + 600 + 7 =
		// 614 across and 7 + 390 + 7 = 404 down.
		assertEquals(gap + w + gap, s.pos_x);
		assertEquals(gap + h + gap, s.pos_y);
		assertEquals(1, l.currentRow);           // level 1 keeps its avatar in the lower row
		assertEquals(0, l.currentCol);
		assertFalse(l.isManagerLevel1);
		assertTrue(new LevelLoader().loadLevel(0.5f, 24, 12).isManagerLevel1);
	}

	@Test
	public void aFileTheLoaderCannotReadGivesNoLevel() throws Exception {
		new GameHost().start();
		LevelLoader ll = new LevelLoader();
		// Pointing level 0 at the avatar file makes loadLevel return null.
		ll.level_id[0] = com.zalrevex.officeRush.R.xml.avatars;
		assertNull(ll.loadLevel(0.5f, 24, 0));
	}

}
