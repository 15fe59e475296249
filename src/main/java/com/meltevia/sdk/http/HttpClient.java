/*
 * Sends one HTTP request per call on a new thread. Params are form-encoded and then appended to
 * the URL for GET or written as the body for POST, and the whole response is read as UTF-8 text.
 * Exactly one listener method is then called, always on the main thread, so the listener can
 * update views. Nothing is reused between calls.
 */
package com.meltevia.sdk.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a form request on a worker thread and hands the body, or the error, to the listener on the
 * main thread.
 */
public final class HttpClient {

    public enum RequestMethod {
        GET, POST
    }

    public interface ResponseListener {
        void onSuccess(String body);

        void onError(String err);
    }

    public static void sendRequest(final String url, final Map<String, Object> params, final RequestMethod method,
            final ResponseListener listener) {
        // The Handler is bound to the main looper rather than the calling thread, so delivery
        // works even when sendRequest is called from a background thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    String form = encode(params);
                    // For GET the form is joined to the URL with '?', so a url plus {a=1} becomes
                    // url?a=1; an empty form still leaves a trailing '?'.
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            method == RequestMethod.GET ? url + "?" + form : url).openConnection();
                    // Both timeouts are 30 seconds, so a server that stalls makes the request
                    // throw, and that reaches the listener as onError.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    if (method == RequestMethod.POST) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = conn.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    // getInputStream throws for HTTP error statuses such as 404 or 500, so those
                    // arrive in onError as exception text with no body.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    // Copies the response in 4096-byte chunks until read returns -1 at the end of
                    // the stream.
                    for (int n; (n = in.read(chunk)) != -1; ) {
                        buffer.write(chunk, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    body = buffer.toString("UTF-8");
                } catch (Exception e) {
                    // Any exception, including one from encode, becomes the error string, and body
                    // stays null.
                    error = String.valueOf(e);
                }
                // The values are copied into finals for the anonymous Runnable; failure being null
                // is the only thing that chooses onSuccess.
                final String result = body;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onError(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** "k1=v1&k2=v2" with URL-encoded values; null values are left out. */
    private static String encode(Map<String, Object> params) throws Exception {
        // Keys are appended as given and only values are URL-encoded, so {name=a b, x=null, n=3}
        // gives name=a+b&n=3, in the map's iteration order.
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The '&' goes before every pair except the first one written, so skipped null values
            // leave no stray separators.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }
        return form.toString();
    }
}
