package com.meltevia.pay.interfaces;

import java.util.Map;

/**
 * 请求回调接口
 */
public interface RequestCallBack {
    /**
     * 获取参数。
     * 
     * @return 请求的参数。
     */
    public Map<String, Object> getParams();

    /**
     * 请求失败错误信息回调。
     * 
     * @param errorInfo
     *            错误信息。
     */
    public void onResponse(String json);
}
