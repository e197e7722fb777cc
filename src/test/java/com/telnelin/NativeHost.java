/*
 * Tests clear CALLS, drive a module, and call awaitCalls so the main looper runs posted work, then
 * compare CALLS with the expected lines. Each shadow method turns one native callback into a line
 * naming the method and its arguments. text() formats a billing result as "code message" and a
 * purchase as "sku payload", and inventories print through Inventory.toString.
 */
package com.telnelin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telnelin.iabmodule.GUIabHelper;
import com.telnelin.iabmodule.IabResult;
import com.telnelin.iabmodule.Inventory;
import com.telnelin.iabmodule.Purchase;
import com.telnelin.mediaplayer.GUMediaPlayer;
import com.telnelin.tapjoy.GUTapjoy;
import com.telnelin.vungle.GUVungleInstance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native code, the host that drives these modules through JNI and
 * implements their native callbacks. Robolectric shadows receive each callback; every call is
 * recorded in CALLS as one line and printed.
 */
public class NativeHost {
    /**
     * Wrapped as a synchronized list, so each add, read or clear from different threads happens
     * atomically.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    static void call(String line) {
        CALLS.add(line);
        System.out.println(line);
    }

    /** Idles the main looper until count callbacks have come, or five seconds have passed. */
    public static void awaitCalls(int count) throws InterruptedException {
        // Each round runs what the main looper has queued, then sleeps 10 ms so background threads
        // can post. When the rounds run out it returns without error, and the caller's assertions
        // then fail.
        for (int i = 0; i < 500 && CALLS.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String text(IabResult result) {
        // For example, code 0 with "Setup successful" gives "0 Setup successful".
        return result.getResponse() + " " + result.getMessage();
    }

    static String text(Purchase purchase) {
        // A null purchase, as in failed purchase reports, prints as "no purchase".
        return purchase == null ? "no purchase" : purchase.getSku() + " " + purchase.getDeveloperPayload();
    }

    /**
     * Each method records the GUIabHelper native callback of the same name and signature.
     */
    @Implements(GUIabHelper.class)
    public static class Iab {
        @Implementation
        protected void onGUIapConsumeFinished(IabResult iabResult, Purchase purchase) {
            call("onGUIapConsumeFinished(" + text(iabResult) + ", " + text(purchase) + ")");
        }

        @Implementation
        protected void onGUIapPurchaseFinished(IabResult iabResult, Purchase purchase) {
            call("onGUIapPurchaseFinished(" + text(iabResult) + ", " + text(purchase) + ")");
        }

        @Implementation
        protected void onGUIapQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
            call("onGUIapQueryInventoryFinished(" + text(iabResult) + ", " + inventory + ")");
        }

        @Implementation
        protected void onGUIapSetupFinished(IabResult iabResult) {
            call("onGUIapSetupFinished(" + text(iabResult) + ")");
        }
    }

    @Implements(GUMediaPlayer.class)
    public static class Media {
        @Implementation
        protected void onPlayerFinishPlaying() {
            call("onPlayerFinishPlaying()");
        }
    }

    @Implements(GUTapjoy.class)
    public static class Tapjoy {
        @Implementation
        protected void onTapjoyViewWillOpen() {
            call("onTapjoyViewWillOpen()");
        }

        @Implementation
        protected void onTapjoyViewWillClose() {
            call("onTapjoyViewWillClose()");
        }

        @Implementation
        protected void onTapjoyViewDidOpen() {
            call("onTapjoyViewDidOpen()");
        }

        @Implementation
        protected void onTapjoyViewDidClose() {
            call("onTapjoyViewDidClose()");
        }

        @Implementation
        protected void onTapjoyGetPointsSuccessful(String currencyName, int pointTotal) {
            // For example, 50 points named "points" give "onTapjoyGetPointsSuccessful(points,
            // 50)".
            call("onTapjoyGetPointsSuccessful(" + currencyName + ", " + pointTotal + ")");
        }

        @Implementation
        protected void onTapjoyGetPointsFailed(String error) {
            call("onTapjoyGetPointsFailed(" + error + ")");
        }

        @Implementation
        protected void onTapjoySpendPointsSuccessful(String currencyName, int pointTotal) {
            call("onTapjoySpendPointsSuccessful(" + currencyName + ", " + pointTotal + ")");
        }

        @Implementation
        protected void onTapjoySpendPointsFailed(String error) {
            call("onTapjoySpendPointsFailed(" + error + ")");
        }
    }

    @Implements(GUVungleInstance.class)
    public static class Vungle {
        @Implementation
        protected void onVungleEnd() {
            call("onVungleEnd()");
        }
    }
}
