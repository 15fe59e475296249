/*
 * Routes login, photo or link sharing, page likes and friend invites to a single FacebookHelper,
 * and acts only when the stored channelType matches one of two channel constants. initHelper
 * builds the helper from a channel list and leaves channelType at the last listed value. Every do*
 * method marks the object as used, and onActivityResult forwards results only after that. onPause
 * and onResume are forwarded whenever the channel matches. Each action takes its application id
 * from the passed ParametersBean, and where needed the app link and preview image URLs as well.
 */
package com.garlelio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.garlelio.callback.InvitesCallBack;
import com.garlelio.callback.LikeCallBack;
import com.garlelio.callback.LoginCallBack;
import com.garlelio.callback.ShareCallBack;
import com.garlelio.helper.FacebookHelper;
import com.garlelio.parameters.ParametersBean;

import static com.garlelio.util.ConstantUtil.CHANNEL_ALL;
import static com.garlelio.util.ConstantUtil.CHANNEL_FACEBOOK;

import java.util.Collection;

/**
 * Sends social actions to a FacebookHelper chosen by channelType. Channels 0 and 1 both lead to
 * the same FacebookHelper calls, and isNative switches to the doNative* variants.
 */
public class SDKFunctionHelper {
	/**
	 * Holds the last channel seen by initHelper or set by setChannelType; every action and
	 * lifecycle method does nothing unless it equals CHANNEL_FACEBOOK or CHANNEL_ALL.
	 */
	private int channelType;

	/**
	 * Created only in initHelper, so it stays null until a matching channel is listed there.
	 */
	private FacebookHelper facebookHelper;

	/**
	 * Turns true on the first do* call and is never reset, so activity results are ignored until
	 * some action has started.
	 */
	private boolean isUseFuncHelper = false;

	private boolean isNative = false;

	private Activity activity;

	/**
	 * Leaves the helper unbuilt and isNative false, so initHelper must run before any action or
	 * lifecycle call.
	 */
	public SDKFunctionHelper(Activity activity) {
		this.activity = activity;
	}

	public SDKFunctionHelper(Activity activity, Collection<Integer> channels, boolean isNative) {
		// isNative is assigned before initHelper because FacebookHelper.init reads it when the
		// helper is built.
		this.isNative = isNative;
		this.activity = activity;
		initHelper(channels);
	}

	/***
	 * 设置请求渠道，可以选择多个，初始化该渠道下的Helper;
	 * 
	 * @param channels
	 *            渠道类型
	 */
	public SDKFunctionHelper initHelper(Collection<Integer> channels) {

		// Each matching entry builds a new FacebookHelper that replaces any earlier one, and
		// channelType keeps the last entry. For example, CHANNEL_FACEBOOK followed by an unknown
		// value leaves a helper that no method reaches, because channelType ends on the unknown
		// value. An empty collection changes nothing.
		for (int type : channels) {
			channelType = type;
			if (channelType == CHANNEL_ALL) {
				facebookHelper = new FacebookHelper(activity).init(isNative);
			} else if (channelType == CHANNEL_FACEBOOK) {
				facebookHelper = new FacebookHelper(activity).init(isNative);
			}
		}

		// Returns this so the call can be chained after the single-argument constructor.
		return this;
	}

	/**
	 * When channelType matches neither constant, nothing is forwarded and loginCallBack is not
	 * called from here.
	 */
	public void doLogin(final Activity activity, ParametersBean parametersBean, final LoginCallBack loginCallBack) {

		isUseFuncHelper = true;
		if (channelType == CHANNEL_FACEBOOK) {
			facebookHelper.doLogin(activity, parametersBean.getApplicationId(), loginCallBack);
		} else if (channelType == CHANNEL_ALL) {
			facebookHelper.doLogin(activity, parametersBean.getApplicationId(), loginCallBack);
		}

	}

	/**
	 * Shares a bitmap, while the overload below shares the link and preview image taken from
	 * parametersBean.
	 */
	public void doShare(Activity activity, ParametersBean parametersBean, Bitmap sharePhoto,
			final ShareCallBack shareCallBack) {

		isUseFuncHelper = true;
		if (channelType == CHANNEL_FACEBOOK) {
			// The native flag is fixed at construction, so every share uses the same variant.
			if (isNative) {
				facebookHelper.doNativeSharePhoto(activity, parametersBean.getApplicationId(), sharePhoto, shareCallBack);
			} else {
				facebookHelper.doSharePhoto(activity, parametersBean.getApplicationId(), sharePhoto, shareCallBack);
			}
		} else if (channelType == CHANNEL_ALL) {
			if (isNative) {
				facebookHelper.doNativeSharePhoto(activity, parametersBean.getApplicationId(), sharePhoto, shareCallBack);
			} else {
				facebookHelper.doSharePhoto(activity, parametersBean.getApplicationId(), sharePhoto, shareCallBack);
			}
		}

	}

	public void doShare(Activity activity, ParametersBean parametersBean, final ShareCallBack shareCallBack) {

		isUseFuncHelper = true;
		if (channelType == CHANNEL_FACEBOOK) {
			if (isNative) {
				facebookHelper.doNativeShareContent(activity, parametersBean.getApplicationId(),
						parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
			} else {
				facebookHelper.doShareContent(activity, parametersBean.getApplicationId(),
						parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
			}
		} else if (channelType == CHANNEL_ALL) {
			if (isNative) {
				facebookHelper.doNativeShareContent(activity, parametersBean.getApplicationId(),
						parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
			} else {
				facebookHelper.doShareContent(activity, parametersBean.getApplicationId(),
						parametersBean.getAppLinkUrl(), parametersBean.getPreviewImageUrl(), shareCallBack);
			}
		}

	}

	/**
	 * objectId is passed unchanged to whichever like call isNative selects.
	 */
	public void doLike(Activity activity, ParametersBean parametersBean, String objectId,
			final LikeCallBack likeCallBack) {

		isUseFuncHelper = true;
		if (channelType == CHANNEL_FACEBOOK) {
			if (isNative) {
				facebookHelper.doNativeLikePage(activity, parametersBean.getApplicationId(), objectId, likeCallBack);
			} else {
				facebookHelper.doLikePage(activity, parametersBean.getApplicationId(), objectId, likeCallBack);
			}
		} else if (channelType == CHANNEL_ALL) {
			if (isNative) {
				facebookHelper.doNativeLikePage(activity, parametersBean.getApplicationId(), objectId, likeCallBack);
			} else {
				facebookHelper.doLikePage(activity, parametersBean.getApplicationId(), objectId, likeCallBack);
			}
		}

	}

	/**
	 * Invites have no native variant, so isNative has no effect here.
	 */
	public void doInvites(Activity activity, ParametersBean parametersBean, final InvitesCallBack inviteCallBack) {

		isUseFuncHelper = true;
		if (channelType == CHANNEL_FACEBOOK) {
			facebookHelper.doInviteFriends(activity, parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(),
					parametersBean.getPreviewImageUrl(), inviteCallBack);
		} else if (channelType == CHANNEL_ALL) {
			facebookHelper.doInviteFriends(activity, parametersBean.getApplicationId(), parametersBean.getAppLinkUrl(),
					parametersBean.getPreviewImageUrl(), inviteCallBack);
		}

	}

	/**
	 * Should be called from the host Activity's onActivityResult; results reach the helper only
	 * after a do* call has set isUseFuncHelper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (channelType == CHANNEL_FACEBOOK && isUseFuncHelper) {
			facebookHelper.onActivityResult(requestCode, resultCode, intent);
		} else if (channelType == CHANNEL_ALL && isUseFuncHelper) {
			facebookHelper.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Unlike onActivityResult, this skips the isUseFuncHelper check, so the helper gets it even
	 * before any action.
	 */
	public void onPause() {
		if (channelType == CHANNEL_FACEBOOK) {
			facebookHelper.onPause();
		} else if (channelType == CHANNEL_ALL) {
			facebookHelper.onPause();
		}
	}

	public void onResume() {
		if (channelType == CHANNEL_FACEBOOK) {
			facebookHelper.onResume();
		} else if (channelType == CHANNEL_ALL) {
			facebookHelper.onResume();
		}
	}

	public int getChannelType() {
		return channelType;
	}

	/**
	 * Changes routing only and neither creates nor replaces facebookHelper; returns this for
	 * chaining.
	 */
	public SDKFunctionHelper setChannelType(int channelType) {
		this.channelType = channelType;
		return this;
	}
}
