/*
 * Stand-in for the Facebook SDK's GraphResponse: the JSON a GraphRequest answered, null on an error.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    /**
     * The SDK's response also carries a FacebookRequestError for a failure; here a failure is only
     * a null JSON object.
     */
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return "{Response: " + json + "}";
    }
}
