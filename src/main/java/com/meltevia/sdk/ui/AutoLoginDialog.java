/*
 * Logs the user saved in GlobalState back in without input. A non-cancelable dialog names the user
 * while a GUEST_LOGIN or LOGIN request runs, chosen by the user's type. Success closes it and ends
 * the login through LoginDialog.finishLogin; failure closes it, shows the error and opens the full
 * login dialog.
 */
package com.meltevia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;

/**
 * Logs the stored user in again; on failure falls back to the login dialog.
 */
public final class AutoLoginDialog {

    public static void show(final Context context) {
        final Dialog dialog = new DialogHelper.SdkDialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(ResourceUtil.getLayoutId(context, "cg_dialog_auto_login"));
        UserInfo user = GlobalState.getInstance().getUserInfo();
        ((TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_auto_login_text"))).setText(
                context.getString(ResourceUtil.getStringId(context, "ui_txt_auto_login"), user.getUserName()));
        dialog.show();

        // The same type test picks both the request type here and the RequestApi call below, so
        // the two always agree.
        NetTask task = new NetTask(user.getUserType() == UserTypes.USER_TYPE_GUEST
                ? NetTask.RequestType.GUEST_LOGIN : NetTask.RequestType.LOGIN) {
            @Override
            public void onSuccess(GlobalState state) {
                dialog.dismiss();
                LoginDialog.finishLogin();
            }

            @Override
            public void onFail(int code, String msg) {
                // Dismissing first lowers the float counter before the login dialog adds its own.
                dialog.dismiss();
                Toast.makeText(context, ResourceUtil.getStringId(context, "net_error_" + code), Toast.LENGTH_SHORT).show();
                LoginDialog.show(context);
            }
        };
        if (user.getUserType() == UserTypes.USER_TYPE_GUEST) {
            RequestApi.guestLogin(task);
        } else {
            // Only an account login sends the stored name and password; a guest login carries only
            // the common parameters from getMap.
            RequestApi.login(task.put("userName", user.getUserName()).put("password", user.getPassword()));
        }
    }
}
