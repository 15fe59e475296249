/*
 * Each track method calls send, which builds a form map of event, package and the optional type
 * and roleId. send passes that map to RequestTask.enqueue together with a TrackHandler made for
 * the event. TrackHandler tells the request layer which reply key holds the result code, which
 * value counts as success, and where the data object is and what type it has. It does no more than
 * write the outcome to the debug log. init should run first, because it gives AppContext the
 * context that the request library reads.
 */
package com.evlato.vstar;

import android.content.Context;
import android.util.Log;

import com.evlato.vstar.app.AppContext;
import com.evlato.vstar.request.RequestTask;
import com.evlato.vstar.request.ResultError;
import com.evlato.vstar.request.ResultHandler;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Sends the install, registration and login events to the tracking server as form posts to
 * BASE_URL + "vstar/track". The base URL is the system property "vstar.url", by default this
 * machine's game server stand-in. Call the track methods on a thread with a Looper (the UI thread):
 * each reply is handled there.
 */
public class VstarTracker {
    public static final String URL_PROPERTY = "vstar.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8765/";

    /**
     * Stores the application context, not the one passed in, so the kept reference outlives any
     * single Activity.
     */
    public static void init(Context context) {
        AppContext.setContext(context.getApplicationContext());
    }

    public static void trackInstallEvent(Context context) {
        send(context, "install", null, null);
    }

    public static void trackRegistrationEvent(Context context, String type, String roleId) {
        send(context, "registration", type, roleId);
    }

    public static void trackLoginEvent(Context context, String type, String roleId) {
        send(context, "login", type, roleId);
    }

    /**
     * Hashtable rejects null values with a NullPointerException, which is why a null type or
     * roleId is left out; the install event then carries only event and package.
     */
    private static void send(Context context, String event, String type, String roleId) {
        Hashtable params = new Hashtable();
        params.put("event", event);
        params.put("package", context.getPackageName());
        if (type != null) {
            params.put("type", type);
        }
        if (roleId != null) {
            params.put("roleId", roleId);
        }
        // The property is read on every send, so a change takes effect from the next event. The
        // base must end with a slash, because the path is appended to it directly.
        String url = System.getProperty(URL_PROPERTY, DEFAULT_URL) + "vstar/track";
        RequestTask.enqueue(url, params, new TrackHandler(event));
    }

    /** Reads the reply's "code" ("0" is success) and its "data" object, and logs the outcome. */
    private static class TrackHandler extends ResultHandler {
        /**
         * Used only to name the event in the log lines.
         */
        private String event;

        TrackHandler(String event) {
            this.event = event;
        }

        public String getResultKey() {
            return "code";
        }

        public boolean isSuccess(String value) {
            return "0".equals(value);
        }

        public String getDataKey() {
            return "data";
        }

        public Class getDataType() {
            return JSONObject.class;
        }

        @Override
        public void onResult(Object result, ResultError error) {
            if (error == null) {
                Log.d("VstarTrack", "track " + event + " ok: " + result);
            } else {
                Log.d("VstarTrack", "track " + event + " failed: " + error.getCode());
            }
        }
    }
}
