/*
 * Mutable bean with no logic; the ints read 0 and clientDate reads null until set, and the date is
 * stored as the exact string it was given.
 */
package com.meltevia.sdk.localbeans;

/**
 * One login_table row: the app id, the user id and the login date.
 */
public class LoginRecord {
    private int appId;
    private int userId;
    private String clientDate;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getClientDate() {
        return clientDate;
    }

    public void setClientDate(String clientDate) {
        this.clientDate = clientDate;
    }
}
