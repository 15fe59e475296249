/*
 * A single shared instance runs each offline payment in two asynchronous hops. First, the server
 * order request's success callback converts the order amount and calls LanreVan. Then the LanreVan
 * callback either reports an error code or hands a 201 to OfflineQueryCallback for a status query.
 * The result field is shared with that query callback, which fills it and sends it later. Every
 * report goes to PayManager's pay callback as result.toString().
 */
package com.meltevia.pay.handler;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.IPayCallback;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayOrder;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.http.OrderApi;
import com.meltevia.pay.interfaces.ActionCallBack;
import com.meltevia.pay.payment.PayData;
import com.meltevia.pay.payment.PaymentProcessor;

/**
 * Starts an offline payment: creates the order on the server, then hands it to LanreVan
 * payByOffline. Results go to the PayManager pay callback as a PayResult string.
 */
public final class OfflinePay implements ActionCallBack {

    /**
     * Created lazily on the first getInstance call; later calls return the same object.
     */
    private static OfflinePay instance;
    /**
     * Package-visible because OfflineQueryCallback writes into it. Each onEvent replaces it, and a
     * pending query reads the field when it fires, so it fills whichever PayResult the latest
     * onEvent created.
     */
    PayResult result;

    public static OfflinePay getInstance() {
        if (instance == null)
            instance = new OfflinePay();
        return instance;
    }

    @Override
    public final void onEvent() {
        result = new PayResult();
        // When LanreVan is not ready, nothing is requested and no response reaches the pay
        // callback.
        if (PayManager.getInstance().isLanreVanReady()) {
            OrderApi.chargeCardWeb(new PaymentProcessor(PaymentProcessor.PayType.CARDWEBPAY) {
                @Override
                public void onSuccess(final PayData response) {
                    // Amount, currency, user, card name and phone come from PayManager's current
                    // order, while the game order id comes from the server response.
                    final PayOrder bean = PayManager.getInstance().getPayOrder();
                    // A null amount skips the LanreVan call and sends no response.
                    if (bean.getMoney() != null) {
                        int value;
                        // THB amounts are sent in hundredths and rounded, so "12.34" becomes 1234.
                        // Other currencies are truncated to whole units, so "12.9" becomes 12. A
                        // money string that is not a number makes parseFloat throw.
                        if (bean.getCurrency().equals("THB")) {
                            value = Math.round(Float.parseFloat(bean.getMoney()) * 100);
                        } else {
                            value = (int) (Float.parseFloat(bean.getMoney()));
                        }
                        String productname = "Diamond";
                        if (bean.getProductName() != null && bean.getProductName().length() != 0) {
                            productname = bean.getProductName();
                        }
                        LanreVan.getInstance().payByOffline(PayManager.getInstance().getActivity(),
                                response.getPayResult().getGameOrderId(), String.valueOf(bean.getUserId()), bean.getCurrency(),
                                String.valueOf(value), productname, bean.getThirdCardName(),
                                bean.getPhoneNum(), true, new IPayCallback() {

                                    @Override
                                    public void onFinished(BlueMessage msg) {
                                        // debug message, not logged
                                        new StringBuilder("lanreVan::::::::code:::::").append(msg.getCode())
                                                .append(":::desc::").append(msg.getDesc());
                                        if (msg.getCode() == 201) {
                                            // 201: query the transaction result
                                            String gameOrderId = response.getPayResult().getGameOrderId();
                                            LanreVan.getInstance().queryTrans(PayManager.getInstance().getActivity(),
                                                    new OfflineQueryCallback(OfflinePay.this, bean, gameOrderId),
                                                    gameOrderId, bean.getThirdCardName(), 10);
                                        } else {
                                            // Any code other than 201 is reported as 30000 plus
                                            // that code, so 402 becomes 30402, and only the code
                                            // is set on the result.
                                            result.setCode(30000 + msg.getCode());
                                            PayManager.getInstance().getPayCallBack().response(result.toString());
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // A failed server request reports the processor's error code unchanged,
                    // without the 30000 offset.
                    result.setCode(errorCode);
                    PayManager.getInstance().getPayCallBack().response(result.toString());
                }
            });
        }
    }
}
