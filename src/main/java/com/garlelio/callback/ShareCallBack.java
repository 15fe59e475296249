/*
 * Reports a share outcome: result on success, else cancellation or error.
 */
package com.garlelio.callback;

import com.garlelio.parameters.ShareResult;

public interface ShareCallBack {

    void onSuccess(ShareResult shareResult);

    void onCancel();

    void onError();
}
