/*
 * Stand-in for Google Play services' sign-in (not served as a jar here): auth.GoogleAuthUtil. getToken
 * answers at once, on the calling thread, for the device's account (GoogleApiClient.accountName) only:
 * "token:<account id>:<scope>". Another account, no account or missing services give a
 * GoogleAuthException.
 */
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /**
     * There is no main-thread check here, while the library's getToken throws
     * IllegalStateException when called on the main thread.
     */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (GoogleApiClient.servicesMissing) throw new GoogleAuthException("GooglePlayServicesNotAvailable");
        if (accountName == null || !accountName.equals(GoogleApiClient.accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        return "token:" + GoogleApiClient.accountId + ":" + scope;
    }
}
