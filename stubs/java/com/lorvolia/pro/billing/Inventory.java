/*
 * Stand-in for the Google Play in-app billing helper class Inventory (package com.lorvolia.pro.billing),
 * which is not in this tree and not served by Maven Central. Written for this project from its
 * callers (IabUtil); it is not the vendor's code.
 */
package com.lorvolia.pro.billing;

import java.util.HashMap;
import java.util.Map;

/** The items the user owns, by SKU. */
public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	/** The purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
