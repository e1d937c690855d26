/*
 * Holds the display width and height as mutable statics, by default 480 by 320.
 */
package com.zalrevex.game2D.gameEngine2D;

public class DisplayParams2D
{
	public static int DP_Width = 480;
	public static int DP_Height = 320;
}
