package com.zalrevex.level;

/**
 * The avatar's start position inside its scene.
 */
public class Avatar {
	public String img;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean obstacle = false;
	public String config;
}
