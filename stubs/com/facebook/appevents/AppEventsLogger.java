/*
 * Stand-in for the Facebook SDK's AppEventsLogger (app event tracking). It sends nothing. The
 * one-argument activateApp and deactivateApp only log. The events of a logger, and the activation
 * for an app id (an event named "fb_mobile_activate_app"), are kept for a test to read through
 * getEvents(); logPurchase keeps an event named "fb_mobile_purchase" with its amount and currency.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** One logged event; params, amount and currency are null where not given. */
    public static final class Event {
        public final String appId;
        public final String name;
        public final Bundle params;
        public final BigDecimal amount;
        public final Currency currency;

        Event(String appId, String name, Bundle params, BigDecimal amount, Currency currency) {
            this.appId = appId;
            this.name = name;
            this.params = params;
            this.amount = amount;
            this.currency = currency;
        }
    }

    private static final List<Event> events = new ArrayList<>();

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    /** The events logged so far, oldest first; a test may clear it. */
    public static List<Event> getEvents() {
        return events;
    }

    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void activateApp(Context context, String appId) {
        events.add(new Event(appId, "fb_mobile_activate_app", null, null, null));
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName) {
        events.add(new Event(appId, eventName, null, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(new Event(appId, eventName, parameters == null ? null : new Bundle(parameters), null, null));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        events.add(new Event(appId, "fb_mobile_purchase", null, purchaseAmount, currency));
    }
}
