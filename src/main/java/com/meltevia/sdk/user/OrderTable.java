/*
 * Stores OrderData in order_table and reads it back. Single orders are matched by transactionId,
 * and a user's orders are read in pages sorted by clientDate. read and toValues are the two halves
 * of the column mapping and must list the same columns.
 */
package com.meltevia.sdk.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltevia.sdk.localbeans.OrderData;

import java.util.ArrayList;

/**
 * order_table: the player's orders, keyed by their order number (transactionId).
 */
public final class OrderTable {

    public static void insert(DbHelper db, OrderData order) {
        db.insert("order_table", toValues(order));
    }

    public static void update(DbHelper db, OrderData order) {
        // Rewrites every column, including userId, of every row that has this order number.
        db.update("order_table", toValues(order), "transactionId=?", new String[] {order.getOrderNo()});
    }

    public static OrderData find(DbHelper db, String orderNo) {
        Cursor c = db.select("order_table", "transactionId=?", new String[] {orderNo});
        // moveToFirst is false on an empty result, so an unknown order number gives null; if
        // several rows share the number, the first one returned is used.
        OrderData order = c.moveToFirst() ? read(c) : null;
        c.close();
        return order;
    }

    /** A page of the user's orders, newest first: pageSize rows after the first skip. */
    public static ArrayList<OrderData> list(DbHelper db, int userId, int pageSize, String skip) {
        // skip must parse as an int, or NumberFormatException is thrown; example: pageSize 10 and
        // skip "20" give the 21st to 30th newest orders.
        Cursor c = db.query("order_table", "userId=?", new String[] {String.valueOf(userId)},
                "clientDate desc limit " + pageSize + " offset " + Integer.parseInt(skip));
        ArrayList<OrderData> orders = new ArrayList<OrderData>();
        // Starting before the first row, moveToNext visits every row, so an empty page yields an
        // empty list, never null.
        while (c.moveToNext()) {
            orders.add(read(c));
        }
        c.close();
        return orders;
    }

    private static OrderData read(Cursor c) {
        OrderData order = new OrderData();
        order.setUserId(c.getInt(c.getColumnIndex("userId")));
        order.setAppId(c.getInt(c.getColumnIndex("appId")));
        order.setOrderNo(c.getString(c.getColumnIndex("transactionId")));
        order.setAmount(c.getString(c.getColumnIndex("amount")));
        order.setCurrency(c.getString(c.getColumnIndex("currency")));
        order.setChannel(c.getString(c.getColumnIndex("channel")));
        order.setStatus(c.getInt(c.getColumnIndex("status")));
        order.setChargingType(c.getString(c.getColumnIndex("chargingType")));
        order.setClientDate(c.getString(c.getColumnIndex("clientDate")));
        return order;
    }

    private static ContentValues toValues(OrderData order) {
        ContentValues cv = new ContentValues();
        cv.put("userId", order.getUserId());
        cv.put("appId", order.getAppId());
        cv.put("transactionId", order.getOrderNo());
        cv.put("amount", order.getAmount());
        cv.put("currency", order.getCurrency());
        cv.put("channel", order.getChannel());
        cv.put("status", order.getStatus());
        cv.put("chargingType", order.getChargingType());
        cv.put("clientDate", order.getClientDate());
        return cv;
    }
}
