/*
 * A single shared instance runs each SMS payment in two asynchronous hops. The server order
 * request's success callback converts the amount and calls payBySMS. The LanreVan callback then
 * builds and sends the full report itself. No status query follows, so a 201 from LanreVan ends
 * the callback with nothing sent.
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
 * Starts an SMS payment: creates the order on the server, then calls LanreVan payBySMS. The outcome
 * goes to the PayManager pay callback.
 */
public final class SmsPay implements ActionCallBack {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static SmsPay instance;
    /**
     * Replaced at each onEvent; only the callbacks in this class fill it.
     */
    private PayResult result;

    public static SmsPay getInstance() {
        if (instance == null)
            instance = new SmsPay();
        return instance;
    }

    @Override
    public final void onEvent() {
        result = new PayResult();
        // Without a ready LanreVan, no request is made and no response is sent.
        if (PayManager.getInstance().isLanreVanReady()) {
            OrderApi.chargeCardWeb(new PaymentProcessor(PaymentProcessor.PayType.CARDWEBPAY) {
                @Override
                public void onSuccess(final PayData response) {
                    final PayOrder bean = PayManager.getInstance().getPayOrder();
                    // A null amount skips the LanreVan call and sends no response.
                    if (bean.getMoney() != null) {
                        int value;
                        // THB "99.50" is scaled and rounded to 9950. Any other currency is
                        // truncated, so "99.50" becomes 99.
                        if (bean.getCurrency().equals("THB")) {
                            value = Math.round(Float.parseFloat(bean.getMoney()) * 100);
                        } else {
                            value = (int) (Float.parseFloat(bean.getMoney()));
                        }
                        String productname = "Diamond";
                        if (bean.getProductName() != null && bean.getProductName().length() != 0) {
                            productname = bean.getProductName();
                        }
                        LanreVan.getInstance().payBySMS(PayManager.getInstance().getActivity(),
                                response.getPayResult().getGameOrderId(), bean.getCurrency(), String.valueOf(value),
                                0, productname, true, new IPayCallback() {

                                    @Override
                                    public void onFinished(BlueMessage msg) {
                                        // debug message, not logged
                                        new StringBuilder("lanreVan::::::::code:::::").append(msg.getCode());
                                        // A 200 is reported as success, 201 returns silently, and
                                        // every other code becomes 30000 plus the code, so 404
                                        // becomes 30404.
                                        if (msg.getCode() == 200) {
                                            result.setCode(200);
                                        } else if (msg.getCode() != 201) {
                                            result.setCode(30000 + msg.getCode());
                                        } else {
                                            return;
                                        }
                                        result.setCurrency(bean.getCurrency());
                                        result.setGameOrderId(response.getPayResult().getGameOrderId());
                                        // The reported amount is the server response's money
                                        // value, not the scaled integer sent to LanreVan.
                                        result.setMoney(response.getPayResult().getMoney());
                                        PayManager.getInstance().getPayCallBack().response(result.toString());
                                    }
                                });
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // Server request failures report the raw error code, with no currency, order
                    // id or amount set.
                    result.setCode(errorCode);
                    PayManager.getInstance().getPayCallBack().response(result.toString());
                }
            });
        }
    }
}
