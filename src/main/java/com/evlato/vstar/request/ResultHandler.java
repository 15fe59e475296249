/*
 * Receives request outcomes on its Handler thread and turns them into a single onResult call.
 * Message 0 carries an exception, reported with its ApiException code or 7 otherwise. Message 1
 * carries an ApiResponse, from which the data key is read, taking the value parse cached.
 */
package com.evlato.vstar.request;

import android.os.Handler;
import android.os.Message;

import com.evlato.vstar.request.error.ApiException;

public abstract class ResultHandler extends Handler implements ResultSpec {
    private Class dataType;
    private String dataKey;
    private ApiResponse response;

    /**
     * On success error is null; result may still be null.
     */
    public abstract void onResult(Object result, ResultError error);

    @Override
    public void handleMessage(Message msgObj) {
        switch (msgObj.what) {
        case 0:
            Exception exception = (Exception) msgObj.obj;
            exception.printStackTrace();
            if (exception instanceof ApiException) {
                onResult(null, new ResultError(((ApiException) exception).getCode(), exception));
            } else {
                onResult(null,
                        new ResultError(7,
                                exception));
            }
            break;
        case 1:
            response = (ApiResponse) msgObj.obj;
            try {
                // The first call for the spec's data key takes the value parse cached; conversion
                // errors become a ResultError.
                onResult(response.getData(getDataKey(), getDataType()), null);
            } catch (ApiException e) {
                onResult(null, new ResultError(e.getCode(), e));
            }
            break;
        }
    }
}
