/*
 * Keeps one full-screen, non-cancelable loading dialog for the payment manager's current activity,
 * created lazily by getInstance and discarded by dismissLoading. Because dismissLoading clears the
 * instance on the UI thread, the next getInstance builds a new dialog bound to whatever activity
 * is current at that time.
 */
package com.meltevia.pay.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.meltevia.pay.PayManager;

public final class LoadingDialog extends Dialog {

    private static LoadingDialog instance;
    
    /**
     * Returns the existing dialog or creates one on the caller's thread, using the payment
     * manager's activity as its context.
     */
    public static LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog(PayManager.getInstance().getActivity());
        }
        return instance;
    }
    
    private LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Runs before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The user cannot dismiss the dialog with the back key; only dismissLoading closes it.
        setCancelable(false);
        Context ct = getContext();
        // The layout is looked up by name at run time in the app's own package, so the host app
        // must ship a layout with this name.
        setContentView(ct.getResources().getIdentifier(
                "cg_activity_loading", "layout", ct.getPackageName()));

    }
    
    /**
     * Both the dismiss and the reset of the instance run on the UI thread, so a later getInstance
     * creates a new dialog rather than reusing this one.
     */
    public final void dismissLoading() {
        PayManager.getInstance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                instance = null;
            }
        });
    }
}
