/*
 * Checks that SimplePingNativeHelper reports localhost reachable on two calls in a row, and a host
 * under the reserved .invalid domain, which never resolves, as unreachable.
 */
package com.telnelin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnelin.simpleping.SimplePingNativeHelper;

import org.junit.Test;

public class PingTest {
    @Test
    public void localhostAnswersAndAnUnknownHostNever() {
        SimplePingNativeHelper localhost = new SimplePingNativeHelper("localhost", 1);
        assertTrue(localhost.isReachable());
        assertTrue(localhost.isReachable());
        assertFalse(new SimplePingNativeHelper("no-such-host.invalid", 2).isReachable());
    }
}
