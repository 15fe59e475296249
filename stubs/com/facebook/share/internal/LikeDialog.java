/*
 * Stand-in for the Facebook SDK's share.internal.LikeDialog: opens the like screen for an object.
 */
package com.facebook.share.internal;

import android.app.Activity;

import com.facebook.FacebookActivity;

public class LikeDialog {
    public static final int REQUEST_CODE = 0xFB04;

    private final Activity activity;

    public LikeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(LikeContent content) {
        FacebookActivity.start(activity, REQUEST_CODE, content.getObjectId());
    }
}
