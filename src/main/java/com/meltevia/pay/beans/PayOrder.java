/*
 * Collects one payment order's settings from a String-to-Object map and exposes them through
 * getters; only roleId and level can be changed afterwards. A key that is absent or maps to null
 * leaves its field as it was, so a second fillFromMap merges its map over the first. Int fields
 * parse the value's text, so Integer 7 and String "7" both give 7.
 */
package com.meltevia.pay.beans;

import java.util.List;
import java.util.Map;

/**
 * The class and its methods are final, so no subclass can change how the order is filled or read.
 */
public final class PayOrder {
    /**
     * Int fields stay 0 until fillFromMap finds a usable value, so the getters can't tell 0 apart
     * from an absent key.
     */
    private int code;
    private String url;
    private int appId;
    private int userId;
    private int source;
    private int advChannel;
    private String deviceNo;
    private String device;
    private int network;
    private String model;
    private String operatorOs;
    private String roleId;
    private String level;
    private String version;
    private String sdkVersion;
    private String clientTime;
    private String exInfo;
    private String appKey;
    private String cardChannelCode;
    private String cardType;
    private String cardNumber;
    private String cardPassword;
    private String gameOrderId;
    private String gameZoneId;
    private String googlePlayKey;
    /**
     * Holds the map's own List object, because the cast in fillFromMap copies nothing; later
     * changes to that list show up here.
     */
    private List<String> products;
    private String productId;
    private String currency;
    /**
     * Kept as the map's text, e.g. "4.99", with no numeric conversion.
     */
    private String money;
    private String productName;
    private String thirdCardName;
    private String phoneNum;
    private String language;
    private String ek;
    private String promotionId;
    /**
     * An int, unlike the text-based productId; it is parsed from the map's lanreVanProduct value.
     */
    private int lanreVanProduct;

    /**
     * Reads every known key independently, in a fixed order, and ignores unknown keys. A value
     * whose text is not an int, such as "12a" or Double 7.0 (text "7.0") under appId, throws
     * NumberFormatException. That leaves the fields before it already set and the ones after it
     * unchanged.
     */
    public final void fillFromMap(Map<String, Object> map) {
        if (map.containsKey("code") && map.get("code") != null) {
            // Example: {"code": null} or no code key keeps the previous code, while {"code": "
            // 200"} throws, since parseInt does not trim.
            this.code = Integer.parseInt(map.get("code").toString());
        }
        if (map.containsKey("url") && map.get("url") != null) {
            // Text fields keep the value's toString without trimming or checks, so an empty string
            // overwrites an earlier value.
            this.url = map.get("url").toString();
        }
        if (map.containsKey("appId") && map.get("appId") != null) {
            this.appId = Integer.parseInt(map.get("appId").toString());
        }
        if (map.containsKey("userId") && map.get("userId") != null) {
            this.userId = Integer.parseInt(map.get("userId").toString());
        }
        if (map.containsKey("source") && map.get("source") != null) {
            this.source = Integer.parseInt(map.get("source").toString());
        }
        if (map.containsKey("advChannel") && map.get("advChannel") != null) {
            this.advChannel = Integer.parseInt(map.get("advChannel").toString());
        }
        // network is an int key: a String "1" parses, but text such as "wifi" throws.
        if (map.containsKey("network") && map.get("network") != null) {
            this.network = Integer.parseInt(map.get("network").toString());
        }
        if (map.containsKey("model") && map.get("model") != null) {
            this.model = map.get("model").toString();
        }
        if (map.containsKey("operatorOs") && map.get("operatorOs") != null) {
            this.operatorOs = map.get("operatorOs").toString();
        }
        if (map.containsKey("deviceNo") && map.get("deviceNo") != null) {
            this.deviceNo = map.get("deviceNo").toString();
        }
        if (map.containsKey("device") && map.get("device") != null) {
            this.device = map.get("device").toString();
        }
        if (map.containsKey("version") && map.get("version") != null) {
            this.version = map.get("version").toString();
        }
        if (map.containsKey("sdkVersion") && map.get("sdkVersion") != null) {
            this.sdkVersion = map.get("sdkVersion").toString();
        }
        if (map.containsKey("roleId") && map.get("roleId") != null) {
            // Example: Long 12 under roleId becomes "12", and setRoleId can replace it later.
            this.roleId = map.get("roleId").toString();
        }
        if (map.containsKey("level") && map.get("level") != null) {
            this.level = map.get("level").toString();
        }
        if (map.containsKey("clientTime") && map.get("clientTime") != null) {
            this.clientTime = map.get("clientTime").toString();
        }
        if (map.containsKey("exInfo") && map.get("exInfo") != null) {
            this.exInfo = map.get("exInfo").toString();
        }
        if (map.containsKey("appKey") && map.get("appKey") != null) {
            this.appKey = map.get("appKey").toString();
        }
        if (map.containsKey("cardChannelCode") && map.get("cardChannelCode") != null) {
            this.cardChannelCode = map.get("cardChannelCode").toString();
        }
        if (map.containsKey("cardType") && map.get("cardType") != null) {
            this.cardType = map.get("cardType").toString();
        }
        if (map.containsKey("cardNumber") && map.get("cardNumber") != null) {
            this.cardNumber = map.get("cardNumber").toString();
        }
        if (map.containsKey("cardPassword") && map.get("cardPassword") != null) {
            this.cardPassword = map.get("cardPassword").toString();
        }
        // Key names must match exactly, including case, so "gameorderid" is ignored.
        if (map.containsKey("gameOrderId") && map.get("gameOrderId") != null) {
            this.gameOrderId = map.get("gameOrderId").toString();
        }
        if (map.containsKey("gameZoneId") && map.get("gameZoneId") != null) {
            this.gameZoneId = map.get("gameZoneId").toString();
        }
        if (map.containsKey("googlePlayKey") && map.get("googlePlayKey") != null) {
            this.googlePlayKey = map.get("googlePlayKey").toString();
        }
        if (map.containsKey("products") && map.get("products") != null) {
            // Unchecked cast: the map value must already be a List, or a ClassCastException is
            // thrown here. The elements are not checked, so a List holding numbers is accepted and
            // fails only when an element is read as a String.
            this.products = (List<String>) map.get("products");
        }
        if (map.containsKey("productId") && map.get("productId") != null) {
            this.productId = map.get("productId").toString();
        }
        if (map.containsKey("currency") && map.get("currency") != null) {
            this.currency = map.get("currency").toString();
        }
        if (map.containsKey("money") && map.get("money") != null) {
            this.money = map.get("money").toString();
        }
        if (map.containsKey("productName") && map.get("productName") != null) {
            this.productName = map.get("productName").toString();
        }
        if (map.containsKey("thirdCardName") && map.get("thirdCardName") != null) {
            this.thirdCardName = map.get("thirdCardName").toString();
        }
        if (map.containsKey("phoneNum") && map.get("phoneNum") != null) {
            this.phoneNum = map.get("phoneNum").toString();
        }
        if (map.containsKey("language") && map.get("language") != null) {
            this.language = map.get("language").toString();
        }
        if (map.containsKey("ek") && map.get("ek") != null) {
            this.ek = map.get("ek").toString();
        }
        if (map.containsKey("promotionId") && map.get("promotionId") != null) {
            this.promotionId = map.get("promotionId").toString();
        }
        if (map.containsKey("lanreVanProduct") && map.get("lanreVanProduct") != null) {
            // Parsed like the other int keys: "1" gives 1, and on a new order a missing key leaves
            // 0.
            this.lanreVanProduct = Integer.parseInt(map.get("lanreVanProduct").toString());
        }
    }

    /**
     * Getters return the fields as filled; text fields are null for keys that were never supplied.
     */
    public final int getCode() {
        return code;
    }

    public final String getUrl() {
        return url;
    }

    public final int getAppId() {
        return appId;
    }

    public final int getUserId() {
        return userId;
    }

    public final int getSource() {
        return source;
    }

    public final int getAdvChannel() {
        return advChannel;
    }

    public final String getDeviceNo() {
        return deviceNo;
    }

    public final String getDevice() {
        return device;
    }

    public final int getNetwork() {
        return network;
    }

    public final String getModel() {
        return model;
    }

    public final String getOperatorOs() {
        return operatorOs;
    }

    public final String getRoleId() {
        return roleId;
    }

    public final String getLevel() {
        return level;
    }

    public final String getVersion() {
        return version;
    }

    public final String getClientTime() {
        return clientTime;
    }

    public final String getExInfo() {
        return exInfo;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final String getCardChannelCode() {
        return cardChannelCode;
    }

    public final String getCardNumber() {
        return cardNumber;
    }

    public final String getCardPassword() {
        return cardPassword;
    }

    public final String getGameOrderId() {
        return gameOrderId;
    }

    public final String getGameZoneId() {
        return gameZoneId;
    }

    public final String getCardType() {
        return cardType;
    }

    public final String getGooglePlayKey() {
        return googlePlayKey;
    }

    /**
     * Returns the stored List itself, so changes made through it change this order's list.
     */
    public final List<String> getProducts() {
        return products;
    }

    public final String getProductId() {
        return productId;
    }

    /**
     * roleId and level are the only fields that can be set outside fillFromMap; a later
     * fillFromMap holding those keys overwrites what was set here.
     */
    public final void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public final void setLevel(String level) {
        this.level = level;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getMoney() {
        return money;
    }

    public final String getProductName() {
        return productName;
    }

    public final String getThirdCardName() {
        return thirdCardName;
    }

    public final String getPhoneNum() {
        return phoneNum;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getEk() {
        return ek;
    }

    public final String getPromotionId() {
        return promotionId;
    }

    public final int getLanreVanProduct() {
        return lanreVanProduct;
    }
}
