/*
 * Banner that greets the logged-in user by name, shown through FloatWindowManager.showWelcome. It
 * slides in, starts its exit animation two seconds later and is set GONE four seconds after that.
 * Both delayed steps are tasks on the manager's shared handler. Calling show again cancels both
 * tasks and restarts the sequence.
 */
package com.meltevia.sdk.floatwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.localbeans.UserInfo;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;

public final class WelcomeView extends LinearLayout {

    private RelativeLayout loginLayout;
    private FloatWindowManager controller;
    private View contentView;

    private WelcomeView(Context context) {
        super(context);
    }

    public WelcomeView(FloatWindowManager controller, Context context) {
        this(context);
        this.controller = controller;
        contentView = LayoutInflater.from(getContext()).inflate(
                ResourceUtil.getLayoutId(getContext(), "cg_activity_login_success"), null);
        loginLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId(getContext(),
                "layout_login_success"));
        addView(contentView);
    }

    public void show() {
        ImageView logo = (ImageView) findViewById(ResourceUtil.getId(getContext(), "img_logo"));
        logo.setImageResource(ResourceUtil.getDrawableId(getContext(), "cg_img_logo"));
        // Tasks left from an earlier show are removed, so a repeat restarts the timing instead of
        // hiding early.
        loginLayout.clearAnimation();
        controller.handler.removeCallbacks(exitRunnable);
        controller.handler.removeCallbacks(hideRunnable);
        TextView tv_user_name = (TextView) contentView.findViewById(ResourceUtil.getId(
                getContext(), "txt_user_name"));
        // Requires a logged-in user, because userInfo is used below without a null check.
        UserInfo userInfo = SDKManager.getInstance().getDataManager().getUserInfo();
        String displayName = "";
        // Social and external accounts show the nickname; every other account type shows the user
        // name.
        if (userInfo.getAccountType() == UserTypes.ACCOUNT_TYPE_SOCIAL
                || userInfo.getAccountType() == UserTypes.ACCOUNT_TYPE_EXTERNAL) {
            displayName += userInfo.getNickName();
        } else {
            displayName += userInfo.getUserName();

        }
        tv_user_name.setText(displayName);

        setVisibility(View.VISIBLE);
        loginLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                ResourceUtil.getAnimId(getContext(), "welecome_enter_anim")));

        // Timeline: enter animation at 0 ms, exit animation at 2000 ms, hidden at 6000 ms.
        controller.handler.postDelayed(exitRunnable, 2000);
    }

    Runnable exitRunnable = new Runnable() {

        @Override
        public void run() {
            loginLayout.startAnimation(AnimationUtils.loadAnimation(getContext(),
                    ResourceUtil.getAnimId(getContext(), "welecome_exit_anim")));
            controller.handler.postDelayed(hideRunnable, 4000);
            // Removing itself also clears any other queued copy of this task.
            controller.handler.removeCallbacks(this);
        }
    };

    Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            setVisibility(View.GONE);
            controller.handler.removeCallbacks(this);
        }
    };
}
