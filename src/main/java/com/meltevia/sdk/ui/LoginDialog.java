/*
 * Runs manual login: show puts a LoginPage inside a non-cancelable SdkDialog. Its buttons send
 * LOGIN with the typed name and password, send GUEST_LOGIN, or start a social login through
 * SocialLoginManager. Each request is a LoginTask, which on success closes the dialog and calls
 * finishLogin, the step every login path, auto-login included, ends with. backToLogin lets another
 * page return to the login page with a message.
 */
package com.meltevia.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.framework.BasePage;
import com.meltevia.sdk.localbeans.LoginRecord;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.thirdparty.SocialLoginManager;
import com.meltevia.sdk.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The login dialog: account and password, or guest. Its pages are BasePages.
 */
public final class LoginDialog {

    public static void show(Context context) {
        Dialog dialog = new DialogHelper.SdkDialog(context);
        dialog.setCancelable(false);
        // The page is built on an activity, the context itself or the SDK's, and placed in the
        // dialog before it is shown.
        new LoginPage(DialogHelper.activityOf(context)).showIn(dialog);
        dialog.show();
    }

    /** Hands the dialog of page from back to the login page, showing the string messageId. */
    public static void backToLogin(BasePage from, int messageId) {
        LoginPage page = new LoginPage(from.getActivity());
        // message is assigned only in onCreateView, so handOver must have built the page's view
        // before setText runs.
        from.handOver(page);
        page.message.setText(messageId);
    }

    /** Ends every login: stores the user and the login record, shows the float, tells the game. */
    public static void finishLogin() {
        // Needs the UserInfo and token that store put into GlobalState from the login reply.
        GlobalState s = GlobalState.getInstance();
        UserInfo user = s.getUserInfo();
        // One timestamp is used for the user and the login record, so both carry the same time.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        user.setClientDate(now);
        LocalDataStore.saveUser(user);
        LoginRecord record = new LoginRecord();
        record.setAppId(s.getSdkConfig().getAppId());
        record.setUserId(user.getUserId());
        record.setClientDate(now);
        LocalDataStore.saveLoginRecord(record);
        // The SDK is marked logged in before the float is shown and before the game is called, so
        // anything they trigger sees the logged-in state.
        SDKManager.getInstance().setLoggedIn(true);
        SDKManager.getInstance().getFloatWindow().showWelcome();
        SDKManager.getInstance().showFloat();
        // The game gets the token and user last, after both are saved locally.
        SdkCallbackDispatcher.onLoginSuccess(s.getToken(), user);
    }

    /** The first page: account, password, login and guest buttons. */
    private static final class LoginPage extends BasePage {
        /**
         * Set in onCreateView and used by LoginTask and backToLogin to show messages.
         */
        private TextView message;

        LoginPage(Activity activity) {
            super(activity);
        }

        @Override
        protected View onCreateView(LayoutInflater inflater) {
            final Activity a = getActivity();
            View view = inflater.inflate(ResourceUtil.getLayoutId(a, "cg_dialog_login"), null);
            final EditText account = (EditText) view.findViewById(ResourceUtil.getId(a, "cg_login_account"));
            final EditText password = (EditText) view.findViewById(ResourceUtil.getId(a, "cg_login_password"));
            message = (TextView) view.findViewById(ResourceUtil.getId(a, "cg_login_message"));
            view.findViewById(ResourceUtil.getId(a, "cg_login_button")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the name is trimmed; the password goes out as typed.
                    String name = account.getText().toString().trim();
                    String pwd = password.getText().toString();
                    if (name.length() == 0 || pwd.length() == 0) {
                        message.setText(ResourceUtil.getStringId(a, "ui_txt_input_empty"));
                        return;
                    }
                    RequestApi.login(new LoginTask(NetTask.RequestType.LOGIN).put("userName", name).put("password", pwd));
                }
            });
            view.findViewById(ResourceUtil.getId(a, "cg_login_guest")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A guest login puts no parameters of its own; getMap's deviceNo and the other
                    // common fields are all it carries.
                    RequestApi.guestLogin(new LoginTask(NetTask.RequestType.GUEST_LOGIN));
                }
            });
            view.findViewById(ResourceUtil.getId(a, "cg_login_facebook")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialLoginManager.getInstance().startFacebookLogin(LoginPage.this);
                }
            });
            view.findViewById(ResourceUtil.getId(a, "cg_login_google")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SocialLoginManager.getInstance().startGoogleLogin(LoginPage.this);
                }
            });
            return view;
        }

        /** Closes the dialog and ends the login, or shows the error on the page. */
        private final class LoginTask extends NetTask {
            LoginTask(RequestType type) {
                super(type);
            }

            @Override
            public void onSuccess(GlobalState state) {
                // The dialog is dismissed before finishLogin, so its count on the float counter is
                // gone when showFloat runs.
                getDialog().dismiss();
                finishLogin();
            }

            @Override
            public void onFail(int code, String msg) {
                // The dialog stays open; the text is the string resource net_error plus the code,
                // for example net_error_111111.
                message.setText(ResourceUtil.getStringId(getActivity(), "net_error_" + code));
            }
        }
    }
}
