/*
 * Declares the event-reporting calls the SDK makes for ad tracking: setup once with an Activity,
 * then registration, login, purchase and role-creation events.
 */
package com.meltevia.sdk.tracking;

import android.app.Activity;

public interface Tracker {

    /**
     * 广告打点初始化
     */
    public void initTracking(Activity context);
    /**
     * 注册打点
     */
    public void trackRegistration(int type, Activity activity);

    public void trackLogin(int type, Activity activity);

    public void trackPurchase(String gameOrderId,double money,String currency,Activity act);

    public void trackCreateRole(Activity context);

}
