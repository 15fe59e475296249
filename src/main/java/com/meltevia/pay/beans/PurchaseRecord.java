/*
 * A mutable holder whose fields start null until set; the purchase is stored with setPurchase and
 * read back with getPurchaseInfo.
 */
package com.meltevia.pay.beans;

import com.meltevia.pay.billing.PurchaseInfo;

/**
 * The Google Play order between pre-charge, purchase and post-charge: the server's transaction id
 * and the purchase that pays for it.
 */
public final class PurchaseRecord {
    private String transactionId;
    private PurchaseInfo purchase;

    public final String getTransactionId() {
        return transactionId;
    }

    /**
     * Can be set before the purchase exists, so a record may hold an id with a null purchase.
     */
    public final void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public final PurchaseInfo getPurchaseInfo() {
        return purchase;
    }

    public final void setPurchase(PurchaseInfo purchase) {
        this.purchase = purchase;
    }
}
