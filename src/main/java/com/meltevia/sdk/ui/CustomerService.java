/*
 * Shows a customer service dialog with the logged-in user's id filled into the ui_txt_user_id
 * string, closed by its close button; being an SdkDialog, it raises the float counter while open.
 */
package com.meltevia.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.utils.ResourceUtil;

/**
 * Customer service: a contact text and the user's id to quote.
 */
public final class CustomerService {

    public static void show(Context context) {
        final Dialog dialog = new DialogHelper.SdkDialog(context);
        dialog.setContentView(ResourceUtil.getLayoutId(context, "cg_dialog_service"));
        // Needs a logged-in user in GlobalState, since the id is read from it.
        UserInfo user = GlobalState.getInstance().getUserInfo();
        ((TextView) dialog.findViewById(ResourceUtil.getId(context, "cg_service_user_id"))).setText(
                context.getString(ResourceUtil.getStringId(context, "ui_txt_user_id"), user.getUserId()));
        dialog.findViewById(ResourceUtil.getId(context, "cg_service_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
