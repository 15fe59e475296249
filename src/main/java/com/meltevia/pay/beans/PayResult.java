/*
 * Holds the outcome of one payment request (error code, amount, currency, order id, web payment
 * URL and message), filled in through setters by the response handlers and rendered as a JSON
 * string by toString. Only money, currency, order id and payment URL have getters, so code and msg
 * can be read back only through the JSON text.
 */
package com.meltevia.pay.beans;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayResult {

    /**
     * 错误码
     */
    private int code;
    /**
     * 金额
     */
    private double money;
    /**
     * 币种
     */
    private String currency;
    /**
     * 订单号	正常支付后返回
     */
    private String gameOrderId;
    /**
     * web支付链接地址	当前支付方式为web支付时有效
     */
    private String paymentUrl;
    /**
     * 错误消息
     */
    private String msg;

    @Override
	public final String toString() {
        // A new JSONObject is built on every call. Android's JSONObject.put removes a key whose
        // value is null, so unset string fields are left out of the output instead of appearing as
        // null.
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("code", code);
            result.put("money", money);
            result.put("currency", currency);
            result.put("gameOrderId", gameOrderId);
            result.put("paymentUrl", paymentUrl);
            result.put("msg", msg);
            return result.toString();
        } catch (JSONException e) {
            Log.e("paySupport", e.getMessage());
        }
        return null;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final double getMoney() {
        return money;
    }

    public final void setMoney(double money) {
        this.money = money;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setCurrency(String currency) {
        this.currency = currency;
    }

    public final String getGameOrderId() {
        return gameOrderId;
    }

    public final void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public final String getPaymentUrl() {
        return paymentUrl;
    }

    public final void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }
}
