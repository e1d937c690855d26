package com.zalrevex.level;

import java.util.ArrayList;

/**
 * A puzzle level as LevelLoader reads it: a grid of rows of scenes (cards). Sizes are in screen
 * pixels after the loader's scale.
 */
public class Level {
	public ArrayList<Row> rows = new ArrayList<Row>();
	public String background;
	public String bgsound;
	public String deathsound;
	public int tilewidth;
	public int tileheight;
	public int tilespacing;
	public int nrows;
	public int ncols;
	public int ratesec;
	public int maxscore;
	public int currentCol;
	public int currentRow;
	public boolean isManagerLevel1 = false;
}
