/*
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service not served as a jar). It holds the
 * stand-in's state: the app id (read from the manifest's com.facebook.sdk.ApplicationId meta-data),
 * the one Facebook account on the device, the token it is signed in with, whether the Facebook app
 * is there to show the share and invite dialogs, whether the device is offline (Graph requests
 * fail), and the other apps of the same business the account has used (for the Graph path
 * "/me/ids_for_business"). A test may set the public fields.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FacebookSdk {
    public static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";

    private static String applicationId;

    /** The one account of the stand-in. */
    public static String accountId = "100000000000001";
    public static String accountName = "Facebook User";
    public static String accountEmail = "user@example.com";

    /** The token of the signed-in account; null when signed out. */
    public static AccessToken signedIn;

    /** Other apps of the same business the account has used, besides the current application id. */
    public static final List<String> otherAppIds = new ArrayList<>();

    /** Whether the Facebook app is installed, so that its share and invite dialogs can show. */
    public static boolean appInstalled = true;

    /** Whether the device is offline, so that every Graph request fails. */
    public static boolean offline;

    private FacebookSdk() {
    }

    /** Takes the app id from the manifest unless one is set already. */
    public static void sdkInitialize(Context context) {
        if (applicationId != null) return;
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) applicationId = meta.getString(APPLICATION_ID_PROPERTY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException(e.toString());
        }
    }

    public static String getApplicationId() {
        // Answers null before sdkInitialize here; the SDK throws
        // FacebookSdkNotInitializedException when it has not been initialised.
        return applicationId;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** The account's id for one app of the business: "<account id>-<app id>". */
    public static String idForApp(String appId) {
        return accountId + "-" + appId;
    }
}
