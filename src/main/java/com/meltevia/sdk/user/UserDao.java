/*
 * Stores and reads user records in "user_table" through a DbHelper. Insert and update build their
 * column values with toContentValues, which encrypts the password with RsaUtil; both queries turn
 * each cursor row into a UserInfo with readUser, which decrypts it again, so the table holds only
 * the encrypted form. Column names are repeated as literals in every method, so a renamed column
 * must be changed in all of them.
 */
package com.meltevia.sdk.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.utils.rsa.RsaUtil;

import java.util.ArrayList;

/**
 *用户表的操作
 */
public final class UserDao {
	/**
	 * 插入用户
	 */
	public static void insertUser(DbHelper db,UserInfo info){
		db.insert("user_table", toContentValues(info));
	}
	/**
	 * 更新用户
	 */
	 public static void updateUser(DbHelper db,UserInfo info){
		// Matches rows on userId, so only rows whose userId equals info's are overwritten; if none
		// match, nothing is written and no row is added.
		db.update("user_table", toContentValues(info), "userId" + "=?",
				   new String[] { info.getUserId() + "" });
	}
	 /**
		 * 查询所有用户
		 */
	 public static ArrayList<UserInfo> queryAllUsers(DbHelper db){
		 // Sorts by clientDate descending, so the first list entry is the most recently dated row;
		 // an empty table gives an empty list.
		 Cursor c = db.query("user_table",null, null, "clientDate"+" desc");//倒序查询
		 // Column indexes are looked up once here rather than for every row inside the loop.
		 int useridindex = c.getColumnIndex("userId");
		 int usernameindex = c.getColumnIndex("userName");
		 int passwordindex = c.getColumnIndex("password");
		 int accounttypeindex = c.getColumnIndex("accountType");
		 int usertypeindex = c.getColumnIndex("userType");
		 int thirdpartyidindex = c.getColumnIndex("thirdPartyId");
		 int emailindex = c.getColumnIndex("email");
		 c.getColumnIndex("phone");
		 int nicknameindex = c.getColumnIndex("nickName");
		 int clientdateindex = c.getColumnIndex("clientDate");
		 ArrayList<UserInfo>  usersList = new ArrayList<UserInfo>();
		 try {
		 while (c.moveToNext()) {
			 
			usersList.add(readUser(c,useridindex,usernameindex,passwordindex,
					 accounttypeindex,usertypeindex,thirdpartyidindex,
					 emailindex,nicknameindex,clientdateindex));
			
		}
		 } finally {
		 // Closing in finally releases the cursor even when readUser throws, for example during
		 // decryption.
		 c.close();
		 }
		 return usersList;
	}
	 /**
	  * 查询单个用户
	  */
	 public static UserInfo queryUserById(DbHelper db,int id){
		 // The int id is bound as a string argument for the "=?" placeholder.
		 Cursor c = db.select("user_table",
				   "userId" + "=?", new String[] { String.valueOf(id) });
		 
		 int useridindex = c.getColumnIndex("userId");
		 int usernameindex = c.getColumnIndex("userName");
		 int passwordindex = c.getColumnIndex("password");
		 int accounttypeindex = c.getColumnIndex("accountType");
		 int usertypeindex = c.getColumnIndex("userType");
		 int thirdpartyidindex = c.getColumnIndex("thirdPartyId");
		 int emailindex = c.getColumnIndex("email");
		 c.getColumnIndex("phone");
		 int nicknameindex = c.getColumnIndex("nickName");
		 int clientdateindex = c.getColumnIndex("clientDate");
		 UserInfo info = null;
		 try {
		 // Each matching row overwrites info, so with duplicate ids the last row read wins; with
		 // no match, null is returned.
		 while (c.moveToNext()) {
			 
			 info = readUser(c,useridindex,usernameindex,passwordindex,
					 accounttypeindex,usertypeindex,thirdpartyidindex,
				 	emailindex,nicknameindex,clientdateindex);
		}
		 } finally {
		 c.close();
		 }
		return info;
	}
	 
	 private static  ContentValues toContentValues(UserInfo userInfo){
		 ContentValues cv = new ContentValues();
		    cv.put("userId", userInfo.getUserId());
		    cv.put("userName", userInfo.getUserName());
		    // Encrypted before storage; readUser must decrypt this same column, or callers receive
		    // the encrypted text.
		    cv.put("password", RsaUtil.encrypt(userInfo.getPassword()));
		    cv.put("accountType", userInfo.getAccountType());
		    cv.put("userType", userInfo.getUserType());
		    cv.put("thirdPartyId", userInfo.getThirdPartyId());
		    cv.put("email", userInfo.getEmail());
		    cv.put("nickName", userInfo.getNickName());
		    cv.put("clientDate", userInfo.getClientDate());
		    return cv;
	 }
	
	 private static UserInfo readUser(Cursor c,int useridindex,int usernameindex,
			 						  int passwordindex,int accounttypeindex,
			 int usertypeindex,int thirdpartyidindex, int emailindex,int nicknameindex,int clientdateindex){
		 UserInfo userInfo = new UserInfo();
		 userInfo.setUserId(c.getInt(useridindex));
		 userInfo.setUserName(c.getString(usernameindex));
		 userInfo.setPassword(RsaUtil.decrypt(c.getString(passwordindex)));
		 userInfo.setAccountType(c.getInt(accounttypeindex));
		 userInfo.setUserType(c.getInt(usertypeindex));
		 userInfo.setThirdPartyId(c.getString(thirdpartyidindex));
		 userInfo.setEmail(c.getString(emailindex));
		 userInfo.setNickName(c.getString(nicknameindex));
		 userInfo.setClientDate(c.getString(clientdateindex));
		 return userInfo;
	 }
}
