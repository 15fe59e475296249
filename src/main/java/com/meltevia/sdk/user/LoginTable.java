/*
 * Maps LoginRecord objects to and from login_table rows. Updates and lookups are keyed by appId,
 * and a lookup returns the row with the greatest clientDate.
 */
package com.meltevia.sdk.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltevia.sdk.localbeans.LoginRecord;

/**
 * login_table: the last login of each app, and its user id.
 */
public final class LoginTable {

    public static void insert(DbHelper db, LoginRecord record) {
        db.insert("login_table", toValues(record));
    }

    public static void update(DbHelper db, LoginRecord record) {
        // Rewrites every row for that app. When no row matches, nothing is written, so the first
        // record for an app has to go through insert.
        db.update("login_table", toValues(record), "appId=?", new String[] {String.valueOf(record.getAppId())});
    }

    public static LoginRecord find(DbHelper db, LoginRecord record) {
        return queryById(db, record.getAppId());
    }

    /** The app's last login record, or null. */
    public static LoginRecord queryById(DbHelper db, int appId) {
        // clientDate is a text column, so "desc" sorts it by string comparison; the newest row
        // comes first only when dates are stored in a format that sorts that way.
        Cursor c = db.query("login_table", "appId=?", new String[] {String.valueOf(appId)}, "clientDate desc");
        LoginRecord record = null;
        if (c.moveToFirst()) {
            record = new LoginRecord();
            record.setAppId(c.getInt(c.getColumnIndex("appId")));
            record.setUserId(c.getInt(c.getColumnIndex("userId")));
            record.setClientDate(c.getString(c.getColumnIndex("clientDate")));
        }
        // The cursor is closed before returning, so the record holds only values already copied
        // out of it.
        c.close();
        return record;
    }

    private static ContentValues toValues(LoginRecord record) {
        ContentValues cv = new ContentValues();
        cv.put("appId", record.getAppId());
        cv.put("userId", record.getUserId());
        cv.put("clientDate", record.getClientDate());
        return cv;
    }
}
