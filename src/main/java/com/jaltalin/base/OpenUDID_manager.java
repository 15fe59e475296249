package com.jaltalin.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one id for this installation under "openudid" in the "openudid_prefs" preferences, the
 * names SdkManager's fallback writes too.
 */
public class OpenUDID_manager {
    public static final String PREFS_NAME = "openudid_prefs";
    public static final String PREF_KEY = "openudid";

    private static String sOpenUDID = null;

    /** Reads the kept id, or computes and keeps one. */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_KEY, null);
        if (id == null) {
            id = SCBase.getUniqueID(context);
            prefs.edit().putString(PREF_KEY, id).commit();
        }
        sOpenUDID = id;
    }

    public static synchronized boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return sOpenUDID;
    }
}
