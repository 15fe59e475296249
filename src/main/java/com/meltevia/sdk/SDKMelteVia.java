package com.meltevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.meltevia.sdk.interfaces.AskPermissionCallBack;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.receiver.UploadReceiver;
import com.meltevia.sdk.utils.PermissionHelper;

/**
 * Static entry points for the game. Each call forwards to the SDKManager singleton, which is
 * created on first use.
 */
public class SDKMelteVia {

    /** The social events' receiver and the activity it is registered on, until onDestroy. */
    private static UploadReceiver receiver;
    private static Activity receiverActivity;

    /**
     * 初始化。
     * 
     * @param activity
     *            当前Activity
     */
    public static void initSDK(final Activity activity, final int gameId, final String appKey, final String serverUrl,
            final InitCallBack callback) {
        // Init runs only when the permission request reports a grant. On denial, the init callback
        // is never called.
        SDKManager.getInstance().checkPermissions(activity,
                new AskPermissionCallBack() {
                    @Override
                    public void result(boolean hasPermission) {
                        if (!hasPermission)
                            return;
                        SDKManager.getInstance().init(activity, gameId, appKey, serverUrl, callback);
                    }
                });
    }

    /**
     * onResume()
     */
    public static void onResume() {
        SDKManager.getInstance().onResume();
    }

    /**
     * onPause()
     */
    public static void onPause() {
        SDKManager.getInstance().onPause();
    }

    /**
     * onDestroy()
     */
    public static void onDestroy() {
        if (receiver != null) {
            receiverActivity.unregisterReceiver(receiver);
            receiver = null;
            receiverActivity = null;
        }
        SDKManager.getInstance().onDestroy();
    }

    /**
     * onActivityResult();
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        SDKManager.getInstance().onSaveInstanceState(outState);
    }

    public static void onBackPressed(Activity activity) {
        SDKManager.getInstance().onBackPressed(activity);
    }

    /**
     * 登录。
     * 
     * @param activity
     *            当前Activity
     * @param callBack
     *            回调。
     */
    public static void autoLogin(Activity activity, LoginCallBack callBack) {
        SDKManager.getInstance().autoLogin(activity, callBack);
    }

    public static void openLogin(Activity activity, LoginCallBack callBack) {
        SDKManager.getInstance().openLogin(activity, callBack);
    }

    /**
     * 支付调用接口
     * 
     * @param activity
     *            当前Activity
     * @param payBean
     *            支付请求信息：
     * @param callBack
     *            回调
     */
    public static void startPay(Activity activity, PayBean payBean, PayCallBack callBack) {
        SDKManager.getInstance().startPay(activity, payBean, callBack);
    }

    /**
     * 设置分区。
     * 
     * @param gameZoneId
     *            当前用户进入的游戏区服标识ID。
     * @param roleId
     *            当前用户游戏角色唯一标识ID。
     * @param level
     *            当前用户游戏等级。
     * @param isCreate
     *            true表示新建id，false表示登录。
     */
    public static void bindZone(String gameZoneId, String roleId, String level, boolean isCreate) {
        SDKManager.getInstance().bindZone(gameZoneId, roleId, level, isCreate);
    }

    /**
     * 账号切换回调
     * 
     * @param callBack
     */
    public static void addSwitchListener(SwitchCallBack callBack) {
        SDKManager.getInstance().addSwitchListener(callBack);
    }

    /**
     * Each call registers a new receiver instance on the given activity, listening only for the
     * "COM.POCKET.FUNCTION" action, in place of the one an earlier call registered. The
     * broadcasts come from this app, so the receiver is not exported.
     */
    public static void registerBroadcastReceiver(Activity activity) {
        SDKManager.getInstance();
        if (receiver != null) {
            receiverActivity.unregisterReceiver(receiver);
        }
        receiver = new UploadReceiver();
        receiverActivity = activity;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("COM.POCKET.FUNCTION");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, mFilter);
        }
    }

    /**
     * 权限回调响应
     * 
     * @param requestCode
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Makes sure the manager exists before forwarding. The permissions array is not passed on;
        // only the code and grant results are.
        SDKManager.getInstance();
        PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, grantResults);
    }
    
    
    /**
     * 隐藏FLoat
     */
    public static void hideFloat() {
    	   SDKManager.getInstance().hideFloat();
	}
    
    /**
     * 显示FLoat
     */
    public static void showFloat() {
    	SDKManager.getInstance().showFloat();
	}
    
    
}
