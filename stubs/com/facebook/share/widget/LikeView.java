/*
 * Stand-in for the Facebook SDK's share.widget.LikeView: a view holding a like button for an object;
 * a click on the button opens the like screen for that object.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;

public class LikeView extends FrameLayout {

    public enum ObjectType {
        /**
         * Only PAGE exists in this stub, while the Facebook SDK's ObjectType also has UNKNOWN and
         * OPEN_GRAPH.
         */
        PAGE;

        @Override
        public String toString() {
            return "page";
        }
    }

    private final Button likeButton;
    private String objectId;
    private ObjectType objectType;

    public LikeView(Context context) {
        super(context);
        likeButton = new Button(context);
        likeButton.setText("Like");
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new LikeDialog((Activity) getContext()).show(new LikeContent.Builder().setObjectId(objectId)
                        .setObjectType(String.valueOf(objectType)).build());
            }
        });
        addView(likeButton);
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }

    public View getLikeButton() {
        return likeButton;
    }
}
