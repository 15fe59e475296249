/*
 * Stand-in for the payment provider SDK's client setup (the provider is not served as a jar): it
 * keeps the reference info the app gives and reports the setup done on the main thread.
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanrevan.interfaceClass.BlueInitCallback;

import java.util.ArrayList;

public class Client {
    private static String language;
    private static String ek;
    private static int productId;
    private static String promotionId;

    public static void setRefInfo(String language, String ek, int product, String promotionId,
            ArrayList list) {
        Client.language = language;
        Client.ek = ek;
        Client.productId = product;
        Client.promotionId = promotionId;
    }

    public static int getProductId() {
        return productId;
    }

    public static String getPromotionId() {
        return promotionId;
    }

    public static void init(Activity activity, final BlueInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.initComplete(null, "set up for " + language + ", key " + ek);
            }
        });
    }
}
