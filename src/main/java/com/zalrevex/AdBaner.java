/*
 * Static ad helper: init stores the short name, platform and Appodeal key, has AdHandlerData fetch
 * its configuration and installs a message handler that may show an interstitial. The banner
 * methods clear a RelativeLayout container and hand it to AdHandlerData with the stored name and
 * platform, so init must come first. They then pin the container to the top or bottom center of
 * its parent. View work is posted to a view so it runs on the UI thread.
 */
package com.zalrevex;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalrevex.officeRush.R;
import com.appodeal.ads.Appodeal;
import com.optimizer.android.adhandler.AdHandlerData;

public class AdBaner {

    public static String SHORT_NAME;
    public static String PLATFORM;
    public static String APPODEAL_KEY;

    //variablies
    public static long prepared_full_screen = 0;

    public static void init(Activity activity, String shortName, String platform, String appodealKey) {
        SHORT_NAME = shortName;
        PLATFORM = platform;
        APPODEAL_KEY = appodealKey;
        AdHandlerData.fetchConfig(activity, SHORT_NAME, PLATFORM);
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one, such as the UI thread.
        AdHandlerData.setListener(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("", "msg =" + msg.toString());
                // message 10 requests an interstitial
                if (msg.what == 10) {
                    AdHandlerData.showInterstitialAd();
                }
            }
        });
        prepared_full_screen = 0;

    }

    /**
     * Requires a view with id Ad in the current layout; it is used only to post the call to the UI
     * thread.
     */
    public static void showPopup(final Activity activity) {
        activity.findViewById(R.id.Ad).post(new Runnable() {
            @Override
            public void run() {
                Appodeal.show(activity, 3);
            }
        });
    }

    public static void showBannerBottom(final Activity activity, int adViewContainerId) {
        // An unknown id gives null, which the overload below ignores, while a view of another type
        // throws ClassCastException here.
        showBannerBottom(activity, (RelativeLayout) activity.findViewById(adViewContainerId));
    }

    public static void showBannerBottom(final Activity activity, final RelativeLayout rl) {
        if (activity == null || rl == null)
            return;
        rl.post(new Runnable() {
            @Override
            public void run() {
                rl.removeAllViews();
                AdHandlerData.setAdContainer(activity, SHORT_NAME, PLATFORM, rl);
                rl.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.setLayoutParams(params);
            }
        });

    }

    public static void showBanner(final Activity activity, int adViewContainerId) {
        showBanner(activity, (RelativeLayout) activity.findViewById(adViewContainerId));
    }

    public static void showBanner(final Activity activity, final RelativeLayout rl) {
        if (activity == null || rl == null)
            return;
        rl.post(new Runnable() {
            @Override
            public void run() {
                rl.removeAllViews();
                AdHandlerData.setAdContainer(activity, SHORT_NAME, PLATFORM, rl);
                rl.setVisibility(View.VISIBLE);
                // Unlike the bottom variant, this keeps the container's existing params, size and
                // rules and adds top and center; the cast needs a RelativeLayout parent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rl.setLayoutParams(params);
            }
        });

    }


}
