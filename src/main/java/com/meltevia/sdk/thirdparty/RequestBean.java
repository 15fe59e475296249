/*
 * Builds each request's parameter map from the global state and the task's own parameters, and
 * turns the reply into stored state before calling back. getMap adds the common signed fields,
 * then the fields its type needs, then the task's extras. parseResponse reads the code and lets
 * store write what the type carries into GlobalState. Only then does it call onSuccess, so
 * callbacks can read the new state.
 */
package com.meltevia.sdk.thirdparty;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.meltevia.pay.util.MD5Util;
import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.facade.LocalDataStore;
import com.meltevia.sdk.facade.SdkCallbackDispatcher;
import com.meltevia.sdk.localbeans.SdkConfig;
import com.meltevia.sdk.localbeans.OrderData;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.utils.DeviceUtils;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The parameters of a NetTask, built from GlobalState by its type, and the parser of its reply:
 * {"code":200,"data":{...}} from the SDK server, PayResult's {"code":200,...} from the payment
 * module, {"code":...,"error_msg":...} on failure.
 */
public final class RequestBean {
    private final NetTask task;
    /**
     * Parameters added through NetTask.put; store also reads password and thirdPartyId from here,
     * because the reply does not carry them.
     */
    private final Map<String, Object> extras = new HashMap<String, Object>();

    RequestBean(NetTask task) {
        this.task = task;
    }

    void put(String key, Object value) {
        extras.put(key, value);
    }

    /**
     * Built afresh on every call, so the timestamp and sign follow the current time and the
     * current login.
     */
    public Map<String, Object> getMap() {
        GlobalState state = GlobalState.getInstance();
        SdkConfig config = state.getSdkConfig();
        Context context = SDKManager.getInstance().getActivity();
        String clientDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("appId", config.getAppId());
        map.put("clientDate", clientDate);
        // The sign is the MD5 of appId, clientDate and appKey joined without separators, and the
        // same clientDate is sent beside it, so both must come from this one formatted value.
        map.put("sign", MD5Util.md5(config.getAppId() + clientDate + config.getAppKey()));
        map.put("deviceNo", DeviceUtils.getAndroidId(context));
        map.put("channel", DeviceUtils.getChannel(context));
        map.put("sdkVersion", config.getSdkVersion());
        // userId and token go out only while both are set; switching account clears the token, so
        // requests after that carry neither.
        if (state.getToken() != null && state.getUserInfo() != null) {
            map.put("userId", state.getUserInfo().getUserId());
            map.put("token", state.getToken());
        }
        PayBean pay = state.getPayInfo();
        SessionExtras role = state.getRoleInfo();
        // Cases without break fall through: BINDZONE adds isCreate and then the products' role
        // fields, and PAY adds its order fields and then every payment module key of
        // INITIABHELPER.
        switch (task.getType()) {
            case BINDZONE:
                map.put("isCreate", role.getCreateFlag());
                // and the role, as for the products
            case REQUESTPRODUCTS:
                map.put("gameZoneId", pay.getGameZoneId());
                map.put("roleId", pay.getRoleId());
                map.put("level", pay.getLevel());
                break;
            case PAY:
                map.put("code", pay.getCode());
                map.put("gameOrderId", pay.getGameOrderId());
                map.put("gameZoneId", pay.getGameZoneId());
                map.put("roleId", pay.getRoleId());
                map.put("level", pay.getLevel());
                map.put("productId", pay.getProductId());
                map.put("productName", pay.getProductName());
                map.put("money", pay.getMoney());
                map.put("phoneNum", pay.getPhoneNum());
                map.put("currency", role.getPayCurrency());
                map.put("cardChannelCode", role.getCardChannelCode());
                map.put("cardType", role.getCardType());
                map.put("thirdCardName", role.getThirdCardName());
            case INITIABHELPER:
                // The payment module's keys (its PayOrder).
                map.put("url", config.getServerUrl());
                map.put("appKey", config.getAppKey());
                map.put("clientTime", clientDate);
                map.put("model", Build.MODEL);
                map.put("operatorOs", "android " + Build.VERSION.RELEASE);
                map.put("device", Build.DEVICE);
                map.put("version", config.getSdkVersion());
                // This reads the stored INIT reply, so INIT must have succeeded before a PAY or
                // INITIABHELPER map is built; googlePlayKey is null when that reply had no
                // GoogleVerify.
                InitConfigBean.GoogleVerify verify = state.getInitConfig().getGoogleVerify();
                map.put("googlePlayKey", verify == null ? null : verify.getGpVerify());
                map.put("products", role.getProducts());
                map.put("language", role.getBlueMobileLanguage());
                map.put("ek", role.getBlueMobileAppKey());
                map.put("promotionId", role.getBlueMobilePromotionId());
                map.put("lanreVanProduct", role.getBlueMobileProductId());
                break;
            default:
                break;
        }
        // Extras go in last, so a key put on the task replaces the computed one of the same name;
        // for example a put of level overrides the PayBean level.
        map.putAll(extras);
        return map;
    }

    /** Stores what the reply carries, then calls the task's onSuccess or onFail. */
    public void parseResponse(String response) {
        GlobalState state = GlobalState.getInstance();
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(response);
            code = json.getInt("code");
            // error_msg is preferred; without it msg is used, and without both the message is the
            // empty string.
            msg = json.optString("error_msg", json.optString("msg"));
            if (code == 200) {
                // store runs before the callback and may throw; any exception there turns a 200
                // reply into a failure.
                store(state, json, json.optJSONObject("data"));
            }
        } catch (Exception e) {
            // 111111 is used when the reply was not JSON, had no integer code, or store threw. A
            // null exception message becomes the text null.
            code = 111111;
            msg = String.valueOf(e.getMessage());
        }
        if (code == 200) {
            task.onSuccess(state);
        } else {
            task.onFail(code, msg);
        }
    }

    /**
     * Writes the reply into GlobalState by task type; types not listed store nothing. INIT,
     * products and the login types read the data object, PAY reads the top-level reply.
     */
    private void store(GlobalState state, JSONObject json, JSONObject data) throws Exception {
        Gson gson = new Gson();
        switch (task.getType()) {
            case INIT:
                state.setInitConfig(gson.fromJson(data.toString(), InitConfigBean.class));
                break;
            case REQUESTPRODUCTS:
                // Needs the INIT reply stored first, since it updates that config's paymentInfo; a
                // reply without paymentInfo throws JSONException and the request fails with
                // 111111.
                state.getInitConfig().setPaymentInfo(gson.fromJson(data.getJSONObject("paymentInfo").toString(),
                        InitConfigBean.PaymentInfo.class));
                break;
            case LOGIN:
            case GUEST_LOGIN:
            case BIND_ACCOUNT:
            case THIRD_LOGIN:
                UserInfo user = new UserInfo();
                // userId and token are required, since getInt and getString throw when they are
                // absent; the other fields fall back to empty or zero.
                user.setUserId(data.getInt("userId"));
                user.setUserName(data.optString("userName"));
                user.setUserType(data.optInt("userType"));
                user.setAccountType(data.optInt("accountType"));
                user.setEmail(data.optString("email"));
                user.setNickName(data.optString("nickName"));
                // The password and third-party id come from this request's own parameters; a guest
                // login puts neither, so both become null.
                user.setPassword((String) extras.get("password"));
                user.setThirdPartyId((String) extras.get("thirdPartyId"));
                state.setUserInfo(user);
                state.setToken(data.getString("token"));
                // newUser is kept on the pending order and is false when the reply omits it.
                state.getPendingOrder().setNewUser(data.optBoolean("newUser"));
                break;
            case PAY:
                SessionExtras order = state.getPendingOrder();
                order.setOrderId(json.optString("gameOrderId"));
                // A missing money field gives amount 0; a non-numeric one throws
                // NumberFormatException and the pay request fails with 111111.
                order.setAmount(new BigDecimal(json.optString("money", "0")));
                order.setCurrency(json.optString("currency", null));
                OrderData record = new OrderData();
                record.setUserId(state.getUserInfo().getUserId());
                record.setAppId(state.getSdkConfig().getAppId());
                record.setOrderNo(order.getOrderId());
                // toPlainString keeps exponent notation out of the record; for example an amount
                // parsed from 1E+2 is stored as 100.
                record.setAmount(order.getAmount().toPlainString());
                record.setCurrency(order.getCurrency());
                record.setChannel(String.valueOf(state.getPayInfo().getCode()));
                record.setStatus(200);
                // The record's clientDate is epoch milliseconds, unlike the formatted time sent in
                // requests.
                record.setClientDate(String.valueOf(System.currentTimeMillis()));
                LocalDataStore.saveOrder(record);
                // The game is told of the finished payment only after the order record is saved.
                SdkCallbackDispatcher.onPayFinish();
                break;
            default:
                break;
        }
    }
}
