/*
 * Keeps one pending permission request. requestPermissions stores the activity, the permissions
 * and the callback, then asks only for the permissions not yet granted; the activity must forward
 * onRequestPermissionsResult or onActivityResult here. Whichever result arrives first with the
 * request code reports once and clears the callback, so later results are ignored. A new request
 * made before the answer replaces the pending one.
 */
package com.meltevia.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.meltevia.sdk.interfaces.AskPermissionCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports whether all were granted.
 */
public final class PermissionHelper {
    /**
     * Results with any other request code are ignored, so this value must not clash with the host
     * activity's own request codes.
     */
    private static final int REQUEST_CODE = 0x4d56;
    private static PermissionHelper instance;
    private Activity activity;
    private String[] permissions;
    private AskPermissionCallBack callBack;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public void requestPermission(Activity activity, String permission, AskPermissionCallBack callBack) {
        requestPermissions(activity, new String[] {permission}, callBack);
    }

    /** Reports at once when all are granted, else after the player answers. */
    public void requestPermissions(Activity activity, String[] permissions, AskPermissionCallBack callBack) {
        List<String> missing = missing(activity, permissions);
        // Below Android M nothing counts as missing, so the callback runs at once with true.
        if (missing.isEmpty()) {
            callBack.result(true);
            return;
        }
        this.activity = activity;
        this.permissions = permissions;
        this.callBack = callBack;
        // Activity.requestPermissions exists only from Android M on; it is reached only when
        // something is missing, which missing() reports only on M and later.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callBack == null) {
            return;
        }
        // An empty result array, which Android delivers when the request is cancelled, counts as
        // denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        report(granted);
    }

    /** Back from the settings screen: reports what is granted now. */
    public void onActivityResult(int requestCode) {
        if (requestCode == REQUEST_CODE && callBack != null) {
            report(missing(activity, permissions).isEmpty());
        }
    }

    private void report(boolean granted) {
        // The field is cleared before the callback runs, so a callback that starts a new request
        // leaves that new request pending.
        AskPermissionCallBack pending = callBack;
        callBack = null;
        pending.result(granted);
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
