/*
 * Writes error-level lines under one tag, and skips them only when a loaded SdkConfig has debug
 * turned off.
 */
package com.meltevia.sdk.utils;

import android.util.Log;

import com.meltevia.sdk.localbeans.SdkConfig;
import com.meltevia.sdk.thirdparty.GlobalState;

/**
 * The SDK's log; quiet once config.properties has turned debug off.
 */
public final class LogUtils {

    public static void e(String msg) {
        SdkConfig config = GlobalState.getInstance().getSdkConfig();
        // The config is null until it is loaded, so messages logged early always appear;
        // String.valueOf turns a null message into "null".
        if (config == null || config.isDebug()) {
            Log.e("MelteviaSDK", String.valueOf(msg));
        }
    }
}
