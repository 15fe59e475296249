/*
 * A plain bean for a like event. BroadcastSender copies userId, userName, email and platform into
 * the broadcast extras as id, name, email and platform.
 */
package com.garlelio.parameters;

/***
 * 点赞结果: the user who liked, the platform and, as postId, the id of the liked page
 */
public class LikeResult {

    private String userId;
    private String userName;
    private String email;
    private String platform;
    /**
     * Kept on the bean, but BroadcastSender does not copy it into the like broadcast.
     */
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
