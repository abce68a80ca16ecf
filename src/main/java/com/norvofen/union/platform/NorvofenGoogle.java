/*
 * Connects the shared union payment flow to Google Play in-app billing through IabHelper. init
 * first fetches a product map from the SDK server on a worker thread. On the UI thread it then
 * builds the helper with a public key from config, starts setup, and queries inventory so leftover
 * purchases are reported and consumed. createLtOrder stores a server order id that platformPay
 * passes to launchPurchaseFlow. A successful purchase is posted to the server for verification,
 * then consumed, and the consume result becomes the final pay callback. So init must finish before
 * platformPay, and the host must forward onActivityResult.
 */
package com.norvofen.union.platform;

import android.content.Intent;
import android.util.Log;

import com.lt.version.util.DeviceUtil;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.platform.GoogleSDK.IabHelper;
import com.norvofen.union.platform.GoogleSDK.IabResult;
import com.norvofen.union.platform.GoogleSDK.Inventory;
import com.norvofen.union.platform.GoogleSDK.Purchase;
import com.norvofen.union.util.HttpUtil;
import com.norvofen.union.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NorvofenGoogle extends NorvofenAdapter {

	
	/**
	 * Request code given to launchPurchaseFlow; the same value comes back through onActivityResult
	 * to the helper.
	 */
	private static final int RC_REQUEST = 10001;

	private static final String NORVOFEN_LOGIN_URL = "http://api.sdkserver.example/user/platlogin";

	private static final String NORVOFEN_ORDER_URL = "http://api.sdkserver.example/order/allplat";

	private static final String NORVOFEN_BINDING_URL = "http://api.sdkserver.example/user/binding";

	private static final String NORVOFEN_CALLBACK_URL = "http://api.sdkserver.example/charge_google/notify";

	private static final String NORVOFEN_PRODUCTLIST_URL = "http://api.sdkserver.example/charge_google/productlist";

	// The helper object
	private IabHelper mHelper;
	

	/**
	 * Set by createLtOrder and passed as the extra purchase argument in platformPay, so an order
	 * must be created before paying.
	 */
	private String mLtOrderId; 
	/**
	 * Saved by platformPay; both billing listeners send the final pay result (20 success, 21
	 * failure) through it.
	 */
	private DefaultCallback mPayCallback;

	// The purchase Callback
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
						
			Log.i("NorvofenAdapter", "result="+result.getResponse() + "|" + result.getMessage());

			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				// The verification post is network I/O, so it runs on its own thread rather than
				// the billing callback thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {			
						
						try {
							HashMap<String, String> postParams = new HashMap<String, String>();
							postParams.put("item_type", purchase.getItemType());
							postParams.put("purchase", purchase.getOriginalJson());
							postParams.put("signature", purchase.getSignature());
							
							String reqData = HttpUtil.request(NORVOFEN_CALLBACK_URL, postParams, "post");
							
							// Any non-empty reply counts as accepted, and only then is the item
							// consumed. On an empty reply or an exception nothing reaches
							// mPayCallback, and the purchase stays in inventory for the replay
							// pass in init.
							if (reqData != null && !"".equals(reqData)) {								
								consumeAsync(purchase);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				if (mPayCallback != null) {
					mPayCallback.onCallback(21, "支付失败", null);
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d("NorvofenAdapter", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				if (mPayCallback != null) {
					// Success is reported only after consumption, not when the purchase itself
					// finishes.
					mPayCallback.onCallback(20, "支付成功", null);
				}
			} else {
				if (mPayCallback != null) {
					mPayCallback.onCallback(21, "支付失败", null);
				}
			}
		}
	};
	
	/**
	 * Set only after billing setup succeeds, just before init reports success.
	 */
	private boolean isGgInitSuccess = false;

	/**
	 * Static map from server keys to Play SKUs, filled by init without clearing, so a repeated key
	 * overwrites its old value. platformPay looks a product up as "id_" plus the game's product
	 * id.
	 */
	private static HashMap<String,String> mProductList = new HashMap<String, String>();
	private String mGameMoney;
	
	private void consumeAsync(final Purchase purchase) {
		// Called from worker threads, so the consume request is posted to the UI thread before it
		// reaches the helper.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				Log.d("NorvofenAdapter", "Purchase:" + purchase.toString());
			}
		});
	}

	@Override
	protected void init(final DefaultCallback callback) {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String reply = HttpUtil.request(NORVOFEN_PRODUCTLIST_URL, "package=" + getAppContext().getPackageName(), "post");
					JSONObject main = new JSONObject(reply);
					// Only status 1 is read as a product list; any other status falls through to
					// the init failure callback.
					if (main.getInt("status") == 1) {
					JSONObject productList = main.getJSONObject("product_list");
					for (Iterator<?> iter = productList.keys(); iter.hasNext();) {
						String key = (String) iter.next();
						mProductList.put(key, productList.getString(key));
					}
					Log.d("NorvofenAdapter", "ProductList:" + mProductList);
					
					// An empty list also counts as failure, since billing setup is only started
					// when there are SKUs to query.
					if (!mProductList.isEmpty()) {

						runOnUi(callback);
						return;
					}
					} else {
						Log.e("NorvofenAdapter", "ProductList not recieve!"); 
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on a bad status, an empty list or any exception, and called on this
				// worker thread, unlike the success path.
				callback.onCallback(11, "初始化失败", null);
			}
			
			private void runOnUi(final DefaultCallback callback) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// The key comes from the config asset; a missing entry gives an empty
						// string.
						String publickey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");
						Log.i("NorvofenAdapter", "publickey:" + publickey);
						mHelper = new IabHelper(getActivity(), publickey);
				
						mHelper.enableDebugLogging(isDebug());
				
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
							public void onIabSetupFinished(IabResult result) {
				
								if (result.isSuccess()) {
									ArrayList<String> moreSkus = new ArrayList<String>();
									// The map values, not its keys, are the SKUs sent to Play.
									for (String key : mProductList.keySet()) {
										moreSkus.add(mProductList.get(key));
									}
									mHelper.queryInventoryAsync(true, moreSkus, new IabHelper.QueryInventoryFinishedListener() {
				
										public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
										
											if (mHelper == null)
												return;
										
											if (result.isFailure()) {
												Log.e("NorvofenAdapter", "Failed to query inventory: " + result);
											} else {
												Log.d("NorvofenAdapter", "Query inventory was successful.");
												
												// Report and consume purchases left unconsumed from earlier sessions
												final List<Purchase> purchases = inventory.getAllPurchases();
												// Purchases left from earlier runs are verified and
												// consumed like new ones. An exception ends the loop
												// silently, so later purchases in the list wait for
												// the next init.
												if (purchases != null && !purchases.isEmpty()) {
													
													new Thread(new Runnable() {
														
														@Override
														public void run() {
															
															try {
																for (Purchase purchase : purchases) {
																	
																HashMap<String, String> postParams = new HashMap<String, String>();
																postParams.put("item_type", purchase.getItemType());
																postParams.put("purchase", purchase.getOriginalJson());
																postParams.put("signature", purchase.getSignature());
																 
																String reqData = HttpUtil.request(NORVOFEN_CALLBACK_URL, postParams, "post");

																if (reqData != null && !"".equals(reqData)) {
													    			consumeAsync(purchase);
																}
																}
																
															} catch (Exception e) {
																	
															}
														}
													}).start();
												}
											}
										}
									});
									
									isGgInitSuccess = true;
									
									if (isGgInitSuccess) {
										// Init success is reported right after setup, without
										// waiting for the async inventory query above to finish.
										callback.onCallback(10, "初始化成功", null);
									}
				
									return;
								}
							
								// Setup failure: mHelper stays set, but init reports code 11.
								callback.onCallback(11, "初始化失败", null);
								
							}
						});
					}
				});
			}
		}).start();
	}
	
	// This build has no platform account, so the platform step passes at once.
	@Override
	protected void platformLogin(DefaultCallback callback) {		
		callback.onCallback(10, "平台登录成功", null);
	}
	
	@Override
	protected void ltuserLogin(final DefaultCallback callback) {
		// Runs on the adapter's pool. A reply that is not valid JSON throws into the catch and
		// yields code 11.
		getThreadPool().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					HashMap<String, String> reqData = new HashMap<String, String>();
					reqData.put("appId", getLtAppId());
					reqData.put("channelId", getLtChannelId());
					reqData.put("androidId", DeviceUtil.getAndroidId(getAppContext()));
					String rdata = HttpUtil.request(NORVOFEN_LOGIN_URL, reqData, "post");
					callback.onCallback(10, "登录成功", new JSONObject(rdata));
				} catch (Exception e) {
					e.printStackTrace();
					callback.onCallback(11, "登录失败", null);
				}
			}
		});
	}

	@Override
	public void switchAccount() {
		// Leaves the switch to the shared adapter logic, passing only the label text.
		platformAccountSwitch("切换账号");
	}
	
	@Override
	protected void createLtOrder(DefaultCallback callback) {
		
		// Runs on the calling thread and blocks on the network, so callers must invoke it off the
		// UI thread.
		try {
			HashMap<String, String> reqData = new HashMap<String, String>();
	
			reqData.put("userid", (String) getNorvofenInfo().get("LtJoyId"));
			reqData.put("appId", (String) getNorvofenInfo().get("LtAppId"));
			reqData.put("instantid", (String) getNorvofenInfo().get("LtInstantId"));
			reqData.put("reserve", (String) getNorvofenInfo().get("LtReserve"));
	
			JSONObject platData = new JSONObject();
			platData.put("version", "1");

			reqData.put("plat_type", "google");
			// plat_data is the JSON text {"version":"1"}.
			reqData.put("plat_data", "" + platData.toString());
	
			String rdata = HttpUtil.request(NORVOFEN_ORDER_URL, reqData, "post");
	
			// A reply without orderId throws and lands in the catch with code 11.
			mLtOrderId = new JSONObject(rdata).getString("orderId");
	
			Log.d("NorvofenAdapter", "ltUserId: " + (String) getNorvofenInfo().get("LtJoyId"));
			Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
	
			if (mLtOrderId != null && mLtOrderId.length() > 0) {
				callback.onCallback(10, "订单创建成功", null);
			} else {
				callback.onCallback(11, "订单创建失败, orderid=0", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(11, "订单创建失败", null);
		}
	}

	@Override
	protected void platformPay(DefaultCallback callback) {
		// Stored first so the purchase and consume listeners can answer this call later.
		mPayCallback = callback;
		
		try {
			mGameMoney = (String) getNorvofenInfo().get("MoneyAmount");
			String pid = (String) getNorvofenInfo().get("ProductId");
			// For product id "5" the SKU is mProductList.get("id_5"). If this throws, for example
			// because init never created mHelper, the callback is never called.
			mHelper.launchPurchaseFlow(getActivity(), mProductList.get("id_" + pid), RC_REQUEST, mPurchaseFinishedListener, mLtOrderId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper needs this result to finish the purchase flow and fire
		// mPurchaseFinishedListener.
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data) ;
		}
	}
	
}
