/*
 * A request's type and its RequestBean are fixed at construction. Callers chain put to add
 * parameters, hand the task to RequestApi, and override onSuccess and onFail to react. The type
 * selects both the parameters RequestBean adds and what it stores from the reply.
 */
package com.meltevia.sdk.thirdparty;

/**
 * One request to the SDK server or the payment module. Its parameters and the parsing of its
 * reply live in its RequestBean; the reply reaches onSuccess or onFail on the main thread.
 */
public abstract class NetTask {

    public enum RequestType {
        INIT, INITIABHELPER, REQUESTPRODUCTS, BINDZONE, PAY, LOGIN, GUEST_LOGIN, BIND_ACCOUNT, UPLOAD, THIRD_LOGIN
    }

    private final RequestType type;
    private final RequestBean requestBean;

    public NetTask(RequestType type) {
        this.type = type;
        // The bean keeps a reference back to this task so it can read the type and call the
        // callbacks.
        this.requestBean = new RequestBean(this);
    }

    public final RequestType getType() {
        return type;
    }

    public final RequestBean getRequestBean() {
        return requestBean;
    }

    /** Adds a parameter of this request beside those taken from GlobalState. */
    public final NetTask put(String key, Object value) {
        requestBean.put(key, value);
        // Returns this task so puts can be chained inside a RequestApi call.
        return this;
    }

    /** The reply is stored in the state before this is called. */
    public void onSuccess(GlobalState state) {
    }

    public void onFail(int code, String msg) {
    }
}
