/*
 * Version 1 of lanrevan_transaction.db; onCreate runs only when the database file does not exist
 * yet.
 */
package com.lanrevan.core.transaction;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the transaction database and creates table transRecord with the column names that
 * TransactionRecordDb writes and reads.
 */
public class TransactionDbHelper extends SQLiteOpenHelper {

	public TransactionDbHelper(Context context) {
		super(context, "lanrevan_transaction.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column is spelled promotinId, unlike TransactionInfo.promotionId, so queries must
		// use the table's spelling.
		db.execSQL("CREATE TABLE transRecord (transactionId TEXT, desc TEXT, productId TEXT, promotinId TEXT,"
				+ " imsi TEXT, imei TEXT, timestamp TEXT, sdkVersion TEXT, romVersion INTEGER, payType TEXT,"
				+ " uploadflag TEXT)");
	}

	/**
	 * Nothing runs on upgrade, so raising the version keeps the old table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
