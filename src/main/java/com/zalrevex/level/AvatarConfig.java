package com.zalrevex.level;

import java.util.ArrayList;

/**
 * The avatar's images (resource names such as "security_stand.png") and its jump strength.
 */
public class AvatarConfig {
	public String stopped;
	public String flyup;
	public String flydown;
	public ArrayList<String> runFrames = new ArrayList<String>();
	public float jump;
}
