/*
 * Stand-in for the payment provider's Client (outside code, not served as a jar): it keeps the
 * reference info that setRefInfo is given and hands back the product and promotion ids.
 */
package com.lanrevan.pay;

import java.util.ArrayList;

public class Client {
    private static String language;
    private static String ek;
    private static int productId;
    private static String promotionId;
    private static ArrayList list;

    public static void setRefInfo(String language, String ek, int product, String promotionId, ArrayList list) {
        Client.language = language;
        Client.ek = ek;
        Client.productId = product;
        Client.promotionId = promotionId;
        Client.list = list;
    }

    public static int getProductId() {
        return productId;
    }

    public static String getPromotionId() {
        return promotionId;
    }
}
