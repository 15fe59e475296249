/*
 * Receives the outcome of SCHttp.HttpPost on the thread that called it.
 */
package com.jaltalin.base;

import java.io.InputStream;

public interface SCHttpDelegate {
    //网络请求完成，responseCode:返回码，inputStream:回复包正文
    void Success(int responseCode, InputStream inputStream);

    //网络请求失败
    void Error(Exception exception);
}
