/*
 * Stores transaction records in the SQLite table transRecord through TransactionDbHelper and reads
 * back the rows still marked for upload. insertRecord fills the product, promotion, device and
 * version fields itself and sets uploadflag to "1". getPendingRecords returns exactly the rows
 * with that flag, and deleteRecord removes a row by transactionId. The constructor opens one
 * writable database shared by all three methods; getPendingRecords and deleteRecord always close
 * it, and insertRecord closes it only after a successful insert.
 */
package com.lanrevan.core.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.base.log.Logger;
import com.lanrevan.base.util.DeviceUtils;
import com.lanrevan.data.TransactionInfo;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

public class TransactionRecordDb {

	private static String tableName = "transRecord";
	private SQLiteDatabase database;
	private TransactionDbHelper dbHelper;
	private Context context;

	public TransactionRecordDb(Context context) {
		dbHelper = new TransactionDbHelper(context);
		database = dbHelper.getWritableDatabase();
		this.context=context;
	
	}

	/**
	 * Maps each pending row to a TransactionInfo, filling promotionId from the promotinId column.
	 * Returns null, not an empty list, when no row has uploadflag "1".
	 */
	public List getPendingRecords() {
		List records = new ArrayList();
		Cursor cursor = database.query(tableName, null, "uploadflag=?",new String[] { "1" }, null, null, null);

		while (cursor.moveToNext()) {
			TransactionInfo item = new TransactionInfo();
			item.transactionId = cursor.getString(cursor.getColumnIndex("transactionId"));
			item.desc = cursor.getString(cursor.getColumnIndex("desc"));
			item.productId = cursor.getString(cursor.getColumnIndex("productId"));
			item.promotionId = cursor.getString(cursor.getColumnIndex("promotinId"));
			item.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
			item.imei = cursor.getString(cursor.getColumnIndex("imei"));
			item.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
			item.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
			item.payType = cursor.getString(cursor.getColumnIndex("payType"));
			item.uploadFlag = cursor.getString(cursor.getColumnIndex("uploadflag"));
			item.romVersion = cursor.getInt(cursor.getColumnIndex("romVersion"));

			records.add(item);
		}
		cursor.close();
		database.close();
		if (records != null && records.size() > 0)
			return records;
		else
			return null;
	}

	public boolean deleteRecord(String transactionId) {
		int row = database.delete(tableName, "transactionId=?", new String[] { transactionId });
		database.close();
		// True when at least one row matched; an unknown id deletes nothing and gives false.
		return (row != 0) ? true : false;
	}

	public boolean insertRecord(String transactionId, String desc, String imsi, String timestamp, int paytype) {

		ContentValues values = new ContentValues();
		values.put("transactionId", transactionId);
		values.put("desc", desc);
		// Product and promotion ids come from Client and the IMEI from the device at insert time,
		// not from the caller.
		values.put("productId", Client.getProductId());
		values.put("promotinId", Client.getPromotionId());
		values.put("imsi", imsi);
		values.put("imei", DeviceUtils.getImei(context));
		values.put("timestamp", timestamp);
		values.put("sdkVersion", 100038000);
		values.put("romVersion", DeviceUtils.getRomVersion());
		values.put("payType", paytype);
		values.put("uploadflag", "1");
		// execute insert
		boolean finished = database.insert(tableName, null, values) == -1 ? false : true;
		// SQLiteDatabase.insert returns -1 on failure, which makes finished false and skips the
		// close.
		if (finished == true) {
			Logger.info("create a trans");
			database.close();

		}

		return finished;
	}



}
