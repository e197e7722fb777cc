/*
 * Binds the Play billing service and turns its Bundle replies into IabResult, Inventory and
 * Purchase objects. startSetup must connect first, because every later call goes through mService,
 * which is null until onServiceConnected and again after a disconnect or dispose; a call on a null
 * service throws inside its try block and is reported as RESPONSE_ERROR. Queries and consumes run
 * on a new thread and post their listener to the main looper through mMainHandler. A purchase is
 * started on the caller's thread and finished by handleActivityResult. Each Purchase the helper
 * builds has first passed verify against mPublicKey.
 */
package com.telnelin.iabmodule;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's In-app Billing service (version 3, item type "inapp"): binds it, queries
 * the inventory, runs the purchase flow and consumes purchases. A purchase counts only when its
 * data verifies against the app's base64 X.509 RSA public key.
 */
public class IabHelper {
    /**
     * Response codes this class produces itself; any other code the service returns is passed
     * through unchanged in IabResult.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE = "inapp";
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;

    private Context mContext;
    private String mPublicKey;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * Bound to the main looper, so results from the background threads of queryInventoryAsync and
     * consumeAsync reach their listeners on the main thread, whichever thread made the request.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * mRequestCode and mPurchaseListener describe the one purchase in flight; a later successful
     * launch overwrites them, so an earlier pending listener is no longer called.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult iabResult);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult iabResult, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult iabResult, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult iabResult);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.mContext = context;
        this.mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        this.mDebugLog = enable;
        this.mDebugTag = tag;
    }

    void logDebug(String message) {
        if (this.mDebugLog) {
            Log.d(this.mDebugTag, message);
        }
    }

    /**
     * The result arrives in one of two ways: synchronously with RESPONSE_BILLING_UNAVAILABLE when
     * bindService refuses, or later from onServiceConnected, on the main thread, with the code
     * from isBillingSupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        this.mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A throwing isBillingSupported becomes RESPONSE_ERROR, so the listener sees 6
                    // with "Billing is not supported"; every non-zero code gets that message.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE);
                } catch (Exception e) {
                    response = RESPONSE_ERROR;
                }
                logDebug("Billing supported: " + response);
                listener.onIabSetupFinished(new IabResult(response,
                        response == RESPONSE_OK ? "Setup successful" : "Billing is not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Later calls then fail inside their try blocks and report RESPONSE_ERROR until a
                // reconnect sets the service again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which newer Android releases require for
        // bindService.
        intent.setPackage("com.android.vending");
        if (!this.mContext.bindService(intent, this.mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Clearing the connection on failure keeps dispose from unbinding a connection that
            // was never bound, which unbindService would reject.
            this.mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable"));
        }
    }

    /**
     * Owned purchases whose signature verifies, and with querySkuDetails the store's details of
     * moreSkus. A failed response throws.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        try {
            Bundle owned = this.mService.getPurchases(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE, null);
            // A non-zero code aborts before the lists are read; the partial inventory is discarded
            // because the method throws.
            check(owned, "Error refreshing inventory");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are paired by index, so entry i of the signature list signs entry i of
            // the data list. An entry that fails verify is skipped and the rest are kept, but
            // unparsable JSON in a verified entry, or a null list, fails the whole query with
            // RESPONSE_ERROR.
            for (int i = 0; i < dataList.size(); i++) {
                if (verify(dataList.get(i), signatureList.get(i))) {
                    // Inventory keys by SKU, so two verified entries with the same productId leave
                    // only the later one.
                    inventory.addPurchase(new Purchase(dataList.get(i)));
                } else {
                    logDebug("Skipped a purchase whose signature does not verify");
                }
            }
            // An empty moreSkus still makes the details call; a null one skips it even when
            // querySkuDetails is true.
            if (querySkuDetails && moreSkus != null) {
                Bundle query = new Bundle();
                // putStringArrayList takes an ArrayList, so the caller's List is copied into one.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = this.mService.getSkuDetails(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE, query);
                check(details, "Error querying SKU details");
                // Each DETAILS_LIST entry becomes one SkuDetails; a requested SKU without an entry
                // gets none, and Inventory.getSkuDetails returns null for it.
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(json));
                }
            }
        } catch (IabException e) {
            throw e;
        } catch (Exception e) {
            throw new IabException(RESPONSE_ERROR, "Error querying inventory", e);
        }
        return inventory;
    }

    private void check(Bundle answer, String message) throws IabException {
        int response = answer.getInt("RESPONSE_CODE");
        if (response != RESPONSE_OK) {
            throw new IabException(response, message);
        }
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Each call starts its own thread, so overlapping queries run in parallel.
        new Thread(() -> {
            // Starts as success; on failure the exception's result replaces it and inventory stays
            // null.
            IabResult result = new IabResult(RESPONSE_OK, "Inventory refresh successful");
            Inventory inventory = null;
            try {
                inventory = queryInventory(querySkuDetails, moreSkus);
            } catch (IabException e) {
                result = e.getResult();
            }
            final IabResult finalResult = result;
            final Inventory finalInventory = inventory;
            this.mMainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
        }).start();
    }

    /**
     * Starts the store's purchase screen; its result must come back through handleActivityResult
     * with the same requestCode.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload, which Purchase later reads back from the
            // purchase JSON's developerPayload.
            Bundle buy = this.mService.getBuyIntent(API_VERSION, this.mContext.getPackageName(), sku, ITEM_TYPE, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            // A refusal is reported to the listener at once with the service's code, and any
            // earlier pending purchase is left as it was.
            if (response != RESPONSE_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Both are set before the screen starts, because handleActivityResult matches the
            // result against them.
            this.mRequestCode = requestCode;
            this.mPurchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Also drops any earlier pending listener, so no later result is claimed after a
            // failed launch.
            this.mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to start the purchase of " + sku), null);
        }
    }

    /**
     * Returns false without doing anything when no purchase is pending or the code differs, so the
     * activity can offer every result here first. The pending listener is cleared before
     * reporting, so a repeated delivery of the same result returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.mPurchaseListener == null || requestCode != this.mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = this.mPurchaseListener;
        this.mPurchaseListener = null;
        // Null data counts as RESPONSE_ERROR, and a missing RESPONSE_CODE extra counts as OK.
        int response = data == null ? RESPONSE_ERROR : data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        // For example, a user who backs out gives RESULT_CANCELED with code 0, and the listener
        // sees 1, RESPONSE_USER_CANCELED; a non-zero store code is passed through unchanged.
        if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            listener.onIabPurchaseFinished(new IabResult(response == RESPONSE_OK ? RESPONSE_USER_CANCELED : response,
                    "Purchase not completed"), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        try {
            // A failed verify and unparsable JSON both leave purchase null and are reported alike
            // as code 6.
            if (verify(json, signature)) {
                purchase = new Purchase(json);
            }
        } catch (JSONException e) {
            logDebug("Bad purchase data: " + json);
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Purchase signature verification failed"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Purchase successful"), purchase);
        }
        return true;
    }

    /**
     * Rebuilds the RSA key from mPublicKey's base64 X.509 bytes on each call and checks the base64
     * signature over data's UTF-8 bytes. Any exception, such as a bad key, bad base64 or null data
     * or signature, is logged and gives false.
     */
    boolean verify(String data, String signature) {
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(this.mPublicKey, Base64.DEFAULT))));
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature check failed: " + e);
            return false;
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            int response;
            try {
                // The token, not the SKU, names the purchase to consume; a throwing call is
                // reported as RESPONSE_ERROR.
                response = this.mService.consumePurchase(API_VERSION, this.mContext.getPackageName(), purchase.getToken());
            } catch (Exception e) {
                response = RESPONSE_ERROR;
            }
            final IabResult result = new IabResult(response,
                    response == RESPONSE_OK ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
            this.mMainHandler.post(() -> listener.onConsumeFinished(purchase, result));
        }).start();
    }

    /**
     * A second call does no further unbinding because mServiceConn is already null. Clearing the
     * listener makes a later handleActivityResult return false, and other calls report
     * RESPONSE_ERROR until startSetup runs again.
     */
    public void dispose() {
        if (this.mServiceConn != null) {
            this.mContext.unbindService(this.mServiceConn);
        }
        this.mServiceConn = null;
        this.mService = null;
        this.mPurchaseListener = null;
    }
}
