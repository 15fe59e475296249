/*
 * Mutable holder with a getter and a setter for each setting and no validation; appId reads 0,
 * debug reads false and the strings read null until set.
 */
package com.meltevia.sdk.localbeans;

/**
 * The SDK's static config: the app id, the app key, the debug flag, the server URL and the SDK version.
 */
public class SdkConfig {
    private int appId;
    private String appKey;
    private boolean debug;
    /**
     * Only the caller of setServerUrl can keep the getter's no-trailing-slash promise, because the
     * setter stores the value unchanged.
     */
    private String serverUrl;
    private String sdkVersion;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The SDK server's URL, without a trailing slash. */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
