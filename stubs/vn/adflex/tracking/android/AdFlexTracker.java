/*
 * Stand-in for the AdFlex tracking SDK's AdFlexTracker (install tracking). It sends nothing: each
 * track() keeps the app id set at that time, for a test to read through getTracked().
 */
package vn.adflex.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdFlexTracker {
    private static AdFlexTracker instance;
    private static final List<String> tracked = new ArrayList<>();

    private String apId;

    public static AdFlexTracker getInstance(Context context) {
        if (instance == null) instance = new AdFlexTracker();
        return instance;
    }

    /** The app ids of the track() calls made so far, oldest first; a test may clear it. */
    public static List<String> getTracked() {
        return tracked;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public void track() {
        tracked.add(apId);
    }
}
