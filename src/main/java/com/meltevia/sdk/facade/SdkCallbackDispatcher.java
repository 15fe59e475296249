/*
 * Forwards SDK events (init, login, payment, account switch) to the listeners held by SDKManager
 * and, for login and payment, also reports them to the tracker. Each method checks the holder
 * captured at class initialization and the relevant callback for null, and only then invokes the
 * callback fetched again from SDKManager. Login and payment reporting read the pending order and
 * user info from the data manager, so those must be set before the events fire.
 */
package com.meltevia.sdk.facade;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.thirdparty.CallbackHolder;
import com.meltevia.sdk.tracking.Tracker;

/**
 * SDK 回调转发器。
 * 把 SDK 内部状态变化转成外部监听器调用。
 */
public final class SdkCallbackDispatcher {

    /**
     * Captured once when the class initializes and used only for the null checks below.
     */
    private static CallbackHolder listeners = SDKManager.getInstance().getCallbacks();

    public static void onInitSuccess() {
        if (listeners != null && listeners.getInitCallBack() != null) {
            SDKManager.getInstance().getCallbacks().getInitCallBack().initSuccess();
        }
    }

    public static void onInitFail(String reason) {
        if (listeners != null && listeners.getInitCallBack() != null) {
            SDKManager.getInstance().getCallbacks().getInitCallBack().initFail(reason);
        }
    }

    public static void onLoginSuccess(String token, UserInfo info) {
        if (listeners != null && listeners.getLoginCallBack() != null) {
            // The listener is notified before tracking, so an exception from the tracker cannot
            // stop the game from receiving the login.
            SDKManager.getInstance().getCallbacks().getLoginCallBack().loginSuccess(token, info);
            // A new user produces a registration event followed by the login event; a returning
            // user produces only the login event.
            if (SDKManager.getInstance().getDataManager().getPendingOrder().isNewUser() == true) {
                SDKManager.getInstance().getTracker().trackRegistration(
                        SDKManager.getInstance().getDataManager().getUserInfo().getUserId(),
                        SDKManager.getInstance().getActivity());
            }
            SDKManager.getInstance().getTracker().trackLogin(
                    SDKManager.getInstance().getDataManager().getUserInfo().getUserId(),
                    SDKManager.getInstance().getActivity());
        }
    }

    public static void onLoginFail(String reason) {
        if (listeners != null && listeners.getLoginCallBack() != null) {
            SDKManager.getInstance().getCallbacks().getLoginCallBack().loginFail(reason);
        }
    }

    public static void onPayFinish() {
        if (listeners != null && listeners.getPayCallBack() != null) {
            SDKManager.getInstance().getCallbacks().getPayCallBack().payFinish();
            SessionExtras pendingOrder = SDKManager.getInstance().getDataManager().getPendingOrder();
            // Reports only when an order id is present and non-empty; with no pending order the
            // pay callback still fires but nothing is tracked or reset.
            if (pendingOrder != null && pendingOrder.getOrderId() != null && pendingOrder.getOrderId().length() != 0) {
                Tracker tracker = SDKManager.getInstance().getTracker();
                SDKManager.getInstance().getDataManager().getUserInfo()
                        .getUserId();
                // The amount is converted to double for the tracker, while order id and currency
                // pass through as stored.
                tracker.trackPurchase(pendingOrder.getOrderId(), pendingOrder.getAmount().doubleValue(),
                        pendingOrder.getCurrency(),
                        SDKManager.getInstance().getActivity());
                // 上报后清空待处理订单
                SDKManager.getInstance().getDataManager().setPendingOrder(new SessionExtras());
            }
        }
    }

    public static void onSwitch() {
        if (listeners != null && listeners.getSwitchCallBack() != null) {
            SDKManager.getInstance().getCallbacks().getSwitchCallBack().doSwitch();
        }
    }

}
