/*
 * Moves data from old SQLite tables into new ones during a schema upgrade, in three steps that
 * must run in order: renameTables moves the old order and user tables aside, restoreData copies
 * rows from them and last_login_table into user_table, order_table and login_table, and
 * dropTempTables removes the sources. restoreData needs the new tables to exist, and dropping
 * first would leave nothing to copy.
 */
package com.meltevia.sdk.user;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库版本升级时的数据迁移桥。
 * 该逻辑面向旧版 SQLite 数据表结构。
 */
public final class DatabaseMigration {

    // 时间戳在类加载时固定
    private static final String copyLoginSql =
            "insert into login_table(appId,userId,clientDate) select appId,userId," + System.currentTimeMillis() + " from last_login_table";

    public static void renameTables(SQLiteDatabase db) {
        db.execSQL("alter table order_list_table rename to temp_order_list_table");
        db.execSQL("alter table user_table rename to temp_user_table");
    }

    public static void restoreData(SQLiteDatabase db) {
        db.execSQL("insert into user_table(userId,userName,password,accountType,userType,thirdPartyId,email,nickName) "
                + "select userId,userName,password,accountType,userType,thirdPartyId,email,nickName from temp_user_table");
        db.execSQL("insert into order_table(userId,appId,transactionId,amount,currency,channel,status,chargingType,clientDate) "
                + "select userId,appId,transactionId,amount,currency,channel,status,chargingType,clientDate from temp_order_list_table");
        db.execSQL(copyLoginSql);
    }

    public static void dropTempTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists last_login_table");
        db.execSQL("drop table if exists temp_order_list_table");
        db.execSQL("drop table if exists temp_user_table");
    }

}
