/*
 * Gives the game a token and account after login, or a failure message.
 */
package com.meltevia.sdk.interfaces;

import com.meltevia.sdk.localbeans.UserInfo;

/**
 * The game's login result.
 */
public interface LoginCallBack {
    void loginSuccess(String token, UserInfo info);

    void loginFail(String msg);
}
