/*
 * Wraps one IabHelper for a host activity and turns each asynchronous billing operation (setup,
 * inventory query, purchase, consume) into a callback. Every operation has two overloads: the one
 * without a listener sends its result to the matching native method, and the one with a listener
 * sends it only to that listener. purchase starts the flow under request code IAP_REQUEST, and the
 * host activity hands its results back through handleActivityResult so mHelper can finish it.
 * dispose releases mHelper and clears it to null, after which handleActivityResult returns false.
 */
package com.telnelin.iabmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class GUIabHelper {
    static final String TAG = "GUIabHelper";
    private Activity mActivity;
    private IabHelper mHelper;
    /**
     * Request code passed to every launchPurchaseFlow call; activity results carrying it should
     * reach handleActivityResult.
     */
    static int IAP_REQUEST = 212213;

    /**
     * Unlike IabHelper's own consume listener, each of these interfaces takes the IabResult as its
     * first argument.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult iabResult, Purchase purchase);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchasedFinished(IabResult iabResult, Purchase purchase);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult iabResult, Inventory inventory);
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult iabResult);
    }

    // Callbacks implemented on the native side
    private native void onGUIapConsumeFinished(IabResult iabResult, Purchase purchase);

    /**
     * Being native, these must be registered by a loaded library before a no-listener overload
     * delivers a result, or the call throws UnsatisfiedLinkError.
     */
    private native void onGUIapPurchaseFinished(IabResult iabResult, Purchase purchase);

    private native void onGUIapQueryInventoryFinished(IabResult iabResult, Inventory inventory);

    private native void onGUIapSetupFinished(IabResult iabResult);

    public GUIabHelper(Activity activity, Context context, String base64PublicKey) {
        this(activity, context, base64PublicKey, false);
    }

    /**
     * The activity is kept only for launching purchase flows; the context goes straight to
     * IabHelper, whose debug output uses this class's TAG.
     */
    public GUIabHelper(Activity activity, Context context, String base64PublicKey, boolean debugLogging) {
        logDebug("Creating IAB Helper");
        this.mActivity = activity;
        this.mHelper = new IabHelper(context, base64PublicKey);
        this.mHelper.enableDebugLogging(debugLogging, TAG);
    }

    public void startSetUp() {
        logDebug("Starting IAB Helper");
        // The anonymous listener is an inner class, so GUIabHelper.this reaches the instance's
        // native callback.
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                GUIabHelper.this.onGUIapSetupFinished(iabResult);
            }
        });
    }

    public void queryInventory() {
        logDebug("Querying inventory");
        this.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                GUIabHelper.this.onGUIapQueryInventoryFinished(iabResult, inventory);
            }
        });
    }

    public void queryInventory(ArrayList<String> skuList) {
        logDebug("Querying inventory with list");
        // The true flag and skuList are passed to IabHelper unchanged; the overload without a list
        // omits both.
        this.mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                GUIabHelper.this.onGUIapQueryInventoryFinished(iabResult, inventory);
            }
        });
    }

    public void purchase(String sku, String extraData) {
        // extraData is passed through as the last argument; the outcome reaches the native
        // callback only after mHelper has processed the activity result.
        this.mHelper.launchPurchaseFlow(this.mActivity, sku, IAP_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
                GUIabHelper.this.onGUIapPurchaseFinished(iabResult, purchase);
            }
        }, extraData);
    }

    public void consume(Purchase purchase) {
        this.mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumedPurchase, IabResult iabResult) {
                GUIabHelper.this.onGUIapConsumeFinished(iabResult, consumedPurchase);
            }
        });
    }

    /**
     * Returns false once dispose has cleared mHelper; otherwise the return value is whatever
     * mHelper reports for this activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mHelper == null) {
            return false;
        }
        return this.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        logDebug("Destroying helper");
        // The null check makes a second dispose call harmless: it only logs.
        if (this.mHelper != null) {
            this.mHelper.dispose();
            this.mHelper = null;
        }
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    /**
     * Listener overloads bypass the native callbacks entirely; a null listener would fail only
     * when the result arrives, not at this call.
     */
    public void startSetUp(final OnSetupFinishedListener onSetupFinishedListener) {
        logDebug("Starting IAB Helper");
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult iabResult) {
                onSetupFinishedListener.onSetupFinished(iabResult);
            }
        });
    }

    public void queryInventory(final OnQueryInventoryFinishedListener onQueryInventoryFinishedListener) {
        logDebug("Querying inventory");
        this.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                onQueryInventoryFinishedListener.onQueryInventoryFinished(iabResult, inventory);
            }
        });
    }

    public void queryInventory(ArrayList<String> skuList, final OnQueryInventoryFinishedListener onQueryInventoryFinishedListener) {
        logDebug("Querying inventory with list");
        // Same request as the list overload above, but delivered to the supplied listener.
        this.mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult iabResult, Inventory inventory) {
                onQueryInventoryFinishedListener.onQueryInventoryFinished(iabResult, inventory);
            }
        });
    }

    public void purchase(String sku, String extraData, final OnPurchaseFinishedListener onPurchaseFinishedListener) {
        // Uses the same IAP_REQUEST code, so handleActivityResult serves flows from both purchase
        // overloads.
        this.mHelper.launchPurchaseFlow(this.mActivity, sku, IAP_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
                onPurchaseFinishedListener.onPurchasedFinished(iabResult, purchase);
            }
        }, extraData);
    }

    public void consume(Purchase purchase, final OnConsumeFinishedListener onConsumeFinishedListener) {
        this.mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumedPurchase, IabResult iabResult) {
                onConsumeFinishedListener.onConsumeFinished(iabResult, consumedPurchase);
            }
        });
    }
}
