/*
 * Sends SDK HTTP requests through HttpClient with one shared listener and hands each reply, or an
 * error wrapped as JSON, to the request bean of the stored task. Each send replaces the stored
 * task and clears the cancel flag, so replies go to the latest task's bean.
 */
package com.meltevia.sdk.thirdparty;

import com.meltevia.sdk.SDKManager;
import com.meltevia.sdk.http.HttpClient;
import com.meltevia.sdk.utils.LogUtils;

import org.json.JSONObject;

public final class HttpRequestSender implements HttpClient.ResponseListener {

	private boolean cancelled = false;
	private NetTask callback;

	private static HttpRequestSender instance;
	public static HttpRequestSender getInstance() {
		if(instance == null) {
			instance = new HttpRequestSender();
		}
		return instance;
	}
	public final void postRequest(String url, NetTask callback) {
		this.callback = callback;
		cancelled = false;
		HttpClient.sendRequest(url, this.callback.getRequestBean().getMap(), HttpClient.RequestMethod.POST, this);
	}

	public final void getRequest(String url, NetTask callback) {
		cancelled = false;
		this.callback = callback;
		HttpClient.sendRequest(url, this.callback.getRequestBean().getMap(), HttpClient.RequestMethod.GET, this);
	}

	/**
	 * 获取基本请求的地址前部分
	 */
	public static String getBaseUrl() {
		return SDKManager.getInstance().getDataManager().getSdkConfig().getServerUrl() + "/pocketgames/client/";
	}
	@Override
	public final void onSuccess(String response) {
		// cancel suppresses only successful replies; onError still delivers.
		if(!cancelled) {
			
			LogUtils.e(response);
			
			this.callback.getRequestBean().parseResponse(response);
		}
	}

	@Override
	public final void onError(String err) {
		try {
			JSONObject json = new JSONObject();
			// The error becomes a JSON body with code 111111 and the text under error_msg, so the
			// bean parses both outcomes with one parseResponse.
			json.put("code", 111111);
			json.put("error_msg", err);
			this.callback.getRequestBean().parseResponse(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public final void cancel() {
		this.cancelled = true;
	}
	public final boolean isCancelled() {
		return cancelled;
	}

}
