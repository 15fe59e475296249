/*
 * A page that shows a waiting message while it sends the third-party login request built from
 * GlobalState. The request is started inside onCreateView, so it is sent again each time the page
 * is shown. The outcome is handed to LoginDialog: finishLogin on success, or backToLogin with a
 * message chosen by error code.
 */
package com.meltevia.sdk.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltevia.sdk.framework.BasePage;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.ui.LoginDialog;
import com.meltevia.sdk.utils.ResourceUtil;

/**
 * Logs the third-party account that SocialLoginManager stored in GlobalState in on the server,
 * then ends the login as every other login ends; a failure puts the login page back, with its message.
 */
public final class LoginCompletePage extends BasePage {

    public LoginCompletePage(Activity activity) {
        super(activity);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        final TextView message = new TextView(getActivity());
        message.setPadding(48, 48, 48, 48);
        message.setText(ResourceUtil.getStringId(getActivity(), "ui_txt_social_login"));
        // Both objects are read when the view is built, and their values go straight into the
        // request parameters.
        UserInfo user = GlobalState.getInstance().getUserInfo();
        SessionExtras account = GlobalState.getInstance().getRoleInfo();
        // The parameters combine thirdPartyId and scopeIdMap from SessionExtras with the
        // credentials and profile fields from UserInfo.
        RequestApi.thirdLogin(new NetTask(NetTask.RequestType.THIRD_LOGIN) {
            @Override
            public void onSuccess(GlobalState state) {
                // The dialog is dismissed before finishLogin, so the login ends with this page
                // already closed.
                getDialog().dismiss();
                LoginDialog.finishLogin();
            }

            @Override
            public void onFail(int code, String msg) {
                // The message resource is found by name from the code, so code 5 looks up
                // net_error_5.
                LoginDialog.backToLogin(LoginCompletePage.this, ResourceUtil.getStringId(getActivity(), "net_error_" + code));
            }
        }.put("thirdPartyId", account.getThirdPartyId()).put("accountType", user.getAccountType())
                .put("userName", user.getUserName()).put("password", user.getPassword())
                .put("email", user.getEmail()).put("nickName", user.getNickName())
                .put("scopeIdMap", account.getScopeIdMap()));
        return message;
    }
}
