/*
 * Stand-in for the Google Play in-app billing helper class IabHelper (package com.lorvolia.pro.billing),
 * which is not in this tree and not served by Maven Central. Written for this project from its
 * callers (IabUtil, StoreActivity, TextEditActivity, ShareActivity); it is not the vendor's code.
 *
 * There is no Play store billing service here, so it answers "unpaid": setup succeeds, the
 * inventory owns nothing, and every purchase flow ends in a failed result. Only a test may mark a
 * SKU owned, through setOwnedForTest; no main code calls it.
 */
package com.lorvolia.pro.billing;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	/** SKUs a test has marked owned. Empty unless a test fills it. */
	private static final Set<String> sOwnedForTest = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context mContext;
	private final String mPublicKey;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mPublicKey = base64PublicKey;
	}

	/** Test hook: marks a SKU owned (or not) for every later inventory query. */
	public static void setOwnedForTest(String sku, boolean owned) {
		synchronized (sOwnedForTest) {
			if (owned) {
				sOwnedForTest.add(sku);
			} else {
				sOwnedForTest.remove(sku);
			}
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Setup succeeds; the listener hears it on the main thread. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup (no store here; nothing will be owned).");
		mHandler.post(new Runnable() {
			public void run() {
				// Setup always succeeds here, and a second startSetup is accepted; the sample
				// IabHelper binds the billing service, can report it unavailable, and throws if it
				// is already set up.
				mSetupDone = true;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	/** No billing service, so no subscription support. */
	public boolean subscriptionsSupported() {
		// Always false, whereas the sample IabHelper reports whether the billing service supports
		// subscriptions.
		return false;
	}

	/**
	 * Reports what the user owns: nothing, unless a test marked SKUs owned.
	 *
	 * @throws IllegalStateException when setup has not finished.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		final Inventory inventory = new Inventory();
		synchronized (sOwnedForTest) {
			for (String sku : sOwnedForTest) {
				inventory.addPurchase(new Purchase(sku, Purchase.STATE_PURCHASED));
			}
		}
		// Answers without asking any store, and without the sample's check that throws when
		// another async operation is still running.
		mHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
	}

	/**
	 * No store screen can be started, so the flow ends at once with a failed result and no
	 * purchase, delivered to the listener on the main thread.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		final IabResult result;
		if (ITEM_TYPE_SUBS.equals(itemType) && !subscriptionsSupported()) {
			result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable: cannot buy " + sku);
		}
		logDebug("Purchase flow for " + sku + " (" + itemType + "): " + result);
		mHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(result, null);
				}
			}
		});
	}

	/**
	 * True only for the result of a purchase flow this helper started. It never starts a store
	 * screen, so every result belongs to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone) {
			Log.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
