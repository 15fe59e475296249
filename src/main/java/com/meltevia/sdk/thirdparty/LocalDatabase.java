package com.meltevia.sdk.thirdparty;

import android.content.Context;

import com.meltevia.sdk.localbeans.LoginRecord;
import com.meltevia.sdk.localbeans.OrderData;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.user.DbHelper;
import com.meltevia.sdk.user.ItemTable;
import com.meltevia.sdk.user.PayTable;
import com.meltevia.sdk.user.UserDao;

import java.util.ArrayList;

/**
 * Process-wide handle on the SDK's local database. The user, pay and order accessors all share one
 * DbHelper.
 */
public final class LocalDatabase {

	private DbHelper database;
	private static LocalDatabase instance;

	/**
	 * Only the first call's context is used. Later contexts are ignored until release() clears the
	 * instance.
	 */
	public static LocalDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new LocalDatabase(context);
		}
		return instance;
	}

	private LocalDatabase(Context context) {
		database = new DbHelper(context, "pocket_sdk_v1", (byte) 0);
	}

	/**
	 * Closes the helper and drops the instance, so the next getInstance opens a new one.
	 */
	public static void release() {
		if(instance != null) {
			instance.database.close();
			instance = null;
		}
	}
	
	// ----------------------	user dao	--------------------------------

	public final void saveUser(UserInfo user) {
		UserDao.insertUser(database, user);
	}
	
	/**
	 * Deletes straight from user_table by userId instead of going through UserDao.
	 */
	public final void deleteUser(int uuid) {
		database.delete("user_table", "userId=?", new String[] {String.valueOf(uuid)});
	}
	
	public final ArrayList<UserInfo> getAllUsers() {
		return UserDao.queryAllUsers(database);
	}
	
	public final void updateUser(UserInfo user) {
		UserDao.updateUser(database, user);
	}
	
	public final UserInfo getUser(int userId) {
		return UserDao.queryUserById(database, userId);
	}
	
	// ----------------------	pay info dao	--------------------------------

	public final void saveEntry(LoginRecord record) {
		PayTable.insert(database, record);
	}

	public final void updateEntry(LoginRecord record) {
		PayTable.update(database, record);
	}

	public final LoginRecord findEntry(LoginRecord record) {
		return PayTable.find(database, record);
	}
	
	public final LoginRecord getEntryById(int entryId) {
		return PayTable.queryById(database, entryId);
	}

	// ----------------------	order data dao	--------------------------------

	public final void saveItem(OrderData item) {
		ItemTable.insert(database, item);
	}

	public final void updateItem(OrderData item) {
		ItemTable.update(database, item);
	}

	public final OrderData findItem(String itemId) {
		return ItemTable.find(database, itemId);
	}
	
	public final ArrayList<OrderData> listItems(int userId, int entryId, String session) {
		return ItemTable.list(database, userId, entryId, session);
	}
	
}
