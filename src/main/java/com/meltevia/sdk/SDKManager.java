/*
 * Holds the SDK's process-wide state as a singleton and carries each public call through
 * initialization, login, payment, zone binding, the floating window and activity lifecycle events.
 * Two flags gate most of the work: initialized turns true only when the server init request
 * succeeds, and loggedIn is set from outside through setLoggedIn. showFloat, hideFloat and
 * bindZone return silently unless both flags are set, while startPay and the login methods report
 * a failure message instead. checkPermissions must run before init and bindZone, since it stores
 * the activity and creates the tracker. onDestroy clears the flags and drops the instance, so the
 * next getInstance starts fresh.
 */
package com.meltevia.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.meltevia.pay.PaySupport;
import com.meltevia.sdk.common.task.TaskExecutor;
import com.meltevia.sdk.framework.ActivityObserver;
import com.meltevia.sdk.interfaces.AskPermissionCallBack;
import com.meltevia.sdk.interfaces.DoubleBtnCallBack;
import com.meltevia.sdk.interfaces.IActivityListener;
import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.thirdparty.CallbackHolder;
import com.meltevia.sdk.thirdparty.ConfigLoader;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.thirdparty.PayManager;
import com.meltevia.sdk.tracking.EventTracker;
import com.meltevia.sdk.tracking.Tracker;
import com.meltevia.sdk.ui.AutoLoginDialog;
import com.meltevia.sdk.ui.DialogHelper;
import com.meltevia.sdk.ui.ExitHelper;
import com.meltevia.sdk.ui.LoginDialog;
import com.meltevia.sdk.ui.PayHost;
import com.meltevia.sdk.floatwidget.FloatWindowManager;
import com.meltevia.sdk.ui.portrait.PortraitPayHost;
import com.meltevia.sdk.utils.FileUtils;
import com.meltevia.sdk.utils.LogUtils;
import com.meltevia.sdk.utils.PermissionHelper;
import com.meltevia.sdk.utils.ResourceUtil;

/**
 * 主要处理类。
 */
public final class SDKManager {
    /**
     * Created on first use and set back to null by onDestroy, after which getInstance builds a new
     * manager with both flags false.
     */
    private static SDKManager instance;
    /**
     * 判断sdk是否初始化。
     */
    private boolean initialized = false;

    /**
     * 判断用户是否登录。
     */
    private boolean loggedIn = false;

    /**
     * Overwritten by checkPermissions, init and onBackPressed; the asynchronous init and pay
     * callbacks use whichever activity is stored when they run.
     */
    Activity activity;

    /**
     * 用户数据管理器。
     */
    private GlobalState dataManager;

    /**
     * SDK回调。
     */
    CallbackHolder callbacks;

    /**
     * 任务执行队列。
     */
    private TaskExecutor taskExecutor;

    /**
     * Assigned only in the init success path on the UI thread, after initialized has already been
     * set to true.
     */
    private FloatWindowManager floatWindow;

    /**
     * Any value above zero makes showFloat do nothing; hideFloat ignores it.
     */
    private int floatCounter;

    /**
     * Created in checkPermissions; bindZone uses it when a role is created.
     */
    private Tracker tracker;

    /**
     * Optional; when set, it receives the activity results and saved state that pass through this
     * manager.
     */
    private IActivityListener activityListener;

    public SDKManager() {
        if (callbacks == null)
            callbacks = new CallbackHolder();
    }

    /**
     * Lazily creates the instance, either on first call or after onDestroy has cleared it.
     */
    public static SDKManager getInstance() {
        if (instance == null)
            instance = new SDKManager();
        return instance;
    }

    /**
     * 弹出悬浮窗口。
     */
    public void showFloat() {
        if (!initialized || !loggedIn)
            return;
        if (floatCounter > 0)
            return;
        floatWindow.showFloat();
    }

    /**
     * 隐藏悬浮窗口。
     */
    public void hideFloat() {
        if (!initialized || !loggedIn)
            return;
        floatWindow.hideFloat();
    }

    /**
     * Stores the activity and starts tracking before requesting storage-write and phone-state
     * permissions; the callback then receives the grant result.
     */
    public void checkPermissions(Activity activity, final AskPermissionCallBack callBack) {
        this.activity = activity;
        tracker = new EventTracker();
         tracker.initTracking(this.activity);
        PermissionHelper.getInstance().requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, callBack);
    }

    /**
     * 初始化init。
     * 
     * @param activity
     * @param callback
     */
    public void init(final Activity activity, final int gameId, final String appKey, final String serverUrl,
            final InitCallBack callback) {
        this.activity = activity;
        Log.e("Current SDK Version:", ":::::::::::::::::::::::::::::::::current sdk version 4.2.12");
        // Kept before any other setup so that it is already in place when init succeeds or fails.
        callbacks.setInitCallBack(callback);
        dataManager = GlobalState.getInstance();
        // A fresh role object replaces any earlier one, so init never carries role data from a
        // previous session.
        dataManager.setRoleInfo(new SessionExtras());
        dataManager.setSdkConfig(ConfigLoader.loadSdkConfig(activity, gameId, appKey, serverUrl));
        // The legacy store is migrated first so that the user lookup that follows, keyed by
        // gameId, sees migrated data.
        LocalDataStore.migrateLegacyDb();
        dataManager.setUserInfo(LocalDataStore.getUserAt(gameId));

        // Created once as a last-in-first-out queue and kept across repeated init calls.
        if (taskExecutor == null) {
            taskExecutor = TaskExecutor.getInstance(TaskExecutor.QueueType.LIFO);
        }
        // Unpacks the bundled image archive into a "pocket" folder under the storage path before
        // the init request is sent.
        FileUtils.extractAsset(activity, "image.zip", FileUtils.getStoragePath() + "/pocket");
        RequestApi.init(new NetTask(NetTask.RequestType.INIT) {
            @Override
            public void onSuccess(GlobalState dataManager) {
                // Set on the network callback's thread before the UI work below runs, so the flag
                // is already true while floatWindow is still null.
                initialized = true;
                SDKManager.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Server config may omit the verify block entirely, in which case both
                        // blocks below are skipped.
                        InitConfigBean.GoogleVerify verify = SDKManager.this.dataManager.getInitConfig().getGoogleVerify();
                        SessionExtras roleInfo = SDKManager.this.dataManager.getRoleInfo();
                        if (verify != null) {
                            // Products are copied only when the verify key is non-empty and the
                            // product list has at least one entry.
                            if (verify.getGpVerify() != null && verify.getGpVerify().length() != 0
                                    && verify.getGpProduct() != null && verify.getGpProduct().size() != 0) {
                                roleInfo.setProducts(verify.getGpProduct());
                            } else {
                                LogUtils.e("google play is not config");
                            }
                            // These fields are copied only when all three checked values are
                            // non-null; the product id is copied as is with no check.
                            if (verify.getBlueMobileAppKey() != null && verify.getBlueMobileLanguage() != null && verify.getBlueMobilePromotionId() != null) {
                                roleInfo.setBlueMobilePromotionId(verify.getBlueMobilePromotionId());
                                roleInfo.setBlueMobileLanguage(verify.getBlueMobileLanguage());
                                roleInfo.setBlueMobileAppKey(verify.getBlueMobileAppKey());
                                roleInfo.setBlueMobileProductId(verify.getBlueMobileProductId());
                            }
                        }
                        // The payment setup's success and failure are both ignored, so init
                        // reports success whatever that setup returns.
                        PayManager.getInstance().initPay(new NetTask(NetTask.RequestType.INITIABHELPER) {

                            @Override
                            public void onSuccess(GlobalState dataManager) {

                            }

                            @Override
                            public void onFail(int code, String msg) {

                            }
                        });
                        floatWindow = FloatWindowManager.getInstance(SDKManager.this.activity);
                        SdkCallbackDispatcher.onInitSuccess();
                    }
                });
            }

            @Override
            public void onFail(final int code, String msg) {
                initialized = false;
                SDKManager.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The message is chosen by appending the code to "net_error_", e.g. code
                        // 404 looks up the string resource "net_error_404".
                        SdkCallbackDispatcher.onInitFail(getActivity().getString(ResourceUtil.getStringId(getActivity(), "net_error_" + code)));
                    }
                });
            }
        });

    }

    /**
     * 自动登录
     * 
     * @param context
     * @param callBack
     */
    public void autoLogin(final Context context, LoginCallBack callBack) {
        // Stored before the checks, so a login dialog opened later reports to this callback.
        callbacks.setLoginCallBack(callBack);
        if (!initialized) {
            callBack.loginFail(context.getString(ResourceUtil.getStringId(context, "txt_noinit")));
        } else {
            // Auto-login needs a stored user with a non-null name; otherwise the login dialog
            // opens instead.
            if (dataManager.getUserInfo() == null || dataManager.getUserInfo().getUserName() == null) {
                // 如果当前没有登录的用户，就弹出登录框
                openLogin(context, callBack);
            } else {
                // 如果当前有登录的用户，自动登录
                SessionExtras roleInfo = new SessionExtras();
                // This new role object replaces the one init filled with product and promotion
                // fields.
                roleInfo.setVerified(true);
                SDKManager.getInstance().dataManager.setRoleInfo(roleInfo);
                AutoLoginDialog.show(context);
            }
        }
    }

    /**
     * 打开登录
     * 
     * @param context
     * @param callBack
     */
    public void openLogin(Context context, LoginCallBack callBack) {
        callbacks.setLoginCallBack(callBack);
        if (initialized) {
            LoginDialog.show(context);
        } else {
             callBack.loginFail(context.getString(ResourceUtil
             .getStringId(context, "txt_noinit")));
        }
    }

    /**
     * 开始支付
     * 
     * @param context
     * @param bean
     * @param callBack
     */
    public void startPay(final Context context, PayBean bean, PayCallBack callBack) {
        // Stored first, so both the early failure below and the failure from the product request
        // go to this callback.
        callbacks.setPayCallBack(callBack);
        // Only the first failing check is reported: not initialized gives "txt_noinit", else not
        // logged in gives "txt_nologin", else a null bean gives "txt_pay_bean_null".
        if (!initialized || !loggedIn || bean == null) {
            callBack.payFail(context.getString(ResourceUtil.getStringId(
                    context, !initialized ? "txt_noinit" : (!loggedIn ? "txt_nologin" : "txt_pay_bean_null"))));
        } else {
            // Saved before the product request so the pay screen can read the order once products
            // arrive.
            dataManager.setPayInfo(bean);
            RequestApi.requestProducts(new NetTask(NetTask.RequestType.REQUESTPRODUCTS) {
                @Override
                public void onSuccess(GlobalState dataManager) {
                    LogUtils.e("get product list by server success");
                    // 横屏判断
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        PayHost.show(activity);
                    } else {
                        PortraitPayHost.show(activity);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    LogUtils.e("get product list fail :" + msg);
                    // Read from the holder at failure time, so a newer pay callback set in the
                    // meantime receives this failure.
                    callbacks.getPayCallBack().payFail(msg);
                }
            });
        }
    }

    /**
     * 绑定区服。
     * 
     * @param gameZoneId
     * @param roleId
     * @param level
     */
    public void bindZone(String gameZoneId, String roleId, String level, boolean isCreate) {
        // Ignored silently unless the SDK is initialized and a user is logged in.
        if (!initialized || !loggedIn)
            return;

        // Replaces any stored pay info, including a pending payment bean, with one carrying only
        // zone, role and level.
        PayBean payBean = new PayBean();
        payBean.setGameZoneId(gameZoneId);
        payBean.setRoleId(roleId);
        payBean.setLevel(level);
        dataManager.setPayInfo(payBean);

        if (isCreate) {
            tracker.trackCreateRole(activity);
        }
        SessionExtras roleInfo = new SessionExtras();
        // Stores 1 for a newly created role and 0 for a login, in a new role object that replaces
        // the current one.
        roleInfo.setCreateFlag(isCreate ? 1 : 0);
        dataManager.setRoleInfo(roleInfo);
        // The bind result is ignored both ways, so callers get no confirmation.
        RequestApi.bindZone(new NetTask(NetTask.RequestType.BINDZONE) {
            @Override
            public void onSuccess(GlobalState dataManager) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * 切换用户监听
     * 
     * @param callBack
     */
    public void addSwitchListener(SwitchCallBack callBack) {
        callbacks.setSwitchCallBack(callBack);
    }

    /**
     * onResume相关。
     */
    public void onResume() {
        showFloat();
    }

    /**
     * 关闭或暂停应用时执行的操作。
     */
    public void onPause() {
        hideFloat();
    }

    /**
     * onActivityResult回调
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is told first, then the permission helper, and only PaySupport's answer
        // becomes the return value.
        if (null != activityListener) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
        PermissionHelper.getInstance().onActivityResult(requestCode);
        return PaySupport.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle activityState) {
        if (activityListener != null) {
            activityListener.onSaveInstanceState(activityState);
        }
    }

    public void onBackPressed(Activity activity) {
        this.activity = activity;
        // ExitHelper opens only when every link in this chain is non-null, the pause flag
        // included, and the login flag parses as "true" in any letter case; otherwise the plain
        // confirm dialog is shown.
        if (dataManager != null && dataManager.getInitConfig() != null && dataManager.getInitConfig().getMessages() != null
                && dataManager.getInitConfig().getMessages().getIsHasPause() != null
                && Boolean.parseBoolean(dataManager.getInitConfig().getMessages().getIsHasLogin())) {
            ExitHelper.show(activity);
        } else {
            DialogHelper.showConfirmDialog(activity.getString(ResourceUtil.getStringId(activity, "txt_warn")),
                    activity.getString(ResourceUtil.getStringId(activity, "txt_exit_tip")),
                    activity.getString(ResourceUtil.getStringId(activity, "txt_cancel")),
                    activity.getString(ResourceUtil.getStringId(activity, "txt_confirm")), new DoubleBtnCallBack() {

                        @Override
                        public void confirm() {
                            activity.finish();
                            // Finishing the activity and then killing its own process ends the
                            // whole app at once, not just this screen.
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }

                        @Override
                        public void cancel() {
                        }
                    });

        }
    }

    /**
     * 销毁。
     */
    public void onDestroy() {
        // Resets both flags, releases local storage and the float window, then drops the singleton
        // so every other field goes with it.
        initialized = false;
        loggedIn = false;
        LocalDataStore.release();
        FloatWindowManager.destroy();
        instance = null;
    }

    public CallbackHolder getCallbacks() {
        return callbacks;
    }

    public Activity getActivity() {
        return activity;
    }

    public GlobalState getDataManager() {
        return dataManager;
    }

    /**
     * In the code shown this is the only way loggedIn becomes true; onDestroy sets it back to
     * false.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public int getFloatCounter() {
        return floatCounter;
    }

    public void setFloatCounter(int floatCounter) {
        this.floatCounter = floatCounter;
    }

    public FloatWindowManager getFloatWindow() {
        return floatWindow;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * The observer is stored as the activity listener and replaces any earlier one.
     */
    public void setActivityListener(ActivityObserver observer) {
        this.activityListener = observer;
    }
}
