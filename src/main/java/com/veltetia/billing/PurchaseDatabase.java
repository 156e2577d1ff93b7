/*
 * Opens purchase.db through DatabaseHelper, which creates both tables the first time, and keeps
 * one writable connection. updatePurchase writes the history row and then recomputes the product's
 * row in purchased from history, and queryAllPurchasedItems reads purchased back.
 */
package com.veltetia.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltetia.billing.Consts.PurchaseState;

/**
 * Records each purchase the market reports, in the table history, and the items bought with
 * their quantity, in the table purchased.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDb = new DatabaseHelper(context).getWritableDatabase();
	}

	/**
	 * @return a cursor over the items bought (_id is the product id, then quantity), or null
	 *         when none is bought
	 */
	public Cursor queryAllPurchasedItems() {
		// Columns come in table order, _id then quantity. An empty result is closed here, so
		// callers only test for null, and a cursor that is returned is theirs to close.
		Cursor cursor = mDb.query("purchased", null, null, null, null, null, null);
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		return cursor;
	}

	/**
	 * Stores the purchase under its order id, then sets the product's quantity to the number of
	 * its orders in the PURCHASED state, removing the product when that is none.
	 */
	public synchronized void updatePurchase(String orderId, String productId,
			PurchaseState state, long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("product_id", productId);
		// The state is stored as its ordinal, the same form the PURCHASED test in the query below
		// compares against.
		values.put("state", state.ordinal());
		values.put("purchase_time", purchaseTime);
		values.put("developer_payload", developerPayload);
		// replace overwrites the row that has the same order id, so a later state for an order,
		// such as REFUNDED after PURCHASED, takes the place of the earlier one instead of adding a
		// row.
		mDb.replace("history", null, values);

		Cursor cursor = mDb.query("history", null, "product_id=? AND state=?", new String[] {
				productId, String.valueOf(PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		// Counting history rows rather than adding to the old quantity means a repeated report of
		// one order counts once. For example, two PURCHASED orders of donate give 2, and refunding
		// one of them drops the count to 1.
		int quantity = cursor.getCount();
		cursor.close();
		if (quantity == 0) {
			mDb.delete("purchased", "_id=?", new String[] { productId });
		} else {
			values = new ContentValues();
			values.put("_id", productId);
			values.put("quantity", quantity);
			mDb.replace("purchased", null, values);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, state INTEGER,"
					+ " product_id TEXT, purchase_time INTEGER, developer_payload TEXT)");
			db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
