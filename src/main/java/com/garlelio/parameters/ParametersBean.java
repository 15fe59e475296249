/*
 * Holds the values a share needs: an app link URL, an application id, a title, a description and a
 * preview image URL. Each is a plain String with a getter and a setter. Nothing is checked or
 * given a default, so any field that was never set reads as null.
 */
package com.garlelio.parameters;

/***
 * 定义分享所需参数的
 *
 */
public class ParametersBean {

    //applinkurl
    private String appLinkUrl;
    //app id
    private String applicationId;
    //分享的标题
    private String contentTitle;
    //分享的内容
    private String contentDescription;
    //图片路径地址
    private String previewImageUrl;

    public String getAppLinkUrl() {
        return appLinkUrl;
    }

    public void setAppLinkUrl(String appLinkUrl) {
        this.appLinkUrl = appLinkUrl;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }

    public void setPreviewImageUrl(String previewImageUrl) {
        this.previewImageUrl = previewImageUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }
}
