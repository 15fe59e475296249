/*
 * Mutable account bean with a getter and a setter for each field and no checks; userId,
 * accountType and userType read 0, and the strings read null until set.
 */
package com.meltevia.sdk.localbeans;

/**
 * One SDK account: a user_table row, and the user given to the game's LoginCallBack.
 */
public class UserInfo {
    private int userId;
    private String userName;
    /**
     * The password is stored exactly as set, and LoginCompletePage reads it back for the
     * third-party login request.
     */
    private String password;
    /**
     * accountType and userType are separate bare ints with no range checks; LoginCompletePage
     * sends only accountType.
     */
    private int accountType;
    private int userType;
    /**
     * This thirdPartyId is separate from the one in SessionExtras, and LoginCompletePage sends the
     * SessionExtras value rather than this one.
     */
    private String thirdPartyId;
    private String email;
    private String nickName;
    /**
     * clientDate is stored as the given string, with no date format enforced.
     */
    private String clientDate;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public void setThirdPartyId(String thirdPartyId) {
        this.thirdPartyId = thirdPartyId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getClientDate() {
        return clientDate;
    }

    public void setClientDate(String clientDate) {
        this.clientDate = clientDate;
    }
}
