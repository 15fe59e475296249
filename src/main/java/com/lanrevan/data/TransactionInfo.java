/*
 * A plain holder with public fields and no checks; romVersion is the only int, matching the
 * INTEGER column.
 */
package com.lanrevan.data;

/**
 * One row of the transRecord table.
 */
public class TransactionInfo {
	public String transactionId;
	public String desc;
	public String productId;
	public String promotionId;
	public String imsi;
	public String imei;
	public String timestamp;
	public String sdkVersion;
	public String payType;
	public String uploadFlag;
	public int romVersion;
}
