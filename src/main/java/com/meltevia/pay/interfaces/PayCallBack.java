package com.meltevia.pay.interfaces;

/**
 * 支付接口
 */
public interface PayCallBack {
    /**
     * 支付返回回调函数
     * 
     * @param content
     *            支付信息
     */
    public void response(String content);
}
