/*
 * Builds the SDK configuration by combining the app id, key and server URL passed in with a debug
 * flag and SDK version read from the assets file config.properties.
 */
package com.meltevia.sdk.thirdparty;

import android.content.Context;

import com.meltevia.sdk.localbeans.SdkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ConfigLoader {
	
	public static SdkConfig loadSdkConfig(Context context, int appId, String appKey, String serverUrl) {
		Properties properties;
		try {
			properties = new Properties();
			InputStream in = context.getAssets().open("config.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
			// Missing keys fall back to false and empty; parseBoolean gives true only for "true"
			// in any case, so "yes" means false.
			String isDebug = properties.getProperty("isDebug", "false").trim();
			String sdkVersion = properties.getProperty("sdkVersion", "").trim();
			SdkConfig conf = new SdkConfig();
			conf.setAppId(appId);
			conf.setAppKey(appKey);
			conf.setDebug(Boolean.parseBoolean(isDebug));
			conf.setServerUrl(serverUrl);
			conf.setSdkVersion(sdkVersion);
			return conf;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the asset can't be opened or read, so callers get null.
		return null;
	}
}
