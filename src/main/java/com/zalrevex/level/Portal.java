package com.zalrevex.level;

/**
 * An opening on one side of a scene ("left", "right", "top" or "bottom"); the avatar passes
 * only into a neighbour with the opposite side and the same id.
 */
public class Portal {
	public String side;
	public int id;
}
