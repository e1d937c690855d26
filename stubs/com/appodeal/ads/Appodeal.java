package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Appodeal ad SDK, which no registry here serves. It shows no ad: it only logs
 * which ad was asked for.
 */
public class Appodeal {

	public static void show(Activity activity, int adTypes) {
		Log.i("Appodeal", "show(" + activity.getClass().getSimpleName() + ", " + adTypes + ")");
	}
}
