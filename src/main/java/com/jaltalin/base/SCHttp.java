/*
 * Posts a URL-encoded form body with HttpURLConnection and gives the outcome to an SCHttpDelegate
 * on the calling thread, so HttpPost blocks for up to the connect and read timeouts. The reply is
 * read completely into memory, and the connection is closed before the delegate reads it.
 */
package com.jaltalin.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SCHttp {
    private static SCHttp s_instance = null;
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SCHttp sharedInstance() {
        if (s_instance == null) {
            s_instance = new SCHttp();
        }
        return s_instance;
    }

    /**
     * Posts a form body and calls the delegate before returning: Success with any HTTP status and
     * the reply body, Error when the request fails.
     */
    public void HttpPost(String strUrl, String body, SCHttpDelegate delegate) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and up read the error stream, so a 404 still reaches Success with
            // its error body; a null error stream gives an empty body.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    reply.write(buf, 0, n);
                }
                in.close();
            }
            delegate.Success(code, new ByteArrayInputStream(reply.toByteArray()));
        } catch (Exception e) {
            // Any failure lands here, including an exception thrown by delegate.Success itself,
            // which then also receives Error.
            delegate.Error(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
