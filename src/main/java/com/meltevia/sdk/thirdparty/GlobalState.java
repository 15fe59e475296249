/*
 * Holds session-wide SDK data in one shared object: config, server init settings, the logged-in
 * user, role details, token, current payment and coin message. Callers reach it through
 * getInstance, so every part of the SDK reads and writes the same values. Every field but
 * pendingOrder starts null and stays null until its setter runs.
 */
package com.meltevia.sdk.thirdparty;

import com.meltevia.sdk.localbeans.SdkConfig;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.netbeans.PlatformCoinMsgBean;

public final class GlobalState {
    private SdkConfig sdkConfig;
    private InitConfigBean initConfig;
    private UserInfo userInfo;
    private SessionExtras roleInfo;
    private String token;
    private PayBean payInfo;
    private PlatformCoinMsgBean coinMsg;
    /** The new-account flag of the last login and the last paid order, for tracking. */
    private SessionExtras pendingOrder = new SessionExtras();
    private static GlobalState instance;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static GlobalState getInstance() {
        if (instance == null) {
            instance = new GlobalState();
        }
        return instance;
    }

    public final SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public final void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public final InitConfigBean getInitConfig() {
        return initConfig;
    }

    public final void setInitConfig(InitConfigBean initConfig) {
        this.initConfig = initConfig;
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final SessionExtras getRoleInfo() {
        return roleInfo;
    }

    public final void setRoleInfo(SessionExtras roleInfo) {
        this.roleInfo = roleInfo;
    }

    public final PayBean getPayInfo() {
        return payInfo;
    }

    public final void setPayInfo(PayBean payInfo) {
        this.payInfo = payInfo;
    }

    public final SessionExtras getPendingOrder() {
        return pendingOrder;
    }

    /**
     * Setting null here makes getPendingOrder return null, unlike the non-null default.
     */
    public final void setPendingOrder(SessionExtras pendingOrder) {
        this.pendingOrder = pendingOrder;
    }

    /**
     * The coin message is only written here; no getter in this class exposes it.
     */
    public final void setCoinMsg(PlatformCoinMsgBean coinMsg) {
        this.coinMsg = coinMsg;
    }
}
