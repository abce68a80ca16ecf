package com.norvofen.union.platform.GoogleSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Stand-in for Google Play in-app billing (IabHelper): no store is reached. Setup succeeds, and a
// purchase answers unpaid unless a test approved it with approveNextPurchase().
public class IabHelper {
	public static final String ITEM_TYPE_INAPP = "inapp";

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	// What was bought and not yet consumed; process-wide like the store's own records, so a later
	// session's inventory still shows it.
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sApproveNext = false;
	private static int sOrderCount = 0;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The key is not checked: the stand-in signs nothing.
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * For tests only: the next purchase flow is paid.
	 */
	public static synchronized void approveNextPurchase() {
		sApproveNext = true;
	}

	// The listeners are called at once, on the caller's thread.
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inv;
		synchronized (IabHelper.class) {
			inv = new Inventory(new ArrayList<Purchase>(sOwned));
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/**
	 * A paid purchase carries the sku, the payload (the game's order id) and an order id of the
	 * store in its JSON.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (sApproveNext) {
				sApproveNext = false;
				sOrderCount++;
				String json = "{\"orderId\":" + JSONObject.quote("standin." + sOrderCount)
						+ ",\"productId\":" + JSONObject.quote(sku)
						+ ",\"developerPayload\":" + JSONObject.quote(extraData) + "}";
				purchase = new Purchase(ITEM_TYPE_INAPP, json, "");
				sOwned.add(purchase);
			}
		}
		if (purchase != null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid"), null);
		}
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		synchronized (IabHelper.class) {
			sOwned.remove(purchase);
		}
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
	}

	// The flow never leaves for another activity, so no result is this helper's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
