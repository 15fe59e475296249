/*
 * Maps each charge operation to its server path under the request sender's base URL and hands that
 * URL and the payment processor to one shared sender.
 */
package com.meltevia.pay.http;

import com.meltevia.pay.payment.PaymentProcessor;
import com.meltevia.pay.payment.RequestSender;

public final class OrderApi {
	/**
	 * Taken once when the class loads and shared by all four charge calls.
	 */
	private static RequestSender api = RequestSender.getInstance();
	
	public static void chargeCard(PaymentProcessor back) {
		// The base URL is read on every call, so a change to it applies to the next charge.
		String url = RequestSender.getBaseUrl() + "order/cardCharge";
		api.sendRequest(url, back);
	}
	
	
	public static void chargeOfficialPre(PaymentProcessor back) {
		String url = RequestSender.getBaseUrl() + "order/officialPreCharge";
		api.sendRequest(url, back);
	}
	
	public static void chargeOfficialPost(PaymentProcessor back) {
		String url = RequestSender.getBaseUrl() + "order/officialPostCharge";
		api.sendRequest(url, back);
	}
	
	public static void chargeCardWeb(PaymentProcessor back){
		String url = RequestSender.getBaseUrl() + "order/cardWebCharge";
		api.sendRequest(url, back);
	}
}
