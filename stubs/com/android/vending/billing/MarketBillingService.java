package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the market's in-app billing service, a host that is not rebuilt here. It answers
 * as for a user who has paid nothing: billing is supported, there is nothing to restore and a
 * purchase request is dismissed. Only sell, which a test calls itself, lets the next request for
 * that item go through.
 */
public class MarketBillingService {
	private static final Set<String> sForSale = new HashSet<String>();

	/**
	 * One purchase as the market reports it; purchaseState 0 is purchased, 1 canceled, 2 refunded.
	 */
	public static class Purchase {
		public final String orderId = UUID.randomUUID().toString();
		public final int purchaseState = 0;
		public final long purchaseTime = System.currentTimeMillis();
		public final String productId;
		public final String developerPayload;

		Purchase(String productId, String developerPayload) {
			this.productId = productId;
			this.developerPayload = developerPayload;
		}
	}

	/**
	 * Makes the next purchase request for productId go through. For tests only.
	 */
	public static synchronized void sell(String productId) {
		sForSale.add(productId);
	}

	public boolean checkBillingSupported() {
		return true;
	}

	public List<Purchase> restoreTransactions() {
		return new ArrayList<Purchase>();
	}

	/**
	 * @return the purchase, or null when the user dismissed it
	 */
	public Purchase requestPurchase(String productId, String developerPayload) {
		synchronized (MarketBillingService.class) {
			return sForSale.remove(productId) ? new Purchase(productId, developerPayload) : null;
		}
	}
}
