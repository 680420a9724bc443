package com.appbrain.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LazyDrawableTest {

    @Test
    public void showsThePlaceholderThenTheBitmapLoadedFromTheUrl() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String url = new File("src/main/res/drawable/ic_launcher.png").toURI().toString();

        LazyDrawable drawable = new LazyDrawable(RuntimeEnvironment.getApplication(), url);
        AtomicBoolean loaded = new AtomicBoolean();
        drawable.onLoaded = () -> loaded.set(true);
        assertTrue(drawable.getCurrent() instanceof ColorDrawable);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, drawable.getLevel());
        assertTrue(drawable.getCurrent() instanceof BitmapDrawable);
        assertEquals(48, ((BitmapDrawable) drawable.getCurrent()).getBitmap().getWidth());
        assertTrue(loaded.get());
    }
}
