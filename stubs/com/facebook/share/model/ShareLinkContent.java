/*
 * Stand-in for the Facebook SDK's share.model.ShareLinkContent: a link to share, with its picture.
 */
package com.facebook.share.model;

import android.net.Uri;

/**
 * This stub lacks the SDK's getContentUrl and getImageUrl, so nothing reads these links.
 */
public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    private final Uri imageUrl;

    private ShareLinkContent(Uri contentUrl, Uri imageUrl) {
        this.contentUrl = contentUrl;
        this.imageUrl = imageUrl;
    }

    public static class Builder {
        private Uri contentUrl;
        private Uri imageUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, imageUrl);
        }
    }
}
