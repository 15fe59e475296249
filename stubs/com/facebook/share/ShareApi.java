/*
 * Stand-in for the Facebook SDK's share.ShareApi: posts content straight away as the signed-in
 * account, and reports on the main thread (an error when no account is signed in).
 */
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, final FacebookCallback<Sharer.Result> callback) {
        // The content is ignored: any content posts as long as an account is signed in.
        final Sharer.Result result = FacebookSdk.signedIn == null ? null : new Sharer.Result(FacebookSdk.accountId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) callback.onSuccess(result);
                else callback.onError(new FacebookException("no account signed in"));
            }
        });
    }
}
