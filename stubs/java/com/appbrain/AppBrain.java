/*
 * Stand-in for the AppBrain ad service, which can't be had here: it shows no ads, it only writes
 * a line to the log where an interstitial would be shown.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public final class AppBrain {

    private static final AppBrain ADS = new AppBrain();

    public static void initApp(Context context) {
        Log.i("AppBrain", "initApp " + context.getPackageName());
    }

    public static AppBrain getAds() {
        return ADS;
    }

    public void showInterstitial(Context context) {
        Log.i("AppBrain", "interstitial shown in " + context.getClass().getSimpleName());
    }

    /**
     * This stand-in keeps no frequency cap, so it always shows one.
     */
    public void maybeShowInterstitial(Context context) {
        showInterstitial(context);
    }
}
