/*
 * Stand-in for Google Play's in-app billing service: a billing service outside the project, not
 * rebuilt. It answers unpaid: its buy screen ends cancelled unless a test's own call to
 * answerPaid() has set it to answer paid. A paid purchase is owned until it is consumed; purchase
 * data is signed (SHA1withRSA) with this stand-in's own key, whose public half publicKey() gives
 * the app, as Play's console gives an app its key. Tests bind it in place of Play's service.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayBilling extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7,
            ITEM_NOT_OWNED = 8;

    private final Context context;
    private final KeyPair keys;
    /** Owned purchases by product id: purchase data, signature, token. */
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private String[] pending; // packageName, sku, developer payload of the open buy screen
    private boolean paid;
    private int orders;

    public PlayBilling(Context context) throws Exception {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The app's public key, base64 X.509, as the app is given it. */
    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A test's own call: from now on the buyer pays on the buy screen. */
    public synchronized void answerPaid() {
        paid = true;
    }

    public synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * The buyer ends the open buy screen: the data Play hands back to onActivityResult, or null
     * when no buy screen is open.
     */
    public synchronized Intent finishBuy() throws Exception {
        if (pending == null) return null;
        Intent data = new Intent();
        if (!paid) {
            pending = null;
            return data.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA." + (++orders));
        purchase.put("packageName", pending[0]);
        purchase.put("productId", pending[1]);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", pending[2]);
        String token = "token-" + orders + "-" + pending[1];
        purchase.put("purchaseToken", token);
        String json = purchase.toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(pending[1], new String[] {json, signature, token});
        pending = null;
        return data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only type "inapp" with API 3 or later answers OK here, and packageName is ignored; Play
        // also answers OK for "subs" subscriptions, which this stub turns away with
        // BILLING_UNAVAILABLE.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
            String type, String developerPayload) {
        Bundle answer = new Bundle();
        int code = isBillingSupported(apiVersion, packageName, type);
        if (code == OK && owned.containsKey(sku)) code = ITEM_ALREADY_OWNED;
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            pending = new String[] {packageName, sku, developerPayload};
            Intent screen = new Intent(BIND_ACTION.replace("BIND", "BUY")).setPackage(PACKAGE);
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle answer = new Bundle();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        answer.putInt("RESPONSE_CODE", isBillingSupported(apiVersion, packageName, type));
        // Unlike Play, the answer has no INAPP_PURCHASE_ITEM_LIST of product ids and no
        // continuation token, and type does not filter the lists: every owned purchase is
        // returned.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }
}
