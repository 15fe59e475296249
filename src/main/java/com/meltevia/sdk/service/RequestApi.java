/*
 * Maps each SDK server request to a path and posts the task through the shared HttpRequestSender.
 * The task's RequestBean supplies the parameters and parses the reply by the task's type, so the
 * path and the task's RequestType must match for the reply to be stored.
 */
package com.meltevia.sdk.service;

import com.meltevia.sdk.thirdparty.HttpRequestSender;
import com.meltevia.sdk.thirdparty.NetTask;

/**
 * The SDK server's requests: each posts its task's parameters to its path under the base URL.
 */
public final class RequestApi {

    public static void init(NetTask task) {
        post("init", task);
    }

    public static void requestProducts(NetTask task) {
        post("products", task);
    }

    public static void bindZone(NetTask task) {
        post("bindZone", task);
    }

    /** Parameters userName and password; an unknown name is registered. */
    public static void login(NetTask task) {
        post("account/login", task);
    }

    /** The device's guest account, created on its first login. */
    public static void guestLogin(NetTask task) {
        post("account/guest", task);
    }

    /** Binds the parameters userName and password to the logged-in guest. */
    public static void bindAccount(NetTask task) {
        post("account/bind", task);
    }

    public static void thirdLogin(NetTask task) {
        post("account/thirdLogin", task);
    }

    /** A social event (login, like, share, invite). */
    public static void upload(NetTask task) {
        post("upload", task);
    }

    /**
     * The path is appended to the base URL with nothing between them, so the base URL has to end
     * with its separator for paths such as account/login to resolve.
     */
    private static void post(String path, NetTask task) {
        HttpRequestSender.getInstance().postRequest(HttpRequestSender.getBaseUrl() + path, task);
    }
}
