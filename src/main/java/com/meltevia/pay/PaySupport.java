/*
 * Static entry points that forward each call to the PayManager singleton. Every method runs
 * initData first, which creates the shared order and payment data, so callers never have to
 * prepare the manager themselves.
 */
package com.meltevia.pay;

import android.app.Activity;
import android.content.Intent;

import com.meltevia.pay.interfaces.PayCallBack;

import java.util.Map;

/**
 * SDK 调用支付入口
 */
public class PaySupport {

    /**
     * 开始支付功能
     *
     * @param act      上下文实例
     * @param data     支付参数 参考支付参数
     * @param callBack 支付结果回调方法
     */
    public static void startPay(Activity act, Map<String, Object> data,
                                PayCallBack callBack) {

        // 获取到PayManager实例，通过initData初始化实例后开始支付
        PayManager.getInstance().initData().startPay(act, data, callBack);
    }

    /**
     * Returns what PayManager.onActivityResult returns. That is true unless the current payment
     * uses code 1 (Google Play) and a handler exists, in which case IabPayHandler decides the
     * answer.
     */
    public static boolean onActivityResult(int requestCode, int resultCode,
                                           Intent data) {

        return PayManager.getInstance().initData()
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * lanrevan opt 初始化
     */
    public static void initIabHelper(Activity act, Map<String, Object> data,
                                     PayCallBack callBack) {

        PayManager.getInstance().initData()
                .initIabHelper(act, data, callBack);
    }
}
