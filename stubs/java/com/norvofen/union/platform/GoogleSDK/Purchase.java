package com.norvofen.union.platform.GoogleSDK;

// Stand-in for Google Play in-app billing (Purchase): one purchase and the JSON the store gave
// for it.
public class Purchase {
	private String mItemType;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	// Empty: the stand-in signs nothing.
	public String getSignature() {
		return mSignature;
	}

	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
