/*
 * Fills RequestConfig's protected fields from the constructor and from chained setters that each
 * return this. The finished builder can be passed wherever a RequestConfig is expected, with no
 * separate build step.
 */
package com.evlato.vstar.request;

import java.util.Hashtable;

/**
 * Builds a RequestConfig; the builder is itself the config.
 */
public class RequestConfigBuilder extends RequestConfig {
    public RequestConfigBuilder(String url, int type, Hashtable params) {
        this.url = url;
        this.type = type;
        this.params = params;
    }

    public RequestConfigBuilder setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public RequestConfigBuilder setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
