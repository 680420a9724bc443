package com.norbetra;

import static org.junit.Assert.assertEquals;

import com.norbetra.json.Count;
import com.norbetra.json.LoadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentApiTest {

    @Test
    public void apiCountGivesTheTotalsOfEachCategory() throws Exception {
        Count count = new LoadService().apiCount();

        assertEquals(3, count.getLatifa());
        assertEquals(2, count.getSms());
        assertEquals(2, count.getSher());
        assertEquals(2, count.getSitata());
    }
}
