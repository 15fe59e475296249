/*
 * Wraps a response code and message in an IabResult, kept in the package-visible payResponse
 * field, and takes the exception message from that IabResult's message field, with an optional
 * cause.
 */
package com.meltevia.pay.billing;

public final class PayResponseException extends Exception {

	IabResult payResponse;

	private PayResponseException(IabResult payResponse) {
		this(payResponse, null);
	}

	public PayResponseException(int responseCode, String message) {
		this(new IabResult(responseCode, message));
	}

	private PayResponseException(IabResult payResponse, Exception e) {
		super(payResponse.message, e);
		this.payResponse = payResponse;
	}

	public PayResponseException(int responseCode, String message, Exception e) {
		this(new IabResult(responseCode, message), e);
	}

}
