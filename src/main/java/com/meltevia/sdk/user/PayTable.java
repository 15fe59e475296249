package com.meltevia.sdk.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltevia.sdk.localbeans.ApiResult;

/**
 * login_table: the last login of each app, the user id kept as the record's count.
 */
public final class PayTable {

    public static void insert(DbHelper db, ApiResult record) {
        db.insert("login_table", toValues(record));
    }

    public static void update(DbHelper db, ApiResult record) {
        db.update("login_table", toValues(record), "appId=?", new String[] {String.valueOf(record.getAppId())});
    }

    public static ApiResult find(DbHelper db, ApiResult record) {
        return queryById(db, record.getAppId());
    }

    /** The app's last login record, or null. */
    public static ApiResult queryById(DbHelper db, int appId) {
        Cursor c = db.query("login_table", "appId=?", new String[] {String.valueOf(appId)}, "clientDate desc");
        ApiResult record = null;
        if (c.moveToFirst()) {
            record = new ApiResult();
            record.setAppId(c.getInt(c.getColumnIndex("appId")));
            record.setCount(c.getInt(c.getColumnIndex("userId")));
            record.setClientDate(c.getString(c.getColumnIndex("clientDate")));
        }
        c.close();
        return record;
    }

    private static ContentValues toValues(ApiResult record) {
        ContentValues cv = new ContentValues();
        cv.put("appId", record.getAppId());
        cv.put("userId", record.getCount());
        cv.put("clientDate", record.getClientDate());
        return cv;
    }
}
