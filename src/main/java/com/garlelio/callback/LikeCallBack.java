package com.garlelio.callback;

import com.garlelio.parameters.LikeResult;

/**
 * Passed by SDKFunctionHelper.doParise to FacebookHelper; cancellation and error are reported
 * separately.
 */
public interface LikeCallBack {

    void onSuccess(LikeResult likeResult);

    void onCancel();

    void onError();
}
