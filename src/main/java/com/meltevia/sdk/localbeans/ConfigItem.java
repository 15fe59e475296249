package com.meltevia.sdk.localbeans;

/**
 * The SDK's static config: type is the app id, name the app key, enabled the debug flag, value the server URL and remark the SDK version.
 */
public class ConfigItem {
    private int type;
    private String name;
    private boolean enabled;
    private String value;
    private String remark;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    /** The SDK server's URL, without a trailing slash. */
    public String getServerUrl() {
        return value;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
