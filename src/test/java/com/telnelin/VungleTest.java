/*
 * Runs the Vungle wrapper under Robolectric through start, resume, show, pause and show again, and
 * checks through NativeHost.CALLS that one show records one ad end and that a show while paused
 * records nothing.
 */
package com.telnelin;

import static com.telnelin.NativeHost.CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telnelin.vungle.GUVungleInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VungleTest {
    @Test
    public void showEndsOnceAndNothingShowsWhilePaused() {
        // CALLS is a shared static list, so it is cleared first so that calls left by other tests
        // don't count in the size checks below.
        CALLS.clear();
        GUVungleInstance vungle = new GUVungleInstance(Robolectric.buildActivity(Activity.class).get(), "app");
        vungle.onStart();
        vungle.onResume();
        assertTrue(vungle.isVideoAvailable());
        vungle.onShow();
        assertEquals(Arrays.asList("onVungleEnd()"), CALLS);
        vungle.onPause();
        assertFalse(vungle.isVideoAvailable());
        // Once paused no video is available, so this show must add no call and the list stays at
        // the single end from before.
        vungle.onShow();
        assertEquals(1, CALLS.size());
    }
}
