package com.norbetra;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.appbrain.AppBrain;
import com.google.analytics.tracking.android.Tracker;

/**
 * Base of every screen: the app's preferences, analytics through the tracker, the network check
 * and the interstitial ads.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {

    SharedPreferences settings;

    private final Tracker tracker = new Tracker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(Const.PREFS_NAME, MODE_PRIVATE);
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Analytics must never break the UI, so tracker errors are swallowed.
     */
    public void event(String category, String action, String label, Long value) {
        try {
            getTracker().sendEvent(category, action, label, value);
        } catch (Exception e) {
        }
    }

    public void event(Throwable throwable) {
        try {
            getTracker().sendException(getClass().getSimpleName(), throwable, false);
        } catch (Exception e) {
        }
    }

    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    protected void initAd() {
        AppBrain.initApp(this);
    }

    protected void showInterstitialAd() {
        AppBrain.getAds().showInterstitial(this);
    }
}
