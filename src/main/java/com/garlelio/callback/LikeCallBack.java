package com.garlelio.callback;

import com.garlelio.parameters.LikeResult;

/**
 * Passed by SDKFunctionHelper.doLike to FacebookHelper; cancellation and error are reported
 * separately.
 */
public interface LikeCallBack {

    void onSuccess(LikeResult likeResult);

    void onCancel();

    void onError();
}
