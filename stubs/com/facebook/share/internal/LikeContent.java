/*
 * Stand-in for the Facebook SDK's share.internal.LikeContent: the object (such as a page) to like.
 */
package com.facebook.share.internal;

public final class LikeContent {
    private final String objectId;
    /**
     * The type is kept but has no getter here, unlike the SDK's getObjectType.
     */
    private final String objectType;

    private LikeContent(String objectId, String objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String objectId;
        private String objectType;

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public Builder setObjectType(String objectType) {
            this.objectType = objectType;
            return this;
        }

        public LikeContent build() {
            return new LikeContent(objectId, objectType);
        }
    }
}
