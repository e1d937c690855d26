package com.zalrevex.level;

/**
 * The level's exit; win_anim names the frames win_anim_1.png .. win_anim_(win_frames).png.
 */
public class Exit {
	public String img;
	public String sound = "";
	public String win_anim;
	public int win_frames = 1;
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean obstacle = false;
}
