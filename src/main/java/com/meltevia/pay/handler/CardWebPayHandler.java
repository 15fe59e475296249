/*
 * Asks the server for a card web payment and reports back through the PayManager callback. onEvent
 * sends OrderApi.chargeCardWeb. On success the reported result holds code 200 and the payment URL
 * the server returned; on failure it holds only the error code.
 */
package com.meltevia.pay.handler;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.http.OrderApi;
import com.meltevia.pay.interfaces.ActionCallBack;
import com.meltevia.pay.payment.PaymentProcessor;
import com.meltevia.pay.payment.PayData;

public final class CardWebPayHandler implements ActionCallBack {
    /**
     * Shared instance, created the first time getInstance is called.
     */
    private static CardWebPayHandler instance;
    private PayResult payResult;

    public static CardWebPayHandler getInstance() {
        if (instance == null) {
            instance = new CardWebPayHandler();
        }
        return instance;
    }

    @Override
    public final void onEvent() {
        // A new result for each event, so a payment URL from an earlier payment is never sent with
        // a later failure code.
        payResult = new PayResult();
        // 网络请求返回值的回调方法
        PaymentProcessor processor = new PaymentProcessor(
                PaymentProcessor.PayType.CARDWEBPAY) {
            @Override
            public final void onSuccess(PayData result) {
                payResult.setCode(200);
                payResult.setPaymentUrl(result.getPayResult().getPaymentUrl());
                PayManager.getInstance().getPayCallBack()
                        .response(payResult.toString());
            }

            // The network error code is passed to the caller unchanged.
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
