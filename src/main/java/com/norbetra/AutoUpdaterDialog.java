/*
 * Checks whether a newer app version has been published and, if so, shows a non-cancelable dialog
 * whose update button opens the app's market page. init() replaces the static instance and calls
 * read(), which compares the version code saved in shared preferences with the installed one. If
 * the saved code is higher, the dialog shows at once. Otherwise, when a network is connected, an
 * AsyncTask fetches a JSON Version from the update URL, saves its version field and repeats the
 * comparison. A failed fetch saves 0 or 1, which does not exceed an installed code of 1 or more.
 */
package com.norbetra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;

public class AutoUpdaterDialog {

    private static AutoUpdaterDialog instance;
    public static final String PREF_NAME = "auto_updater";
    public static final String PREF_NEW_VERSION_CODE = "version_code";

    private Context context;
    private SharedPreferences settings;
    private int icon;
    private String url;

    public static void init(Context context, String url, int iconResId) {
        instance = new AutoUpdaterDialog();
        instance.context = context;
        instance.settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        instance.icon = iconResId;
        instance.url = url;
        instance.read();
    }

    /**
     * Installed version code, or 1 when the package lookup throws.
     */
    int currentVersionCode;
    private boolean updateRequired = false;

    private void read() {
        // 0 when nothing has been saved yet, which is not above a positive installed code, so a
        // first run goes on to the network check.
        int version = settings.getInt(PREF_NEW_VERSION_CODE, 0);

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = pi.versionCode;
        } catch (Exception e) {
            currentVersionCode = 1;
        }

        // Example: a saved 12 against an installed 10 gives true and shows the dialog without any
        // network access.
        updateRequired = version > currentVersionCode;

        if (updateRequired) {
            showAutoUpdateDialog();
        } else
            initUpdateDialogSync();
    }

    private void initUpdateDialogSync() {
        if (isOnline()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                // Stays 1 only if getAppVersionCode throws; that method itself returns 0 on any
                // error.
                Integer version = 1;
                LoaderService service = new LoaderService(url);

                @Override
                protected void onPostExecute(Void result) {
                    SharedPreferences.Editor edit = settings.edit();
                    // Any fetched value, even 0 or 1 from a failure, overwrites the saved code.
                    edit.putInt(PREF_NEW_VERSION_CODE, version);
                    edit.commit();

                    // Re-reads the value just committed; with a server version of 15 and an
                    // installed 10 this is true and the dialog appears.
                    updateRequired = settings.getInt(PREF_NEW_VERSION_CODE, 0) > currentVersionCode;

                    if (updateRequired)
                        showAutoUpdateDialog();
                };

                @Override
                protected Void doInBackground(Void... params) {

                    try {
                        version = service.getAppVersionCode();
                    } catch (Exception e) {
                        version = 1;
                    }

                    return null;
                }
            };

            task.execute();
        }
    }

    private void showAutoUpdateDialog() {

        // The context given to init must be able to host a dialog window, such as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_notice)
                .setCancelable(false)
                .setIcon(icon)
                .setMessage(R.string.update_notice_message)
                .setPositiveButton(R.string.update_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToMarket();
                        dialog.dismiss();

                    }
                }).setNegativeButton(R.string.update_later_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void goToMarket() {
        // A market URI asks the store app to open this package's page; startActivity throws
        // ActivityNotFoundException when no app handles it.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so no fetch is started.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Gson fills these fields by name from the JSON document; only version is read by this class.
     */
    class Version {
        public int version;
        public String message;
    }

    class LoaderService {

        /**
         * 30 seconds, applied to both the connect and the read timeout.
         */
        private static final int TIMEOUT = 30 * 1000;

        String url;

        LoaderService(String url) {
            // A value starting with "http" is used as a full URL; otherwise a short name such as
            // "norbetra" becomes a JSON file name on the update host.
            if (url.startsWith("http"))
                this.url = url;
            else
                this.url = "http://version.updates.example/" + url + ".json";
        }

        protected HttpRequest execute(HttpRequest request) throws IOException {
            request.acceptGzipEncoding();

            // Any status other than 200 becomes an IOException.
            if (!configure(request).ok())
                throw new IOException("Unexpected response code: " + request.code());

            return request;
        }

        private HttpRequest configure(HttpRequest request) {
            request.connectTimeout(TIMEOUT).readTimeout(TIMEOUT);
            return request;
        }

        private <V> V fromJson(HttpRequest request, Class<V> target) throws IOException {
            // Lets bufferedReader decode a gzip body, matching the acceptGzipEncoding header set
            // in execute.
            request.uncompress(true);
            Reader reader = request.bufferedReader();
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            try {
                return gson.fromJson(reader, target);
            } catch (JsonParseException e) {
                // Malformed JSON is rethrown as IOException, so callers handle one exception type.
                throw new IOException(e);
            } finally {
                try {
                    // Close errors are ignored so they cannot replace the parsed result or the
                    // first exception.
                    reader.close();
                } catch (IOException ignored) {
                    // Intentionally left blank
                }
            }
        }

        int getAppVersionCode() {
            try {
                // Any network, status or parse error yields 0, including an empty body, which
                // leaves the object null and throws on the field access.
                return fromJson(execute(HttpRequest.get(url)), Version.class).version;
            } catch (Exception e) {
                return 0;
            }
        }

    }

}
