/*
 * Reads the device ids and the manifest's channel meta-data. Anything unavailable comes back as ""
 * instead of null, so callers can concatenate or send the value directly.
 */
package com.meltevia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device ids and the app's distribution channel.
 */
public final class DeviceUtils {

    /** The "channel" meta-data of the app's manifest, or "" without one. */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application has no meta-data at all, and getString returns
            // null when the key is missing or its value is not a string.
            String channel = meta == null ? null : meta.getString("channel");
            return channel == null ? "" : channel;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** "" where the system refuses the id. */
    public static String getImei(Context context) {
        try {
            // getDeviceId requires the phone-state permission; without it the SecurityException
            // becomes "", and a null id from a device without one also becomes "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }
}
