/*
 * Opens the SDK's SQLite database at a path under external storage and defines its three tables:
 * users, per-app login records and orders. The table helpers in this package go through the
 * insert, update, delete and query wrappers, which get the writable or readable database on each
 * call. A database at an older version is rebuilt by moving the old tables aside, creating the
 * current ones and copying the rows across.
 */
package com.meltevia.sdk.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevia.sdk.utils.FileUtils;

/**
 * The SDK's database, <storage>/pocket/<name>.db, with its users, login records and orders. A file
 * of an older version (a copied legacy database) is upgraded through DatabaseMigration.
 */
public final class DbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on a database stored at a lower
     * version.
     */
    private static final int VERSION = 2;

    public DbHelper(Context context, String name, byte flag) {
        // Because the name is an absolute path, the helper opens the file there instead of in the
        // app's private databases directory.
        super(context, FileUtils.getStoragePath() + "/pocket/" + name + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table user_table(userId integer primary key, userName text, password text,"
                + " accountType integer, userType integer, thirdPartyId text, email text, phone text,"
                + " nickName text, clientDate text)");
        db.execSQL("create table login_table(appId integer, userId integer, clientDate text)");
        db.execSQL("create table order_table(userId integer, appId integer, transactionId text, amount text,"
                + " currency text, channel text, status integer, chargingType text, clientDate text)");
    }

    /** The legacy tables are renamed, the new ones created and filled from them, then dropped. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The order is required: renaming frees the table names for onCreate, restoreData then
        // reads from the renamed tables, and only after that are they dropped.
        DatabaseMigration.renameTables(db);
        onCreate(db);
        DatabaseMigration.restoreData(db);
        DatabaseMigration.dropTempTables(db);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public Cursor query(String table, String where, String[] args, String orderBy) {
        // Passing null columns selects every column; orderBy is appended after ORDER BY as
        // written, which lets callers add LIMIT and OFFSET to it.
        return getReadableDatabase().query(table, null, where, args, null, null, orderBy);
    }

    public Cursor select(String table, String where, String[] args) {
        return query(table, where, args, null);
    }
}
