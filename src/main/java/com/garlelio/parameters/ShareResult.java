/*
 * A plain bean for a share event. BroadcastSender sends the whole object as the result extra and
 * also copies userId, userName, email and platform into separate string extras. postId reaches
 * receivers only inside the serialized object.
 */
package com.garlelio.parameters;

import java.io.Serializable;

/***
 * 分享结果: the user who shared (empty on the native path, where no login runs), the platform
 * and the id of the post. Serializable because BroadcastSender puts it in the broadcast's Bundle.
 */
public class ShareResult implements Serializable {

    /**
     * Declared explicitly so the stream id does not depend on the computed default, which changes
     * whenever the class members change.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String email;
    private String platform;
    private String postId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
