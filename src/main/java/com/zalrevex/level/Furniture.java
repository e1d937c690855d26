package com.zalrevex.level;

/**
 * A decoration or obstacle; flip is "h", "v" or "" for none.
 */
public class Furniture {
	public String img;
	public String flip = "";
	public float x;
	public float y;
	public int width;
	public int height;
	public boolean obstacle = false;
	public boolean background = false;
}
