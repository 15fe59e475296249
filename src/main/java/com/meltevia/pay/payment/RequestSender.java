/*
 * Posts a processor's parameters to a URL and routes the HTTP outcome back to that processor's
 * onResponse. An HTTP failure is turned into a JSON reply so that it takes the same path as a
 * server error.
 */
package com.meltevia.pay.payment;

import com.meltevia.pay.PayManager;
import com.meltevia.pay.http.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestSender implements HttpHelper.HttpCallBack {
    private static RequestSender instance;
    private PaymentProcessor processor;
    private boolean ignoreResponse = false;

    public static RequestSender getInstance() {
        // Created on the first call and reused afterwards. sendRequest does not use this
        // instance's own processor field.
        instance = (instance == null) ? new RequestSender() : instance;
        return instance;
    }

    /** Each request gets its own sender, so its response reaches its own processor. */
    public final void sendRequest(final String url, PaymentProcessor p) {
        RequestSender sender = new RequestSender();
        sender.ignoreResponse = false;
        sender.processor = p;
        // getParams runs on the calling thread before the request is issued, so a
        // NullPointerException from building the map reaches the caller directly.
        HttpHelper.request(
                url,
                p.getRequester().getParams(),
                HttpHelper.HttpMethod.POST,
                sender);
    }

    public static String getBaseUrl() {
        // String.valueOf turns a null URL into "null". A URL of "H" gives "H/pocketgames/client/".
        return new StringBuilder(String.valueOf(PayManager.getInstance().getPayOrder().getUrl())).append("/pocketgames/client/").toString();
    }

    @Override
    public final void onSuccess(String str) {
        if (!this.ignoreResponse)
            processor.getRequester().onResponse(str);
    }

    @Override
    public final void onFailure(String str) {
        // For example, the error text "timeout" becomes {"code":111111,"error_msg":"timeout"}. The
        // processor reads code 111111, which is not 200, and calls onFail(111111). ignoreResponse
        // is not checked on this path.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 111111);
            jsonObject.put("error_msg", str);
            processor.getRequester().onResponse(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
