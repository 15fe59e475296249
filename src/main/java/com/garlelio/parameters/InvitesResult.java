/*
 * A plain bean for an invite, whose platform BroadcastSender sends as the only field extra of the
 * invite broadcast.
 */
package com.garlelio.parameters;

/***
 * 邀请结果: only the platform the invite went through
 */
public class InvitesResult {

    private String platform;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
