/*
 * Stand-in for the Facebook SDK's GraphRequest. It answers from the stand-in's state, for the
 * signed-in token only and unless FacebookSdk.offline (else the response holds no JSON): "/me"
 * gives the account's id, name and email; "/me/ids_for_business" gives
 * {"data":[{"id":FacebookSdk.idForApp(app),"app":{"id":app}}, ...]} for the current application id
 * and FacebookSdk.otherAppIds; any other path is a node (such as a page) looked up by its id, and
 * gives that id. The answer comes on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;

    /**
     * The parameters and the method are not kept, so every request here is answered as a GET with
     * no fields asked for.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.path = path;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, null, HttpMethod.GET, callback);
    }

    /**
     * Unlike the SDK, which returns a GraphRequestAsyncTask and works off the calling thread, this
     * builds the answer at once on the calling thread and posts only the callback.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        if (FacebookSdk.offline || token == null || token != FacebookSdk.signedIn) return null;
        try {
            if ("/me".equals(path)) {
                return new JSONObject().put("id", token.userId).put("name", FacebookSdk.accountName)
                        .put("email", FacebookSdk.accountEmail);
            }
            if ("/me/ids_for_business".equals(path)) {
                Set<String> apps = new LinkedHashSet<>();
                if (FacebookSdk.getApplicationId() != null) apps.add(FacebookSdk.getApplicationId());
                apps.addAll(FacebookSdk.otherAppIds);
                JSONArray data = new JSONArray();
                for (String app : apps) {
                    data.put(new JSONObject().put("id", FacebookSdk.idForApp(app))
                            .put("app", new JSONObject().put("id", app)));
                }
                return new JSONObject().put("data", data);
            }
            return new JSONObject().put("id", path.startsWith("/") ? path.substring(1) : path);
        } catch (JSONException e) {
            return null;
        }
    }
}
