/*
 * onEvent chooses a path from the current PayManager order. On channel "21" with LanreVan ready,
 * OrderApi.chargeCardWeb first creates the server order. LanreVan.payByCashcard then charges the
 * card using the user id, game order id, product name, card name, password and card number. Any
 * other channel goes to payByCard, which calls OrderApi.chargeCard. Both paths report to the
 * PayManager callback as a PayResult string, writing into the payResult field that each onEvent
 * resets.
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
 * Cash card payment. Channel "21" goes through LanreVan, and any other channel is charged directly
 * through the server card API.
 */
public final class CashcardPayHandler implements ActionCallBack {
    /**
     * Shared instance, created the first time getInstance is called.
     */
    private static CashcardPayHandler instance;
    /**
     * The result sent to the callback. Both paths and all their callbacks write into this one
     * object.
     */
    PayResult payResult;

    public static CashcardPayHandler getInstance() {
        if (instance == null) {
            instance = new CashcardPayHandler();
        }
        return instance;
    }

    @Override
    public final void onEvent() {
        // Reset before either path runs, because payByCard and the LanreVan path fill the same
        // field.
        payResult = new PayResult();

        // The order that PayManager.startPay filled. The callbacks read it again later, after the
        // server replies.
        final PayOrder bean = PayManager.getInstance().getPayOrder();
        // 支持bluepay 通道
        try {
            // A null channel code, or any value other than "21", takes the direct card charge in
            // the else branch.
            if (bean.getCardChannelCode() != null
                    && bean.getCardChannelCode().equals("21")) {// bluecard

                // When LanreVan is not ready, the "21" channel does nothing and the callback is
                // never called.
                if (PayManager.getInstance().isLanreVanReady()) { // lanrevan opt 初始化成功
                    // 网络请求返回值的回调方法
                    PaymentProcessor processor = new PaymentProcessor(
                            PaymentProcessor.PayType.CARDWEBPAY) {
                        // Runs once the server has created the order. The returned game order id
                        // is then charged through LanreVan.
                        @Override
                        public final void onSuccess(PayData result) {

                            // Without a third card name, LanreVan is not called and no response is
                            // sent.
                            if (bean.getThirdCardName() != null) {
                                // Falls back to "Diamond" when the product name is null or empty.
                                String productName = "Diamond";
                                if (bean.getProductName() != null
                                        && bean.getProductName().length() != 0) {

                                    productName = bean.getProductName();
                                }

                                // The card name, password and number are passed exactly as they
                                // are stored on the order; nothing checks them here.
                                LanreVan.getInstance().payByCashcard(
                                        PayManager.getInstance().getActivity(),
                                        String.valueOf(bean.getUserId()),
                                        result.getPayResult().getGameOrderId(),
                                        productName, bean.getThirdCardName(),
                                        bean.getCardPassword(),
                                        bean.getCardNumber(),
                                        new IPayCallback() {

                                            @Override
                                            public void onFinished(
                                                    BlueMessage message) {
                                                // 支付成功
                                                if (message.getCode() == 200) {
                                                    payResult.setCode(200);
                                                }
                                                // 支付取消
                                                else if (message.getCode() == 201) {

                                                    // Cancelling returns before the callback, so the
                                                    // caller gets no response for this payment.
                                                    return;
                                                }
                                                // 支付失败
                                                else {

                                                    // Failures are shifted into the 30000 range. For
                                                    // example, a LanreVan code of 500 is reported as
                                                    // 30500.
                                                    payResult
                                                            .setCode(30000 + message
                                                                    .getCode());
                                                }
                                                // The currency comes from the order, while the game
                                                // order id and money come from the server's
                                                // response.
                                                payResult.setCurrency(bean
                                                        .getCurrency());
                                                payResult
                                                        .setGameOrderId(result
                                                                .getPayResult()
                                                                .getGameOrderId());
                                                payResult.setMoney(result
                                                        .getPayResult()
                                                        .getMoney());
                                                PayManager
                                                        .getInstance()
                                                        .getPayCallBack()
                                                        .response(
                                                                payResult
                                                                        .toString());

                                            }
                                        });

                            }

                        }

                        // Failure of the server order request is reported with its raw code,
                        // without the 30000 shift.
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
            } else {

                // Direct server charge, used for every channel other than "21".
                payByCard();
            }
        } catch (Exception e) {
            // Any exception thrown while choosing or starting the LanreVan path falls back to the
            // direct server card charge.
            e.printStackTrace();
            // The fallback writes into the same payResult that was reset at the top of onEvent.
            payByCard();
        }

    }

    /**
     * Charges the card through OrderApi.chargeCard with the CARDPAY type. Unlike the LanreVan
     * path, the currency, game order id and money all come from the server's response.
     */
    private void payByCard() {
        // 网络请求返回值的回调方法
        PaymentProcessor processor = new PaymentProcessor(
                PaymentProcessor.PayType.CARDPAY) {
            @Override
            public final void onSuccess(PayData result) {
                payResult.setCode(200);
                payResult.setCurrency(result.getPayResult().getCurrency());
                payResult.setGameOrderId(result.getPayResult()
                        .getGameOrderId());
                payResult.setMoney(result.getPayResult().getMoney());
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
        OrderApi.chargeCard(processor);
    }

}
