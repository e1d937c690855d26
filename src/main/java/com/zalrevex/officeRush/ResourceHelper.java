package com.zalrevex.officeRush;

import android.content.Context;

/**
 * Finds art by its file name.
 */
public class ResourceHelper {

	/**
	 * The drawable id for "x.png" (or "x"), 0 when there is none.
	 */
	public static int getBitmapIdByName(String name) {
		Context context = OfficeRush.getContext();
		if (name.endsWith(".png")) name = name.substring(0, name.length() - 4);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
