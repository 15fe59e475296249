/*
 * Mutable bean with no logic: every field has a plain getter and setter, and no value is checked
 * on the way in.
 */
package com.meltevia.sdk.localbeans;

/**
 * One order_table row; the order number is its transactionId.
 */
public class OrderData {
    /**
     * userId and appId are ints, so a row that was never filled reads 0 for both.
     */
    private int userId;
    private int appId;
    private String orderNo;
    /**
     * The amount is stored as text exactly as set, so this class does no parsing or rounding.
     */
    private String amount;
    private String currency;
    private String channel;
    /**
     * status is a bare int with no range check and reads 0 until setStatus is called.
     */
    private int status;
    private String chargingType;
    /**
     * clientDate is stored as the given string, with no date format enforced.
     */
    private String clientDate;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getChargingType() {
        return chargingType;
    }

    public void setChargingType(String chargingType) {
        this.chargingType = chargingType;
    }

    public String getClientDate() {
        return clientDate;
    }

    public void setClientDate(String clientDate) {
        this.clientDate = clientDate;
    }
}
