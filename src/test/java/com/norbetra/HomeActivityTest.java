package com.norbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static HomeActivity start() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsOnTheHomeScreenWithItsFourCategories() {
        HomeActivity activity = start();

        assertTrue(activity instanceof BaseFragmentActivity);
        assertTrue(activity.getApplication() instanceof NorbetraApplication);
        for (int id : new int[] {R.id.latifa, R.id.sms, R.id.sher, R.id.sitata})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    @Test
    public void badgesShowTheNewItemsOfTheLastTenDays() {
        long before = System.currentTimeMillis();
        HomeActivity activity = start();

        assertBadge(activity, R.id.latifa_count, "2");
        assertBadge(activity, R.id.sms_count, "1");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sher_count).getVisibility());
        assertBadge(activity, R.id.sitata_count, "2");
        assertTrue(activity.settings.getLong(Const.LAST_UPDATE, 0) >= before);
    }

    static void assertBadge(HomeActivity activity, int id, String count) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(count, ((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void aCategoryOpensItsDialogWhichStartsNodeActivity() {
        HomeActivity activity = start();
        activity.findViewById(R.id.sms).performClick();
        idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popularDialog");

        popup.getDialog().findViewById(R.id.popular_button).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Const.TYPE_SMS, started.getIntExtra(Const.TYPE, -1));
        assertEquals(Const.SORT_RATE, started.getStringExtra(Const.SORTING));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("popularDialog"));
    }

    static SharedPreferences updater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AutoUpdaterDialog.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void theUpdateDialogOpensTheMarketWhenTheServerHasANewerVersion() {
        HomeActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, updater().getInt(AutoUpdaterDialog.PREF_NEW_VERSION_CODE, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.norbetra", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theUpdateDialogUsesAStoredVersionWithoutAskingAndNothingOffline() {
        updater().edit().putInt(AutoUpdaterDialog.PREF_NEW_VERSION_CODE, 5).commit();
        HomeActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(5, updater().getInt(AutoUpdaterDialog.PREF_NEW_VERSION_CODE, 0));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        updater().edit().clear().commit();
        ShadowAlertDialog.reset();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AutoUpdaterDialog.init(activity, "norbetra", R.drawable.ic_launcher);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceShowsAnInterstitialAndExits() {
        HomeActivity activity = start();

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_tab_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(log -> log.msg.contains("interstitial")));
    }

    @Test
    public void eventsReachTheTracker() {
        HomeActivity activity = start();
        activity.findViewById(R.id.sher).performClick();

        assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
                .anyMatch(log -> log.msg.equals("event BUTTON_SELECT / click / sher / 0")));
    }
}
