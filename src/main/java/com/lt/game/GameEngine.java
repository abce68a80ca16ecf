/*
 * Hosts the Cocos2d-x game as an Android activity and gives the game static entry points. Messages
 * posted to mGamePlatformUIHandler start platform login, show toasts, open or close a progress
 * dialog, and load, preload or close one shared browser dialog. The lifecycle methods set and
 * clear the static state these helpers share, such as gameContext, browserDialog and mPayCallBack.
 * A charge request runs from callChargeActivity, which fills payMap with role data from JSON, to a
 * dialog listing six fixed pay points. The chosen point adds product fields to payMap and passes
 * the map to the payment SDK. A resume is put off until the window has focus again, tracked by
 * mIsWindowFocus and mTobeResume.
 */
package com.lt.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jm.game.aodkglobal.R;
import com.lt.game.platform.GamePlatform;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.lt.wigte.view.BrowserDialog;

public class GameEngine extends Cocos2dxActivity implements IJNICharge {
	public static final String TAG = "GameEngine";
	/**
	 * Each value equals the literal key that callChargeActivity or CallPayPlugin puts into payMap.
	 */
	public static final String LtJoyId = "LtJoyId";
	public static final String LtAppId = "LtAppId";
	public static final String LtInstantId = "LtInstantId";
	public static final String LtInstantAlias = "LtInstantAlias";
	public static final String LtReserve = "LtReserve";
	public static final String AppExt1 = "AppExt1";
	public static final String AppExt2 = "AppExt2";
	public static final String AppExt3 = "AppExt3";

	public static final String AppName = "AppName";
	public static final String RoleId = "RoleId";
	public static final String RoleName = "RoleName";
	public static final String RoleLevel = "RoleLevel";
	public static final String RoleFighting = "RoleFighting";
	public static final String RoleVipLevel = "RoleVipLevel";
	public static final String RoleBalance = "RoleBalance";
	public static final String RolePartyName = "RolePartyName";

	public static final String ProductId = "ProductId";
	public static final String ProductName = "ProductName";
	public static final String ProductIcon = "ProductIcon";
	public static final String ProductDescript = "ProductDescript";
	public static final String MoneyAmount = "MoneyAmount";

	/**
	 * Values of Message.what that mGamePlatformUIHandler switches on.
	 */
	public static final int MSG_LOGIN_PLATFORM = 100;
	public static final int MSG_PROGRESS_OPEN = 101;
	public static final int MSG_PROGRESS_CLOSE = 102;
	public static final int MSG_TOAST_STRINGID = 103;
	public static final int MSG_TOAST_STRING = 104;
	public static final int MSG_LOGIN_PLATREFORM = 105;
	public static final int MSG_LOGIN_PLATREFORM_NETERRO = 106;
	public static final int MSG_LOADWEBVIEW = 107;
	public static final int MSG_PRELOADWEBVIEW = 108;
	public static final int MSG_CLEAR_WEBVIEW_CACHE = 109;
	public static final int MSG_CLOSE_WEBVIEW = 110;

	/**
	 * Set in onCreate and onResume and cleared in onStop; the handler, openProgress and the path
	 * helpers all read it.
	 */
	public static Context gameContext = null;
	private static ProgressDialog mProgress = null;
	/**
	 * Set false by onPause and set to the real state by onWindowFocusChanged; onResume only
	 * rebuilds the view while this is true.
	 */
	public static boolean mIsWindowFocus = true;
	/**
	 * True when onResume ran without focus, so onWindowFocusChanged must run onResume again once
	 * focus returns.
	 */
	public static boolean mTobeResume = false;
	/**
	 * Records a cache-clear request that arrived before any dialog existed; the next load or
	 * preload consumes it.
	 */
	static boolean clearWebviewCache = false;
	/**
	 * One dialog is shared by load, preload and close, and is created on first use.
	 */
	static BrowserDialog browserDialog = null;
	private Cocos2dxGLSurfaceView mGLView;
	/**
	 * Set to the activity in onCreate and returned by getObjInstant.
	 */
	private static IJNICharge mPayCallBack;

	

	/**
	 * Every UI action runs on this handler's thread, so the static helpers only post messages.
	 */
	public static Handler mGamePlatformUIHandler = new Handler() {
		// Every dismissal, whether from MSG_CLOSE_WEBVIEW, onPause or the user, reports through
		// closeWebView.
		final DialogInterface.OnDismissListener closeWebViewOnDismiss = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				closeWebView();
			}
		};

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGIN_PLATFORM:
				GamePlatform.PlatformLogin(1);
				break;
			case MSG_LOGIN_PLATREFORM:
				GamePlatform.platformReLogin(1);
				break;
			case MSG_LOGIN_PLATREFORM_NETERRO:
				// Uses the fixed network-error string rather than a value carried by the message.
				Toast.makeText(GameEngine.gameContext, R.string.net_exception,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_PROGRESS_OPEN:
				openProgress();
				break;
			case MSG_PROGRESS_CLOSE:
				closeProgress();
				break;
			case MSG_TOAST_STRINGID: {
				// arg1 carries a string resource id, not text.
				int tid = msg.arg1;
				Toast.makeText(GameEngine.gameContext, tid, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_TOAST_STRING: {
				// obj carries the toast text itself.
				String strtoast = (String) msg.obj;
				Toast.makeText(GameEngine.gameContext, strtoast, Toast.LENGTH_SHORT).show();
			}
				break;
			case MSG_LOADWEBVIEW:
				String noticeURL = (String) msg.obj;
				if (noticeURL != null) {
					// A new dialog takes the URL in its constructor; an existing one is pointed at
					// the URL with setUrl.
					if (browserDialog == null) {
						browserDialog = new BrowserDialog(gameContext,
								noticeURL);
						browserDialog.setOnDismissListener(closeWebViewOnDismiss);
					} else
						browserDialog.setUrl(noticeURL, null);
					// Clears the flag before clearing the cache, so one request clears it once.
					// For example, MSG_CLEAR_WEBVIEW_CACHE with no dialog sets the flag, and the
					// next MSG_LOADWEBVIEW creates the dialog, clears its cache and then shows it.
					if (clearWebviewCache) {
						clearWebviewCache = false;
						browserDialog.clearWebViewCache();
					}
					browserDialog.show();
				}

				break;
			case MSG_CLOSE_WEBVIEW:
				if (browserDialog != null)
					browserDialog.dismiss();
				break;
			// Builds or reuses the dialog and loads the URL without showing it, so a later
			// MSG_LOADWEBVIEW can show it at once.
			case MSG_PRELOADWEBVIEW:
				String noticeURLPreload = (String) msg.obj;
				if (noticeURLPreload != null) {
					if (browserDialog == null) {
						browserDialog = new BrowserDialog(gameContext,
								noticeURLPreload);
						browserDialog.setOnDismissListener(closeWebViewOnDismiss);
					}
					if (clearWebviewCache) {
						clearWebviewCache = false;
						browserDialog.clearWebViewCache();
					}
					browserDialog.preloadURL(noticeURLPreload);
				}
				break;
			case MSG_CLEAR_WEBVIEW_CACHE:
				// When no dialog exists yet, the request is stored in clearWebviewCache instead of
				// being dropped.
				if (browserDialog != null) {
					browserDialog.clearWebViewCache();
				} else {
					clearWebviewCache = true;
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("GameEngine", "onCreate");
		super.onCreate(savedInstanceState);
		// Keeps the screen on for as long as this window is shown.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String packageName = getApplication().getPackageName();
		super.setPackageName(packageName);
		gameContext = this;

		setContentView(R.layout.game_demo);
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		mGLView.setTextField((EditText) findViewById(R.id.textField));

		// Registered before SDK init so that getObjInstant can return the activity as soon as the
		// game starts.
		mPayCallBack = this;
		// The listener only logs the SDK's init result; startup does not wait for it or check it.
		Norvofen.getInstance().init(this, new NorvofenListener() {
			
			@Override
			public void onCallBack(String result) {
				Log.d(TAG, "PaymentSDK Init Log: " + result);

			}
		}, true, true);

		Log.e("GameEngine", "onCreate OK");
	}

	@Override
	public void onPause() {
		Log.e("GameEngine", "onPause");

		super.onPause();
		// Dismissing the browser dialog here fires closeWebView through its dismiss listener.
		mGLView.onPause();
		closeProgress();
		if (browserDialog != null)
			browserDialog.dismiss();
		GamePlatform.onSDKPause();
		// Forces the next onResume to wait for focus unless onWindowFocusChanged has already
		// reported focus.
		mIsWindowFocus = false;
	}

	@Override
	public void onResume() {
		Log.e("GameEngine", "onResume");

		super.onResume();
		gameContext = this;
		// Without focus, nothing is rebuilt and the work is left to onWindowFocusChanged. For
		// example, onPause, then onResume sets mTobeResume, then focus gained runs onResume with
		// mIsWindowFocus true.
		if (mIsWindowFocus) {
			// Inflates the layout again and rebinds mGLView and its text field before resuming the
			// GL view.
			setContentView(R.layout.game_demo);
			mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
			mGLView.setTextField((EditText) findViewById(R.id.textField));
			mGLView.onResume();
			GamePlatform.onSDKResume();
			mTobeResume = false;
			Log.e("GameEngine", "onResume OK");
		} else {
			Log.e("GameEngine", "onResume toBeRusume");
			mTobeResume = true;
		}
	}

	@Override
	protected void onStop() {
		// Static helpers that use gameContext are expected to run only between onCreate or
		// onResume and this point.
		gameContext = null;
		Log.e("GameEngine", "onStop");
		super.onStop();
		Log.e("GameEngine", "onStop OK");
	}

	@Override
	protected void onStart() {
		Log.e("GameEngine", "onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog belongs to this activity's window: the next activity builds its own.
		browserDialog = null;
		// Logs the player out of the platform when the activity is destroyed.
		GamePlatform.PlatformLogout();
		Log.e("GameEngine", "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Any non-empty forceResType wins over the stored value. Because it is set, this returns it
	 * without touching preferences; when it is empty, VersionInfo returns the literal "null" if
	 * nothing was ever stored.
	 */
	public static String getResourceType() {
		if (NetConstant.forceResType.equals(""))
			return VersionInfo.getResourceType(GameEngine.gameContext);
		else
			return NetConstant.forceResType;
	}

	/**
	 * Returns whichever activity last ran onCreate, or null before any has.
	 */
	public static IJNICharge getObjInstant() {
		return mPayCallBack;
	}

	/**
	 * Implemented natively and called from the browser dialog's dismiss listener.
	 */
	public static native void closeWebView();

	@Override
	public void callChargeActivity(String uid, String appid,
			String instid, String reserve) {
		// Clears the map first so no role or product fields remain from an earlier charge.
		payMap.clear();
		try {
			// Only this constructor can throw; if it does, the map stays empty and the pay dialog
			// still opens.
			JSONObject js = new JSONObject(reserve);
			// optString yields an empty string for a missing key, so every role key is always
			// present in the map.
			payMap.put("LtJoyId", js.optString("LtJoyId"));
			payMap.put("LtAppId", js.optString("LtAppId"));
			payMap.put("LtInstantId", js.optString("LtInstantId"));
			payMap.put("LtInstantAlias", js.optString("LtInstantAlias"));
			payMap.put("LtReserve", js.optString("LtReserve"));
			payMap.put("AppName", getResources().getString(R.string.app_name));
			payMap.put("RoleId", js.optString("RoleId"));
			payMap.put("RoleName", js.optString("RoleName"));
			payMap.put("RoleLevel", js.optString("RoleLevel"));
			payMap.put("RoleFighting", js.optString("RoleFighting"));
			payMap.put("RoleVipLevel", js.optString("RoleVipLevel"));
			payMap.put("RoleBalance", js.optString("RoleBalance"));

			String PartyName = js.optString("RolePartyName");
			// A blank or whitespace-only party name is replaced by a fixed placeholder text.
			if (PartyName == null || PartyName.trim().equals("")) {
				payMap.put("RolePartyName", "无帮派");
			} else {
				payMap.put("RolePartyName", PartyName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Shows the list dialog; the charge continues only when the player taps a pay point.
		ShowPayDialog();
	}

	/**
	 * Expects callChargeActivity to have filled the role fields first, because this adds only
	 * product fields and sends the map as it stands.
	 */
	public void CallPayPlugin(int productID, String name, String icon,
			String desc, float money) {
		// Numbers become strings. For example, product 3 at 9.99f gives ProductId "3" and
		// MoneyAmount "9.99".
		payMap.put("ProductId", "" + productID);
		payMap.put("ProductName", name);
		payMap.put("ProductIcon", icon);
		payMap.put("ProductDescript", desc);
		payMap.put("MoneyAmount", money + "");

		Norvofen.getInstance().pay(payMap);
	}

	/**
	 * Shared between callChargeActivity and CallPayPlugin, so a charge request must come before a
	 * pay point is chosen.
	 */
	Map<String, String> payMap = new HashMap<String, String>();

	public static void openProgress() {
		// A second open replaces the first, which would otherwise stay up with no way to close it.
		closeProgress();
		mProgress = ProgressDialog.show(gameContext, null, gameContext.getString(R.string.waiting));
	}

	/**
	 * Any exception from dismiss is caught, so callers such as onPause go on with their own
	 * cleanup.
	 */
	public static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the payment SDK so that flows it started can finish.
		Norvofen.getInstance().activityResult(requestCode, resultCode, data);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// A null configuration returns early and never reaches the superclass.
		if (null == newConfig) {
			return;
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.i(TAG, "onWindowFocusChanged[" + hasFocus + "] mTobeResume["
				+ mTobeResume);
		mIsWindowFocus = hasFocus;
		// Runs the resume that was put off while the window lacked focus, and runs it only once
		// because the flag is reset first.
		if (mIsWindowFocus && mTobeResume) {
			mTobeResume = false;
			onResume();
		}
	}

	/**
	 * A null URL does nothing, an empty URL closes the browser dialog, and any other URL loads and
	 * shows it.
	 */
	public static void loadWebView(String URL) {
		if (URL != null) {
			if (!URL.equals("")) {
				Message msg = Message.obtain(mGamePlatformUIHandler,
						MSG_LOADWEBVIEW, URL);
				msg.sendToTarget();
			} else {
				Message msg = Message.obtain(mGamePlatformUIHandler,
						MSG_CLOSE_WEBVIEW);
				msg.sendToTarget();
			}
		}
	}

	/**
	 * Built from the system data directory and the package name, for example /data/data/ followed
	 * by the package name.
	 */
	public static String getDataPath() {
		return Environment.getDataDirectory() + "/data/"
				+ gameContext.getApplicationContext().getPackageName();
	}

	/**
	 * Root path of the primary external storage.
	 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * Builds the dialog on the UI thread, so it may be called from any thread.
	 */
	public void ShowPayDialog(){
		GameEngine.this.runOnUiThread(new Runnable() {  
            @SuppressLint("InflateParams")
			@Override  
            public void run() {  
            	//弹出充值列表供选择充值项  
            	  
            	View view = View.inflate(GameEngine.this, R.layout.lt_netgame_paylist, null);  
            	 
            	ListView listv = (ListView)view.findViewById(R.id.lt_netgame_pay_listview);  
            	  
            	// The adapter fills itself with the fixed pay points, so the list needs no outside
            	// data.
            	PayListAdapter payadapter = new PayListAdapter(GameEngine.this ,R.layout.lt_netgame_paylist_item);  
            	  
            	listv.setAdapter(payadapter);  
            	  
            	//添加Item 的点击监听事件  
            	  
            	listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            	    @Override  
            	    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {  
            	          
            	        // 选择充值列表，调用充值接口  
            	         PayPoint payPt = ((PayListAdapter)parent.getAdapter()).getItem(position);  
            	            
            	         // The icon is passed as an empty string, and the description joins name
            	         // and price.
            	         CallPayPlugin(payPt.getId() ,payPt.getName() ,""  ,payPt.getDesc() ,payPt.getPrice());  
            	    }  
            });  
            	  
            	AlertDialog.Builder builder= new AlertDialog.Builder(GameEngine.this);  
            	  
            	builder.setCancelable(false); // 此行代码可以设置提示框是否可以取消。  
            	  
            	// The only button does nothing in its handler; pressing it just closes the dialog,
            	// since the dialog cannot be cancelled any other way.
            	builder.setTitle("Charge List").setView(view).setPositiveButton("Cancel", new DialogInterface.OnClickListener()   {  
            	  
            	    @Override  
            	    public void onClick(DialogInterface dialog, int which) {  
            	  
            	          // Cancel button deal  
            	          
            	    }  
            	}).show();  
            }  
            });  
	}
	
	/**
	 * Holds the six fixed pay points and draws each one as a name and a price text.
	 */
	class PayListAdapter extends ArrayAdapter<PayPoint>  
	{  
	    private int mResourceId;  
	      
	    public PayListAdapter(Context context, int textViewResourceId)  
	    {  
	        super(context, textViewResourceId);  
	          
	        mResourceId = textViewResourceId;  
	          
	        // 构造几个充值点  
	          
	        this.add(new PayPoint(1 ,"Buy 1000 Diamond", "$1.99" ,(float)1.99));  
	        this.add(new PayPoint(2 ,"Buy 2200 Diamond", "$3.99" ,(float)3.99));   
	        this.add(new PayPoint(3 ,"Buy 6000 Diamond", "$9.99" ,(float)9.99));  
	        this.add(new PayPoint(4 ,"Buy 12800 Diamond", "$19.99" ,(float)19.99));  
	        this.add(new PayPoint(5 ,"Buy 70000 Diamond", "$99.99" ,(float)99.99));  
	        this.add(new PayPoint(6 ,"Buy 150000 Diamond", "$199.99" ,(float)199.99));  
	    }  
	      
	      
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent)  
	    {  
	        View view;  
	          
	        // Reuses a recycled row when the list provides one, so each new row is inflated only
	        // once.
	        if (convertView == null)  
	        {  
	            // 优化Listview  
	            view = View.inflate(getContext(), mResourceId, null);  
	        }else  
	        {  
	            view = convertView;  
	        }  
	        
	        PayPoint point = getItem(position);  
	        
	        TextView tdesc = (TextView) view.findViewById(R.id.paypoint_desc);  
	        TextView tprice = (TextView) view.findViewById(R.id.paypoint_price);  
	        
	        tdesc.setText(point.getName());  
	        tprice.setText(point.getPriceStr());  
	        return view;  
	    }  
	      
	}
	
	/**
	 * One pay point: numeric id, display name, display price, and the float amount sent to the
	 * SDK.
	 */
	private class PayPoint  
	{
	    private int id;  
	    private String name;  
	    private String priceStr;  
	    private float price;  
	      
	    public PayPoint(int id , String name , String priceStr , float price)  
	    {  
	        super();  
	        this.id = id;  
	        this.name = name;  
	        this.priceStr = priceStr;  
	        this.price = price;  
	    }
	      
	    public int getId()  
	    {  
	        return id;  
	    }          
	      
	    public String getName()  
	    {  
	        return name;  
	    }  
	      
	    /**
	     * For example, pay point 1 gives "Buy 1000 Diamond With $1.99".
	     */
	    public String getDesc()  
	    {  
	        return name + " With " + priceStr; 
	    } 
	      
	    public String getPriceStr()  
	    {  
	        return priceStr;  
	    }  
	      
	    public float getPrice()  
	    {  
	        return price;  
	    }  
	} 
}
