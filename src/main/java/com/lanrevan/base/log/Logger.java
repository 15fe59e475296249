/*
 * Writes info messages to logcat under the fixed tag LanreVan.
 */
package com.lanrevan.base.log;

import android.util.Log;

public class Logger {
	public static void info(String msg) {
		Log.i("LanreVan", msg);
	}
}
