/*
 * Stand-in for the Google Play in-app billing helper class Purchase (package com.lorvolia.pro.billing),
 * which is not in this tree and not served by Maven Central. Written for this project from its
 * callers (IabUtil); it is not the vendor's code.
 */
package com.lorvolia.pro.billing;

/** An owned item as the store reports it. */
public class Purchase {

	/** Purchase state of an item that was bought and not refunded. */
	public static final int STATE_PURCHASED = 0;

	private final String mSku;
	private final int mPurchaseState;

	Purchase(String sku, int purchaseState) {
		mSku = sku;
		mPurchaseState = purchaseState;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	@Override
	public String toString() {
		return "Purchase: " + mSku + " state " + mPurchaseState;
	}
}
