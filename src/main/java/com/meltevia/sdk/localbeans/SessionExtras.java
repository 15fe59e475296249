/*
 * Mutable per-session holder with a getter and a setter for each field and no logic; the setters
 * store values unchanged, so callers are responsible for keeping fields consistent. Until set, the
 * booleans read false, createFlag reads 0 and every object field is null, including products and
 * amount.
 */
package com.meltevia.sdk.localbeans;

import java.math.BigDecimal;
import java.util.List;

/**
 * Session extras: the payment settings from the init config, the role binding, a third-party account, the chosen payment item and the pending order.
 */
public class SessionExtras {
    /**
     * The list is stored by reference with no copy, so later changes to the caller's list show
     * through getProducts.
     */
    private List<String> products;
    /**
     * The four blueMobile strings mirror the fields of the same names in
     * InitConfigBean.GoogleVerify and are stored as plain text.
     */
    private String blueMobilePromotionId;
    private String blueMobileLanguage;
    private String blueMobileAppKey;
    private String blueMobileProductId;
    /**
     * verified and guest are plain flags that read false until set.
     */
    private boolean verified;
    /**
     * createFlag is a bare int with no range check and reads 0 until set; it does not depend on
     * newUser.
     */
    private int createFlag;
    /**
     * LoginCompletePage sends thirdPartyId and scopeIdMap from this object as the request
     * parameters of the same names.
     */
    private String thirdPartyId;
    private boolean guest;
    /**
     * scopeIdMap is kept as one string; nothing here parses it into a map.
     */
    private String scopeIdMap;
    /**
     * payCurrency and currency are separate fields, so setting one never changes the other.
     */
    private String payCurrency;
    /**
     * cardChannelCode, cardType and thirdCardName describe the chosen card item; thirdCardName
     * matches the field of InitConfigBean.Items.
     */
    private String cardChannelCode;
    private String cardType;
    private String thirdCardName;
    private String orderId;
    /**
     * amount is a BigDecimal, so a value such as 0.10 keeps its exact decimal scale instead of
     * becoming a binary double.
     */
    private BigDecimal amount;
    private String currency;
    /**
     * newUser is a plain flag that reads false until set.
     */
    private boolean newUser;

    public List<String> getProducts() {
        return products;
    }

    public void setProducts(List<String> products) {
        this.products = products;
    }

    public String getBlueMobilePromotionId() {
        return blueMobilePromotionId;
    }

    public void setBlueMobilePromotionId(String blueMobilePromotionId) {
        this.blueMobilePromotionId = blueMobilePromotionId;
    }

    public String getBlueMobileLanguage() {
        return blueMobileLanguage;
    }

    public void setBlueMobileLanguage(String blueMobileLanguage) {
        this.blueMobileLanguage = blueMobileLanguage;
    }

    public String getBlueMobileAppKey() {
        return blueMobileAppKey;
    }

    public void setBlueMobileAppKey(String blueMobileAppKey) {
        this.blueMobileAppKey = blueMobileAppKey;
    }

    public String getBlueMobileProductId() {
        return blueMobileProductId;
    }

    public void setBlueMobileProductId(String blueMobileProductId) {
        this.blueMobileProductId = blueMobileProductId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getCreateFlag() {
        return createFlag;
    }

    public void setCreateFlag(int createFlag) {
        this.createFlag = createFlag;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public String getScopeIdMap() {
        return scopeIdMap;
    }

    public void setScopeIdMap(String scopeIdMap) {
        this.scopeIdMap = scopeIdMap;
    }

    public String getPayCurrency() {
        return payCurrency;
    }

    public void setPayCurrency(String payCurrency) {
        this.payCurrency = payCurrency;
    }

    public String getCardChannelCode() {
        return cardChannelCode;
    }

    public void setCardChannelCode(String cardChannelCode) {
        this.cardChannelCode = cardChannelCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getThirdCardName() {
        return thirdCardName;
    }

    public void setThirdCardName(String thirdCardName) {
        this.thirdCardName = thirdCardName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
