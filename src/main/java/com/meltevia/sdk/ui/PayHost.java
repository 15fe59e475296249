/*
 * Hosts payment in one dialog: the constructor lists the payments of the stored payment info and
 * selects the first. Each selection builds a fresh fragment and stack and puts the fragment in the
 * content area. The fragments get this host to switch fragments, change modes and close. Unlike
 * the SdkDialog screens, it keeps the float counter itself: show adds one before building the
 * dialog and the dismiss listener removes it.
 */
package com.meltevia.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.framework.FragmentHost;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.pay.google.GooglePayFragment;
import com.meltevia.sdk.pay.google.ItemPayFragment;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.widget.FragmentStack;
import com.meltevia.sdk.widget.MelteviaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Landscape pay dialog: the payments on the left, the selected payment's fragment on the right
 * (a GooglePayFragment, or an ItemPayFragment for a payment with items).
 */
public final class PayHost extends Dialog implements FragmentHost {
    /**
     * Read at construction from the paymentInfo stored by a REQUESTPRODUCTS reply, which must have
     * arrived first.
     */
    private final List<InitConfigBean.Payments> payments;
    private InitConfigBean.Payments payment;
    /**
     * The fragment last shown; setMode forwards to it and does nothing while it is null.
     */
    private MelteviaFragment current;

    private PayHost(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(activity, "cg_dialog_pay"));
        payments = GlobalState.getInstance().getInitConfig().getPaymentInfo().getPayments();
        List<String> titles = new ArrayList<String>();
        for (InitConfigBean.Payments p : payments) {
            titles.add(p.getTitle());
        }
        ListView list = (ListView) findViewById(ResourceUtil.getId(activity, "list_payments"));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        findViewById(ResourceUtil.getId(activity, "btn_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SDKManager.getInstance().setFloatCounter(SDKManager.getInstance().getFloatCounter() - 1);
            }
        });
        // With no payments nothing is selected, so getPayment returns null and no fragment is
        // shown.
        if (!payments.isEmpty()) {
            select(0);
        }
    }

    public static void show(Activity activity) {
        // The counter rises here, not in the constructor, and the dismiss listener lowers it, so
        // each show pairs with one dismissal.
        SDKManager.getInstance().setFloatCounter(SDKManager.getInstance().getFloatCounter() + 1);
        new PayHost(activity).show();
    }

    /** The selected payment. */
    public InitConfigBean.Payments getPayment() {
        return payment;
    }

    private void select(int position) {
        // Selecting again, even the same position, replaces the old fragment and its stack with
        // new ones.
        payment = payments.get(position);
        FragmentStack stack = new FragmentStack();
        MelteviaFragment fragment;
        // A payment with a non-null, non-empty item list gets an ItemPayFragment, which also
        // receives the stack; any other payment gets a GooglePayFragment.
        if (payment.getItems() != null && !payment.getItems().isEmpty()) {
            fragment = new ItemPayFragment(this, stack);
        } else {
            fragment = new GooglePayFragment(this);
        }
        stack.push(fragment);
        showFragment(fragment);
    }

    @Override
    public void showFragment(MelteviaFragment fragment) {
        current = fragment;
        ViewGroup content = (ViewGroup) findViewById(ResourceUtil.getId(getContext(), "layout_content"));
        // Only one fragment view is in the content at a time; removeAllViews clears the previous
        // one first.
        content.removeAllViews();
        content.addView(fragment.getView());
    }

    /** Passed to the fragment shown on the right. */
    @Override
    public void setMode(int mode, MelteviaFragment from) {
        if (current != null) {
            current.onMode(mode, from);
        }
    }

    @Override
    public void close() {
        dismiss();
    }
}
