/*
 * One row of a level's grid; scenes holds that row's cards.
 */
package com.zalrevex.level;

import java.util.ArrayList;

public class Row {
	public ArrayList<Scene> scenes = new ArrayList<Scene>();
}
