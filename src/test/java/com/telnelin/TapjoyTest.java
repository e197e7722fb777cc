/*
 * Drives GUTapjoy under Robolectric and checks the callback lines it records in CALLS, which is
 * emptied before each test. Setup needs a non-empty app id. Once connected, showOffers gives the
 * four view events in order, and points are read and spent against the connection instance's
 * balance.
 */
package com.telnelin;

import static com.telnelin.NativeHost.CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tapjoy.TapjoyConnect;
import com.telnelin.tapjoy.GUTapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {
    private GUTapjoy tapjoy = new GUTapjoy();

    @Before
    public void setUp() {
        CALLS.clear();
    }

    @Test
    public void connectThenShowOffersGivesTheViewEventsInOrder() {
        assertTrue(tapjoy.setupTapjoyConnect(RuntimeEnvironment.getApplication(), "app", "secret"));
        tapjoy.showOffers();
        assertEquals(Arrays.asList("onTapjoyViewWillOpen()", "onTapjoyViewDidOpen()",
                "onTapjoyViewWillClose()", "onTapjoyViewDidClose()"), CALLS);
    }

    @Test
    public void connectWithAnEmptyAppIdIsRefused() {
        // An empty app id makes setup return false and leaves no connection instance.
        assertFalse(tapjoy.setupTapjoyConnect(RuntimeEnvironment.getApplication(), "", "secret"));
        assertNull(TapjoyConnect.getTapjoyConnectInstance());
    }

    @Test
    public void getAndSpendPoints() {
        tapjoy.setupTapjoyConnect(RuntimeEnvironment.getApplication(), "app", "secret");
        // With 50 credited, spending 20 leaves 30, so the next spend of 40 is more than the
        // balance and fails with its message.
        TapjoyConnect.getTapjoyConnectInstance().creditPoints(50);
        tapjoy.getTapPoints();
        tapjoy.spendTapPoints(20);
        tapjoy.spendTapPoints(40);
        assertEquals(Arrays.asList("onTapjoyGetPointsSuccessful(points, 50)",
                "onTapjoySpendPointsSuccessful(points, 30)",
                "onTapjoySpendPointsFailed(Cannot spend 40 points of 30)"), CALLS);
    }
}
