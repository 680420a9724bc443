/*
 * Shows one category of nodes as swipeable pages and lets the user share the page in view.
 * onCreate reads the category and sort order from the launching intent and maps the category to a
 * title and a type string. init then fetches the node ids on a background task, and on success
 * build hands them to a NodeAdapter on the pager. The field nid tracks the page in view and is the
 * key that every share action looks up in the application-wide node map, which NodeFragment fills
 * as pages load. Changing the sort order restarts the activity with new extras rather than
 * reloading in place.
 */
package com.norbetra;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.norbetra.json.LoadService;
import com.norbetra.json.Nids;
import com.norbetra.json.Node;

public class NodeActivity extends BaseFragmentActivity {

    /**
     * Id list fetched by init. It is null until the background load succeeds and is read by build
     * and the page listener.
     */
    Nids nids;
    /**
     * Id of the page in view. It is null before build runs or when the list is empty, and share
     * buttons do nothing while it is null.
     */
    Integer nid;
    String title;
    /**
     * Type string passed to the load service, the adapter and the add dialog. It is set by the
     * switch in onCreate and stays null for any type value outside the four cases.
     */
    String _type;
    /**
     * Only SORT_RATE selects the popular-ids call in init; any other value loads the plain list.
     */
    String sorting = Const.SORT_SANA;
    ViewPager pager;
    int type;
    /**
     * Counts page selections for the ad check in onPageSelected. It starts at zero and is only
     * ever incremented, so the first selection makes it 1 and the tenth makes it 10, which
     * triggers the ad.
     */
    int forAd =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of -1 marks a missing type extra.
        type = getIntent().getIntExtra(Const.TYPE, -1);
        if (type == -1) {
            finish();
        }

        // A missing sorting extra falls back to SORT_SANA, so an intent that carries only the type
        // still opens a list.
        sorting = getIntent().getStringExtra(Const.SORTING);
        if (sorting == null){
            sorting = Const.SORT_SANA;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        setContentView(R.layout.panel);


        pager = (ViewPager) findViewById(R.id.pager);

        // Maps the numeric type from the intent to a title and to the type string the API expects.
        // An unmatched value leaves both null.
        switch (type) {
            case Const.TYPE_LATIFA:
                title = getResources().getString(R.string.latifalar);
                _type = Const._TYPE_LATIFA;
                break;
            case Const.TYPE_SMS:
                title = getResources().getString(R.string.smslar);
                _type = Const._TYPE_SMS;
                break;
            case Const.TYPE_SITATA:
                title = getResources().getString(R.string.sitatalar1);
                _type = Const._TYPE_SITATA;
                break;
            case Const.TYPE_SHER:
                title = getResources().getString(R.string.sherlar);
                _type = Const._TYPE_SHER;
                break;
        }

        setTitle(title);

        // init must run after setContentView and after _type is chosen, because it toggles layout
        // views and its background task reads _type.
        init();

        // One listener serves all six share buttons, and onIconsClick tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconsClick(v);
            }
        };

        findViewById(R.id.facebook).setOnClickListener(listener);
        findViewById(R.id.twitter).setOnClickListener(listener);
        findViewById(R.id.telegram).setOnClickListener(listener);
        findViewById(R.id.whatsapp).setOnClickListener(listener);
        findViewById(R.id.sms_button).setOnClickListener(listener);
        findViewById(R.id.share).setOnClickListener(listener);
    }

    /**
     * Shows the progress view and hides the others, then loads the id list off the main thread;
     * onPostExecute swaps to the pager or to the error view. Each call starts a fresh task.
     */
    private void init() {
        findViewById(R.id.progress_bar_content).setVisibility(View.VISIBLE);
        findViewById(R.id.no_internet_content).setVisibility(View.GONE);
        findViewById(R.id.pager_content).setVisibility(View.GONE);

        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                LoadService service = new LoadService();
                try {


                    // SORT_RATE fetches the popular ids; any other sorting value, including
                    // SORT_SANA, fetches the plain list.
                    if (Const.SORT_RATE.equals(sorting))
                        nids = service.apiPopularNids(_type);
                    else
                        nids = service.apiNids(_type);


                } catch (Exception e) {
                    // A failed load leaves nids null, which onPostExecute reads as the error case.
                    nids = null;
                    event(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The task's return value is unused; success is signalled through the nids field
                // set in doInBackground.
                if (nids != null) {
                    findViewById(R.id.progress_bar_content).setVisibility(View.GONE);
                    findViewById(R.id.no_internet_content).setVisibility(View.GONE);
                    findViewById(R.id.pager_content).setVisibility(View.VISIBLE);

                    build();
                } else {
                    findViewById(R.id.progress_bar_content).setVisibility(View.GONE);
                    findViewById(R.id.no_internet_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.pager_content).setVisibility(View.GONE);


                    // An online device gets the internal-error text and an offline one the
                    // no-internet text, so the message reflects the likely cause of the failure.
                    if (isOnline())
                        ((TextView) findViewById(R.id.no_internet_text)).setText(R.string.some_internal_error);
                    else
                        ((TextView) findViewById(R.id.no_internet_text)).setText(R.string.no_internet);
                }

            }
        };
        task.execute();
    }

    /**
     * Runs only after a successful load, so nids is non-null here. It wires the adapter and page
     * listener, then takes the first id as the current node, because ViewPager does not call
     * onPageSelected for the initial page.
     */
    private void build() {

        initAd();

        NodeAdapter adapter = new NodeAdapter(getSupportFragmentManager(), nids, _type);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps nid in step with the page in view so that the share buttons act on it.
                nid = nids.getNids().get(position);
                forAd ++;
                // show an interstitial ad every tenth page
                if (forAd % 10 ==0){
                    showInterstitialAd();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // An empty list leaves nid null, which makes every share button a no-op.
        if (nids.getNids().size() > 0)
            nid = nids.getNids().get(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.node,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up button closes the activity.
            case android.R.id.home:
                finish();
                break;

            case R.id.add_new:

                // Passes the current type string into the dialog's type field.
                AddNewDialog dialog = new AddNewDialog();
                dialog.type = _type;
                dialog.show(getSupportFragmentManager(),"addNew");

                break;

            // Switching the sort order starts a new NodeActivity with the same type and the new
            // sorting extra, then finishes this one, so onCreate and init run again and fetch the
            // list in the new order.
            case R.id.sort_sana:
                sorting = Const.SORT_SANA;
                startActivity(new Intent(this, NodeActivity.class)
                        .putExtra(Const.TYPE, type)
                        .putExtra(Const.SORTING, sorting));
                finish();

                break;

            case R.id.sort_rate:
                sorting = Const.SORT_RATE;
                startActivity(new Intent(this, NodeActivity.class)
                        .putExtra(Const.TYPE, type)
                        .putExtra(Const.SORTING, sorting));
                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes a share-button click to the matching share method. It does nothing until a page is
     * current and its node is cached in the application map, because every share path reads the
     * node from that map. Unknown ids fall back to the generic chooser.
     */
    void onIconsClick(View v) {
        if (nid == null)
            return;
        if (NorbetraApplication.getMap().containsKey(nid)) {

            switch (v.getId()){
                case R.id.facebook:
                    shareFacebook();
                    break;
                case R.id.whatsapp:
                    shareWhatsApp();
                    break;
                case R.id.twitter:
                    shareTwitter();
                    break;
                case R.id.telegram:
                    shareTelegram();
                    break;

                case R.id.sms_button:
                    shareSms();
                    break;
                case R.id.share:
                    share();
                    break;

                default:
                    share();
            }
        }
    }

    /**
     * Builds the message from the cached node, two line breaks and a fixed link. Callers must
     * first check that the map holds nid.
     */
    private String getShareText(){

        Node node = NorbetraApplication.getMap().get(nid);

        return node.toMessage()+"\r\n\r\n http://jokes.example/go";
    }

    /**
     * Gives the same text as the no-argument form when link is true, and the bare node message
     * when it is false, as the SMS path uses.
     */
    private String getShareText(boolean link){

        Node node = NorbetraApplication.getMap().get(nid);

        if (link)
            return node.toMessage()+"\r\n\r\n http://jokes.example/go";
        else
            return node.toMessage();
    }

    // Share Button
    void share(){
        // Generic plain-text share through the system chooser, which lists the apps that accept
        // ACTION_SEND. The text is prefixed with two line breaks. This is also the fallback for
        // every app-specific share below.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "\r\n\r\n" + getShareText());
        startActivity(Intent.createChooser(share, getResources().getText(R.string.share)));
        event("Share", "share", "node/" + nid, 0L);
    }

    // Facebook
    void shareFacebook() {
        // Targets one app by package name. If that app is absent, startActivity throws
        // ActivityNotFoundException, and the catch shows a toast, logs the miss and falls back to
        // the chooser.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.facebook.katana");

            // Unlike the other paths, this appends a link ending in the node id instead of calling
            // getShareText; for example, nid 42 gives a message that ends in node/42.
            String message = NorbetraApplication.getMap().get(nid).toMessage() + "http://jokes.example/node/" + nid;

            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(share);

            event("Share", "Facebook", "node/" + nid, 0L);

        } catch (Exception e) {
            Toast.makeText(this, "Facebook not Installed", Toast.LENGTH_SHORT).show();
            event("Share", "Facebook not Installed", null, 0L);
            share();
            event(e);
        }


    }

    // WhatsApp
    void shareWhatsApp() {
        // Same package-targeted pattern as shareFacebook, but the text comes from getShareText.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.whatsapp");
            share.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(share);
            event("Share", "WhatsApp", "node/" + nid, 0L);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            event("Share", "WhatsApp not Installed", null, 0L);
            share();
            event(e);
        }
    }

    // Telegram
    void shareTelegram() {
        // Same fallback pattern; here the exception is reported before the miss event.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("org.telegram.messenger");

            share.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(share);

            event("Share", "Telegram", "node/" + nid, 0L);
        } catch (Exception e) {
            Toast.makeText(this, "Telegram not Installed", Toast.LENGTH_SHORT).show();
            share();
            event(e);
            event("Share", "Telegram not Installed", null, 0L);
        }
    }

    // Twitter
    void shareTwitter() {
        // Same fallback pattern as shareTelegram, with the text from getShareText.
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.setPackage("com.twitter.android");

            share.putExtra(Intent.EXTRA_TEXT, getShareText());
            startActivity(share);

            event("Share", "Twitter", "node/" + nid, 0L);
        } catch (Exception e) {
            Toast.makeText(this, "Twitter not Installed", Toast.LENGTH_SHORT).show();
            share();
            event(e);
            event("Share", "Twitter not Installed", null, 0L);
        }
    }

    // SMS
    void shareSms() {
        try {
            // Opens the SMS composer with no recipient. The body leaves out the link.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", getShareText(false));
            startActivity(smsIntent);
            event("Share", "SMS", "node/" + nid, 0L);
        } catch (Exception e) {
            Toast.makeText(this, "Can't send sms.", Toast.LENGTH_SHORT).show();
            share();
            event(e);
            event("Share", "Can't send sms.", null, 0L);
        }

    }
}
