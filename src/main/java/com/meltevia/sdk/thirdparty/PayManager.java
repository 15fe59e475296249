/*
 * Passes the current SDKManager activity and a NetTask's request map to PaySupport, either to
 * start a payment or to initialise the billing helper, with this singleton as the callback.
 */
package com.meltevia.sdk.thirdparty;

import com.meltevia.pay.PaySupport;
import com.meltevia.pay.interfaces.PayCallBack;
import com.meltevia.sdk.SDKManager;

public final class PayManager implements PayCallBack {
    private NetTask payRequest;
    private static PayManager instance;
    
    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }
    
    public void startPay(NetTask payOrder) {
        this.payRequest = payOrder;
        PaySupport.startPay(SDKManager.getInstance().getActivity(), payOrder.getRequestBean().getMap(), this);
    }

    public void initPay(NetTask payRequest) {
        this.payRequest = payRequest;
        PaySupport.initIabHelper(SDKManager.getInstance().getActivity(), payRequest.getRequestBean().getMap(), this);
    }

    /**
     * Parses into the NetTask from the latest startPay or initPay call, so overlapping requests
     * share one target.
     */
    @Override
    public void response(String msg) {
        payRequest.getRequestBean().parseResponse(msg);
    }

}
