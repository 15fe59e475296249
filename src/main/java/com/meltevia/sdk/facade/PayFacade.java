/*
 * Static entry point that passes each NetTask to the PayManager singleton, which it captures when
 * the class is first loaded; it holds no other state.
 */
package com.meltevia.sdk.facade;

import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.thirdparty.PayManager;

/**
 * 把任务交给 PayManager 单例处理的入口。
 */
public final class PayFacade {

    private static PayManager payManager = PayManager.getInstance();

    /**
     * Each task goes straight to PayManager; nothing is kept here.
     */
    public static void startPay(NetTask task) {
        payManager.startPay(task);
    }

}
