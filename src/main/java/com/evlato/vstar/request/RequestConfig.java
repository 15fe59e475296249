/*
 * Describes one HTTP request as plain fields that subclasses fill in, with getters that only read
 * them back. The type is one of the three TYPE_ constants. The timeouts stay 0 unless a builder
 * sets them.
 */
package com.evlato.vstar.request;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

/**
 * One request for HttpExecutor: its URL, type, params and timeouts. Headers and a prebuilt entity
 * are optional and stay null unless set.
 */
public class RequestConfig {
    public static final int TYPE_POST = 0;
    public static final int TYPE_POST_JSON = 1;
    public static final int TYPE_GET = 2;

    protected String url;
    protected int type;
    /**
     * A raw Hashtable; VstarTracker fills it with String keys and String values.
     */
    protected Hashtable params;
    protected Hashtable headers;
    protected HttpEntity entity;
    protected int connectTimeout;
    protected int readTimeout;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public Hashtable getParams() {
        return params;
    }

    public Hashtable getHeaders() {
        return headers;
    }

    public HttpEntity getEntity() {
        return entity;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
