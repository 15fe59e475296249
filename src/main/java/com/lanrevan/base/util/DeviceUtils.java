/*
 * Static helpers that read the device's IMEI and its Android SDK level.
 */
package com.lanrevan.base.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {
	/**
	 * The device's IMEI, or null when it may not be read (without READ_PHONE_STATE, and for apps
	 * on Android 10 and later).
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			// Only a SecurityException becomes null here; getDeviceId can also return null on its
			// own when no IMEI is available.
			return null;
		}
	}

	/** The Android SDK level. */
	public static int getRomVersion() {
		return Build.VERSION.SDK_INT;
	}
}
