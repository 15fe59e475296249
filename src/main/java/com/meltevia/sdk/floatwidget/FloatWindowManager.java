/*
 * Owns the three overlay windows of the floating widget (button, toolbar panel and welcome banner)
 * and places them through the activity's WindowManager. One instance lives until destroy; its
 * constructor measures the screen and adds all three views hidden. FloatButton reports touches
 * here, and the manager moves or snaps the button window, places the panel beside it and plays the
 * panel's enter and exit animations. The shared handler carries the widget's delayed tasks, so
 * destroy can drop them all at once. ToolbarView sets the red spot flag while it builds its
 * entries, and FloatButton reads it for its icons.
 */
package com.meltevia.sdk.floatwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.lang.reflect.Method;

public final class FloatWindowManager {

    /**
     * Single shared instance. getInstance returns it whatever activity is passed later, until
     * destroy clears it.
     */
    private static FloatWindowManager instance;

    private enum ViewTag {
        FLOAT_VIEW_TAG, CONTENT_VIEW_TAG, WELECOME_VIEW_TAG
    }

    private Context context;
    private FloatButton floatView;
    private LayoutParams floatParams;
    private ToolbarView contentView;
    private LayoutParams contentParams;

    private int screenWidth;
    private int screenHeight;
    /**
     * Fractions of the screen size for the button's first position. Example: on 1080 x 1920 the
     * button starts at x 1080 and y (int)(1920 * 0.29) = 556.
     */
    private float yRatio = 0.29f;
    private float xRatio = 1f;

    /**
     * Bound to the looper of the thread running the constructor, so every delayed task of the
     * widget runs on that thread.
     */
    public Handler handler;
    private WindowManager windowManager;

    private LayoutParams welcomeParams;
    private WelcomeView welcomeView;
    private boolean redSpot;

    @SuppressWarnings("deprecation")
    private FloatWindowManager(Activity context) {
        this.context = context;
        handler = new Handler();

        // The activity's own window manager gives its application windows the activity's token.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        try {
            // 判断是否隐藏了虚拟导航键
            boolean hideNavigation = (context.getWindow().getDecorView()
                    .getSystemUiVisibility() == (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN)
                    : (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)));

            if (hideNavigation) {
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                // getRealMetrics is reached by reflection and reports the full display, including
                // the space the navigation bar would take.
                Method method = Class.forName("android.view.Display").getMethod("getRealMetrics",
                        DisplayMetrics.class);
                method.invoke(display, dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            } else {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 如果发生异常 进入默认此方法。
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        // The fields passed here are still null, so each call builds a new view and new params.
        // floatParams is also still null, so the branches that read the button and panel heights
        // are skipped while those views do not exist yet.
        createView(welcomeView, welcomeParams, ViewTag.WELECOME_VIEW_TAG);
        createView(contentView, contentParams, ViewTag.CONTENT_VIEW_TAG);
        createView(floatView, floatParams, ViewTag.FLOAT_VIEW_TAG);
        // All three windows stay added but hidden until showFloat or showWelcome.
        contentView.setVisibility(View.GONE);
        floatView.setVisibility(View.GONE);
        welcomeView.setVisibility(View.GONE);
    }

    public static FloatWindowManager getInstance(Activity context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }
        return instance;
    }

    /**
     * populateItems runs before refreshIcons because building the entries updates the red spot
     * flag that the icon reads.
     */
    public void showFloat() {
        contentView.setVisibility(View.GONE);
        contentView.populateItems();
        floatView.refreshIcons();
        floatView.setVisibility(View.VISIBLE);
        floatView.hideLater();
    }

    /**
     * The windows stay attached to the window manager, so showFloat can bring them back.
     */
    public void hideFloat() {
        contentView.setVisibility(View.GONE);
        floatView.setVisibility(View.GONE);
    }

    public static void destroy() {
        if (instance != null) {
            // A pending hide or collapse would reach the views cleared below.
            instance.handler.removeCallbacksAndMessages(null);
            instance.windowManager.removeView(instance.floatView);
            instance.windowManager.removeView(instance.contentView);
            instance.windowManager.removeView(instance.welcomeView);
            instance.floatView = null;
            instance.contentView = null;
            instance.welcomeView = null;
            // Dropping the instance makes the next getInstance build and add fresh windows for the
            // activity it receives.
            instance = null;
        }
    }

    /**
     * The exit animation starts at once and the panel is set GONE 300 ms later; until then
     * isContentVisible still reports it open. The side is judged against half the screen width in
     * whole pixels, for example 540 for 1080.
     */
    public void hideContentAnimated(float posX) {

        handler.postDelayed(new Runnable() {
            public void run() {
                contentView.setVisibility(View.GONE);
            }
        }, 300);

        String exitAnim = posX > screenWidth / 2 ? "anim_bar_right_exit" : "anim_bar_left_exit";
        contentView.playAnimation(exitAnim);
    }

    public void showContentAt(float floatXPosition) {
        LayoutParams params = contentParams;

        // Right half: the panel is measured without limits to learn its natural width, then placed
        // left of the button. Example: button x 1080, button width 100 and panel width 400 give x
        // = 1080 - 50 - 400 = 630.
        if (floatXPosition > screenWidth / 2) {
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            contentView.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredWidth = contentView.getMeasuredWidth();
            params.x = floatParams == null ? 0 : floatParams.x - floatView.getWidth() / 2
                    - measuredWidth;
            // On either side the panel sits 6 px below the button's top edge.
            params.y = floatParams == null ? 0 : floatParams.y + 6;
        } else {
            // Left half: the panel starts half a button width right of the button's x, for example
            // 0 + 50 = 50.
            params.x = floatParams == null ? 0 : floatParams.x + floatView.getWidth() / 2;
            params.y = floatParams == null ? 0 : floatParams.y + 6;
        }
        // The panel is made visible before the layout update, and its background and enter
        // animation follow the same side as its position.
        contentView.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(contentView, contentParams);
        String enterAnim = floatXPosition > screenWidth / 2 ? "anim_bar_right_enter"
                : "anim_bar_left_enter";
        String background = floatXPosition > screenWidth / 2 ? "cg_float_content_bg_right"
                : "cg_float_content_bg_left";
        contentView.applyBackground(background);
        contentView.playAnimation(enterAnim);
    }

    public void showWelcome() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        welcomeView.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = welcomeView.getMeasuredWidth();
        // Centres the banner horizontally and keeps the y set in createView. Example: screen 1080
        // and banner width 300 give x = 540 - 150 = 390.
        welcomeParams.x = screenWidth / 2 - measuredWidth / 2;
        windowManager.updateViewLayout(welcomeView, welcomeParams);
        welcomeView.show();
    }

    /**
     * Only VISIBLE counts, so during its 300 ms exit animation the panel still counts as open.
     */
    public boolean isContentVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    public void moveFloatTo(float rawX, float rawY) {
        // Centres the button window under the finger, since raw coordinates are screen based like
        // the window's offsets. Example: rawX 500 and width 100 give x 450.
        floatParams.x = (int) rawX - floatView.getWidth() / 2;
        floatParams.y = (int) rawY - floatView.getHeight() / 2;
        windowManager.updateViewLayout(floatView, floatParams);
    }

    /**
     * Only x changes and y stays where the drag left it. Nothing happens once destroy has cleared
     * the button.
     */
    public void snapToLeft() {
        if (floatView != null) {
            floatParams.x = 0;
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }

    public void snapToRight() {
        if (floatView != null) {
            // Puts the button's left edge at the screen width and keeps y.
            floatParams.x = screenWidth;
            windowManager.updateViewLayout(floatView, floatParams);
        }
    }

    /**
     * 将view和layoutparams关联起来正式加入到屏幕中
     */
    private void createView(View v, LayoutParams params, ViewTag viewTag) {
        // A null view is built from the tag, and each constructor gets this manager as its
        // controller.
        if (v == null) {
            switch (viewTag) {
                case FLOAT_VIEW_TAG:
                    v = new FloatButton(this, context);
                    break;

                case CONTENT_VIEW_TAG:
                    v = new ToolbarView(this, context);
                    break;
                case WELECOME_VIEW_TAG:
                    v = new WelcomeView(this, context);
                    break;
            }
        }
        // New params stay tied to their view for its lifetime; later moves change these same
        // objects and then call updateViewLayout.
        if (params == null) {
            params = new LayoutParams();
            params.type = LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;

            // 是否需要获得焦点
            params.flags = (LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // FLAG_NOT_FOCUSABLE leaves key input with the activity, and FLAG_NOT_TOUCH_MODAL
            // passes touches outside the window to the windows behind it.
            params.gravity = Gravity.LEFT | Gravity.TOP;

            // TYPE_PHONE needs the overlay permission granted at runtime from API 23. TYPE_TOAST
            // is used instead when both the target and the device are 23 or higher. From 26 such
            // toast windows are refused, so there an application window of the activity is used.
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) // 目标版本与系统版本均不低于6.0时改用 TYPE_TOAST
            {
                // Example: target 28 on a device at 24 gives TYPE_TOAST, target 28 on a device at
                // 29 gives TYPE_APPLICATION, and target 22 keeps TYPE_PHONE on any device.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O
                            ? LayoutParams.TYPE_APPLICATION : LayoutParams.TYPE_TOAST;
                }
            }

            // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            // The welcome window takes the button's x. Its y offset reads the button and panel
            // heights only when floatParams exists.
            if (viewTag == ViewTag.WELECOME_VIEW_TAG) {
                params.x = floatParams == null ? 0 : floatParams.x;
                params.y = floatParams == null ? 0 : (floatParams.y + (floatView.getHeight() - contentView.getHeight()) / 2);
            } else {
                // With no button params yet, the start point comes from the ratios; otherwise the
                // window lines up with the button.
                params.x = floatParams == null ? (int) (screenWidth * xRatio) : floatParams.x;
                params.y = floatParams == null ? (int) (screenHeight * yRatio) : floatParams.y
                        + (floatView.getHeight() - contentView.getHeight()) / 2;
            }
        }

        // Each view has to be added here before any updateViewLayout on it, which the constructor
        // ensures by adding all three.
        windowManager.addView(v, params);

        // v and params are local copies of the references passed in, so this switch stores the
        // objects built above back into the fields.
        switch (viewTag) {
            case FLOAT_VIEW_TAG:
                floatParams = params;
                floatView = (FloatButton) v;
                break;

            case CONTENT_VIEW_TAG:
                contentParams = params;
                contentView = (ToolbarView) v;
                break;
            case WELECOME_VIEW_TAG:
                welcomeParams = params;
                welcomeView = (WelcomeView) v;
                break;
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public boolean hasRedSpot() {
        return redSpot;
    }

    public void setRedSpot(boolean redSpot) {
        this.redSpot = redSpot;
    }

    public float getXRatio() {
        return xRatio;
    }

}
