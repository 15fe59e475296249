/*
 * Builds the signed parameter map for one of four payment requests and turns the server's JSON
 * reply into a success or failure callback. The constructor picks a RequestCallBack by PayType. A
 * sender calls getParams, posts the map, and passes the reply text to onResponse. A code 200 reply
 * stores a PayResult or an updated PurchaseRecord in the PayData held by PayManager. A Handler
 * message then calls onSuccess or onFail on the handler's thread. The order and purchase record
 * are read from PayManager when the processor is created, so both must be in place before
 * construction.
 */
package com.meltevia.pay.payment;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.beans.PayOrder;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseRecord;
import com.meltevia.pay.interfaces.RequestCallBack;
import com.meltevia.pay.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class PaymentProcessor {
    /**
     * SUCCESS and FAIL are only Handler message kinds. The failure code itself travels in the code
     * field, not in the message.
     */
    private final int SUCCESS = 0;
    private final int FAIL = 1;
    /**
     * Read once at construction. If the manager's order object is replaced later, this processor
     * keeps the old one.
     */
    private PayOrder payBean = PayManager.getInstance().getPayOrder();
    /**
     * Last failure code, set before FAIL is sent. It holds either the server's own code or 2002
     * when the reply cannot be parsed or lacks a required key. The handler reads it when the
     * message is handled, not when it is sent.
     */
    private int code;
    private String message;
    /**
     * Captured at construction like payBean. PEROFFICIALPAY writes a transaction id into this
     * object, and OFFICIALPAY sends the transaction id and purchase info found here.
     */
    private PurchaseRecord purchaseRecord = PayManager.getInstance().getPayData().getPurchaseRecord();
    /**
     * A Handler built without a Looper binds to the constructing thread's Looper and throws if
     * that thread has none. So the processor must be created on a looper thread, and onSuccess and
     * onFail run there whichever thread delivered the HTTP reply.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == SUCCESS)
                PaymentProcessor.this.onSuccess(PayManager.getInstance().getPayData());
            else if (msg.what == FAIL)
                PaymentProcessor.this.onFail(code);
        }
    };
    private RequestCallBack requester;

    public enum PayType {
        CARDPAY,
        PEROFFICIALPAY,
        OFFICIALPAY,
        CARDWEBPAY;
    }

    /**
     * Every PayType sets a requester. A null type throws NullPointerException from the switch.
     */
    public PaymentProcessor(PayType type) {
        switch (type) {
            case CARDPAY:
                this.requester = new CardPayCallback();
                break;
            case PEROFFICIALPAY:
                this.requester = new PreOfficialPayCallback();
                break;
            case OFFICIALPAY:
                this.requester = new OfficialPayCallback();
                break;
            case CARDWEBPAY:
                this.requester = new CardWebPayCallback();
                break;
        }
    }

    /**
     * Registers an order before the store purchase. It sends order and device fields with an empty
     * receipt and signature, and on code 200 stores the server's gameOrderId as the record's
     * transaction id.
     */
    private final class PreOfficialPayCallback implements RequestCallBack {
        @Override
        public final Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appId", payBean.getAppId());
            params.put("userId", payBean.getUserId());
            params.put("gameOrderId", payBean.getGameOrderId()); //game order id
            params.put("gameZoneId", payBean.getGameZoneId()); //game server id
            params.put("productId", payBean.getProductId());
            params.put("receipt", "");
            params.put("signature", "");
            params.put("signatureData", "");
            params.put("source", payBean.getSource());
            params.put("channel", 1);
            params.put("chargingType", 1);
            params.put("advChannel", payBean.getAdvChannel());
            params.put("deviceNo", payBean.getDeviceNo());
            params.put("device", payBean.getDevice());
            params.put("network", payBean.getNetwork());
            params.put("model", payBean.getModel());
            params.put("operatorOs", payBean.getOperatorOs());
            params.put("roleId", payBean.getRoleId());
            params.put("level", payBean.getLevel());
            params.put("version", payBean.getVersion());
            params.put("clientDate", payBean.getClientTime());
            // The sign value is MD5 over the values joined in this fixed order with no separators,
            // followed by the app key. For example, appId 7, userId u1, gameOrderId g9, gameZoneId
            // 3, productId p, source s, channel 1, chargingType 1 and key K hash "7u1g93ps11K". A
            // missing value is appended as the text "null".
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(params.get("appId"));
            md5Str.append(params.get("userId"));
            md5Str.append(params.get("gameOrderId"));
            md5Str.append(params.get("gameZoneId"));
            md5Str.append(params.get("productId"));
            md5Str.append(params.get("source"));
            md5Str.append(params.get("channel"));
            md5Str.append(params.get("chargingType"));
            md5Str.append(payBean.getAppKey());
            params.put("sign", MD5Util.md5(md5Str.toString()));
            return params;
        }

        @Override
        public final void onResponse(String json) {
            try {
                JSONObject reply = new JSONObject(json);
                int code = reply.getInt("code");
                // 200 is the only code treated as success. Any other code is passed to onFail
                // unchanged.
                if (code == 200) {
                    // A reply without gameOrderId throws JSONException here, which ends in the
                    // 2002 failure below.
                    purchaseRecord.setTransactionId(reply.getString("gameOrderId"));
                    PayManager.getInstance().getPayData().setPurchaseRecord(purchaseRecord);
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    PaymentProcessor.this.code = code;
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                // Any parse error or missing key, including a non-numeric code, ends as failure
                // code 2002. The exception text is kept in message.
                message = e.getMessage();
                PaymentProcessor.this.code = 2002;
                handler.sendEmptyMessage(FAIL);
            }
        }
    }

    /**
     * Sends the store receipt and signature together with the transaction id from the purchase
     * record. On code 200 it builds a PayResult from money, currency and gameOrderId. All three
     * keys are required, otherwise the reply fails with 2002.
     */
    private final class OfficialPayCallback implements RequestCallBack {

        @Override
        public final Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("transactionId", purchaseRecord.getTransactionId());
            // Throws NullPointerException if no purchase info is attached to the record. The catch
            // in onResponse does not cover this, because the exception comes from getParams.
            params.put("receipt", purchaseRecord.getPurchaseInfo().getPurchaseInfoJson());
            params.put("signature", purchaseRecord.getPurchaseInfo().getSignature());
            params.put("source", payBean.getSource());
            params.put("channel", 1);
            params.put("chargingType", 1);
            params.put("advChannel", payBean.getAdvChannel());
            params.put("deviceNo", payBean.getDeviceNo());
            params.put("device", payBean.getDevice());
            params.put("network", payBean.getNetwork());
            params.put("model", payBean.getModel());
            params.put("operatorOs", payBean.getOperatorOs());
            params.put("roleId", payBean.getRoleId());
            params.put("level", payBean.getLevel());
            params.put("version", payBean.getVersion());
            params.put("clientDate", payBean.getClientTime());
            // Only transactionId, source, channel, chargingType and the app key go into the sign
            // value. The receipt and signature are sent but not signed.
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(params.get("transactionId"));
            md5Str.append(params.get("source"));
            md5Str.append(params.get("channel"));
            md5Str.append(params.get("chargingType"));
            md5Str.append(payBean.getAppKey());
            params.put("sign", MD5Util.md5(md5Str.toString()));
            return params;
        }

        @Override
        public final void onResponse(String json) {
            try {
                JSONObject reply = new JSONObject(json);
                int code = reply.getInt("code");
                if (code == 200) {
                    double money = reply.getDouble("money");
                    String currency = reply.getString("currency");
                    String gameOrderId = reply.getString("gameOrderId");
                    PayResult payResult = new PayResult();
                    payResult.setCurrency(currency);
                    payResult.setGameOrderId(gameOrderId);
                    payResult.setMoney(money);
                    PayManager.getInstance().getPayData().setPayResult(payResult);
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    PaymentProcessor.this.code = code;
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                message = e.getMessage();
                PaymentProcessor.this.code = 2002;
                handler.sendEmptyMessage(FAIL);
            }
        }
    }

    /**
     * Card payment. It sends the card serial number and pin, leaves productId empty, and on code
     * 200 stores money, currency and order id exactly as OFFICIALPAY does.
     */
    private final class CardPayCallback implements RequestCallBack {
        @Override
        public final Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appId", payBean.getAppId());
            params.put("userId", payBean.getUserId());
            params.put("gameOrderId", payBean.getGameOrderId()); //game order id
            params.put("gameZoneId", payBean.getGameZoneId()); //game server id
            params.put("productId", "");
            params.put("serialNo", payBean.getCardNumber());
            params.put("pin", payBean.getCardPassword());
            params.put("source", payBean.getSource());
            params.put("channel", payBean.getCardChannelCode());
            params.put("cardType", payBean.getCardType());
            params.put("chargingType", 1);
            params.put("advChannel", payBean.getAdvChannel());
            params.put("deviceNo", payBean.getDeviceNo());
            params.put("device", payBean.getDevice());
            params.put("network", payBean.getNetwork());
            // Model and OS come from the running device rather than the order, e.g. "android" plus
            // release "13" gives "android13".
            params.put("model", Build.MODEL);
            params.put("operatorOs", "android" + Build.VERSION.RELEASE);
            params.put("roleId", payBean.getRoleId());
            params.put("level", payBean.getLevel());
            params.put("version", payBean.getVersion());
            params.put("clientDate", payBean.getClientTime());
            params.put("exinfo", payBean.getExInfo());
            // The sign value covers serialNo and pin, but not productId, exinfo or the device
            // fields.
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(params.get("appId"));
            md5Str.append(params.get("userId"));
            md5Str.append(params.get("gameOrderId"));
            md5Str.append(params.get("gameZoneId"));
            md5Str.append(params.get("serialNo"));
            md5Str.append(params.get("pin"));
            md5Str.append(params.get("source"));
            md5Str.append(params.get("channel"));
            md5Str.append(params.get("cardType"));
            md5Str.append(params.get("chargingType"));
            md5Str.append(payBean.getAppKey());
            params.put("sign", MD5Util.md5(md5Str.toString()));
            return params;
        }

        @Override
        public final void onResponse(String json) {
            try {
                JSONObject reply = new JSONObject(json);
                int code = reply.getInt("code");
                if (code == 200) {
                    double money = reply.getDouble("money");
                    String currency = reply.getString("currency");
                    String gameOrderId = reply.getString("gameOrderId");
                    PayResult payResult = new PayResult();
                    payResult.setCurrency(currency);
                    payResult.setGameOrderId(gameOrderId);
                    payResult.setMoney(money);
                    PayManager.getInstance().getPayData().setPayResult(payResult);
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    PaymentProcessor.this.code = code;
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                message = e.getMessage();
                PaymentProcessor.this.code = 2002;
                handler.sendEmptyMessage(FAIL);
            }
        }
    }

    /**
     * Web card payment. It is built like the card request but without serial number, pin or
     * productId, and its reply may carry a URL for paying in a browser.
     */
    private final class CardWebPayCallback implements RequestCallBack {
        @Override
        public final Map<String, Object> getParams() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appId", payBean.getAppId());
            params.put("userId", payBean.getUserId());
            params.put("gameOrderId", payBean.getGameOrderId()); //game order id
            params.put("gameZoneId", payBean.getGameZoneId()); //game server id
            params.put("source", payBean.getSource());
            params.put("channel", payBean.getCardChannelCode());
            params.put("cardType", payBean.getCardType());
            params.put("chargingType", 1);
            params.put("advChannel", payBean.getAdvChannel());
            params.put("deviceNo", payBean.getDeviceNo());
            params.put("device", payBean.getDevice());
            params.put("network", payBean.getNetwork());
            params.put("model", Build.MODEL);
            params.put("operatorOs", "android" + Build.VERSION.RELEASE);
            params.put("roleId", payBean.getRoleId());
            params.put("level", payBean.getLevel());
            params.put("version", payBean.getVersion());
            params.put("clientDate", payBean.getClientTime());
            params.put("exinfo", payBean.getExInfo());
            StringBuffer md5Str = new StringBuffer();
            md5Str.append(params.get("appId"));
            md5Str.append(params.get("userId"));
            md5Str.append(params.get("gameOrderId"));
            md5Str.append(params.get("gameZoneId"));
            md5Str.append(params.get("source"));
            md5Str.append(params.get("channel"));
            md5Str.append(params.get("cardType"));
            md5Str.append(params.get("chargingType"));
            md5Str.append(payBean.getAppKey());
            params.put("sign", MD5Util.md5(md5Str.toString()));
            return params;
        }

        @Override
        public final void onResponse(String json) {
            try {
                JSONObject reply = new JSONObject(json);
                int code = reply.getInt("code");
                if (code == 200) {
                    PayResult payResult = new PayResult();
                    // Both keys are optional. A 200 reply with neither still succeeds, with a
                    // PayResult whose URL and order id are null and whose money is 0.
                    if (reply.has("paymentUrl")) {
                        payResult.setPaymentUrl(reply.getString("paymentUrl"));
                    }
                    if (reply.has("gameOrderId")) {
                        payResult.setGameOrderId(reply.getString("gameOrderId"));
                    }
                    PayManager.getInstance().getPayData().setPayResult(payResult);
                    handler.sendEmptyMessage(SUCCESS);
                } else {
                    PaymentProcessor.this.code = code;
                    handler.sendEmptyMessage(FAIL);
                }

            } catch (Exception e) {
                message = e.getMessage();
                PaymentProcessor.this.code = 2002;
                handler.sendEmptyMessage(FAIL);
            }
        }
    }

    /**
     * RequestSender calls this twice per request: once for getParams before posting, and again for
     * onResponse with the reply.
     */
    public final RequestCallBack getRequester() {
        return this.requester;
    }

    /**
     * Called on the handler's thread with the server code, 2002 for an unreadable reply, or 111111
     * for an HTTP failure reported by RequestSender.
     */
    public abstract void onFail(int code);

    public abstract void onSuccess(PayData result);
}
