package com.meltevia.pay.payment;

import com.meltevia.pay.beans.PayBean2;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseRecord;

public final class PayData {
    private PayBean2 payBean;
    private PayResult payResult;
    private PurchaseRecord exInfoBean;

    public final PayResult getPayResult() {
        return this.payResult;
    }

    public final void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }

    public final PurchaseRecord getExInfoBean() {
        return this.exInfoBean;
    }

    public final void setExInfoBean(PurchaseRecord exInfoBean) {
        this.exInfoBean = exInfoBean;
    }

    public final void setPayBean(PayBean2 payBean) {
        this.payBean = payBean;
    }
}
