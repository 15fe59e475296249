/*
 * Bank payment goes through two steps in onEvent. OrderApi.chargeCardWeb asks the server to create
 * the order. On success, the returned game order id, the order's currency, an amount converted
 * from its money string and a product name are handed to LanreVan.payByBank. The outcome is
 * reported to the PayManager callback as a PayResult string. The handler reads the order and
 * activity from PayManager while the callbacks run, not when onEvent starts.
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
import com.meltevia.pay.payment.PaymentProcessor;
import com.meltevia.pay.payment.PayData;

/**
 * Bank transfer through LanreVan. The order is first created on the server, then paid by bank using
 * the returned game order id.
 */
public final class BankPayHandler implements ActionCallBack {
    /**
     * Shared instance, created the first time getInstance is called.
     */
    private static BankPayHandler instance;
    /**
     * The result sent to the callback. onEvent replaces it, and the LanreVan callback or the
     * network failure callback fills it in.
     */
    private PayResult payResult;

    public static BankPayHandler getInstance() {
        if (instance == null) {
            instance = new BankPayHandler();
        }
        return instance;
    }

    @Override
    public final void onEvent() {
        // A fresh result for each payment, so codes and values from an earlier payment are not
        // reported again.
        payResult = new PayResult();

        // If LanreVan is not ready, nothing is sent and the callback is never called.
        if (PayManager.getInstance().isLanreVanReady()) { // lanrevan opt 初始化成功

            // 网络请求返回值的回调方法
            PaymentProcessor processor = new PaymentProcessor(
                    PaymentProcessor.PayType.CARDWEBPAY) {
                // Runs after the server has created the order. The result carries the game order
                // id that LanreVan needs.
                @Override
                public final void onSuccess(PayData result) {

                    final PayOrder bean = PayManager.getInstance().getPayOrder();

                    // If the order has no money value, LanreVan is never called and the caller
                    // gets no response.
                    if (bean.getMoney() != null) {

                        final int money;
                        // THB amounts are sent in hundredths: money "12.5" becomes 1250. Other
                        // currencies are cut to whole units, so "12.9" becomes 12. A null currency
                        // throws here, and a money string that is not a number throws from
                        // parseFloat.
                        if (bean.getCurrency().equals("THB")) { // 泰铢
                            money = Math.round(Float.parseFloat(bean.getMoney()) * 100);
                        } else {
                            money = (int) Float.parseFloat(bean.getMoney());
                        }
                        // Falls back to "Diamond" when the order's product name is null or empty.
                        String productName = "Diamond";
                        if (bean.getProductName() != null
                                && bean.getProductName().length() != 0) {

                            productName = bean.getProductName();
                        }

                        // The amount is passed as text, so the THB example above is sent as
                        // "1250".
                        LanreVan.getInstance().payByBank(
                                PayManager.getInstance().getActivity(), result
                                        .getPayResult().getGameOrderId(),
                                bean.getCurrency(), String.valueOf(money),
                                productName, true, new IPayCallback() {
                                    @Override
                                    public void onFinished(BlueMessage message) {

                                        // 支付成功
                                        if (message.getCode() == 200) {
                                            payResult.setCode(200);
                                        }
                                        // 支付取消
                                        else if (message.getCode() == 201) {

                                            // Cancelling returns before any field is set or the
                                            // callback is called, so the caller gets no response
                                            // for this payment.
                                            return;
                                        }
                                        // 支付失败
                                        else {

                                            // Failures are shifted into the 30000 range. For
                                            // example, a LanreVan code of 500 is reported as 30500.
                                            payResult.setCode(30000 + message
                                                    .getCode());
                                        }
                                        // The currency comes from the order, while the game order
                                        // id and the money come from the server's response.
                                        payResult.setCurrency(bean
                                                .getCurrency());
                                        payResult.setGameOrderId(result
                                                .getPayResult()
                                                .getGameOrderId());
                                        payResult.setMoney(result.getPayResult()
                                                .getMoney());
                                        PayManager.getInstance()
                                                .getPayCallBack()
                                                .response(payResult.toString());

                                    }
                                });
                    }

                }

                // The server request failed, so its error code is reported as it is, without the
                // 30000 shift used for LanreVan failures.
                @Override
                public final void onFail(int code) {

                    // 增加支付网络请求错误处理
                    payResult.setCode(code);
                    // 调用支付结果返回方法
                    PayManager.getInstance().getPayCallBack()
                            .response(payResult.toString());
                }
            };
            // 发起网络请求获取返回值
            OrderApi.chargeCardWeb(processor);
        }

    }

}
