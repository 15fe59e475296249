/*
 * Receives the outcome of the status query that OfflinePay starts after a 201. It completes the
 * payment report by writing currency, order id and amount into OfflinePay's shared result, then
 * sends that result to PayManager's pay callback.
 */
package com.meltevia.pay.handler;

import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;
import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayOrder;

final class OfflineQueryCallback extends IPayCallback {

    final OfflinePay offlinePay;
    private final PayOrder payBean;
    private final String gameOrderId;

    OfflineQueryCallback(OfflinePay offlinePay, PayOrder payBean, String gameOrderId) {
        this.offlinePay = offlinePay;
        this.payBean = payBean;
        this.gameOrderId = gameOrderId;
    }

    @Override
    public void onFinished(BlueMessage msg) {
        // debug message, not logged
        new StringBuilder("lanreVan::::::::query code:::::").append(msg.getCode());
        // 200 is reported as is, a further 201 returns with nothing sent, and any other code
        // becomes 30000 plus the code, so 500 becomes 30500.
        if (msg.getCode() == 200) {
            offlinePay.result.setCode(200);
        } else if (msg.getCode() != 201) {
            offlinePay.result.setCode(30000 + msg.getCode());
        } else {
            return;
        }
        offlinePay.result.setCurrency(payBean.getCurrency());
        offlinePay.result.setGameOrderId(gameOrderId);
        // Reports the order's original amount, not the scaled integer sent to LanreVan.
        offlinePay.result.setMoney(Double.parseDouble(payBean.getMoney()));
        PayManager.getInstance().getPayCallBack().response(offlinePay.result.toString());
    }
}
