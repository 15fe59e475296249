/*
 * Posts results to a ResultHandler as messages: what 0 carries an exception, what 1 a parsed
 * response.
 */
package com.evlato.vstar.request;

public class ResultDispatcher implements ResultListener {
    public void onError(ResultHandler handler, Exception exception) {
        if (null != handler) {
            handler.sendMessage(handler.obtainMessage(0, exception));
        }
    }

    public void onSuccess(ResultHandler handler, Object obj) {
        if (null != handler) {
            handler.sendMessage(handler.obtainMessage(1, obj));
        }
    }
}
