/*
 * Lists the products of one payment setup with a buy button each, writes the chosen product into
 * the shared pay info and session extras, and sends the pay request. The payment and optional item
 * are resolved at construction and again in onInit, from the pay host or from neighbouring
 * fragments; the adapter reads the payment each time it draws. A buy click turns the payment
 * channel or the item's card code into a pay code. That code decides whether to confirm first, to
 * buy at once, or (code 7) only to switch the parent or host to mode 2, leaving payWithPhone to
 * start the purchase. Pay results are shown in dialogs that may close the host.
 */
package com.meltevia.sdk.pay.google;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.thirdparty.GlobalState;
import com.meltevia.sdk.thirdparty.NetTask;
import com.meltevia.sdk.framework.FragmentHost;
import com.meltevia.sdk.interfaces.DoubleBtnCallBack;
import com.meltevia.sdk.interfaces.SingleBtnCallBack;
import com.meltevia.sdk.localbeans.PayBean;
import com.meltevia.sdk.localbeans.SessionExtras;
import com.meltevia.sdk.facade.PayFacade;
import com.meltevia.sdk.netbeans.InitConfigBean;
import com.meltevia.sdk.ui.AccountCenter;
import com.meltevia.sdk.ui.DialogHelper;
import com.meltevia.sdk.ui.PayHost;
import com.meltevia.sdk.ui.fragment.channel.ChannelPayFragment;
import com.meltevia.sdk.utils.LogUtils;
import com.meltevia.sdk.utils.ResourceUtil;
import com.meltevia.sdk.utils.UserTypes;
import com.meltevia.sdk.widget.FragmentStack;
import com.meltevia.sdk.widget.MelteviaFragment;

import java.util.ArrayList;
import java.util.List;

public final class GooglePayFragment extends MelteviaFragment {
	/**
	 * Resource names, resolved to view ids through ResourceUtil in onViewReady.
	 */
	private final String titleResName = "txt_title";
	private final String listResName = "list_select";
	
	private TextView titleView;
	private ListView listView;
	
	/**
	 * Never null after loadPaymentInfo returns, because the channel check there dereferences it;
	 * the title and every list row read from it.
	 */
	private InitConfigBean.Payments payment;
	private ProductAdapter adapter;
	/**
	 * Stays null when no matching parent or sibling fragment exists, and a buy click then falls
	 * through to the unsupported branch unless the payment channel is 1.
	 */
	private InitConfigBean.Items item;
	
	public GooglePayFragment(FragmentHost host) {
		super(host);
		loadPaymentInfo();
	}
	
	public GooglePayFragment(FragmentHost host, FragmentStack stack) {
		super(host, stack);
		loadPaymentInfo();
	}
	
	/**
	 * Runs from both constructors and again on each onInit, so a later call replaces the payment
	 * and item chosen earlier.
	 */
	private void loadPaymentInfo() {
		// Opened from the pay host: take the payment from it.
		if (host instanceof PayHost) {
			payment = ((PayHost) host).getPayment();
			
			// The item comes from the item fragment, if there is one.
			if(this.findParentFragment("1")!=null){
				// The lookup runs twice, and the cast assumes the fragment under key "1" is an
				// ItemPayFragment.
				item = ((ItemPayFragment)findParentFragment("1")).getItem();
			}
			
		} else {
			// Otherwise take it from the channel fragment, or the first configured payment.
			if (findFragment("0") == null) {
				// An empty payments list makes get(0) throw IndexOutOfBoundsException here.
				payment = SDKManager.getInstance().getDataManager().getInitConfig().getPaymentInfo().getPayments().get(0);
			} else {
				payment = ((ChannelPayFragment) findFragment("0")).getPayment();
				item = ((ChannelPayFragment) findFragment("0")).getItem();
			}
		}
		
		// For channel 1 the session's products are replaced by the product names, in list order.
		if (payment.getChannel() == 1) {
			SessionExtras u = SDKManager.getInstance().getDataManager().getRoleInfo();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < payment.getProducts().size(); i++) {
				list.add(payment.getProducts().get(i).getProductName());
			}
			u.setProducts(list);
			SDKManager.getInstance().getDataManager().setRoleInfo(u);
		}
	}
	
	
	
	
	
	@Override
	public final View onCreateView(LayoutInflater inflater) {
		// The layout is looked up by name at runtime, so a renamed resource fails only when the
		// view is created.
		return inflater.inflate(ResourceUtil.getLayoutId(getContext(), "cg_fragment_pay_google"), null);
	}

	@Override
	public final void onViewReady(View root) {
		// Fill the view.
		titleView = (TextView) findViewById(ResourceUtil.getId(getContext(), titleResName));
		listView = (ListView) findViewById(ResourceUtil.getId(getContext(), listResName));
		
		titleView.setText(payment.getTitle());
		adapter = new ProductAdapter();
		listView.setAdapter(adapter);
	}
	
	@Override
	public final void onInit() {
		// Needs onViewReady to have run first, since the adapter is created there and would be
		// null before it.
		loadPaymentInfo();
		adapter.notifyDataSetChanged();
		super.onInit();
	}
	
	// Sends the pay request and shows the result in a dialog.
	public final void startPurchase() {
		// The callbacks run after the request completes and call getContext() and host again at
		// that point.
		PayFacade.startPay(new NetTask(NetTask.RequestType.PAY) {
			@Override
			public final void onSuccess(GlobalState data) {
				String title = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_buy_success"));
				// A true closeOnConfirm closes the host once the success dialog is confirmed.
				boolean closeOnConfirm = true;
				// Guests get a two-button dialog, and both buttons close the host; only confirm
				// also opens the account upgrade.
				if (SDKManager.getInstance().getDataManager().getUserInfo().getUserType() == UserTypes.USER_TYPE_GUEST) {
					String msg = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_tourist_update_tips"));
					String left = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_cancel"));
					String right = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_confirm"));
					DialogHelper.showConfirmDialog(title, msg, left, right, new DoubleBtnCallBack() {
						@Override
						public void confirm() {
							// Close and show the account upgrade.
							host.close();
							AccountCenter.showUpgrade(getContext());
						}
						
						@Override
						public void cancel() {
							host.close();
						}
					});
				} else {
					String msg = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_buy_success_tip"));
					DialogHelper.showMessageDialog(title, msg, getContext().getString(ResourceUtil.getStringId(getContext(), "txt_confirm")), new SingleBtnCallBack() {
						@Override
						public void confirm() {
							if (closeOnConfirm) {
								// close the host.
								host.close();
							}
						}
					});
				}
			}
			
			@Override
			public final void onFail(int code, String msg) {
				String title = getContext().getString(ResourceUtil.getStringId(getContext(), "txt_buy_fail"));
				// The message resource is picked by the failure code, so code 3 reads
				// "net_error_3".
				String info = getContext().getString(ResourceUtil.getStringId(getContext(), "net_error_" + code));
				boolean closeOnConfirm = false;
				DialogHelper.showMessageDialog(title, info, getContext().getString(ResourceUtil.getStringId(getContext(), "txt_confirm")), new SingleBtnCallBack() {
					@Override
					public void confirm() {
						if (closeOnConfirm) {
							host.close();
						}
					}
				});
			}
		});
	}

	/** Offline pay (code 7): stores the phone number and starts the purchase; an empty one sends nothing. */
	public final void payWithPhone(String phone) {
		// A null phone throws here; an all-blank one such as "   " trims to length 0 and returns
		// without storing or purchasing.
		if (phone.trim().length() != 0) {
			SDKManager.getInstance().getDataManager().getPayInfo().setPhoneNum(phone.trim());
			startPurchase();
		}
	}

	/**the adapter to display payment interface*/
	private final class ProductAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count follows the current payment, so after onInit swaps it,
			// notifyDataSetChanged redraws the new list.
			return payment.getProducts().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the product; rows look the product up in payment by index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ItemHolder holder;
			if (null == convertView) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						ResourceUtil.getLayoutId(getContext(), "cg_pay_google_item"), null);
				
				holder.nameView = (TextView) convertView.findViewById(ResourceUtil.getId(getContext(), "txt_name"));
				holder.buyButton = (ImageView) convertView.findViewById(ResourceUtil.getId(getContext(), "img_btn"));
				
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			InitConfigBean.Products product = payment.getProducts().get(position);
			// With game currency 100, amount 0.99 and currency USD, the row shows "100 = 0.99
			// USD".
			String info = product.getGameCurrency() + " = " + product.getAmount() + " " + product.getCurrency();
			
			holder.nameView.setText(info);
			// Recycled rows keep one button, so the current position is stored as its tag and read
			// back on click instead of capturing a stale index.
			holder.buyButton.setTag(position);
			
			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = Integer.parseInt(v.getTag().toString());
					InitConfigBean.Products product = payment.getProducts().get(pos);
					String product_id = product.getProductName();
					// The same sample product is named "0.99USD=100" here, and this name is also
					// shown in the confirm question.
					String name = product.getAmount() + product.getCurrency() + "=" + product.getGameCurrency();
					SessionExtras u = SDKManager.getInstance().getDataManager().getRoleInfo();
					u.setPayCurrency(product.getCurrency());
					
					// Store purchase info.
					PayBean bean = SDKManager.getInstance().getDataManager().getPayInfo();
					bean.setProductId(product_id);
					bean.setProductName(name);
					bean.setMoney(product.getAmount());

					// Channel 1 wins over any item, so the card fields of the session extras are
					// left untouched on that path.
					if (payment.getChannel() == 1) {
						bean.setCode(1);
					} else if (item != null && item.getChannel() == 21) {
						if (item.getCode() != null) {
							if (item.getCode().length() != 0) {
								// A code that is not a number throws NumberFormatException. Codes
								// 26 to 29 map to pay codes 4 to 7, so "27" gives 5; any other
								// number leaves the pay code already stored in the pay info as it
								// was.
								int cardType = Integer.parseInt(item.getCode());
								if (cardType == 26) {
									bean.setCode(4);
								} else if (cardType == 27) {
									bean.setCode(5);
								} else if (cardType == 28) {
									bean.setCode(6);
								} else if (cardType == 29) {
									bean.setCode(7);
								}
							}
						}
						// The item's channel, code and card name are carried in these session extras
						// fields.
						u.setCardChannelCode(String.valueOf(item.getChannel()));
						u.setCardType(item.getCode());
						u.setThirdCardName(item.getThirdCardName());
					} else {
						LogUtils.e("new pay way cannot support");
						return;
					}

					// Saved only after a pay code has been chosen; the unsupported branch returns
					// before this, so nothing is stored there.
					SDKManager.getInstance().getDataManager().setPayInfo(bean);
					
					// Codes 4 and 6 ask the user to confirm before paying.
					if (bean.getCode() == 4 || bean.getCode() == 6) {
						DialogHelper.showConfirmDialog(getContext().getString(ResourceUtil.getStringId(getContext(), "txt_warn")),
								getContext().getString(ResourceUtil.getStringId(getContext(), "txt_sure_pay")) + name + " ?", 
								getContext().getString(ResourceUtil.getStringId(getContext(), "txt_cancel")),
								getContext().getString(ResourceUtil.getStringId(getContext(), "txt_confirm")),
								new DoubleBtnCallBack() {
									@Override
									public void confirm() {
										startPurchase();
									}
									@Override
									public void cancel() {
										// nothing to do.
									}
								});
					} else if (bean.getCode() == 7) {
						// The mode is set on the parent when opened from the pay host and on the
						// host otherwise, matching where loadPaymentInfo took the payment from.
						if (host instanceof PayHost) {
							setParentMode(2);
						} else {
							setHostMode(2);
						}
					} else {
						// Every other code, including 1 and 5, buys at once without a confirm
						// dialog.
						startPurchase();
					}
				}
			});
			
			return convertView;
		}
		
		private final class ItemHolder {
			TextView nameView;
			ImageView buyButton;
		}
	}
	
}
