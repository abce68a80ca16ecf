package com.norvofen.union.platform.GoogleSDK;

import java.util.List;

// Stand-in for Google Play in-app billing (Inventory): the purchases owned and not consumed.
public class Inventory {
	private List<Purchase> mPurchases;

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return mPurchases;
	}
}
