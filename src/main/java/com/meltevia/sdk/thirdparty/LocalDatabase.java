/*
 * Wraps one DbHelper for the database named pocket_sdk_v1 and routes user, login-record and order
 * operations to UserDao, LoginTable and OrderTable. getInstance builds it from the first Context
 * it gets; release closes the helper and drops the instance, so the next getInstance opens a new
 * one.
 */
package com.meltevia.sdk.thirdparty;

import android.content.Context;

import com.meltevia.sdk.localbeans.LoginRecord;
import com.meltevia.sdk.localbeans.OrderData;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.user.DbHelper;
import com.meltevia.sdk.user.OrderTable;
import com.meltevia.sdk.user.LoginTable;
import com.meltevia.sdk.user.UserDao;

import java.util.ArrayList;

public final class LocalDatabase {

	private DbHelper database;
	private static LocalDatabase instance;

	public static LocalDatabase getInstance(Context context) {
		if(instance == null) {
			instance = new LocalDatabase(context);
		}
		return instance;
	}

	private LocalDatabase(Context context) {
		// Only the Context of the first getInstance call after startup or release reaches
		// DbHelper; later Contexts are ignored.
		database = new DbHelper(context, "pocket_sdk_v1", (byte) 0);
	}

	public static void release() {
		// Calling release twice, or before any getInstance, does nothing.
		if(instance != null) {
			instance.database.close();
			instance = null;
		}
	}
	
	// ----------------------	user dao	--------------------------------

	public final void saveUser(UserInfo user) {
		UserDao.insertUser(database, user);
	}
	
	public final void deleteUser(int userId) {
		// Unlike the other operations, deletion goes straight to the helper: it removes every row
		// of user_table whose userId matches, and changes nothing if none match.
		database.delete("user_table", "userId=?", new String[] {String.valueOf(userId)});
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
	
	// ----------------------	login record dao	--------------------------------

	public final void saveLoginRecord(LoginRecord record) {
		LoginTable.insert(database, record);
	}

	public final void updateLoginRecord(LoginRecord record) {
		LoginTable.update(database, record);
	}

	public final LoginRecord findLoginRecord(LoginRecord record) {
		return LoginTable.find(database, record);
	}
	
	public final LoginRecord getLoginRecord(int appId) {
		// The appId is passed as the lookup id of LoginTable.queryById.
		return LoginTable.queryById(database, appId);
	}

	// ----------------------	order data dao	--------------------------------

	public final void saveOrder(OrderData order) {
		OrderTable.insert(database, order);
	}

	public final void updateOrder(OrderData order) {
		OrderTable.update(database, order);
	}

	public final OrderData findOrder(String orderNo) {
		return OrderTable.find(database, orderNo);
	}
	
	public final ArrayList<OrderData> listOrders(int userId, int pageSize, String skip) {
		// pageSize and skip pass through unchanged, so OrderTable.list alone decides how paging
		// works.
		return OrderTable.list(database, userId, pageSize, skip);
	}
	
}
