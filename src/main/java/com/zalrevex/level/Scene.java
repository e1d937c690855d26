package com.zalrevex.level;

import java.util.ArrayList;

/**
 * One card of the puzzle grid. pos_x/pos_y are its place in pixels, puzzle_x its row and
 * puzzle_y its column. An empty scene is the slot a card can slide into.
 */
public class Scene {
	public ArrayList<Poly> polys = new ArrayList<Poly>();
	public ArrayList<Furniture> furnitures = new ArrayList<Furniture>();
	public ArrayList<Collectable> collectables = new ArrayList<Collectable>();
	public ArrayList<Portal> portals = new ArrayList<Portal>();
	public ArrayList<Exit> exits = new ArrayList<Exit>();
	public ArrayList<Lift> lifts = new ArrayList<Lift>();
	public Avatar avatar = null;
	public boolean isInitialAvatarScene = false;
	public boolean empty = false;
	public int pos_x;
	public int pos_y;
	public int puzzle_x;
	public int puzzle_y;
}
