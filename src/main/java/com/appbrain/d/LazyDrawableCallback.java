/*
 * Receives a loaded object, casts it to a Bitmap and shows it through the LazyDrawable, then runs
 * that drawable's onLoaded hook if one is set.
 */
package com.appbrain.d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cmn.p;

final class LazyDrawableCallback implements p {
    final LazyDrawable drawable;

    LazyDrawableCallback(LazyDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void a(Object loaded) {
        Bitmap result = (Bitmap) loaded;
        drawable.addLevel(9, 11,
                new BitmapDrawable(drawable.context.getResources(), result));
        // Level 10 lies inside the new 9–11 range and outside the placeholder's 0–2 range.
        drawable.currentLevel = 10;
        drawable.setLevel(drawable.currentLevel);
        if (drawable.onLoaded != null) {
            drawable.onLoaded.run();
        }
    }
}
