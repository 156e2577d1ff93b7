/*
 * Keeps one static observer slot: register replaces it, and registering null detaches. Each method
 * wraps one observer call in a Runnable, and post checks the slot under the class lock before
 * queueing it.
 */
package com.veltetia.billing;

import com.veltetia.billing.BillingService.RequestPurchase;
import com.veltetia.billing.BillingService.RestoreTransactions;
import com.veltetia.billing.Consts.PurchaseState;
import com.veltetia.billing.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observer, on the observer's handler.
 * Answers that arrive while no observer is registered are dropped.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	private static synchronized void post(Runnable callback) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.post(callback);
		}
	}

	static void checkBillingSupportedResponse(final boolean supported) {
		post(new Runnable() {
			public void run() {
				// sPurchaseObserver is read when the Runnable runs, not when it is posted, so the
				// callback goes to whichever observer is registered at that moment.
				sPurchaseObserver.onBillingSupported(supported);
			}
		});
	}

	static void purchaseResponse(final PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload) {
		post(new Runnable() {
			public void run() {
				// Quantity is always 1 here; the running total per product is kept in
				// PurchaseDatabase's purchased table.
				sPurchaseObserver.onPurchaseStateChange(purchaseState, productId, 1,
						purchaseTime, developerPayload);
			}
		});
	}

	/**
	 * There are two overloads, and Java picks one by the request's class: RequestPurchase goes to
	 * onRequestPurchaseResponse and RestoreTransactions to onRestoreTransactionsResponse.
	 */
	static void responseCodeReceived(final RequestPurchase request,
			final ResponseCode responseCode) {
		post(new Runnable() {
			public void run() {
				sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static void responseCodeReceived(final RestoreTransactions request,
			final ResponseCode responseCode) {
		post(new Runnable() {
			public void run() {
				sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
