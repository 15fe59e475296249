/*
 * Shows the account screen from the logged-in user in GlobalState and offers two actions.
 * Switching account logs out locally and tells the game; for guests only, a second button opens
 * the bind screen. The bind screen sends a BIND_ACCOUNT request whose reply RequestBean stores as
 * the new user before onSuccess saves it locally. Both screens are SdkDialogs, so they raise the
 * float counter while shown.
 */
package com.meltevia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.service.RequestApi;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;

/**
 * The account screen (switch account; a guest can bind a name and password) and the bind screen.
 */
public final class AccountCenter {

    public static void show(final Context context) {
        final Dialog dialog = new DialogHelper.SdkDialog(context);
        dialog.setContentView(ResourceUtil.getLayoutId(context, "cg_dialog_account"));
        UserInfo user = GlobalState.getInstance().getUserInfo();
        // The nickname is shown when it is set and not empty; otherwise the account name is used,
        // so a user without a nickname still sees a label.
        String name = user.getNickName() != null && user.getNickName().length() != 0 ? user.getNickName() : user.getUserName();
        ((TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_account_name"))).setText(name);
        ((TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_account_user_id"))).setText(
                context.getString(ResourceUtil.getStringId(context, "ui_txt_user_id"), user.getUserId()));
        // Switching sends no request: it hides the float, marks the SDK logged out and clears the
        // token, so later requests stop carrying userId and token until the next login.
        dialog.findViewById(ResourceUtil.getId(context, "cg_account_switch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.getInstance().hideFloat();
                SDKManager.getInstance().setLoggedIn(false);
                GlobalState.getInstance().setToken(null);
                // Dismissing before onSwitch lowers the float counter before the game is called
                // back.
                dialog.dismiss();
                SdkCallbackDispatcher.onSwitch();
            }
        });
        View bind = dialog.findViewById(ResourceUtil.getId(context, "cg_account_bind"));
        // Only a guest can bind; for other users the button is removed from the layout with GONE.
        if (user.getUserType() == UserTypes.USER_TYPE_GUEST) {
            bind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The account screen is dismissed first, so its count on the float counter is
                    // already gone when the bind screen adds its own.
                    showUpgrade(context);
                }
            });
        } else {
            bind.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /** Binds an account name and password to the logged-in guest. */
    public static void showUpgrade(final Context context) {
        final Dialog dialog = new DialogHelper.SdkDialog(context);
        dialog.setContentView(ResourceUtil.getLayoutId(context, "cg_dialog_upgrade"));
        final EditText account = (EditText) dialog.findViewById(ResourceUtil.getId(context, "cg_upgrade_account"));
        final EditText password = (EditText) dialog.findViewById(ResourceUtil.getId(context, "cg_upgrade_password"));
        final TextView message = (TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_upgrade_message"));
        dialog.findViewById(ResourceUtil.getId(context, "cg_upgrade_button")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed but the password is sent exactly as typed; a name of only
                // spaces counts as empty.
                String name = account.getText().toString().trim();
                String pwd = password.getText().toString();
                if (name.length() == 0 || pwd.length() == 0) {
                    message.setText(ResourceUtil.getStringId(context, "ui_txt_input_empty"));
                    return;
                }
                // getMap adds the current userId and token, which tie the bind to the logged-in
                // guest; only the name and password are put here.
                RequestApi.bindAccount(new NetTask(NetTask.RequestType.BIND_ACCOUNT) {
                    @Override
                    public void onSuccess(GlobalState state) {
                        // state already holds the UserInfo that store built from the reply, with
                        // the typed password copied from this request's parameters.
                        LocalDataStore.saveUser(state.getUserInfo());
                        Toast.makeText(context, ResourceUtil.getStringId(context, "ui_txt_bind_success"), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // The error text is the string resource named net_error plus the code, for
                        // example net_error_111111; the dialog stays open for another try.
                        message.setText(ResourceUtil.getStringId(context, "net_error_" + code));
                    }
                }.put("userName", name).put("password", pwd));
            }
        });
        dialog.show();
    }
}
