package com.zalrevex.level;

/**
 * A lift; where is the label of the lift it carries the avatar to.
 */
public class Lift {
	public String img;
	public String label;
	public String where;
	public int x;
	public int y;
	public int width;
	public int height;
}
