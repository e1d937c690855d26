package com.zalrevex.level;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A floor or wall: the nodes outline it, img names its tiled pattern.
 */
public class Poly {
	public String img;
	public boolean fixedWidth = false;
	public ArrayList<PointF> nodes = new ArrayList<PointF>();
}
