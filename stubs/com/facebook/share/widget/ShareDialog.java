/*
 * Stand-in for the Facebook SDK's share.widget.ShareDialog: shows only when the Facebook app is there
 * (FacebookSdk.appInstalled); an accepted share screen posts as the device's account and reports the
 * post to the callback registered on the CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The content type is ignored here, unlike the Facebook SDK, which checks whether that kind of
     * content can be shown, natively or through a web dialog.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return FacebookSdk.appInstalled;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE,
                new CallbackManager.Registration<Sharer.Result>(callback) {
                    @Override
                    protected Sharer.Result result() {
                        return new Sharer.Result(FacebookSdk.accountId);
                    }
                });
    }

    public void show(ShareContent content) {
        FacebookActivity.start(activity, REQUEST_CODE, null);
    }
}
