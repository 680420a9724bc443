package com.norbetra;

import static com.norbetra.HomeActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norbetra.json.LoadService;
import com.norbetra.json.Nids;
import com.norbetra.json.Node;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeActivityTest {

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NorbetraApplication.getMap().clear();
        NorbetraApplication.getLikedNodes().clear();
    }

    static NodeActivity start(int type, String sorting) {
        Intent intent = new Intent().putExtra(Const.TYPE, type).putExtra(Const.SORTING, sorting);
        NodeActivity activity = Robolectric.buildActivity(NodeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static View page(NodeActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesTheNewestOrTheMostLikedTextsOfItsType() {
        NodeActivity newest = start(Const.TYPE_LATIFA, Const.SORT_SANA);
        assertEquals(newest.getString(R.string.latifalar), newest.getTitle().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.pager_content).getVisibility());
        assertEquals(3, newest.pager.getAdapter().getCount());
        assertEquals(Arrays.asList(101, 102, 103), newest.nids.getNids());

        assertEquals(Arrays.asList(102, 101, 103), start(Const.TYPE_LATIFA, Const.SORT_RATE).nids.getNids());
    }

    @Test
    public void aPageShowsItsNodeAndCachesIt() {
        View page = page(start(Const.TYPE_SHER, Const.SORT_SANA), 0);

        assertEquals("Bahor", text(page, R.id.title));
        assertEquals("Bahor keldi, gullar ochildi,\nBog‘larga nur sochildi.", text(page, R.id.body));
        assertEquals("Oddiy shoir", text(page, R.id.author));
        assertEquals("2", text(page, R.id.like_count));
        assertEquals("Bahor", NorbetraApplication.getMap().get(106).title);
    }

    @Test
    public void aCachedNodeShowsWithoutARequest() {
        Node cached = new Node();
        cached.body = "cached";
        NorbetraApplication.getMap().put(101, cached);

        View page = page(start(Const.TYPE_LATIFA, Const.SORT_SANA), 0);

        assertEquals("cached", text(page, R.id.body));
        assertEquals(View.GONE, page.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.like_button).getVisibility());
    }

    @Test
    public void aNodeIsLikedOncePerRun() {
        NodeActivity activity = start(Const.TYPE_SMS, Const.SORT_SANA);
        View page = page(activity, 0);
        int likes = Integer.parseInt(text(page, R.id.like_count));

        page.findViewById(R.id.like_button).performClick();
        idle();
        assertEquals(String.valueOf(likes + 1), text(page, R.id.like_count));
        assertEquals(String.valueOf(likes + 1), NorbetraApplication.getMap().get(104).likes);

        page.findViewById(R.id.like_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.faqat_bir_marta), ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(likes + 1), text(page, R.id.like_count));

        // The answer may come after the user has left the page.
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        Fragment second = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        second.getView().findViewById(R.id.like_button).performClick();
        activity.getSupportFragmentManager().beginTransaction().remove(second).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        pending.forEach(Runnable::run);
        idle();
        assertTrue(NorbetraApplication.getLikedNodes().containsKey(105));
    }

    @Test
    public void theShareButtonsHandTheNodeToTheirApps() {
        NodeActivity activity = start(Const.TYPE_SITATA, Const.SORT_SANA);
        int[] buttons = {R.id.facebook, R.id.twitter, R.id.telegram, R.id.whatsapp};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "org.telegram.messenger", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ilm — aql chirog‘i.\r\n\r\n    Xalq maqoli"));
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("http://jokes.example/"));
        }

        activity.findViewById(R.id.sms_button).performClick();
        assertEquals("Ilm — aql chirog‘i.\r\n\r\n    Xalq maqoli", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Xalq maqoli\r\n\r\n http://jokes.example/go"));
    }

    @Test
    public void aMissingAppFallsBackToTheChooser() {
        NodeActivity activity = start(Const.TYPE_SITATA, Const.SORT_SANA);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        shadowOf(activity.getApplication()).checkActivities(true);

        activity.findViewById(R.id.telegram).performClick();

        assertEquals("Telegram not Installed", ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theSortItemsRestartTheActivityAndUpClosesIt() {
        NodeActivity activity = start(Const.TYPE_SHER, Const.SORT_SANA);

        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.sort_rate, 0);
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(NodeActivity.class.getName(), restarted.getComponent().getClassName());
        assertEquals(Const.TYPE_SHER, restarted.getIntExtra(Const.TYPE, -1));
        assertEquals(Const.SORT_RATE, restarted.getStringExtra(Const.SORTING));
        assertTrue(activity.isFinishing());

        activity = start(Const.TYPE_SHER, Const.SORT_SANA);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAddDialogSendsOnlyATextOfFiveCharactersWhenOnline() throws Exception {
        NodeActivity activity = start(Const.TYPE_SITATA, Const.SORT_SANA);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.add_new, 0);
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("addNew");
        TextView text = (TextView) dialog.getView().findViewById(R.id.norbetra);

        text.setText("Ilm");
        dialog.getView().findViewById(R.id.send).performClick();
        assertEquals("To`g`ri to`ldiring.", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        text.setText("Bilim — kuch.");
        dialog.getView().findViewById(R.id.send).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getView().findViewById(R.id.send).performClick();
        idle();
        assertEquals("Yuborildi.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("addNew"));
        Nids listed = new LoadService().apiNids(Const._TYPE_SITATA);
        assertEquals("Bilim — kuch.", new LoadService().apiNode(Const._TYPE_SITATA, listed.getNids().get(0)).body);
    }

    @Test
    public void everyTenthPageShowsAnInterstitial() {
        NodeActivity activity = start(Const.TYPE_LATIFA, Const.SORT_SANA);
        for (int i = 1; i <= 10; i++) {
            assertFalse(ShadowLog.getLogsForTag("AppBrain").stream().anyMatch(log -> log.msg.contains("interstitial")));
            activity.pager.setCurrentItem(i % 2);
        }
        assertEquals(1, ShadowLog.getLogsForTag("AppBrain").stream().filter(log -> log.msg.contains("interstitial")).count());
    }

    @Test
    public void aFailedLoadShowsTheErrorPanel() {
        NodeActivity online = start(5, Const.SORT_SANA);
        assertEquals(View.VISIBLE, online.findViewById(R.id.no_internet_content).getVisibility());
        assertEquals(View.GONE, online.findViewById(R.id.pager_content).getVisibility());
        assertEquals(online.getString(R.string.some_internal_error), text(online.getWindow().getDecorView(), R.id.no_internet_text));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.startsWith("exception in NodeActivity")));

        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NodeActivity offline = start(5, Const.SORT_SANA);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_internet_content).getVisibility());
        assertEquals(offline.getString(R.string.no_internet), text(offline.getWindow().getDecorView(), R.id.no_internet_text));
    }
}
