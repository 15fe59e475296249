/*
 * Tree of plain classes that Gson fills by reflection, so renaming a private field breaks its
 * mapping and leaves that value at its default. Only paymentInfo has a setter, so it is the one
 * part callers can replace after parsing; everything else is read-only. The nested classes mirror
 * the nested objects of the reply, and lists stand for its arrays.
 */
package com.meltevia.sdk.netbeans;

import java.util.List;

/**
 * The SDK server's init config, filled by Gson from the init reply; field names are the JSON keys.
 */
public class InitConfigBean {
    /**
     * Each of these is null when its key is missing from the reply, while primitive fields in the
     * nested classes read 0 instead.
     */
    private GoogleVerify googleVerify;
    private Messages messages;
    private List<HandlerBtns> handlerBtns;
    private String imageRootUrl;
    private PaymentInfo paymentInfo;

    public GoogleVerify getGoogleVerify() {
        return googleVerify;
    }

    public Messages getMessages() {
        return messages;
    }

    public List<HandlerBtns> getHandlerBtns() {
        return handlerBtns;
    }

    /** Ends with "/". */
    public String getImageRootUrl() {
        return imageRootUrl;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * The only setter in the tree; it lets callers swap the payment list after parsing without
     * touching any other field.
     */
    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /** Google Play key and product ids, and the payment provider's settings. */
    public static class GoogleVerify {
        private String gpVerify;
        /**
         * Null when the reply has no gpProduct array.
         */
        private List<String> gpProduct;
        private String blueMobileAppKey;
        private String blueMobileLanguage;
        private String blueMobilePromotionId;
        private String blueMobileProductId;

        public String getGpVerify() {
            return gpVerify;
        }

        public List<String> getGpProduct() {
            return gpProduct;
        }

        public String getBlueMobileAppKey() {
            return blueMobileAppKey;
        }

        public String getBlueMobileLanguage() {
            return blueMobileLanguage;
        }

        public String getBlueMobilePromotionId() {
            return blueMobilePromotionId;
        }

        public String getBlueMobileProductId() {
            return blueMobileProductId;
        }
    }

    /** Flags of the exit screen. */
    public static class Messages {
        /**
         * Both flags are strings, not booleans, so they are stored exactly as the reply sends them
         * and no boolean parsing happens here.
         */
        private String isHasPause;
        private String isHasLogin;

        public String getIsHasPause() {
            return isHasPause;
        }

        public String getIsHasLogin() {
            return isHasLogin;
        }
    }

    /** A toolbar button with its icons and page. */
    public static class HandlerBtns {
        /**
         * showRedSpots is a long, not a boolean, and reads 0 when the reply leaves it out.
         */
        private long showRedSpots;
        private String btnRedIcon;
        private String btnNormalIcon;
        private String btnName;
        private String btnUrl;
        private String btnClientUrl;

        public long getShowRedSpots() {
            return showRedSpots;
        }

        public String getBtnRedIcon() {
            return btnRedIcon;
        }

        public String getBtnNormalIcon() {
            return btnNormalIcon;
        }

        public String getBtnName() {
            return btnName;
        }

        public String getBtnUrl() {
            return btnUrl;
        }

        public String getBtnClientUrl() {
            return btnClientUrl;
        }
    }

    public static class PaymentInfo {
        /**
         * Null when the reply has no payments key, so getPayments can return null.
         */
        private List<Payments> payments;

        public List<Payments> getPayments() {
            return payments;
        }
    }

    /** A way to pay: channel 1 is Google Play; a card channel lists its items. */
    public static class Payments {
        private int channel;
        private String title;
        /**
         * products and items are separate arrays, and either one is null when its key is missing.
         */
        private List<Products> products;
        private List<Items> items;

        public int getChannel() {
            return channel;
        }

        public String getTitle() {
            return title;
        }

        public List<Products> getProducts() {
            return products;
        }

        public List<Items> getItems() {
            return items;
        }
    }

    /** A card channel's item; code "26" to "29" selects pay code 4 to 7. */
    public static class Items {
        private int channel;
        /**
         * code is stored as the string the reply sends, such as "26", not as a number.
         */
        private String code;
        private String thirdCardName;
        private String name;

        public int getChannel() {
            return channel;
        }

        public String getCode() {
            return code;
        }

        public String getThirdCardName() {
            return thirdCardName;
        }

        public String getName() {
            return name;
        }
    }

    public static class Products {
        private String productName;
        private String gameCurrency;
        /**
         * amount is text, so the price keeps the exact digits from the reply; gameCurrency and
         * currency are separate values.
         */
        private String amount;
        private String currency;

        public String getProductName() {
            return productName;
        }

        public String getGameCurrency() {
            return gameCurrency;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }
    }

    /** The ad networks' keys, read from the asset changicChannels.txt. */
    public static class AdvChannels {
        private String ewayAppId;
        private String facebookAppId;
        /**
         * The getters for charboostAppId and charboostAppSignature are spelled Chartboost, so
         * search for both spellings when tracing these values.
         */
        private String charboostAppId;
        private String charboostAppSignature;
        private String appsFlyerDevKey;
        private String admobConversionID;
        private String admobValue;

        public String getEwayAppId() {
            return ewayAppId;
        }

        public String getFacebookAppId() {
            return facebookAppId;
        }

        public String getChartboostAppId() {
            return charboostAppId;
        }

        public String getChartboostAppSignature() {
            return charboostAppSignature;
        }

        public String getAppsFlyerDevKey() {
            return appsFlyerDevKey;
        }

        public String getAdmobConversionID() {
            return admobConversionID;
        }

        public String getAdmobValue() {
            return admobValue;
        }

        @Override
        public String toString() {
            // toString leaves out charboostAppSignature and admobValue, so logging the object
            // never prints those two.
            return "AdvChannels{ewayAppId=" + ewayAppId + ", facebookAppId=" + facebookAppId + ", charboostAppId="
                    + charboostAppId + ", appsFlyerDevKey=" + appsFlyerDevKey + ", admobConversionID="
                    + admobConversionID + "}";
        }
    }
}
