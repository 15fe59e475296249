/*
 * Receives the outcome of the status query that WalletPay starts after a 201. It completes
 * WalletPay's shared result with currency, order id and the order's amount, then sends it to
 * PayManager's pay callback.
 */
package com.meltevia.pay.handler;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayOrder;

final class WalletQueryCallback extends IPayCallback {

    final WalletPay walletPay;
    private final PayOrder payBean;
    private final String gameOrderId;

    WalletQueryCallback(WalletPay walletPay, PayOrder payBean, String gameOrderId) {
        this.walletPay = walletPay;
        this.payBean = payBean;
        this.gameOrderId = gameOrderId;
    }

    @Override
    public void onFinished(BlueMessage msg) {
        // debug message, not logged
        new StringBuilder("lanreVan::::::::query code:::::").append(msg.getCode());
        // 200 is kept as is, another 201 returns with nothing sent, and any other code becomes
        // 30000 plus the code.
        if (msg.getCode() == 200) {
            walletPay.result.setCode(200);
        } else if (msg.getCode() != 201) {
            walletPay.result.setCode(30000 + msg.getCode());
        } else {
            return;
        }
        walletPay.result.setCurrency(payBean.getCurrency());
        walletPay.result.setGameOrderId(gameOrderId);
        // Reports the order's original amount, not the scaled integer sent to LanreVan.
        walletPay.result.setMoney(Double.parseDouble(payBean.getMoney()));
        PayManager.getInstance().getPayCallBack().response(walletPay.result.toString());
    }
}
