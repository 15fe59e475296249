/*
 * Shows the host's payment items in a list, keeps at most one GooglePayFragment on the shared
 * stack above itself, and swaps that fragment's view in each time a new item is tapped. It also
 * remembers which GooglePayFragment last asked for a phone number and passes the typed number back
 * to it.
 */
package com.meltevia.sdk.pay.google;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.meltevia.sdk.framework.FragmentHost;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.ui.PayHost;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.widget.FragmentStack;
import com.meltevia.sdk.widget.MelteviaFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the items of the PayHost's payment; a chosen item shows a GooglePayFragment below the list.
 * Mode 2 shows the phone number panel for the offline payment.
 */
public final class ItemPayFragment extends MelteviaFragment {
	/**
	 * The item last tapped, read through getItem; null until the first tap.
	 */
	private InitConfigBean.Items item;
	/** The fragment that asked for the phone number. */
	private GooglePayFragment asker;

	public ItemPayFragment(FragmentHost host, FragmentStack stack) {
		super(host, stack);
	}

	@Override
	public String getTag() {
		return "1";
	}

	public InitConfigBean.Items getItem() {
		return item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater) {
		return inflater.inflate(ResourceUtil.getLayoutId(getContext(), "cg_fragment_items"), null);
	}

	@Override
	public void onViewReady(View root) {
		// The host is cast to PayHost, so any other FragmentHost would throw ClassCastException
		// here.
		final List<InitConfigBean.Items> items = ((PayHost) host).getPayment().getItems();
		List<String> names = new ArrayList<String>();
		for (InitConfigBean.Items i : items) {
			names.add(i.getName());
		}
		ListView list = (ListView) findViewById(ResourceUtil.getId(getContext(), "list_items"));
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// item is set before the new GooglePayFragment is created and shown.
				item = items.get(position);
				// Replace the products of the item chosen before.
				if (stack.top() != ItemPayFragment.this) {
					// If anything sits above this fragment, it is popped before the new page is
					// pushed, so after tapping three items the stack holds this fragment and only
					// the third item's page.
					stack.pop();
				}
				GooglePayFragment pay = new GooglePayFragment(host, stack);
				stack.push(pay);
				ViewGroup content = (ViewGroup) findViewById(ResourceUtil.getId(getContext(), "layout_item_content"));
				// removeAllViews drops the previous item's view, so only the new page shows.
				content.removeAllViews();
				content.addView(pay.getView());
				// Choosing a new item hides the phone panel, and only mode 2 shows it again.
				findViewById(ResourceUtil.getId(getContext(), "layout_phone")).setVisibility(View.GONE);
			}
		});
		findViewById(ResourceUtil.getId(getContext(), "btn_phone_confirm")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any mode 2 request asker is null and the button does nothing; otherwise
				// the number is passed exactly as typed, even when it is empty.
				if (asker != null) {
					asker.payWithPhone(((EditText) findViewById(ResourceUtil.getId(getContext(), "edit_phone"))).getText().toString());
				}
			}
		});
	}

	@Override
	public void onMode(int mode, MelteviaFragment from) {
		// Every mode other than 2 is ignored.
		if (mode == 2) {
			// The cast expects mode 2 to come from a GooglePayFragment; asker keeps the most
			// recent one, replacing any earlier one.
			asker = (GooglePayFragment) from;
			findViewById(ResourceUtil.getId(getContext(), "layout_phone")).setVisibility(View.VISIBLE);
		}
	}
}
