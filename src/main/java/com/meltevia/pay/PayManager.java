package com.meltevia.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.meltevia.pay.beans.PayOrder;
import com.meltevia.pay.beans.PayResult;
import com.meltevia.pay.beans.PurchaseRecord;
import com.meltevia.pay.handler.BankPayHandler;
import com.meltevia.pay.handler.CardWebPayHandler;
import com.meltevia.pay.handler.CashcardPayHandler;
import com.meltevia.pay.handler.IabPayHandler;
import com.meltevia.pay.handler.OfflinePay;
import com.meltevia.pay.handler.SmsPay;
import com.meltevia.pay.handler.WalletPay;
import com.meltevia.pay.interfaces.ActionCallBack;
import com.meltevia.pay.interfaces.PayCallBack;
import com.meltevia.pay.payment.PayData;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支付管理器，所有支付相关的数据都从此类的实例对象中获取
 */
public final class PayManager {
    /**
     * 单例实例
     */
    private static PayManager instance;
    /**
     * 支付方式的处理接口
     */
    private ActionCallBack payHandler;
    /**
     * 支付回调
     */
    private PayCallBack payCallBack;
    /**
     * 支付参数
     */
    private PayOrder payOrder;
    /**
     * 支付数据
     */
    private PayData payData;
    /**
     * 上下文
     */
    private Activity activity;

    /**
     * lanrevan 初始化状态
     */
    private boolean lanreVanReady;

    /**
     * Created lazily on first use. Every later call returns the same object, so order data and
     * callbacks are shared by all payments.
     */
    public static PayManager getInstance() {

        if (instance == null) {

            instance = new PayManager();

        }
        return instance;
    }

    /**
     * payOrder and payData are created only once and then reused by every later payment. This
     * must run before startPay or initIabHelper, because both call payOrder.fillFromMap.
     */
    public final PayManager initData() {

        if (payOrder == null) {

            payOrder = new PayOrder();
        }

        if (payData == null) {

            payData = new PayData();

            payData.setPayResult(new PayResult());

            payData.setPurchaseRecord(new PurchaseRecord());

        }
        return instance;
    }

    /**
     * 开始支付功能
     *
     * @param activity 上下文实例
     * @param data     支付参数 参考支付参数
     * @param callBack 支付结果回调方法
     */
    public final void startPay(Activity activity, Map<String, Object> data,
                               PayCallBack callBack) {

        // Fields missing from the map can keep values left over from a previous payment, because
        // payOrder is reused.
        payOrder.fillFromMap(data);

        payData.setPayBean(payOrder);

        this.payCallBack = callBack;
        this.activity = activity;

        // The code picks the handler. Code 1 is Google Play IAB, and 2 to 7 are the card, web,
        // SMS, wallet, bank and offline handlers.
        switch (payOrder.getCode()) {
            case 1: {
                payHandler = IabPayHandler.getInstance();
                break;
            }
            case 2: {
                payHandler = CashcardPayHandler.getInstance();
                break;
            }
            case 3: {
                payHandler = CardWebPayHandler.getInstance();
                break;
            }
            case 4: {
                payHandler = SmsPay.getInstance();
                break;
            }
            case 5: {
                payHandler = WalletPay.getInstance();
                break;
            }
            case 6: {
                payHandler = BankPayHandler.getInstance();
                break;
            }
            case 7: {
                payHandler = OfflinePay.getInstance();
                break;
            }
            default: {
                break;
            }
        }
        // Each handler reads the order, activity and callback back from this singleton, so the
        // fields above must be set before this call.
        payHandler.onEvent();
    }

    /**
     * lanrevan opt 初始化
     */
    public final void initIabHelper(Activity activity,
                                    Map<String, Object> data, PayCallBack callBack) {
        this.activity = activity;

        payOrder.fillFromMap(data);

        this.payCallBack = callBack;

        // This must come after activity and payOrder are filled, because the IAB handler's
        // constructor reads the activity and Google Play key from here.
        IabPayHandler.getInstance();

        // LanreVan is set up only when language, ek and promotion id are all present. Otherwise
        // lanreVanReady stays false and the bank and bluecard handlers skip payment.
        if (payOrder.getLanguage() == null || payOrder.getEk() == null
                || payOrder.getPromotionId() == null) {

            lanreVanReady = false;
        } else {

            lanreVanReady = true;
            Client.setRefInfo(payOrder.getLanguage(), payOrder.getEk(),
                    payOrder.getLanreVanProduct(), payOrder.getPromotionId(), new ArrayList<>());

            Client.init(activity, new BlueInitCallback() {
                @Override
                public void initComplete(String uid, String msg) {

                    // LanreVan's screens follow the orientation the activity has when
                    // initialisation completes.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 本上下文为横屏
                        LanreVan.setLandscape(true);

                    } else {
                        // 本上下文为竖屏
                        LanreVan.setLandscape(false);
                    }
                    LanreVan.setShowCardLoading(true);
                }
            });

        }
    }

    public final boolean onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        // Only a code 1 payment owns a helper that can consume the activity result. Every other
        // case reports true.
        if (payHandler != null && payOrder.getCode() == 1) {

            return ((IabPayHandler) payHandler).onActivityResult(requestCode,
                    resultCode, data);
        }
        return true;
    }

    public final PayOrder getPayOrder() {

        return payOrder;
    }

    public final PayCallBack getPayCallBack() {

        return payCallBack;
    }

    public final Activity getActivity() {

        return activity;
    }

    public final PayData getPayData() {

        return payData;
    }

    public final boolean isLanreVanReady() {

        return lanreVanReady;
    }
}
