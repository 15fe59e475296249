/*
 * Apache HttpClient request hook that writes the method, URI and protocol of each outgoing request
 * to the debug log before the request is sent.
 */
package com.evlato.vstar.request;

import android.util.Log;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Logs each outgoing request line under "VstarTrack".
 */
public class TrackRequestInterceptor implements HttpRequestInterceptor {
    public void process(HttpRequest request, HttpContext context) {
        Log.d("VstarTrack", "request " + request.getRequestLine());
    }
}
