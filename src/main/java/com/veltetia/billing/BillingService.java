/*
 * Uses one MarketBillingService, whose calls return their answers directly. Each result is stored
 * first and then handed to ResponseHandler, which posts it to the observer's handler, so answers
 * reach the observer in the order they were produced. setContext must come before
 * restoreTransactions or requestPurchase, because purchaseStateChanged writes through the database
 * it opens and mPurchaseDatabase is null until then; checkBillingSupported needs no context.
 */
package com.veltetia.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.veltetia.billing.Consts.PurchaseState;
import com.veltetia.billing.Consts.ResponseCode;

/**
 * The app's client of the market's in-app billing service. Each request's answers reach the
 * registered PurchaseObserver through ResponseHandler; each purchase the market reports is
 * recorded in PurchaseDatabase first.
 */
public class BillingService {
	private final MarketBillingService mMarket = new MarketBillingService();
	private PurchaseDatabase mPurchaseDatabase;

	public void setContext(Context context) {
		mPurchaseDatabase = new PurchaseDatabase(context);
	}

	public void checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(mMarket.checkBillingSupported());
	}

	/**
	 * Asks the market for the past purchases. Each is recorded and reported, then the closing
	 * answer.
	 */
	public void restoreTransactions() {
		for (MarketBillingService.Purchase purchase : mMarket.restoreTransactions()) {
			purchaseStateChanged(purchase);
		}
		// The closing RESULT_OK is posted after every restored purchase, so the observer gets all
		// purchases before the end of the restore.
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_OK);
	}

	/**
	 * A dismissed purchase is answered RESULT_USER_CANCELED; one that goes through is answered
	 * RESULT_OK, then recorded and reported.
	 */
	public void requestPurchase(String productId, String developerPayload) {
		MarketBillingService.Purchase purchase = mMarket.requestPurchase(productId,
				developerPayload);
		// The request's own answer is posted before the purchase state, so the observer learns
		// that the request succeeded before it hears about the item.
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
				purchase == null ? ResponseCode.RESULT_USER_CANCELED : ResponseCode.RESULT_OK);
		if (purchase != null) {
			purchaseStateChanged(purchase);
		}
	}

	private void purchaseStateChanged(MarketBillingService.Purchase purchase) {
		// The market's number is used as an index into the enum, so 0 gives PURCHASED, 1 CANCELED
		// and 2 REFUNDED; a number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		PurchaseState state = PurchaseState.values()[purchase.purchaseState];
		// The database is written before the callback is posted, so an observer that queries it in
		// the callback already finds this purchase.
		mPurchaseDatabase.updatePurchase(purchase.orderId, purchase.productId, state,
				purchase.purchaseTime, purchase.developerPayload);
		ResponseHandler.purchaseResponse(state, purchase.productId, purchase.purchaseTime,
				purchase.developerPayload);
	}

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}
}
