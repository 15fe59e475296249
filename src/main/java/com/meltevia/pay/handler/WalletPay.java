/*
 * A single shared instance runs each wallet payment. The server order request's success callback
 * converts the amount and calls payByWallet. That callback either reports an error code or passes
 * a 201 to WalletQueryCallback, which queries the transaction and completes the shared result. An
 * order with no amount or no third card name stops the flow without sending any response.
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
 * Starts a wallet payment: creates the order on the server, then calls LanreVan payByWallet. The
 * outcome goes to the PayManager pay callback.
 */
public final class WalletPay implements ActionCallBack {

    private static WalletPay instance;
    /**
     * Package-visible because WalletQueryCallback writes into it. Each onEvent replaces it, so a
     * pending query fills the newest PayResult.
     */
    PayResult result;

    public static WalletPay getInstance() {
        if (instance == null)
            instance = new WalletPay();
        return instance;
    }

    @Override
    public final void onEvent() {
        result = new PayResult();
        // When LanreVan is not ready, no order is requested and the pay callback is never called.
        if (PayManager.getInstance().isLanreVanReady()) {
            OrderApi.chargeCardWeb(new PaymentProcessor(PaymentProcessor.PayType.CARDWEBPAY) {
                @Override
                public void onSuccess(final PayData response) {
                    final PayOrder bean = PayManager.getInstance().getPayOrder();
                    if (bean.getMoney() != null) {
                        int value;
                        if (bean.getCurrency().equals("THB")) {
                            // THB "5" becomes 500 by scaling to hundredths and rounding. Other
                            // currencies are truncated, so "5.75" becomes 5.
                            value = Math.round(Float.parseFloat(bean.getMoney()) * 100);
                        } else {
                            value = (int) (Float.parseFloat(bean.getMoney()));
                        }
                        // A null third card name skips payByWallet and sends no response; an empty
                        // name still passes this check.
                        if (bean.getThirdCardName() != null) {
                            String productname = "Diamond";
                            if (bean.getProductName() != null && bean.getProductName().length() != 0) {
                                productname = bean.getProductName();
                            }
                            // The user id comes before the game order id here, and the activity's
                            // package name is passed as well.
                            LanreVan.getInstance().payByWallet(PayManager.getInstance().getActivity(),
                                    String.valueOf(bean.getUserId()), response.getPayResult().getGameOrderId(), bean.getCurrency(),
                                    String.valueOf(value), productname, bean.getThirdCardName(),
                                    PayManager.getInstance().getActivity().getPackageName(), true, new IPayCallback() {
                                        @Override
                                        public void onFinished(BlueMessage msg) {
                                            // debug message, not logged
                                            new StringBuilder("lanreVan::::::::code:::::").append(msg.getCode());
                                            if (msg.getCode() == 201) {
                                                // 201: query the transaction result
                                                String gameOrderId = response.getPayResult().getGameOrderId();
                                                // Hands the same order bean and game order id to
                                                // WalletQueryCallback, which reports the queried
                                                // outcome.
                                                LanreVan.getInstance().queryTrans(PayManager.getInstance().getActivity(),
                                                        new WalletQueryCallback(WalletPay.this, bean, gameOrderId),
                                                        gameOrderId, bean.getThirdCardName(), 6);
                                            } else {
                                                // Non-201 codes are reported as 30000 plus the code,
                                                // with only the code set.
                                                result.setCode(30000 + msg.getCode());
                                                PayManager.getInstance().getPayCallBack().response(result.toString());
                                            }
                                        }
                                    });
                        }
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // A failed server request reports its error code directly.
                    result.setCode(errorCode);
                    PayManager.getInstance().getPayCallBack().response(result.toString());
                }
            });
        }
    }
}
