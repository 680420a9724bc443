/*
 * Shows a transparent placeholder at levels 0–2 until LazyDrawableCallback adds a bitmap at levels
 * 9–11, and always draws the layer chosen by the currentLevel field, which starts at 1.
 */
package com.appbrain.d;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;

import cmn.z;

public final class LazyDrawable extends LevelListDrawable {
    int currentLevel;

    Context context;

    Runnable onLoaded;

    /**
     * @param url
     *            The bitmap url to load.
     */
    public LazyDrawable(Context context, String url) {
        this.context = context;
        addLevel(0, 2, new ColorDrawable(0));
        currentLevel = 1;
        setLevel(currentLevel);
        z.a(null, url, new LazyDrawableCallback(this));
    }

    @Override
    protected final boolean onLevelChange(int level) {
        // Any outside setLevel call is pushed back to currentLevel, so only a change to that field
        // switches the shown layer.
        if (level != currentLevel) {
            setLevel(currentLevel);
        }
        return super.onLevelChange(currentLevel);
    }
}
