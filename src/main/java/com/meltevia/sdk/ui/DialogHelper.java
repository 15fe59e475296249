/*
 * Keeps SDKManager's float counter in step with the SDK's open dialogs: each dialog shown through
 * here adds one when shown and removes one when dismissed. AlertDialogs go through showCounted,
 * which counts before show and uncounts in the dismiss listener. Screens built on SdkDialog count
 * in their own show and dismiss. Both alert helpers are non-cancelable, so only their buttons
 * close them.
 */
package com.meltevia.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.interfaces.DoubleBtnCallBack;
import com.meltevia.sdk.interfaces.SingleBtnCallBack;

/**
 * Confirm and message dialogs on the SDK's activity, and the dialog base the SDK screens share.
 */
public final class DialogHelper {

    /** Left button cancels, right button confirms. */
    public static void showConfirmDialog(String title, String msg, String left, String right,
            final DoubleBtnCallBack cb) {
        // The alert is attached to the SDK's activity rather than to a caller's context.
        showCounted(new AlertDialog.Builder(SDKManager.getInstance().getActivity()).setTitle(title)
                .setMessage(msg).setCancelable(false)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.cancel();
                    }
                }).setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.confirm();
                    }
                }));
    }

    public static void showMessageDialog(String title, String msg, String button,
            final SingleBtnCallBack cb) {
        showCounted(new AlertDialog.Builder(SDKManager.getInstance().getActivity()).setTitle(title)
                .setMessage(msg).setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cb.confirm();
                    }
                }));
    }

    /**
     * The counter rises before show so it is already raised when the dialog appears; the dismiss
     * listener lowers it once per dismissal.
     */
    private static void showCounted(AlertDialog.Builder builder) {
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                addFloatCounter(-1);
            }
        });
        addFloatCounter(1);
        builder.show();
    }

    private static void addFloatCounter(int delta) {
        SDKManager manager = SDKManager.getInstance();
        manager.setFloatCounter(manager.getFloatCounter() + delta);
    }

    /** The context itself when it is an activity, else the SDK's activity. */
    static Activity activityOf(Context context) {
        return context instanceof Activity ? (Activity) context : SDKManager.getInstance().getActivity();
    }

    /**
     * Dialog without a title that raises the float counter while it is shown. The counter drops in
     * dismiss itself, so a showFloat right after dismiss already sees it.
     */
    static class SdkDialog extends Dialog {
        /**
         * True while this dialog has added its one to the float counter.
         */
        private boolean counted;

        SdkDialog(Context context) {
            this(context, 0);
        }

        SdkDialog(Context context, int themeResId) {
            // activityOf lets callers pass any Context, since the dialog is built on an activity.
            super(activityOf(context), themeResId);
            // The title is removed in the constructor because Android accepts window features only
            // before content is set; callers call setContentView afterwards.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        @Override
        public void show() {
            // Showing an already shown dialog again does not count twice.
            if (!counted) {
                counted = true;
                addFloatCounter(1);
            }
            super.show();
        }

        @Override
        public void dismiss() {
            // Dismissing a dialog never shown, or dismissing it twice, leaves the counter alone.
            if (counted) {
                counted = false;
                addFloatCounter(-1);
            }
            super.dismiss();
        }
    }
}
