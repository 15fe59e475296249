/*
 * Runs one request on a pool thread: it sends it through HttpExecutor with retries, then reports
 * success or failure to the ResultHandler through a ResultDispatcher. The handler also serves as
 * the ResultSpec that decides whether a reply succeeded.
 */
package com.evlato.vstar.request;

import com.evlato.vstar.request.error.ApiException;

import java.util.Hashtable;

/**
 * 执行一个请求任务 线程任务
 * 
 */
public class RequestTask implements Runnable {
    private ResultHandler handler;
    private ResultListener dispatcher;
    private RequestConfig config;
    private boolean retry;
    private int maxRetries;

    public RequestTask(ResultHandler handler, RequestConfig config, boolean retry, int maxRetries) {
        this.handler = handler;
        this.dispatcher = new ResultDispatcher();
        this.config = config;
        this.retry = retry;
        this.maxRetries = maxRetries;
    }

    public RequestTask(ResultHandler handler, String url, Hashtable params, int type, int connectTimeout,
            int readTimeout, boolean retry, int maxRetries) {
        // The builder is passed directly as the RequestConfig.
        this(handler, new RequestConfigBuilder(url, type, params).setConnectTimeout(connectTimeout)
                .setReadTimeout(readTimeout), retry, maxRetries);
    }

    public static void enqueue(String url, Hashtable params, ResultHandler handler) {
        enqueue(url, params, handler, 5000, 15000);
    }

    public static void enqueue(String url, Hashtable params, ResultHandler handler, int connectTimeout,
            int readTimeout) {
        enqueue(url, params, handler, connectTimeout, readTimeout, true, 3);
    }

    public static void enqueue(String url, Hashtable params, ResultHandler handler, int connectTimeout,
            int readTimeout,
            boolean retry, int maxRetries) {
        // The enqueue overloads always send TYPE_POST; the shorter ones fill in 5000/15000 ms
        // timeouts and three retries.
        RequestTask task = new RequestTask(handler, url, params, RequestConfig.TYPE_POST, connectTimeout,
                readTimeout, retry, maxRetries);
        TaskExecutor.getInstance().execute(task);
    }

    public void run() {
        // A null handler yields a null spec, so the response never becomes valid and nothing is
        // dispatched.
        ApiResponse response = new ApiResponse(handler);
        try {
            HttpExecutor.sendWithRetry(config, response, retry, maxRetries);
            if (null != handler && response.isValid()) {
                dispatcher.onSuccess(handler, response);
            } else if (null != handler) {
                int code = 0;
                try {
                    // A missing, non-numeric or null code leaves 0. When retries run out without a
                    // reply, sendWithRetry returns normally and the error reads "result check fail
                    // : {}" with code 0.
                    code = Integer.parseInt(response.getResultCode().toString());
                } catch (Exception e) {}
                ApiException exception = new ApiException(code, new Exception(
                        new StringBuilder("result check fail : ").append(response.getJson().toString()).toString()));
                dispatcher.onError(handler, exception);
            }
        } catch (Exception e) {
            // onError ignores a null handler.
            dispatcher.onError(handler, e);
        }
    }
}
