package com.norbetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsOnTheHomeScreenWithItsFourCategories() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertTrue(activity instanceof BaseFragmentActivity);
        assertTrue(activity.getApplication() instanceof NorbetraApplication);
        for (int id : new int[] {R.id.latifa, R.id.sms, R.id.sher, R.id.sitata})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}
