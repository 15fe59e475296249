/*
 * Stand-in for the Facebook SDK's HttpMethod of a GraphRequest.
 */
package com.facebook;

public enum HttpMethod {
    /**
     * The SDK also has POST and DELETE.
     */
    GET
}
