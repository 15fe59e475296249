package com.meltevia.sdk.localbeans;

/**
 * One login_table row: the app id, the user id (count) and the login date.
 */
public class ApiResult {
    private int appId;
    private int count;
    private String clientDate;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getClientDate() {
        return clientDate;
    }

    public void setClientDate(String clientDate) {
        this.clientDate = clientDate;
    }
}
