/*
 * Drives GUIabHelper end to end against BillingServiceStandIn, which is registered with
 * Robolectric as the service that bindService connects to. Each test makes a fresh RSA key pair,
 * gives the helper the base64 public key and waits for the setup callback. It then compares
 * NativeHost.CALLS with the expected callback lines. Whether a purchase verifies depends on the
 * private key handed to store.answerPaid.
 */
package com.telnelin;

import static com.telnelin.NativeHost.CALLS;
import static com.telnelin.NativeHost.awaitCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.util.Base64;

import com.android.vending.billing.BillingServiceStandIn;
import com.telnelin.iabmodule.GUIabHelper;
import com.telnelin.iabmodule.Inventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private Activity activity;
    private BillingServiceStandIn store;
    private KeyPair keys;
    private GUIabHelper helper;

    @Before
    public void setUp() throws Exception {
        // CALLS is static and shared by every test, so it is emptied before each one.
        CALLS.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        store = new BillingServiceStandIn(activity);
        store.addProduct("gem", "$1", "Gem");
        store.addProduct("coin", "$2", "Coin");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), store);
        keys = newKeys();
        helper = new GUIabHelper(activity, activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        helper.startSetUp();
        // The setup callback must be in CALLS, as entry 0, before any test starts.
        awaitCalls(1);
    }

    private static KeyPair newKeys() throws Exception {
        return KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** Buys through the activity and the store's purchase screen, as the game and Android would. */
    private void buy(String sku) throws Exception {
        // The payload comes back in the purchase line, for example "gem payload-gem".
        helper.purchase(sku, "payload-" + sku);
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        ActivityResult answer = store.purchaseScreen(screen.intent);
        // true means the helper claimed this activity result as its pending purchase.
        assertTrue(helper.handleActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData()));
    }

    @Test
    public void setupThenQueryGivesTheCatalogueDetailsAndNoPurchase() throws Exception {
        // "unknown" has no product in the store, so only gem's details come back, and nothing is
        // owned yet.
        helper.queryInventory(new ArrayList<String>(Arrays.asList("gem", "unknown")));
        awaitCalls(2);
        assertEquals(Arrays.asList("onGUIapSetupFinished(0 Setup successful)",
                "onGUIapQueryInventoryFinished(0 Inventory refresh successful, owned [], details [gem])"), CALLS);
    }

    @Test
    public void unpaidPurchaseFailsAndOnlyItsOwnRequestCodeIsHandled() throws Exception {
        // No answerPaid was called here, and the test expects the purchase to be reported with
        // code 1.
        helper.purchase("gem", "payload");
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        ActivityResult answer = store.purchaseScreen(screen.intent);
        // A request code one off is not claimed and leaves the purchase pending, so the matching
        // code afterwards is still claimed.
        assertFalse(helper.handleActivityResult(screen.requestCode + 1, answer.getResultCode(), answer.getResultData()));
        assertTrue(helper.handleActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData()));
        assertEquals("onGUIapPurchaseFinished(1 Purchase not completed, no purchase)", CALLS.get(1));
        // A new pending purchase is then dropped by dispose, which is called twice, and the old
        // result is afterwards not claimed.
        helper.purchase("coin", "payload");
        helper.dispose();
        helper.dispose();
        assertFalse(helper.handleActivityResult(screen.requestCode, answer.getResultCode(), answer.getResultData()));
    }

    @Test
    public void paidPurchaseIsVerifiedOwnedThenConsumed() throws Exception {
        // Signing with the key pair whose public half the helper holds lets the purchase verify.
        store.answerPaid(keys.getPrivate());
        buy("gem");
        Inventory[] found = new Inventory[1];
        // This listener replaces the native query callback, so the recorded line is the
        // listener's; the array lets the lambda hand the inventory out.
        helper.queryInventory((result, inventory) -> CALLS.add("listener: " + (found[0] = inventory)));
        awaitCalls(3);
        // After the consume, the final query expects gem no longer owned.
        helper.consume(found[0].getPurchase("gem"));
        awaitCalls(4);
        helper.queryInventory();
        awaitCalls(5);
        assertEquals(Arrays.asList("onGUIapSetupFinished(0 Setup successful)",
                "onGUIapPurchaseFinished(0 Purchase successful, gem payload-gem)",
                "listener: owned [gem], details []",
                "onGUIapConsumeFinished(0 Consumed gem, gem payload-gem)",
                "onGUIapQueryInventoryFinished(0 Inventory refresh successful, owned [], details [])"), CALLS);
    }

    @Test
    public void purchaseSignedWithAnotherKeyFailsVerification() throws Exception {
        // A key from a second pair signs the purchase, so the test expects code 6 and an empty
        // owned list.
        store.answerPaid(newKeys().getPrivate());
        buy("gem");
        helper.queryInventory();
        awaitCalls(3);
        assertEquals(Arrays.asList("onGUIapSetupFinished(0 Setup successful)",
                "onGUIapPurchaseFinished(6 Purchase signature verification failed, no purchase)",
                "onGUIapQueryInventoryFinished(0 Inventory refresh successful, owned [], details [])"), CALLS);
    }
}
