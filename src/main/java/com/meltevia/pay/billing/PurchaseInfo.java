/*
 * Parses a store purchase record from its raw JSON and keeps the original text and signature next
 * to the fields read from it. The raw text and signature are sent on, through their getters, as
 * the receipt and signature of a payment request. The parsed fields stay package-private.
 */
package com.meltevia.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseInfo {
	
	String itemType;
	String purchaseInfoJson;
	String signature;
	
	String orderId;
	String packageName;
	String productId;
	long purchaseTime;
	int purchaseState;
	String developerPayload;
	String token;
	
	public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.purchaseInfoJson = jsonPurchaseInfo;
		// Only malformed JSON throws here. A missing key becomes an empty string through
		// optString, or 0 for purchaseTime and purchaseState.
		JSONObject o = new JSONObject(purchaseInfoJson);
		this.orderId = o.optString("orderId");
		this.packageName = o.optString("packageName");
		this.productId = o.optString("productId");
		this.purchaseTime = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		// token uses "token" when present, otherwise "purchaseToken", and is an empty string when
		// neither key exists.
		this.token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}
	
	public final String getDeveloperPayload() {
		return developerPayload;
	}

	public final String getPurchaseInfoJson() {
		return purchaseInfoJson;
	}

	public final String getSignature() {
		return signature;
	}

	@Override
	public final String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + purchaseInfoJson; 
	}

}
