package com.zalrevex.officeRush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs OfficeRush at 480x320 landscape and feeds it the script named by -Dplay, one
 * command a line (frames N, tap/down/move/up X Y, down2/up2 X Y, back, tilt V, shot FILE).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {

	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out;
		GameHost game = new GameHost().start();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) continue;
			switch (w[0]) {
			case "frames": game.frames(Integer.parseInt(w[1])); break;
			case "tap": game.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "down": game.down(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "move": game.move(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "up": game.up(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "down2": game.down2(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "up2": game.up2(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
			case "back": game.back(); break;
			case "tilt": game.tilt(Float.parseFloat(w[1])); break;
			case "shot": game.shot(w[1]); break;
			default: throw new IllegalArgumentException("unknown command: " + line);
			}
			System.out.println("> " + line.trim() + "  [" + game.screenName() + "]");
		}
	}
}
