/*
 * Stand-in for the ad library's internal image loader, which can't be had here: it opens the url
 * with java.net.URL off the main thread, decodes the bitmap and hands it to the callback on the
 * main thread.
 */
package cmn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public final class z {

    /**
     * The context is not needed to load a url and may be null. On failure the callback is not
     * called.
     */
    public static void a(Context context, final String url, final p callback) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.w("cmn.z", "can't load " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null)
                    callback.a(bitmap);
            }
        }.execute();
    }
}
