/*
 * Home screen with four category buttons that each open a PopupDialog, plus badges showing how
 * many new items each category has. onCreate starts the ad and update checks, then loadCounts asks
 * the server for counts between the saved LAST_UPDATE time and now, saving now only when a result
 * arrives. Each badge is shown only for a positive count. Back must be pressed twice within 1.8
 * seconds to exit, after an interstitial ad step.
 */
package com.norbetra;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.norbetra.json.Count;
import com.norbetra.json.LoadService;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
	protected long twiceBackClick;

	private boolean loaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		AppBrain.initApp(this);
		AutoUpdaterDialog.init(this, "norbetra", R.drawable.ic_launcher);

		findViewById(R.id.latifa).setOnClickListener(this);
		findViewById(R.id.sms).setOnClickListener(this);
		findViewById(R.id.sher).setOnClickListener(this);
		findViewById(R.id.sitata).setOnClickListener(this);

		loadCounts();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private synchronized void loadCounts() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			Count count;

			@Override
			protected Void doInBackground(Void... params) {
				long now = System.currentTimeMillis();
				// Without a saved time, the window starts 10 days back; a first launch at time T
				// asks for items since T minus 864,000,000 ms.
				long lastUpdate = settings.getLong(Const.LAST_UPDATE, now
						- (DateUtils.DAY_IN_MILLIS * 10));
				LoadService loadService = new LoadService();

				try {
					count = loadService.apiCountNew(lastUpdate, now);
				} catch (Exception e) {
					event(e);
				}

				if (count != null) {
					// Advancing LAST_UPDATE only on success means a failed request retries the
					// same window on the next launch.
					settings.edit().putLong(Const.LAST_UPDATE, now).commit();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				// A fresh Count replaces a failed fetch so the checks below never dereference
				// null.
				if (count == null)
					count = new Count();

				if (count.getLatifa() > 0) {
					findViewById(R.id.latifa_count)
							.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.latifa_count)).setText(count.latifa);
				} else {
					findViewById(R.id.latifa_count).setVisibility(View.INVISIBLE);
				}

				if (count.getSher() > 0) {
					findViewById(R.id.sher_count).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.sher_count)).setText(count.sher);
				} else {
					findViewById(R.id.sher_count).setVisibility(View.INVISIBLE);
				}
				if (count.getSms() > 0) {
					findViewById(R.id.sms_count).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.sms_count)).setText(count.sms);
				} else {
					findViewById(R.id.sms_count).setVisibility(View.INVISIBLE);
				}
				if (count.getSitata() > 0) {
					findViewById(R.id.sitata_count).setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.sitata_count)).setText(count.sitata);
				} else {
					findViewById(R.id.sitata_count).setVisibility(View.INVISIBLE);
				}

			};
		};

		task.execute();
	}

	@Override
	public void onClick(View v) {
		int type;
		String name;

		switch (v.getId()) {
		case R.id.latifa:
			name = Const._TYPE_LATIFA;
			type = Const.TYPE_LATIFA;
			break;
		case R.id.sms:
			name = Const._TYPE_SMS;
			type = Const.TYPE_SMS;
			break;
		case R.id.sher:
			name = Const._TYPE_SHER;
			type = Const.TYPE_SHER;
			break;
		case R.id.sitata:
			name = Const._TYPE_SITATA;
			type = Const.TYPE_SITATA;
			break;

		// Unknown ids fall back to the latifa category.
		default:
			name = Const._TYPE_LATIFA;
			type = Const.TYPE_LATIFA;
			break;
		}

		PopupDialog popup = new PopupDialog();
		// PopupDialog gets both the numeric code and the string name before it is shown.
		popup.type = type;
		popup.text = name;
		popup.show(getSupportFragmentManager(), "popularDialog");

		event("BUTTON_SELECT", "click", name, 0l);
	}

	@Override
	public void onBackPressed() {
		if (twiceBackClick()) {
			appBrainAds();
			finish();
			return;
		}

		// Records this press; a second press within 1800 ms of it exits.
		twiceBackClick = System.currentTimeMillis();
		Toast.makeText(this, R.string.double_tab_to_exit, Toast.LENGTH_SHORT)
				.show();
	}

	protected void appBrainAds() {
		// A random number from 0 to 9999 taken mod 4 gives about one chance in four of forcing the
		// interstitial; otherwise maybeShowInterstitial leaves the choice to the AppBrain SDK.
		boolean show = ((long) (Math.random() * 10000)) % 4 == 0;
		if (show) {
			event("Ads", "show ad", "AppBrain overall ad", 0l);
			AppBrain.getAds().showInterstitial(this);
		} else
			AppBrain.getAds().maybeShowInterstitial(this);
	}

	protected boolean twiceBackClick() {
		// twiceBackClick starts at 0, so the first press never counts as the second.
		return System.currentTimeMillis() - twiceBackClick < 1800;
	}

}
