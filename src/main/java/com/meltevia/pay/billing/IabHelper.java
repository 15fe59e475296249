/*
 * Wraps Google Play's billing binder. init parses the RSA key and startSetup binds and stores the
 * service. queryInventory, launchPurchaseFlow and consume then call the service through
 * connected(), which fails with RESULT_ERROR until setup succeeds. A purchase is accepted only
 * when verify checks its JSON against its signature with that key. launchPurchaseFlow keeps its
 * request code, item type and listener so that handleActivityResult can finish the flow.
 */
package com.meltevia.pay.billing;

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

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (service version 3). Every listener is called on the main thread,
 * because the callers build Handlers and dialogs in them.
 */
public final class IabHelper {
    /**
     * Response codes as the billing service reports them; RESULT_BILLING_UNAVAILABLE is also used
     * here when binding fails, and RESULT_ERROR for local exceptions.
     */
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;
    /**
     * Passed as the API level in every call to the billing service.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, PurchaseInfo purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseInfo purchase, IabResult result);
    }

    public interface OnInventoryListener {
        void onInventoryLoaded(IabResult result, Inventory inv);
    }

    private final Context context;
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PublicKey publicKey;
    private ServiceConnection connection;
    /**
     * Written on the main thread by the connection callbacks and read from worker threads in
     * connected(); volatile makes the new value visible to those threads without locking.
     */
    private volatile IInAppBillingService service;
    /**
     * The single purchase flow in progress. A second launchPurchaseFlow before the first answer
     * replaces all three fields, so only the newest listener is ever called.
     */
    private int purchaseRequestCode;
    private String purchaseItemType;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * @param base64PublicKey the app's Google Play key; purchases are accepted only when their
     *                        signature verifies against it
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so that binding and unbinding do not tie the helper to
        // the Activity passed in.
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Reads the public key. Without a readable key no purchase verifies.
     */
    public void init() {
        // Cleared first, so a repeated init with a bad key keeps no key from an earlier call; with
        // publicKey null, verify rejects every purchase.
        publicKey = null;
        if (base64PublicKey == null || base64PublicKey.length() == 0) {
            Log.e(TAG, "no Google Play key: purchases will not verify");
            return;
        }
        try {
            // The decoded bytes must be an X.509 SubjectPublicKeyInfo; bad Base64 or a wrong key
            // format lands in the catch and leaves publicKey null.
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (Exception e) {
            Log.e(TAG, "unreadable Google Play key", e);
        }
    }

    /**
     * Binds Google Play's billing service and reports once whether in-app billing can be used.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                int response = RESULT_BILLING_UNAVAILABLE;
                try {
                    if (billing != null) {
                        response = billing.isBillingSupported(API_VERSION,
                                context.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    response = RESULT_ERROR;
                }
                // service is stored only on RESULT_OK, so after a failed setup connected() keeps
                // throwing and every other call reports RESULT_ERROR.
                if (response == RESULT_OK) {
                    service = billing;
                    listener.onSetupFinished(new IabResult(response, "Setup successful."));
                } else {
                    context.unbindService(this);
                    listener.onSetupFinished(new IabResult(response,
                            "Billing service unavailable on device. (response: " + response + ")"));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls fail with "Billing service not connected." until the
                // system reconnects; that reconnect runs onServiceConnected again and calls the
                // setup listener a second time.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Google Play package makes it explicit, which bindService
        // requires for service intents on Android 5.0 and later.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService answers false, or throws SecurityException, when the service cannot be
            // bound; in both cases onServiceConnected will not run.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Posted rather than called directly so that, like the success path, the listener runs
            // on the main thread after startSetup has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new IabResult(RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    /**
     * Loads the owned in-app purchases whose signature verifies, off the main thread.
     */
    public void queryInventory(final OnInventoryListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A missing service throws PayResponseException here, which reaches the
                    // listener as RESULT_ERROR.
                    Bundle owned = connected().getPurchases(API_VERSION,
                            context.getPackageName(), ITEM_TYPE_INAPP);
                    int response = owned.getInt("RESPONSE_CODE", RESULT_ERROR);
                    if (response != RESULT_OK) {
                        throw new PayResponseException(response, "Failed to query owned items.");
                    }
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The two lists are parallel: signatures.get(i) signs data.get(i). A missing
                    // list gives a NullPointerException, which the general catch reports as
                    // RESULT_ERROR.
                    for (int i = 0; i < data.size(); i++) {
                        // A purchase that fails verification is logged and left out, yet the load
                        // still reports RESULT_OK.
                        if (verify(data.get(i), signatures.get(i))) {
                            inv.addPurchase(new PurchaseInfo(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                        } else {
                            Log.w(TAG, "purchase signature does not verify: " + data.get(i));
                        }
                    }
                    result = new IabResult(RESULT_OK, "Inventory loaded.");
                } catch (PayResponseException e) {
                    result = e.payResponse;
                } catch (Exception e) {
                    result = new IabResult(RESULT_ERROR, "Failed to query owned items: " + e);
                }
                final IabResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener always gets inv, even on failure; if an exception stopped
                        // the loop midway, inv holds the purchases added before that point.
                        listener.onInventoryLoaded(answer, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Google Play's buy screen; its answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        try {
            Bundle buy = connected().getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    itemType, developerPayload);
            int response = buy.getInt("RESPONSE_CODE", RESULT_ERROR);
            if (response != RESULT_OK) {
                throw new PayResponseException(response, "Unable to buy item " + sku + ".");
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored only after the service agreed to the purchase and before the buy screen
            // starts, so handleActivityResult can match its answer; the activity must pass its
            // onActivityResult data to handleActivityResult.
            purchaseRequestCode = requestCode;
            purchaseItemType = itemType;
            purchaseListener = listener;
            act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (PayResponseException e) {
            // Any failure clears the stored listener and reports at once on the caller's thread,
            // with a null purchase.
            purchaseListener = null;
            listener.onPurchaseFinished(e.payResponse, null);
        } catch (Exception e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new IabResult(RESULT_ERROR,
                    "Failed to launch purchase flow: " + e), null);
        }
    }

    /**
     * Consumes an owned purchase, off the main thread.
     */
    public void consume(final PurchaseInfo purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    int response = connected().consumePurchase(API_VERSION,
                            context.getPackageName(), purchase.token);
                    // The service's response code becomes the result code as it is; only 0 reads
                    // as consumed.
                    result = new IabResult(response, response == RESULT_OK
                            ? "Consumed " + purchase.productId + "." : "Error consuming: " + response);
                } catch (Exception e) {
                    result = new IabResult(RESULT_ERROR, "Error consuming: " + e);
                }
                final IabResult answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Takes the buy screen's answer. Returns false when requestCode is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches only the stored request code while a flow is pending; since the listener is
        // cleared on the first answer, a repeated result for the same code returns false.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_ERROR);
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK) {
            // Examples: resultCode RESULT_CANCELED with RESPONSE_CODE 0 reports
            // RESULT_USER_CANCELED (1); with RESPONSE_CODE 7 it reports 7; a null data Intent
            // reports RESULT_ERROR (6).
            listener.onPurchaseFinished(new IabResult(response == RESULT_OK ? RESULT_USER_CANCELED
                    : response, "Purchase not completed. (response: " + response + ")"), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        IabResult result = new IabResult(RESULT_OK, "Success");
        PurchaseInfo purchase = null;
        try {
            // A missing JSON, a missing signature or an unloaded key all fail here, so an
            // unverified purchase is never passed on.
            if (json == null || !verify(json, signature)) {
                throw new PayException("Signature verification failed.");
            }
            // The item type comes from launchPurchaseFlow, not from the returned data; any
            // exception while building PurchaseInfo is caught below and reported as RESULT_ERROR
            // with a null purchase.
            purchase = new PurchaseInfo(purchaseItemType, json, signature);
        } catch (Exception e) {
            result = new IabResult(RESULT_ERROR, e.getMessage());
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    private IInAppBillingService connected() throws PayResponseException {
        if (service == null) {
            throw new PayResponseException(RESULT_ERROR, "Billing service not connected.");
        }
        return service;
    }

    private boolean verify(String data, String signature) {
        if (publicKey == null || signature == null) {
            return false;
        }
        try {
            // Checks a SHA1withRSA signature over the UTF-8 bytes of the JSON exactly as received,
            // so any change to that string, even in spacing, fails the check.
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(publicKey);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
