/*
 * Runs each module once in sequence under Robolectric, without assertions. It pings, plays a clip
 * to its end, gets and spends Tapjoy points, starts Vungle, and runs billing setup, query and
 * purchase against BillingServiceStandIn. The lines that NativeHost prints are the output.
 */
package com.telnelin;

import static com.telnelin.NativeHost.awaitCalls;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.telnelin.iabmodule.GUIabHelper;
import com.telnelin.mediaplayer.GUMediaPlayer;
import com.telnelin.simpleping.SimplePingNativeHelper;
import com.telnelin.tapjoy.GUTapjoy;
import com.telnelin.vungle.GUVungleInstance;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The example: plays the game's part, driving each module as its native code would. Every native
 * callback is printed by NativeHost, one line each. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingServiceStandIn store = new BillingServiceStandIn(activity);
        store.addProduct("gem_pack", "$0.99", "Gem pack");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "BillingService"), store);
        // Each created player gets a 200 ms clip with no preparation delay, so the one-second idle
        // after play lets it finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

        System.out.println("ping localhost: " + new SimplePingNativeHelper("localhost", 2).isReachable());

        new GUMediaPlayer(activity, "beep.wav").play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        GUTapjoy tapjoy = new GUTapjoy();
        tapjoy.setupTapjoyConnect(activity, "example-app", "example-secret");
        // Credits 100 points on the connection instance, so the spend of 30 has points to take
        // from.
        TapjoyConnect.getTapjoyConnectInstance().creditPoints(100);
        tapjoy.showOffers();
        tapjoy.getTapPoints();
        tapjoy.spendTapPoints(30);

        GUVungleInstance vungle = new GUVungleInstance(activity, "example-app");
        vungle.onStart();
        vungle.onShow();

        GUIabHelper billing = new GUIabHelper(activity, activity, "example-public-key");
        // Counting from the calls made so far lets each awaitCalls wait for exactly one more
        // callback, whatever the earlier modules added.
        int calls = NativeHost.CALLS.size();
        billing.startSetUp();
        awaitCalls(++calls);
        billing.queryInventory(new ArrayList<String>(Arrays.asList("gem_pack")));
        awaitCalls(++calls);
        billing.purchase("gem_pack", "example-payload");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        ActivityResult answer = store.purchaseScreen(screen.intent);
        // The claimed flag is not checked here; dispose then ends the billing session.
        billing.handleActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData());
        billing.dispose();
    }
}
