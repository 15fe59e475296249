/*
 * A plain bean for the signed-in user. BroadcastSender's login overload sends its three fields as
 * the id, name and email extras and nothing more.
 */
package com.garlelio.parameters;

/***
 * 登录结果: the signed-in user's id, name and email, filled from the "/me" reply
 */
public class LoginResult {

    private String userId;
    private String userName;
    private String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
