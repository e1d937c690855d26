package com.optimizer.android.adhandler;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdHandler ad SDK, which no registry here serves. It shows no ad: it logs each
 * call and keeps the listener and the banner container it is handed.
 */
public class AdHandlerData {

	public static Handler listener;
	public static RelativeLayout adContainer;

	public static void fetchConfig(Activity activity, String shortName, String platform) {
		Log.i("AdHandlerData", "fetchConfig(" + shortName + ", " + platform + ")");
	}

	public static void setListener(Handler handler) {
		Log.i("AdHandlerData", "setListener(" + handler + ")");
		listener = handler;
	}

	public static void setAdContainer(Activity activity, String shortName, String platform, RelativeLayout container) {
		Log.i("AdHandlerData", "setAdContainer(" + shortName + ", " + platform + ")");
		adContainer = container;
	}

	public static void showInterstitialAd() {
		Log.i("AdHandlerData", "showInterstitialAd");
	}
}
