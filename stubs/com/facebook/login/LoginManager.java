/*
 * Stand-in for the Facebook SDK's login.LoginManager. A login opens the sign-in screen; when its
 * result comes back through a CallbackManager, the stand-in's account is signed in and reported to
 * the login callback registered there. logOut signs it out.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE,
                new CallbackManager.Registration<LoginResult>(callback) {
                    @Override
                    protected LoginResult result() {
                        FacebookSdk.signedIn = new AccessToken(FacebookSdk.accountId);
                        return new LoginResult(FacebookSdk.signedIn);
                    }
                });
    }

    public void logOut() {
        FacebookSdk.signedIn = null;
    }

    /**
     * The permissions are ignored and the token given carries none, unlike the SDK, which requests
     * them and records them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookActivity.start(activity, REQUEST_CODE, null);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        FacebookActivity.start(activity, REQUEST_CODE, null);
    }
}
