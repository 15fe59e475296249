/*
 * Apache HttpClient response hook that writes each response's protocol, status code and reason
 * phrase to the debug log, leaving the response itself unchanged.
 */
package com.evlato.vstar.request;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Logs each response's status line under "VstarTrack".
 */
public class TrackResponseInterceptor implements HttpResponseInterceptor {
    public void process(HttpResponse response, HttpContext context) {
        Log.d("VstarTrack", "response " + response.getStatusLine());
    }
}
