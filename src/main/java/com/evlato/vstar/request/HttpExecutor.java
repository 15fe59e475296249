/*
 * Sends one configured HTTP request (GET, JSON POST or form POST) with Apache HttpClient, reads a
 * 200 body into bytes and hands it to an ApiResponse to parse. sendWithRetry is the only entry
 * point: it checks connectivity, then for each attempt builds a client, dispatches on the request
 * type, and shuts the client down. Each send helper builds its request, calls applyHeaders,
 * executes, and passes the reply to readBody. Any failure to execute is wrapped as a network
 * ApiException, which the retry loop treats like a bad status or bad JSON.
 */
package com.evlato.vstar.request;

import android.util.Log;

import com.evlato.vstar.app.AppContext;
import com.evlato.vstar.request.error.ApiException;
import com.evlato.vstar.util.NetworkUtils;
import com.evlato.vstar.util.UrlUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpExecutor {
    private static HttpClient newDefaultClient() {
        // Defaults of 5000 ms to connect and 15000 ms to read, the same values RequestTask.enqueue
        // passes.
        return newClient(5000, 15000);
    }

    private static HttpClient newClient(int connectTimeout, int readTimeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, readTimeout);
        DefaultHttpClient client = new DefaultHttpClient(params);
        try {
            // A failure while adding interceptors is ignored and the client is still returned.
            client.addRequestInterceptor(new TrackRequestInterceptor());
            client.addResponseInterceptor(new TrackResponseInterceptor());
        } catch (Exception e) {}
        return client;
    }

    private static HttpClient newClientFor(RequestConfig config) {
        // Only both timeouts at 0 select the defaults; one 0 beside a nonzero value reaches
        // newClient, where HttpClient reads 0 as no timeout.
        if (config.getConnectTimeout() == 0 && config.getReadTimeout() == 0) {
            return newDefaultClient();
        }
        return newClient(config.getConnectTimeout(), config.getReadTimeout());
    }

    public static void sendWithRetry(RequestConfig config, ApiResponse response, boolean retry, int maxRetries)
            throws ApiException {
        // Checked once, before any attempt, so this failure is never retried.
        if (!NetworkUtils.isConnected(AppContext.getContext()))
            throw ApiException.networkError(new Exception("error network status"));

        boolean valid = false;
        int retryCount = 0;
        // Each attempt builds and shuts down its own client. An ApiException (status other than
        // 200, connection failure, bad JSON, failed conversion) waits 3 s and retries; an
        // IOException aborts at once, and an interrupt during the wait ends the loop with the
        // thread's interrupt flag set. With maxRetries 3: at most 3 attempts and three 3 s waits,
        // about 9 s added.
        do {
            HttpClient client = null;
            try {
                client = newClientFor(config);
                byte[] packet = null;
                // Any type other than GET or JSON POST falls through to a form POST.
                if (config.getType() == RequestConfig.TYPE_GET) {
                    packet = doGet(client, config);
                } else if (config.getType() == RequestConfig.TYPE_POST_JSON) {
                    packet = postJsonBody(client, config);
                } else {
                    packet = postFormBody(client, config);
                }
                Log.d("VstarTrack", new StringBuilder(String.valueOf(config.getUrl())).append(" : ")
                        .append(new String(packet)).toString());
                // A null response skips parsing, so any 200 reply counts as success.
                if (null != response) {
                    response.parse(packet);
                }
                // Set whenever the body parsed, even if the result code failed the spec's check;
                // such a reply is not retried, and the caller sees it through isValid.
                valid = true;
            } catch (ApiException e) {
                retryCount++;
                Log.d("VstarTrack", e.getMessage());
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    break;
                }
                Log.d("VstarTrack", new StringBuilder("retry count ").append(retryCount).append(" --- ")
                        .append(config.getUrl()).toString());
            } catch (IOException e) {
                // IOException here comes only from reading the body in readBody, because execute
                // failures are already wrapped as ApiException; the finally block still shuts the
                // client down first.
                throw ApiException.ioError(e);
            } finally {
                if (null != client) {
                    client.getConnectionManager().shutdown();
                }
            }
            // With retry false the loop runs once, whatever the outcome.
            if (!retry)
                break;

            // A maxRetries of -1 retries until success; 0 stops after the first failure, because
            // retryCount is already at least 0.
            if (-1 != maxRetries && retryCount >= maxRetries) {
                // 达到最大重试次数时不抛错
                break;
            }
        } while (!valid);
    }

    /**
     * Header names match case-insensitively, so a "connection" or "user-agent" entry from the
     * config is dropped and never overrides the fixed Connection header.
     */
    private static void applyHeaders(HttpUriRequest request, RequestConfig config) {
        Hashtable headers = config.getHeaders();
        if (null != headers && headers.size() > 0) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                if ("Connection".equalsIgnoreCase(key) || "User-Agent".equalsIgnoreCase(key)) {
                    continue;
                } else {
                    request.setHeader(key, headers.get(key).toString());
                }
            }
        }
        // 控制连接池
        request.setHeader("Connection", "Keep-Alive");
        // Both timeouts at 0 leave the client's defaults in force (see newClientFor).
        if (config.getConnectTimeout() != 0 || config.getReadTimeout() != 0) {
            request.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, config.getConnectTimeout());
            request.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, config.getReadTimeout());
        }
    }

    private static byte[] readBody(HttpResponse response) throws ApiException, IOException {
        byte[] packet = null;
        int statusCode = response.getStatusLine().getStatusCode();
        // Any status but 200, including 201 or 204, throws and so triggers a retry; the whole body
        // is held in memory.
        if (statusCode == HttpStatus.SC_OK) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            response.getEntity().writeTo(buf);
            packet = buf.toByteArray();
            buf.close();
        } else {
            throw ApiException.httpError(statusCode);
        }
        return packet;
    }

    private static byte[] postJsonBody(HttpClient client, RequestConfig config) throws ApiException, IOException {
        HttpPost method = new HttpPost(config.getUrl());
        // applyHeaders sets these same parameters again later with the same values.
        if (config.getConnectTimeout() != 0 || config.getReadTimeout() != 0) {
            method.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, config.getConnectTimeout());
            method.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, config.getReadTimeout());
        }

        Hashtable paramsMap = config.getParams();
        // A prebuilt entity from the config wins over params; with neither, the POST is sent with
        // a null entity.
        if (null == config.getEntity() && null != paramsMap) {
            // 创建参数队列
            JSONObject jsonobj = new JSONObject();
            Set<String> keySet = paramsMap.keySet();
            StringBuilder buffer = new StringBuilder();
            for (String key : keySet) {
                try {
                    // Every value is stored as its toString, so a number 3 is sent as the JSON
                    // string "3".
                    jsonobj.put(key, paramsMap.get(key).toString());
                } catch (JSONException e) {}
                if (buffer.length() != 0) {
                    buffer.append("&");
                }
                buffer.append(UrlUtils.encode(key));
                buffer.append("=");
                buffer.append(UrlUtils.encode(paramsMap.get(key).toString()));
            }
            // The encoded query string only goes to the log; the body is the JSON object.
            Log.d("VstarTrack", "start post request --- " + config.getUrl() + "?" + buffer.toString());

            ByteArrayInputStream instream = new ByteArrayInputStream(jsonobj.toString().getBytes());
            // The length comes from the same default-charset bytes as the stream, so the declared
            // length matches the body.
            method.setEntity(new InputStreamEntity(instream, jsonobj.toString().getBytes().length));
        } else {
            method.setEntity(config.getEntity());
        }
        applyHeaders(method, config);
        HttpResponse response = null;
        try {
            response = client.execute(method);
        } catch (Exception e) {
            throw ApiException.networkError(e);
        }

        return readBody(response);
    }

    private static byte[] postFormBody(HttpClient client, RequestConfig config) throws ApiException, IOException {
        HttpPost method = new HttpPost(config.getUrl());
        if (config.getConnectTimeout() != 0 || config.getReadTimeout() != 0) {
            method.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, config.getConnectTimeout());
            method.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, config.getReadTimeout());
        }

        Hashtable paramsMap = config.getParams();
        if (null == config.getEntity() && null != paramsMap) {
            // 创建参数队列
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            Set<String> keySet = paramsMap.keySet();
            StringBuilder buffer = new StringBuilder();
            for (String key : keySet) {
                params.add(new BasicNameValuePair(key, paramsMap.get(key).toString()));
                if (buffer.length() != 0) {
                    buffer.append("&");
                }
                buffer.append(UrlUtils.encode(key));
                buffer.append("=");
                buffer.append(UrlUtils.encode(paramsMap.get(key).toString()));
            }
            Log.d("VstarTrack", "start post request --- " + config.getUrl() + "?" + buffer.toString());
            // The form body is UTF-8 encoded.
            method.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        } else {
            method.setEntity(config.getEntity());
        }
        applyHeaders(method, config);
        HttpResponse response = null;
        try {
            response = client.execute(method);
        } catch (Exception e) {
            throw ApiException.networkError(e);
        }

        return readBody(response);
    }

    private static byte[] doGet(HttpClient client, RequestConfig config) throws ApiException, IOException {
        String url = config.getUrl();
        Hashtable paramsMap = config.getParams();
        if (null != paramsMap && paramsMap.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            Set<String> keyset = paramsMap.keySet();
            // Hashtable iteration order is unspecified, so the parameter order in the URL is not
            // fixed.
            for (String key : keyset) {
                if (buffer.length() != 0) {
                    buffer.append("&");
                }
                buffer.append(UrlUtils.encode(key));
                buffer.append("=");
                buffer.append(UrlUtils.encode(paramsMap.get(key).toString()));
            }
            // The query is appended with "?" to the config URL as given.
            url = new StringBuilder(String.valueOf(url)).append("?").append(buffer.toString()).toString();
        }
        HttpGet method = new HttpGet(url);
        applyHeaders(method, config);
        Log.d("VstarTrack", "start get request --- " + url);
        HttpResponse response = null;
        try {
            // Any exception while executing, including connect and read timeouts, becomes a
            // network ApiException and is retried by sendWithRetry.
            response = client.execute(method);
        } catch (Exception e) {
            throw ApiException.networkError(e);
        }

        return readBody(response);
    }
}
