/*
 * Keeps one listener each for init, login, pay and switch results, so one part of the SDK can
 * store a listener and another can fetch it later.
 */
package com.meltevia.sdk.thirdparty;

import com.meltevia.sdk.interfaces.InitCallBack;
import com.meltevia.sdk.interfaces.LoginCallBack;
import com.meltevia.sdk.interfaces.PayCallBack;
import com.meltevia.sdk.interfaces.SwitchCallBack;

/**
 * Each getter returns null until its setter runs; a later set replaces the earlier listener, and
 * setting null clears it.
 */
public final class CallbackHolder {
	private InitCallBack initCallBack;
	private LoginCallBack loginCallBack;
	private PayCallBack payCallBack;
	private SwitchCallBack switchCallBack;

	public final LoginCallBack getLoginCallBack() {
		return loginCallBack;
	}

	public final void setLoginCallBack(LoginCallBack loginCallBack) {
		this.loginCallBack = loginCallBack;
	}

	public final InitCallBack getInitCallBack() {
		return initCallBack;
	}

	public final void setInitCallBack(InitCallBack initCallBack) {
		this.initCallBack = initCallBack;
	}

	public final PayCallBack getPayCallBack() {
		return payCallBack;
	}

	public final void setPayCallBack(PayCallBack payCallBack) {
		this.payCallBack = payCallBack;
	}

	public final SwitchCallBack getSwitchCallBack() {
		return switchCallBack;
	}

	public final void setSwitchCallBack(SwitchCallBack switchCallBack) {
		this.switchCallBack = switchCallBack;
	}

}
