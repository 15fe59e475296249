/*
 * Mutable bean with a getter and a setter for each field and no checks. Every string starts as
 * null and code starts as 0, so a reader cannot assume a field is set before the step that fills
 * it.
 */
package com.meltevia.sdk.localbeans;

/**
 * The game's order (zone, role, level, order id), completed by the SDK with the chosen product and pay code.
 */
public class PayBean {
    private String gameZoneId;
    private String roleId;
    /**
     * level is stored as text, not as a number, so it passes through unchanged.
     */
    private String level;
    private String gameOrderId;
    private String productId;
    private String productName;
    /**
     * money is text, stored exactly as set; nothing here parses or validates it.
     */
    private String money;
    /**
     * phoneNum stays null until setPhoneNum is called, and its format is never checked here.
     */
    private String phoneNum;
    /**
     * code is a bare int with no range check and reads 0 until it is set.
     */
    private int code;

    public String getGameZoneId() {
        return gameZoneId;
    }

    public void setGameZoneId(String gameZoneId) {
        this.gameZoneId = gameZoneId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
