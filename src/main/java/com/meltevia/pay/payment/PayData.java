/*
 * Shared holder for one payment's order, server result and purchase record. Processors read the
 * record from it, response handlers replace the result and record in it, and the whole object is
 * handed to onSuccess.
 */
package com.meltevia.pay.payment;

import com.meltevia.pay.beans.PayOrder;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseRecord;

public final class PayData {
    private PayOrder payBean;
    private PayResult payResult;
    private PurchaseRecord purchaseRecord;

    public final PayResult getPayResult() {
        return this.payResult;
    }

    public final void setPayResult(PayResult payResult) {
        this.payResult = payResult;
    }

    public final PurchaseRecord getPurchaseRecord() {
        return this.purchaseRecord;
    }

    public final void setPurchaseRecord(PurchaseRecord purchaseRecord) {
        this.purchaseRecord = purchaseRecord;
    }

    public final void setPayBean(PayOrder payBean) {
        this.payBean = payBean;
    }
}
