/*
 * Offers exit or continue on the given activity: exit finishes the activity and then kills the
 * whole process, continue only closes the dialog, which lowers the float counter again.
 */
package com.meltevia.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.meltevia.sdk.utils.ResourceUtil;

/**
 * The exit screen shown on back: exit the game or go on playing.
 */
public final class ExitHelper {

    public static void show(final Activity activity) {
        final Dialog dialog = new DialogHelper.SdkDialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "cg_dialog_exit"));
        dialog.findViewById(ResourceUtil.getId(activity, "cg_exit_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                // Killing the process ends every component of the app, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.findViewById(ResourceUtil.getId(activity, "cg_exit_continue")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
