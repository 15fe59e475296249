/*
 * Lists the payment options from the init config and records which one the player picks, exposing
 * the choice through getPayment and getItem. A payment with items expands into one row per item; a
 * payment without items gives a single row with a null item. A click stores that row's payment and
 * item in fields, then pushes a GooglePayFragment onto the host, so the getters always reflect the
 * most recent click.
 */
package com.meltevia.sdk.ui.fragment.channel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltevia.sdk.framework.FragmentHost;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.pay.google.GooglePayFragment;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.widget.FragmentStack;
import com.meltevia.sdk.widget.MelteviaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the portrait pay dialog: one row per payment, or per item for a payment with items
 * ("title - item name"). A chosen row opens a GooglePayFragment in the host.
 */
public final class ChannelPayFragment extends MelteviaFragment {
    /**
     * Set only by a row click, so it is null until the first click.
     */
    private InitConfigBean.Payments payment;
    private InitConfigBean.Items item;

    public ChannelPayFragment(FragmentHost host, FragmentStack stack) {
        super(host, stack);
    }

    @Override
    public String getTag() {
        // FragmentStack.find and findParentFragment locate this page by this tag.
        return "0";
    }

    public InitConfigBean.Payments getPayment() {
        return payment;
    }

    /** Null for a payment without items (channel 1). */
    public InitConfigBean.Items getItem() {
        return item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(ResourceUtil.getLayoutId(getContext(), "cg_fragment_channel"), null);
    }

    @Override
    public void onViewReady(View root) {
        // Parallel lists: row i pays with rowPayments[i] and rowItems[i].
        final List<InitConfigBean.Payments> rowPayments = new ArrayList<InitConfigBean.Payments>();
        final List<InitConfigBean.Items> rowItems = new ArrayList<InitConfigBean.Items>();
        List<String> names = new ArrayList<String>();
        // Example: payment A with no items and payment B with items x and y give the rows "A", "B
        // - x" and "B - y", with rowItems holding null, x and y.
        for (InitConfigBean.Payments p : GlobalState.getInstance().getInitConfig().getPaymentInfo().getPayments()) {
            if (p.getItems() == null || p.getItems().isEmpty()) {
                rowPayments.add(p);
                rowItems.add(null);
                names.add(p.getTitle());
            } else {
                for (InitConfigBean.Items i : p.getItems()) {
                    rowPayments.add(p);
                    rowItems.add(i);
                    names.add(p.getTitle() + " - " + i.getName());
                }
            }
        }
        ListView list = (ListView) findViewById(ResourceUtil.getId(getContext(), "list_channels"));
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position matches the index in all three lists, because the adapter is built from
                // names in the same loop order.
                payment = rowPayments.get(position);
                item = rowItems.get(position);
                // The new fragment's constructor reads stack.top(), which is this page, so this
                // page becomes its parent.
                host.showFragment(new GooglePayFragment(host, stack));
            }
        });
    }
}
