/*
 * Callback interface that RequestTask uses to report a request's outcome.
 */
package com.evlato.vstar.request;

/**
 * 请求结果数据监听接口
 * 
 */
public interface ResultListener {
    public void onError(ResultHandler handler, Exception exception);

    public void onSuccess(ResultHandler handler, Object obj);
}
