/*
 * Floating button that the user drags around the screen and taps to open or close the toolbar
 * panel. Touches become calls on FloatWindowManager, which moves, snaps and shows the windows,
 * while the button keeps posX to tell which half of the screen it sits on. After a drag or a
 * close, a task posted on the manager's shared handler swaps the full icon for a half-hidden left
 * or right icon two seconds later. A new touch cancels that task and restores the full icon. Every
 * icon has a red or normal variant, chosen from the manager's red spot flag.
 */
package com.meltevia.sdk.floatwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltevia.sdk.utils.ResourceUtil;

public final class FloatButton extends LinearLayout {
    private FloatWindowManager controller;

    /**
     * Last known horizontal position. It is compared with half the screen width to pick the left
     * or right edge.
     */
    private float posX;
    /**
     * Raw screen coordinates of the last ACTION_DOWN. A release within 5 px of them on both axes
     * counts as a tap.
     */
    private float downX;
    private float downY;

    private ImageView showIcon;
    private ImageView hideLeftIcon;
    private ImageView hideRightIcon;

    /**
     * Posted by hideLater on the manager's handler. Example: with screen width 1080 and posX 650,
     * 650 > 540, so only the right half-hidden icon stays visible.
     */
    protected Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (posX > controller.getScreenWidth() / 2f) {
                setHideRightVisible(true);
                setShowIconVisible(false);
                setHideLeftVisible(false);
                String iconName = controller.hasRedSpot() ? "cg_float_hide_right_red"
                        : "cg_float_hide_right_normal";
                hideRightIcon.setImageResource(ResourceUtil.getDrawableId(
                        getContext(), iconName));
            } else {
                setHideLeftVisible(true);
                setShowIconVisible(false);
                setHideRightVisible(false);
                String iconName = controller.hasRedSpot() ? "cg_float_hide_left_red"
                        : "cg_float_hide_left_normal";
                hideLeftIcon.setImageResource(ResourceUtil.getDrawableId(
                        getContext(), iconName));
            }
        }
    };

    private FloatButton(Context context) {
        super(context);
    }

    public FloatButton(FloatWindowManager controller, Context context) {
        this(context);
        this.controller = controller;

        // Starts from the manager's x ratio, which is 1, so the button begins at the right edge
        // and its first hide picks the right icon.
        posX = controller.getXRatio() * controller.getScreenWidth();

        View view = LayoutInflater.from(getContext()).inflate(
                ResourceUtil.getLayoutId(getContext(), "cg_toolbar_float"),
                null);
        showIcon = (ImageView) view.findViewById(ResourceUtil.getId(context,
                "img_show"));
        hideLeftIcon = (ImageView) view.findViewById(ResourceUtil.getId(
                context, "img_hide_left"));
        hideRightIcon = (ImageView) view.findViewById(ResourceUtil.getId(
                context, "img_hide_right"));
        addView(view);
        refreshIcons();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removes a pending hide so the full icon is not swapped out while the finger is
                // down.
                cancelHide();

                downX = event.getRawX();
                downY = event.getRawY();
                posX = downX;

                refreshIcons();

                break;

            case MotionEvent.ACTION_MOVE:
                // Moves of 5 px or less on both axes are ignored as jitter. While the panel is
                // open the button does not move.
                if (Math.abs(event.getRawX() - downX) > 5
                        || Math.abs(event.getRawY() - downY) > 5) {
                    if (!controller.isContentVisible()) {
                        controller.moveFloatTo(event.getRawX(),event.getRawY());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Centre of the button at release, since the drag keeps the button centred on the
                // finger. Example: rawX 700, width 100 and screen 1080 give 650 > 540, so the
                // button snaps right.
                posX = event.getRawX() - getWidth() / 2f;
                // 松手时是否超过一半宽
                if (event.getRawX() - getWidth() / 2f > controller
                        .getScreenWidth() / 2f) {
                    if (!controller.isContentVisible()) {
                        controller.snapToRight();
                    }
                } else {
                    if (!controller.isContentVisible()) {
                        controller.snapToLeft();
                    }
                }

                // Drag versus tap is judged only by the release point against the down point, so a
                // drag that ends near its start counts as a tap. A tap toggles the panel; opening
                // it keeps the full icon shown with no hide scheduled.
                if (Math.abs(event.getRawX() - downX) > 5
                        || Math.abs(event.getRawY() - downY) > 5) {
                    if (!controller.isContentVisible()) {
                        hideLater();
                    }
                } else {
                    if (controller.isContentVisible()) {
                        controller.hideContentAnimated(posX);
                        hideLater();
                    } else {
                        controller.showContentAt(posX);
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * At most one hide is pending, because the earlier one is removed before the 2000 ms post.
     */
    public void hideLater() {
        cancelHide();
        controller.handler.postDelayed(hideRunnable, 2000);
    }

    private void cancelHide() {
        controller.handler.removeCallbacks(hideRunnable);
    }

    /**
     * Shows the full icon. It runs on each touch down and from showFloat after the red spot flag
     * has been refreshed.
     */
    public void refreshIcons() {
        setShowIconVisible(true);
        setHideLeftVisible(false);
        setHideRightVisible(false);
        String iconName = controller.hasRedSpot() ? "cg_float_show_red"
                : "cg_float_show_normal";
        showIcon.setImageResource(ResourceUtil.getDrawableId(getContext(),
                iconName));
    }

    /**
     * INVISIBLE keeps each icon's layout space, so switching icons does not resize the button.
     */
    private void setShowIconVisible(boolean visble) {
        showIcon.setVisibility(visble ? View.VISIBLE : View.INVISIBLE);
    }

    private void setHideLeftVisible(boolean visble) {
        hideLeftIcon.setVisibility(visble ? View.VISIBLE : View.INVISIBLE);
    }

    private void setHideRightVisible(boolean visble) {
        hideRightIcon.setVisibility(visble ? View.VISIBLE : View.INVISIBLE);
    }

}
