/*
 * Static facade that routes user, login record and order persistence to the LocalDatabase
 * singleton, fetching it on every call with one context captured when the class initializes. Each
 * save method looks the row up first and then inserts or updates, so callers never choose between
 * the two. migrateLegacyDb copies an older database file to the new path when only the old one
 * exists, and release hands teardown to LocalDatabase.
 */
package com.meltevia.sdk.facade;

import android.content.Context;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.localbeans.LoginRecord;
import com.meltevia.sdk.localbeans.OrderData;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.thirdparty.LocalDatabase;
import com.meltevia.sdk.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储外观。
 * 所有持久化操作（用户、登录记录、订单）统一经过这里转发到本地数据库。
 */
public final class LocalDataStore {

    /**
     * Read once when the class is first initialized, so SDKManager must already hold its activity
     * by then; a later activity is not picked up here.
     */
    private static Context appContext = SDKManager.getInstance().getActivity();

    /** 释放存储引用 */
    public static void release() {
        LocalDatabase.release();
    }

    /* 旧版 SQLite 文件迁移：新库不存在而旧库存在时，把旧库复制过去 */
    public static void migrateLegacyDb() {
        try {
            String newDbPath = FileUtils.getStoragePath() + "/pocket/pocket_sdk_v1.db";
            String legacyDbPath = FileUtils.getStoragePath() + "/pocketgames/sdk_v2.db";
            File newDb = new File(newDbPath);
            File legacyDb = new File(legacyDbPath);

            // Copies only when the new file is absent and the legacy one present, so once the new
            // database exists the legacy file is never read again.
            if (!newDb.exists() && legacyDb.exists()) {
                File dir = new File(newDb.getParent());
                if (!dir.exists()) dir.mkdirs();

                newDb.createNewFile();
                try {
                    FileUtils.copyFile(legacyDbPath, newDbPath);
                } catch (IOException e) {
                    // A partial copy would pass for the new database, so it goes and the next
                    // init copies again.
                    newDb.delete();
                    throw e;
                }
            }
        } catch (IOException e) {
            // Failures, including the rethrown copy error, are only printed; callers get no signal
            // and carry on without the migrated data.
            e.printStackTrace();
        }
    }

    public static boolean isUserMissing(int appId) {
        // Tests the app's login record rather than the user table, so this returns true even when
        // users are stored but none has a login record for this app.
        return LocalDatabase.getInstance(appContext).getLoginRecord(appId) == null;
    }

    /**
     * The key is the app id; the user is the one of that app's login record. Returns null when no
     * login record exists.
     */
    public static UserInfo getUserAt(int appId) {
        LoginRecord record = LocalDatabase.getInstance(appContext)
                .getLoginRecord(appId);
        return record != null ? LocalDatabase.getInstance(appContext).getUser(record.getUserId()) : null;
    }

    public static List<UserInfo> getAllUsers() {
        return LocalDatabase.getInstance(appContext).getAllUsers();
    }

    public static void deleteUser(UserInfo user) {
        // Deletes by id only, so any UserInfo carrying that id works; a null user throws before
        // the database is reached.
        LocalDatabase.getInstance(appContext).deleteUser(user.getUserId());
    }

    public static void saveUser(UserInfo user) {
        // Upsert keyed by userId: the lookup decides between insert and update, so saving the same
        // id twice overwrites the row instead of adding a second one.
        if (LocalDatabase.getInstance(appContext).getUser(user.getUserId()) == null) {
            LocalDatabase.getInstance(appContext).saveUser(user);
        } else {
            LocalDatabase.getInstance(appContext).updateUser(user);
        }
    }

    /**
     * Same upsert pattern, keyed by whatever findLoginRecord matches on.
     */
    public static void saveLoginRecord(LoginRecord record) {
        if (LocalDatabase.getInstance(appContext).findLoginRecord(record) == null) {
            LocalDatabase.getInstance(appContext).saveLoginRecord(record);
        } else {
            LocalDatabase.getInstance(appContext).updateLoginRecord(record);
        }
    }

    public static void saveOrder(OrderData order) {
        // Keyed by order number; saving an order whose number is already stored updates that row
        // rather than inserting a duplicate.
        if (LocalDatabase.getInstance(appContext).findOrder(order.getOrderNo()) == null) {
            LocalDatabase.getInstance(appContext).saveOrder(order);
        } else {
            LocalDatabase.getInstance(appContext).updateOrder(order);
        }
    }

    public static ArrayList<OrderData> queryOrders(int userId, int pageSize, String skip) {
        return LocalDatabase.getInstance(appContext).listOrders(userId, pageSize, skip);
    }

}
