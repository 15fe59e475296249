/*
 * Stand-in for the Facebook SDK's share.widget.AppInviteDialog: shows only when the Facebook app is
 * there (FacebookSdk.appInstalled); an accepted invite screen reports to the callback registered on
 * the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final int REQUEST_CODE = 0xFB03;

    public static final class Result {
    }

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return FacebookSdk.appInstalled;
    }

    public static void show(Activity activity, AppInviteContent content) {
        // The content is ignored: the screen opens whatever link or picture it names.
        FacebookActivity.start(activity, REQUEST_CODE, null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE,
                new CallbackManager.Registration<Result>(callback) {
                    @Override
                    protected Result result() {
                        return new Result();
                    }
                });
    }
}
