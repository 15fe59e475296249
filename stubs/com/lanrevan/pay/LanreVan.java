/*
 * Stand-in for the payment provider SDK (bank, cash card, SMS, wallet and offline payments), a
 * billing service outside the project that is not served as a jar and is not rebuilt. Each payment
 * and query is answered once, on the main thread, with the code a test's own call to answerNext
 * gave it (200 paid, 201 cancelled or not final yet); with none given it answers NOT_PAID. The
 * last request is kept as named fields (lastRequest).
 */
package com.lanrevan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class LanreVan {
    public static final int NOT_PAID = 400;
    private static LanreVan instance;
    private static final LinkedList<Integer> answers = new LinkedList<Integer>();
    private static Map<String, String> lastRequest = new LinkedHashMap<String, String>();
    private static boolean landscape;
    private static boolean showCardLoading;

    public static LanreVan getInstance() {
        if (instance == null) {
            instance = new LanreVan();
        }
        return instance;
    }

    /**
     * A test's own call: the codes the next payments and queries answer with, in order; it also
     * forgets the last request.
     */
    public static synchronized void answerNext(Integer... codes) {
        lastRequest.clear();
        answers.clear();
        answers.addAll(Arrays.asList(codes));
    }

    public static synchronized Map<String, String> lastRequest() {
        return new LinkedHashMap<String, String>(lastRequest);
    }

    public static void setLandscape(boolean landscape) {
        LanreVan.landscape = landscape;
    }

    public static void setShowCardLoading(boolean show) {
        LanreVan.showCardLoading = show;
    }

    public void payByBank(Activity activity, String transactionId, String currency, String price,
            String productName, boolean showDialog, IPayCallback callback) {
        answer(callback, "payByBank", "transactionId", transactionId, "currency", currency,
                "price", price, "productName", productName);
    }

    public void payByCashcard(Activity activity, String customerId, String transactionId,
            String productName, String thirdCardName, String cardPassword, String cardNumber,
            IPayCallback callback) {
        answer(callback, "payByCashcard", "customerId", customerId, "transactionId", transactionId,
                "productName", productName, "thirdCardName", thirdCardName,
                "cardPassword", cardPassword, "cardNumber", cardNumber);
    }

    public void payByOffline(Activity activity, String transactionId, String customerId,
            String currency, String price, String productName, String thirdCardName,
            String phoneNum, boolean showDialog, IPayCallback callback) {
        answer(callback, "payByOffline", "transactionId", transactionId, "customerId", customerId,
                "currency", currency, "price", price, "productName", productName,
                "thirdCardName", thirdCardName, "phoneNum", phoneNum);
    }

    public void payBySMS(Activity activity, String transactionId, String currency, String price,
            int smsId, String productName, boolean showDialog, IPayCallback callback) {
        answer(callback, "payBySMS", "transactionId", transactionId, "currency", currency,
                "price", price, "productName", productName);
    }

    public void payByWallet(Activity activity, String customerId, String transactionId,
            String currency, String price, String productName, String thirdCardName,
            String packageName, boolean showDialog, IPayCallback callback) {
        answer(callback, "payByWallet", "customerId", customerId, "transactionId", transactionId,
                "currency", currency, "price", price, "productName", productName,
                "thirdCardName", thirdCardName, "packageName", packageName);
    }

    public void queryTrans(Activity activity, IPayCallback callback, String transactionId,
            String thirdCardName, int payType) {
        answer(callback, "queryTrans", "transactionId", transactionId,
                "thirdCardName", thirdCardName, "payType", String.valueOf(payType));
    }

    private static synchronized void answer(final IPayCallback callback, String method,
            String... fields) {
        lastRequest = new LinkedHashMap<String, String>();
        lastRequest.put("method", method);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            lastRequest.put(fields[i], fields[i + 1]);
        }
        final int code = answers.isEmpty() ? NOT_PAID : answers.removeFirst();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished(new BlueMessage(code, code == 200 ? "paid"
                        : code == 201 ? "not final" : "not paid"));
            }
        });
    }
}
