/*
 * Reports install, registration, login, purchase and role-creation events to ad and analytics SDKs
 * chosen by the build channel and an assets file. initTracking must run first on the same
 * instance: it parses changicChannels.txt into advChannels, and the other methods stop early while
 * that field is null. On the mobvistaSDK channel, install, registration and login go to
 * VstarTracker instead and purchases are not reported. Elsewhere each SDK is used only when its id
 * in the file is non-null and non-empty.
 */
package com.meltevia.sdk.tracking;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.gson.Gson;
import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.utils.DeviceUtils;
import com.meltevia.sdk.utils.LogUtils;
import com.evlato.vstar.VstarTracker;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import vn.adflex.tracking.android.AdFlexTracker;

public class EventTracker implements Tracker{

    public static final String TAG = EventTracker.class.getName();
    private AssetManager assets;
    /**
     * Parsed ad configuration; null until initTracking reads the file, and left as it was if that
     * read or parse fails.
     */
    private InitConfigBean.AdvChannels advChannels;

    @Override
    public final void initTracking(Activity context) {
        LogUtils.e("初始化打点===============================");
        assets = context.getAssets();
        try {
            Gson gson = new Gson();
            // The asset is decoded as UTF-8 JSON into AdvChannels before the channel check, so it
            // is loaded on mobvistaSDK too.
            InputStream stream = assets.open("changicChannels.txt");
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            advChannels = gson.fromJson(new String(buffer, "utf-8"), InitConfigBean.AdvChannels.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // On mobvistaSDK every SDK below is skipped; only VstarTracker starts and logs an install.
        if (DeviceUtils.getChannel(context).equals("mobvistaSDK")){
            VstarTracker.init(context);
            VstarTracker.trackInstallEvent(context);
        }else {
            if (advChannels == null){
                LogUtils.e("广告打点参数未配置===============================");
                return;
            }
            LogUtils.e(advChannels.toString());
            //ewayAppId
            if (advChannels.getEwayAppId() != null && !advChannels.getEwayAppId().equals("") && DeviceUtils.getChannel(context).equals("adflex")){
                AdFlexTracker.getInstance(context).setApId(advChannels.getEwayAppId());
                AdFlexTracker.getInstance(context).track();
            }
            //facebookid
            if (advChannels.getFacebookAppId() != null && !advChannels.getFacebookAppId().equals("")){
                // Facebook is started and activated with the configured app id, and a
                // tutorial-completion event is logged on each initTracking call.
                FacebookSdk.sdkInitialize(context);
                AppEventsLogger.activateApp(context, advChannels.getFacebookAppId());
                AppEventsLogger logger = AppEventsLogger.newLogger(context, advChannels.getFacebookAppId());
                logger.logEvent("fb_mobile_tutorial_completion");
            }
            //ChartboostId
            if (advChannels.getChartboostAppId() != null && !advChannels.getChartboostAppId().equals("")){
                // Chartboost starts with the app id and signature, but only the id is checked; it
                // then gets full logging and its onCreate and onStart lifecycle calls.
                Chartboost.startWithAppId(context, advChannels.getChartboostAppId(), advChannels.getChartboostAppSignature());
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                Chartboost.onCreate(context);
                Chartboost.onStart(context);
            }
            //appsflyerId
            if (advChannels.getAppsFlyerDevKey() != null && !advChannels.getAppsFlyerDevKey().equals("")){
                // AppsFlyer receives the Android id and IMEI before startTracking binds the dev
                // key to the Application; the Android id is also written to the log.
                Log.e("Appsflyer Collect Android Id:::::", DeviceUtils.getAndroidId(context));
                AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(context));
                AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getImei(context));
                AppsFlyerLib.getInstance().startTracking(context.getApplication(), advChannels.getAppsFlyerDevKey());
            }
            //admobId
            if (advChannels.getAdmobConversionID() != null && !advChannels.getAdmobConversionID().equals("") && DeviceUtils.getChannel(context).equals("88box")){
                // The AdWords conversion runs only on the 88box channel with a non-empty
                // conversion id, passing the admob value, the fixed string "0.00" and false for
                // repeatable.
                AdWordsConversionReporter.reportWithConversionId(
                        context,
                        advChannels.getAdmobConversionID(),
                        advChannels.getAdmobValue(),
                        "0.00",
                        false);
            }
        }

    }

    /**
     * type is sent as a string, so 2 becomes "2". The mobvistaSDK branch sends the role id of
     * SDKManager's pay info, none before startPay or bindZone set it.
     */
    @Override
    public final void trackRegistration(int type, Activity activity) {
        LogUtils.e("注册打点===============================");
        if (DeviceUtils.getChannel(activity).equals("mobvistaSDK")){
            VstarTracker.trackRegistrationEvent(activity, String.valueOf(type), roleId());
        }else {
            if (advChannels == null){
                LogUtils.e("广告打点参数未配置===============================");
                return;
            }
            //appsflyerId
            if (advChannels.getAppsFlyerDevKey() != null && !advChannels.getAppsFlyerDevKey().equals("")){
                // AppsFlyer gets a registration event with an empty value map.
                Map<String,Object> map = new HashMap<>();
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(),
                        "registration",map);
            }
            //faceBook
            if (advChannels.getFacebookAppId() != null && !advChannels.getFacebookAppId().equals("")){
                // Facebook gets a complete-registration event carrying type as its method.
                AppEventsLogger logger = AppEventsLogger.newLogger(activity, advChannels.getFacebookAppId());
                Bundle bundle = new Bundle();
                bundle.putString("fb_registration_method",String.valueOf(type));
                logger.logEvent("fb_mobile_complete_registration",bundle);
            }
        }
    }

    @Override
    public final void trackLogin(int type, Activity activity) {
        LogUtils.e("登录打点===============================");
        if (DeviceUtils.getChannel(activity).equals("mobvistaSDK")){
            // On mobvistaSDK the login type goes to VstarTracker as a string, 3 becoming "3", with
            // the role id from the pay info, which may be null.
            VstarTracker.trackLoginEvent(activity, String.valueOf(type), roleId());
        }else {
            if (advChannels == null){
                LogUtils.e("广告打点参数未配置===============================");
                return;
            }
            //appsflyerId
            if (advChannels.getAppsFlyerDevKey() != null && !advChannels.getAppsFlyerDevKey().equals("")){
                // Elsewhere only AppsFlyer receives a login event, with an empty map; Facebook
                // gets none.
                Map<String,Object> map = new HashMap<>();
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(),
                        "login", map);
            }
        }
    }

    /** The role id of SDKManager's pay info, null while there is no pay info. */
    private static String roleId() {
        PayBean payInfo = SDKManager.getInstance().getDataManager().getPayInfo();
        return payInfo == null ? null : payInfo.getRoleId();
    }

    @Override
    public final void trackPurchase(String gameOrderId,double money, String currency, Activity activity) {
        LogUtils.e("支付打点===============================");
        LogUtils.e("===currency=="+currency+"===money=="+money+"===gameOrderId=="+gameOrderId);
        // Purchases are reported only outside mobvistaSDK; on that channel nothing is sent.
        if (!DeviceUtils.getChannel(activity).equals("mobvistaSDK")){
            if (advChannels == null){
                LogUtils.e("广告打点参数未配置===============================");
                return;
            }
            //faceBook
            if (advChannels.getFacebookAppId() != null && !advChannels.getFacebookAppId().equals("")){
                // Facebook gets two records: a purchase event carrying the game order id, then
                // logPurchase with the amount.
                AppEventsLogger logger = AppEventsLogger.newLogger(activity, advChannels.getFacebookAppId());
                Bundle bundle = new Bundle();
                bundle.putString("fb_content_type", "gameOrderId");
                bundle.putString("fb_content_id", gameOrderId);
                logger.logEvent("fb_mobile_purchase", bundle);
                if (currency != null){
                    // new BigDecimal(money) keeps the double's exact binary value, so 0.1 becomes
                    // 0.1000000000000000055511151231257827021181583404541015625; currency must be
                    // an ISO 4217 code such as USD, since Currency.getInstance rejects other
                    // strings.
                    logger.logPurchase(new BigDecimal(money), Currency.getInstance(currency));
                }else {
                    logger.logPurchase(new BigDecimal(money), Currency.getInstance(""));
                }
            }
            // AppsFlyer purchase event
            if (advChannels.getAppsFlyerDevKey() != null && !advChannels.getAppsFlyerDevKey().equals("")){
                Map<String,Object> map = new HashMap<>();
                // AppsFlyer gets the revenue as a decimal string, 0.99 giving "0.99", and the
                // currency exactly as passed, null included.
                map.put("af_revenue",String.valueOf(money));
                map.put("af_currency",currency);

                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "purchase", map);
            }
        }
    }

    @Override
    public final void trackCreateRole(Activity context) {
        LogUtils.e("创角打点===============================");
        // Unlike the other track methods there is no channel check, so on mobvistaSDK role
        // creation still goes to AppsFlyer and Facebook when the file configures them.
        if (advChannels == null){
            LogUtils.e("广告打点参数未配置===============================");
            return;
        }
        //appsflyerId
        if (advChannels.getAppsFlyerDevKey() != null && !advChannels.getAppsFlyerDevKey().equals("")){
            Map<String,Object> map = new HashMap<>();
            // Both SDKs receive the event name "Create Role" with no parameters.
            AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(),
                    "Create Role", map);
        }
        //faceBook
        if (advChannels.getFacebookAppId() != null && !advChannels.getFacebookAppId().equals("")){
            AppEventsLogger logger = AppEventsLogger.newLogger(context, advChannels.getFacebookAppId());
            logger.logEvent("Create Role");
        }
    }

}
