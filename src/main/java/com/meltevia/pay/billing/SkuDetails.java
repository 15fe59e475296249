/*
 * Parses one store product listing from its JSON text and keeps the raw text for toString.
 * productId, type, price, title and description are read with optString, so absent keys become
 * empty strings and only malformed JSON throws.
 */
package com.meltevia.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuDetails {
	
	String itemType;
	String skuDetailsJson;
	
	String productId;
	String type;
	String price;
	String title;
	String description;
	
	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		this.itemType = itemType;
		this.skuDetailsJson = jsonSkuDetails;
		JSONObject o = new JSONObject(skuDetailsJson);
		this.productId = o.optString("productId");
		this.type = o.optString("type");
		this.price = o.optString("price");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}

	@Override
	public final String toString() {
		return "SkuDetails:" + skuDetailsJson; 
	}
}
