/*
 * Groups the billing enums. PurchaseState's order matters: BillingService takes the market's
 * number as an index into it, and PurchaseDatabase stores and compares ordinal().
 */
package com.veltetia.billing;

public class Consts {
	/**
	 * The answers of the market's billing service to a request.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	/**
	 * The state of one purchase as the market reports it. Only PURCHASED counts as an item bought.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
