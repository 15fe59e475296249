/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (install and in-app event attribution). It sends
 * nothing: it keeps the device ids and dev key it is given, and every event tracked, for a test to
 * read through getEvents().
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    /** One tracked event: its name and a copy of its values. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private static final List<Event> events = new ArrayList<>();

    public String androidId;
    public String imei;
    /** The dev key given to startTracking; null until tracking has started. */
    public String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The events tracked so far, oldest first; a test may clear it. */
    public static List<Event> getEvents() {
        return events;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }
}
