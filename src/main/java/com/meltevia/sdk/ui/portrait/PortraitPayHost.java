/*
 * Runs the pay flow in a dialog that keeps a FragmentStack, starting with the channel list.
 * showFragment pushes a fragment and displays it; the back view pops to the previous page, or
 * closes the dialog on the last one. show raises SDKManager's float counter and the dismiss
 * listener lowers it, so each dialog changes it by one in each direction. setMode(2) reveals a
 * phone panel whose confirm view passes the typed number to the fragment that asked; any later
 * display hides the panel again.
 */
package com.meltevia.sdk.ui.portrait;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.framework.FragmentHost;
import com.meltevia.sdk.pay.google.GooglePayFragment;
import com.meltevia.sdk.ui.fragment.channel.ChannelPayFragment;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.widget.FragmentStack;
import com.meltevia.sdk.widget.MelteviaFragment;

/**
 * Portrait pay dialog: a stack of fragments, the ChannelPayFragment first; the back button pops
 * (and closes on the first page). Mode 2 shows the phone number panel for the offline payment.
 */
public final class PortraitPayHost extends Dialog implements FragmentHost {
    /**
     * Passed to every fragment created here, so each one can record its parent and find the others
     * by tag.
     */
    private final FragmentStack stack = new FragmentStack();
    /** The fragment that asked for the phone number. */
    private GooglePayFragment asker;

    private PortraitPayHost(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "cg_dialog_pay_portrait"));
        findViewById(ResourceUtil.getId(activity, "btn_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one page left the dialog closes instead of popping, so the stack is never
                // emptied by this button and top() below is never null.
                if (stack.size() > 1) {
                    stack.pop();
                    display(stack.top());
                } else {
                    close();
                }
            }
        });
        findViewById(ResourceUtil.getId(activity, "btn_phone_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (asker != null) {
                    asker.payWithPhone(((EditText) findViewById(ResourceUtil.getId(getContext(), "edit_phone"))).getText().toString());
                }
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SDKManager.getInstance().setFloatCounter(SDKManager.getInstance().getFloatCounter() - 1);
            }
        });
        // The first page is pushed into an empty stack, so its parent is null, and the dialog has
        // content before show is called.
        showFragment(new ChannelPayFragment(this, stack));
    }

    public static void show(Activity activity) {
        // The counter goes up before the dialog appears; the dismiss listener brings it back down
        // however the dialog is closed, whether by back, close() or any other dismissal.
        SDKManager.getInstance().setFloatCounter(SDKManager.getInstance().getFloatCounter() + 1);
        new PortraitPayHost(activity).show();
    }

    /** Pushes the fragment and shows it. */
    @Override
    public void showFragment(MelteviaFragment fragment) {
        stack.push(fragment);
        display(fragment);
    }

    private void display(MelteviaFragment fragment) {
        ViewGroup content = (ViewGroup) findViewById(ResourceUtil.getId(getContext(), "layout_content"));
        // Only one fragment view is attached at a time, and getView returns the cached view, so a
        // page returned to by popping keeps its state.
        content.removeAllViews();
        content.addView(fragment.getView());
        // Every page change hides the phone panel, so the panel is shown only until the next
        // display.
        findViewById(ResourceUtil.getId(getContext(), "layout_phone")).setVisibility(View.GONE);
    }

    @Override
    public void setMode(int mode, MelteviaFragment from) {
        if (mode == 2) {
            // Mode 2 casts the caller to GooglePayFragment; all other modes do nothing.
            asker = (GooglePayFragment) from;
            findViewById(ResourceUtil.getId(getContext(), "layout_phone")).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void close() {
        dismiss();
    }
}
