/*
 * Drives the billing flow in Robolectric. Phone starts the app, the donate menu item reaches the
 * stub market, and a PurchaseDatabase opened on the same context shows what was recorded. Ad
 * visibility is checked on a new start, because a donation is expected to hide the ad only from
 * the next start on.
 */
package com.veltetia.apptrash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.android.vending.billing.MarketBillingService;
import com.veltetia.billing.Consts.PurchaseState;
import com.veltetia.billing.PurchaseDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Phone phone;

	@Before
	public void setUp() {
		phone = new Phone(tmp.getRoot());
	}

	static int ad(Activity activity) {
		return activity.findViewById(R.id.adView).getVisibility();
	}

	@Test
	public void firstStartShowsTheAdAndRestoresTransactionsOnce() throws Exception {
		UndroidActivity activity = phone.start();
		assertEquals(View.VISIBLE, ad(activity));
		assertEquals(activity.getString(R.string.restoring_transactions),
				ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getPreferences(0).getBoolean("db_initialized", false));
		// The toast count is still 1 after this second start, so the restore toast appears only on
		// the first start.
		phone.start();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void dismissedDonationRecordsNothingAndTheAdStays() throws Exception {
		UndroidActivity activity = phone.start();
		phone.menu(activity, R.id.app_donate);
		assertNull(new PurchaseDatabase(activity).queryAllPurchasedItems());
		assertEquals(View.VISIBLE, ad(phone.start()));
	}

	@Test
	public void donationIsRecordedAndHidesTheAdFromTheNextStart() throws Exception {
		// sell must come before the donate click. Without it the stub dismisses the request and
		// nothing is recorded, as in the test above.
		MarketBillingService.sell("donate");
		UndroidActivity activity = phone.start();
		phone.menu(activity, R.id.app_donate);
		Cursor items = new PurchaseDatabase(activity).queryAllPurchasedItems();
		assertTrue(items.moveToFirst());
		assertEquals("donate", items.getString(0));
		assertEquals(View.GONE, ad(phone.start()));
	}

	@Test
	public void refundedPurchaseIsNoLongerAnItemBought() {
		PurchaseDatabase db = new PurchaseDatabase(phone.context);
		// Both calls use the same order id, so the second replaces the history row. No PURCHASED
		// order is left, purchased is emptied, and the query gives null.
		db.updatePurchase("order", "donate", PurchaseState.PURCHASED, 1, null);
		db.updatePurchase("order", "donate", PurchaseState.REFUNDED, 2, null);
		assertNull(db.queryAllPurchasedItems());
	}
}
