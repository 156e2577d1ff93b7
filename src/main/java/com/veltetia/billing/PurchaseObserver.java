/*
 * Base for an activity that hears billing results. ResponseHandler hands post a Runnable that
 * calls one of the four abstract methods, so a subclass only implements those.
 * onPurchaseStateChange receives one purchase per call.
 */
package com.veltetia.billing;

import android.app.Activity;
import android.os.Handler;

import com.veltetia.billing.BillingService.RequestPurchase;
import com.veltetia.billing.BillingService.RestoreTransactions;
import com.veltetia.billing.Consts.PurchaseState;
import com.veltetia.billing.Consts.ResponseCode;

/**
 * Receives the billing service's answers. ResponseHandler runs every callback on the handler
 * given here, so an observer made on the UI thread may touch its views.
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request,
			ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request,
			ResponseCode responseCode);

	/**
	 * Package-private, so only ResponseHandler queues callbacks. Handler.post puts the callback on
	 * the handler's looper to run later; it never runs it inline.
	 */
	void post(Runnable callback) {
		mHandler.post(callback);
	}
}
