/*
 * Stand-in for the Chartboost SDK's Chartboost (ad network start-up). It sends nothing: it keeps
 * each call it is given, as a line such as "startWithAppId <appId> <signature>", "setLoggingLevel ALL",
 * "onCreate" or "onStart", for a test to read through getCalls().
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.ArrayList;
import java.util.List;

public final class Chartboost {
    private static final List<String> calls = new ArrayList<>();

    private Chartboost() {
    }

    /** The calls made so far, oldest first; a test may clear it. */
    public static List<String> getCalls() {
        return calls;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        calls.add("startWithAppId " + appId + " " + appSignature);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        calls.add("setLoggingLevel " + level);
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
    }

    public static void onStart(Activity activity) {
        calls.add("onStart");
    }
}
