package com.zalrevex.level;

/**
 * An item to take before the exit opens: img before, imgc after it is taken. sound is a Sound2D
 * key, or "" for none.
 */
public class Collectable {
	public String img;
	public String imgc;
	public String sound = "";
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean obstacle = false;
}
