/*
 * Runs a Google Play in-app purchase with server calls before and after it. Finishing the
 * IabHelper setup and calling onEvent each post a message to mHandler. Only when both setupDone
 * and paymentReady are true does the handler create a pre-order with OrderApi.chargeOfficialPre
 * and launch the purchase, packing the transaction id, role id and level into the developer
 * payload. purchaseListener, and inventoryListener for products still owned, read that payload
 * back and store it on the shared PayManager order and purchase record. They then post the
 * purchase with OrderApi.chargeOfficialPost and consume it once the server accepts it. Errors
 * reach the PayManager callback through respondWithCode.
 */
package com.meltevia.pay.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseRecord;
import com.meltevia.pay.billing.IabHelper;
import com.meltevia.pay.billing.IabResult;
import com.meltevia.pay.billing.Inventory;
import com.meltevia.pay.billing.PurchaseInfo;
import com.meltevia.pay.http.OrderApi;
import com.meltevia.pay.interfaces.ActionCallBack;
import com.meltevia.pay.payment.PaymentProcessor;
import com.meltevia.pay.payment.PayData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class IabPayHandler implements ActionCallBack {
    /**
     * Shared instance. getInstance creates it, or rebuilds its helper if a setup attempt failed.
     */
    private static IabPayHandler instance;
    /**
     * The request code given to launchPurchaseFlow. Incoming activity results are passed to the
     * helper, which matches against this code.
     */
    int requestCode = 10001;
    /**
     * Set to null when setup fails, so the next getInstance call builds a new helper.
     */
    IabHelper iabHelper;
    /**
     * Becomes true only in a successful onSetupFinished, and is cleared again if a setup fails.
     */
    private boolean setupDone = false;
    /**
     * Set by onEvent and never cleared in this class, so once a payment has been requested, every
     * later setup completion also starts an order.
     */
    private boolean paymentReady = false;
    // 初始化完成且已发起支付后才开始下单
    private Handler mHandler = new Handler() {
        // Runs on each message. Whichever of setup or onEvent finishes last passes the check; the
        // earlier message does nothing.
        @Override
        public void handleMessage(Message msg) {
            if (setupDone && paymentReady) {

                PaymentProcessor processor = new PaymentProcessor(
                        PaymentProcessor.PayType.PEROFFICIALPAY) {
                    @Override
                    public final void onSuccess(PayData result) {
                        // The SKU to buy is the order's product id.
                        final String sku = PayManager.getInstance().getPayOrder()
                                .getProductId();
                        JSONObject jo = new JSONObject();
                        // If adding a field fails, the purchase is still launched with whatever
                        // fields were already added.
                        try {
                            // These three values travel in the payload, so the listeners can
                            // restore them from the purchase itself.
                            jo.put("transactionId", PayManager.getInstance()
                                    .getPayData().getPurchaseRecord()
                                    .getTransactionId());
                            jo.put("roleId", PayManager.getInstance()
                                    .getPayOrder().getRoleId());
                            jo.put("level", PayManager.getInstance()
                                    .getPayOrder().getLevel());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A one-time "inapp" product. The outcome arrives at purchaseListener.
                        iabHelper.launchPurchaseFlow(
                                PayManager.getInstance().getActivity(),
                                sku, "inapp",
                                requestCode, purchaseListener,
                                jo.toString());
                    }

                    // Failure of the pre-order is reported with the server's code, and no purchase
                    // is launched.
                    @Override
                    public final void onFail(int code) {
                        // 增加支付网络请求错误处理
                        respondWithCode(code);
                    }
                };
                // 发起网络请求获取返回值
                OrderApi.chargeOfficialPre(processor);


            }
        }
    };
    /**
     * The shared result used by respondWithCode. Its msg is set only when setup fails, and it is
     * never reset, so that message stays on later error responses.
     */
    private PayResult payResult = new PayResult();

    /**
     * Starts the helper setup immediately, so PayManager must already hold the Google Play key and
     * an activity. Both PayManager paths set the activity before calling getInstance.
     */
    public IabPayHandler() {

        initIabHelper();
    }

    /**
     * If an earlier setup failed and left iabHelper null, setup is tried again on the existing
     * instance.
     */
    public static IabPayHandler getInstance() {
        if (instance == null) {
            instance = new IabPayHandler();
        } else if (instance.iabHelper == null) {

            instance.initIabHelper();
        }
        return instance;
    }

    /**
     * Exceptions here are only printed. setupDone stays as it was, and no response is sent.
     */
    private void initIabHelper() {

        try {
            String key = PayManager.getInstance().getPayOrder()
                    .getGooglePlayKey();
            final Context context = PayManager.getInstance().getActivity();
            iabHelper = new IabHelper(context, key);
            iabHelper.init();
            iabHelper
                    .startSetup(new IabHelper.OnSetupFinishedListener() {
                        @Override
                        public void onSetupFinished(IabResult result) {
                            // A failed setup drops the helper and reports code 2002 with the
                            // setup's message.
                            if (!result.isSuccess()) {
                                setupDone = false;
                                iabHelper = null;
                                payResult.setMsg(result.getMessage());

                                respondWithCode(2002);
                            } else {
                                setupDone = true;
                                // Asks the store which of the order's products are still owned;
                                // inventoryListener posts and consumes them.
                                iabHelper.queryInventory(inventoryListener);
                                // Signals that setup is done. The order starts now only if onEvent
                                // has already run.
                                mHandler.sendEmptyMessage(0);

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * IAP 支付回调
     */
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
                public void onPurchaseFinished(IabResult result, final PurchaseInfo purchase) {
            // Any failed purchase result is reported as code 2002.
            if (result.isFailure()) {

                respondWithCode(2002);

            } else {
                try {

                    // Reads back the payload written at launch. A missing key throws
                    // JSONException, which is handled below.
                    JSONObject jo = new JSONObject(
                            purchase.getDeveloperPayload());
                    String transactionId = jo.getString("transactionId");
                    String roleId = jo.getString("roleId");
                    String level = jo.getString("level");

                    // Replaces the current order's role id and level with the values stored in the
                    // purchase payload.
                    PayManager.getInstance().getPayOrder().setRoleId(roleId);
                    PayManager.getInstance().getPayOrder().setLevel(level);

                    PayManager.getInstance().getPayData().getPurchaseRecord()
                            .setTransactionId(transactionId);

                    PurchaseRecord bean = PayManager.getInstance()
                            .getPayData().getPurchaseRecord();
                    // Attaches the purchase to the shared purchase record held in PayManager's
                    // PayData.
                    bean.setPurchase(purchase);
                    PayManager.getInstance().getPayData()
                            .setPurchaseRecord(bean);
                    PaymentProcessor processor = new PaymentProcessor(
                            PaymentProcessor.PayType.OFFICIALPAY) {
                        @Override
                        public final void onSuccess(PayData result) {

                            // The purchase is consumed only after the server accepts it and only
                            // while a helper exists. If the helper was dropped, nothing is
                            // consumed and no response is sent.
                            if (iabHelper != null) {

                                iabHelper.consume(purchase,
                                        consumeListener);

                                // A local PayResult, separate from the shared field, so a success
                                // report carries no earlier error message.
                                PayResult payResult = new PayResult();
                                payResult.setCode(200);
                                payResult.setCurrency(result.getPayResult()
                                        .getCurrency());
                                payResult.setGameOrderId(result.getPayResult()
                                        .getGameOrderId());
                                payResult.setMoney(result.getPayResult()
                                        .getMoney());
                                PayManager.getInstance().getPayCallBack()
                                        .response(payResult.toString());
                            }
                        }

                        // The server rejected or failed the post. The purchase is not consumed,
                        // and the code is reported.
                        @Override
                        public final void onFail(int code) {

                            respondWithCode(code);
                        }
                    };
                    OrderApi.chargeOfficialPost(processor);
                } catch (JSONException e) {
                    // A payload that cannot be parsed is consumed without a server post, and the
                    // callback is not called.
                    iabHelper.consume(purchase,
                            consumeListener);

                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * 消费回调
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(PurchaseInfo purchase, IabResult result) {
            // 消费完成后无需处理
        }

    };
    /**
     * 查询库存回调
     */
    IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
        @Override
                public void onInventoryLoaded(IabResult result, final Inventory inv) {
            // A failed inventory query reports code 2002 and checks no products.
            if (result.isFailure()) {
                respondWithCode(2002);
                return;
            } else {

                // Only the order's listed products are checked. A null or empty list does nothing.
                List<String> products = PayManager.getInstance().getPayOrder()
                        .getProducts();
                if (products != null && !(products.size() == 0)) {
                    for (final String sku : products) {

                        final PurchaseInfo ownedPurchase = inv
                                .getPurchase(sku);

                        // Each owned SKU from the list starts its own server post and, on success,
                        // its own consume and response.
                        if (ownedPurchase != null) {
                            try {

                                JSONObject jo = new JSONObject(
                                        ownedPurchase.getDeveloperPayload());
                                String transactionId = jo
                                        .getString("transactionId");
                                String roleId = jo.getString("roleId");
                                String level = jo.getString("level");

                                PayManager.getInstance().getPayOrder()
                                        .setRoleId(roleId);
                                PayManager.getInstance().getPayOrder()
                                        .setLevel(level);

                                PayManager.getInstance().getPayData()
                                        .getPurchaseRecord()
                                        .setTransactionId(transactionId);

                                PurchaseRecord bean = PayManager.getInstance()
                                        .getPayData().getPurchaseRecord();
                                bean.setPurchase(ownedPurchase);
                                PayManager.getInstance().getPayData()
                                        .setPurchaseRecord(bean);

                                PaymentProcessor processor = new PaymentProcessor(
                                        PaymentProcessor.PayType.OFFICIALPAY) {
                                    @Override
                                    public final void onSuccess(PayData result) {

                                        // As in purchaseListener, the item is consumed and success
                                        // reported only while the helper still exists.
                                        if (iabHelper != null) {

                                            iabHelper.consume(ownedPurchase,
                                                    consumeListener);

                                            PayResult payResult = new PayResult();
                                            payResult.setCode(200);
                                            payResult.setCurrency(result
                                                    .getPayResult()
                                                    .getCurrency());
                                            payResult
                                                    .setGameOrderId(result
                                                            .getPayResult()
                                                            .getGameOrderId());
                                            payResult.setMoney(result
                                                    .getPayResult().getMoney());
                                            PayManager
                                                    .getInstance()
                                                    .getPayCallBack()
                                                    .response(
                                                            payResult
                                                                    .toString());
                                        }
                                    }

                                    @Override
                                    public final void onFail(int code) {

                                        respondWithCode(code);
                                    }
                                };
                                OrderApi.chargeOfficialPost(processor);
                            } catch (JSONException e) {
                                // An unparsable payload on an owned item is consumed without a
                                // server post, and no response is sent.
                                iabHelper.consume(ownedPurchase,
                                        consumeListener);

                                e.printStackTrace();
                            }

                        }

                    }
                }

            }
        }

    };

    /**
     * 以错误码回调支付结果
     */
    final void respondWithCode(int errorCode) {
        // Reuses the shared payResult, so only the code changes and any message set earlier goes
        // out with it.
        payResult.setCode(errorCode);
        PayManager.getInstance().getPayCallBack()
                .response(payResult.toString());
    }

    @Override
    public final void onEvent() {

        // Marks the payment as requested. The order starts now if setup is already done; otherwise
        // onSetupFinished starts it.
        paymentReady = true;
        mHandler.sendEmptyMessage(0);
    }

    public final boolean onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Returns true only when a helper exists and did not handle the result. With no helper it
        // returns false.
        return iabHelper != null
                && !iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
