/*
 * Holds one process-wide Context in a static field; getContext returns null until setContext has
 * been called.
 */
package com.evlato.vstar.app;

import android.content.Context;

/**
 * The application context that the request library works with, set by VstarTracker.init.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
