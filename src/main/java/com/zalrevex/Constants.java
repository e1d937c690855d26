/*
 * Constant name, platform and ad key strings, plus one mutable startup flag that starts false.
 */
package com.zalrevex;

public class Constants {
	public static final String SHORT_NAME = "office_rush_alfa";
	public static final String PLATFORM = "android";
	public static final String APPODEAL_KEY = "YOUR_APPODEAL_KEY";
	
	
	//constants
	public static boolean showInterstitialOnStartup=false;
	
}
