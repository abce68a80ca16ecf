/*
 * Base class for per-platform adapters. It turns each subclass's numeric result codes into
 * listener actions, delivered as one JSON string of the form {code, info, data}. create loads a
 * subclass by the configured platform name, and init must run before login or pay because both use
 * the stored activity. Login is a chain: platformLogin, then ltuserLogin, then antiAddictionQuery,
 * which adds a user type to the user data before success is reported. Pay merges its order fields
 * into a shared map that subclasses read, may ask the user to confirm, and then runs createLtOrder
 * and platformPay on a worker pool.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the platform steps. The final public methods own the flow and decide which
 * listener action each subclass code becomes.
 */
public abstract class NorvofenAdapter {

	protected static final String TAG = "NorvofenAdapter";
	private Activity mActivity;
	private Context mAppContext;
	private NorvofenListener mListener;
	private ExecutorService mThreadPool;
	private boolean isFullScreen = false;
	private boolean isLandScape = false;
	private boolean isDebug;// 是否调试状态
	private String mAccessPlatform;// 接入平台
	private String mLtAppId;// 分配的应用id
	private String mLtChannelId;// 分配的渠道id
	/**
	 * Collects entries from setCommon and every pay call, with later keys overwriting earlier
	 * ones. Subclasses read it through getNorvofenInfo.
	 */
	private Map<String, String> mNorvofenInfo = new HashMap<String, String>();
	/**
	 * Holds only the dialog from the latest login call. Each terminal login outcome dismisses it.
	 */
	private ProgressDialog mLoginDialog;

	/**
	 * 创建一个实例
	 * 
	 * @param context
	 * @return 未配置接入平台或创建失败时返回null
	 */
	public static NorvofenAdapter create(Context context) {
		// An empty default means a missing "access_platform" entry skips loading and returns null.
		String className = PropertyUtil.getConfig(context, "access_platform", "");
		Log.d(TAG, "access_platform: " + className);
		if (!"".equals(className)) {
			try {
				// Only the first character is upper-cased, so "access_platform" = "qq" loads
				// NorvofenQq. The subclass needs a public no-argument constructor. Any failure here,
				// such as a missing class or a failed cast, is logged and the method returns null.
				className = new StringBuilder().append(className.substring(0, 1).toUpperCase(Locale.ENGLISH)).append(className.substring(1)).toString();
				// 按接入平台名加载com.norvofen.union.platform.Norvofen*
				@SuppressWarnings("unchecked")
				Class<? extends NorvofenAdapter> adapterClass = (Class<? extends NorvofenAdapter>) Class.forName("com.norvofen.union.platform.Norvofen" + className);
				// newInstance leaves the adapter uninitialised, so callers still have to call init
				// before using it.
				return adapterClass.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 初始化中间件接口
	 * 
	 * @param act
	 * @param listener
	 * @param isFullScreen
	 * @param isLandScape
	 */
	public final void init(Activity act, NorvofenListener listener, boolean isFullScreen, boolean isLandScape) {
		this.mActivity = act;
		// act must not be null. The application context taken from it is the one used for all
		// later config reads.
		this.mAppContext = mActivity.getApplicationContext();
		this.mListener = listener;
		this.isFullScreen = isFullScreen;
		this.isLandScape = isLandScape;
		this.mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", "");
		this.mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", "");
		this.mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", "");
		// Only the exact text "true" turns debug on, so "TRUE" or "1" leave it off.
		this.isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true");
		if (isDebug) {
			printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
		}
		// The subclass reports 10 for success, and every other code is treated as init failure.
		init(new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object e) {
				switch (code) {
				case 10:
					listenerCallBack(NorvofenListener.ACTION_INIT_SUCCESS, msg, null);
					break;
				default:
					listenerCallBack(NorvofenListener.ACTION_INIT_FAIL, msg, null);
					break;
				}
			}
		});
	}

	/**
	 * 初始化方法
	 */
	protected abstract void init(DefaultCallback callback);

	/**
	 * 登录
	 */
	public final void login() {
		// Login creates a dialog, so it must run on the main thread. A call from any other thread
		// re-posts itself through the activity and returns at once.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
		} else {
			// An earlier dialog is dismissed first so that repeated login calls do not stack
			// dialogs.
			if (mLoginDialog != null) {
				mLoginDialog.dismiss();
			}
			mLoginDialog = null;
			// The default is "true", so the loading dialog appears unless the config turns it off.
			if ("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showloginloading", "true"))) {
				mLoginDialog = new ProgressDialog(getActivity());
				mLoginDialog.setMessage("正在处理...");
				mLoginDialog.setCancelable(false);
				mLoginDialog.show();
			}
			platformLogin(new DefaultCallback() {
				@Override
				public void onCallback(int code, String msg, Object e) {
					Log.d(TAG, "platuser_login: code=" + code + ", info=" + msg);
					// Only codes 10, 11 and 12 lead anywhere. Any other code produces no listener
					// callback.
					switch (code) {
					case 10:
						successHandler();
						break;
					case 11:
						listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, msg, null);
						if (mLoginDialog != null) {
							mLoginDialog.dismiss();
						}
						break;
					case 12:
						listenerCallBack(NorvofenListener.ACTION_LOGIN_CANCEL, msg, null);
						if (mLoginDialog != null) {
							mLoginDialog.dismiss();
						}
						break;
					}
				}

				private void successHandler() {
					// The object passed with code 10 here is the user data that
					// antiAddictionHandler later changes.
					ltuserLogin(new DefaultCallback() {
						@Override
						public void onCallback(int code, String msg, Object e) {
							Log.d(TAG, "ltuser_login: code=" + code + ", info=" + msg);
							switch (code) {
							case 10:
								antiAddictionHandler(e);
								break;
							case 11:
								listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, msg, null);
								if (mLoginDialog != null) {
									mLoginDialog.dismiss();
								}
								break;
							case 12:
								listenerCallBack(NorvofenListener.ACTION_LOGIN_CANCEL, msg, null);
								if (mLoginDialog != null) {
									mLoginDialog.dismiss();
								}
								break;
							}
						}
					});
				}

				// userdata must be a JSONObject that contains a "content" object.
				private void antiAddictionHandler(final Object userdata) {
					antiAddictionQuery(new DefaultCallback() {
						@Override
						public void onCallback(int code, String msg, Object e) {
							int userType;
							// The query code sets user_type: 1 gives 1, 2 gives 2, and anything
							// else, for example 0, gives 3 and also starts realNameRegister before
							// success is reported.
							switch (code) {
							case 1:
								userType = 1;
								break;
							case 2:
								userType = 2;
								break;
							default:
								userType = 3;
								realNameRegister();
								break;
							}
							try {
								JSONObject userJson = (JSONObject) userdata;
								// Changes userdata in place, so {"content":{"uid":"a"}} becomes
								// {"content":{"uid":"a","user_type":1}}. If "content" is missing,
								// JSONException is thrown and login fails instead.
								userJson.getJSONObject("content").put("user_type", userType);
								listenerCallBack(NorvofenListener.ACTION_LOGIN_SUCCESS, "登录成功", userJson.toString());
							} catch (JSONException ex) {
								Log.e(TAG, "登录失败：" + ex.getMessage());
								listenerCallBack(NorvofenListener.ACTION_LOGIN_FAIL, "登录失败", null);
							}
							// Runs after both the success path and the JSON failure path, so the
							// dialog always closes once the query answers.
							if (mLoginDialog != null) {
								mLoginDialog.dismiss();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * 平台登陆方法
	 */
	protected abstract void platformLogin(DefaultCallback callback);

	/**
	 * 用户登陆方法
	 */
	protected abstract void ltuserLogin(DefaultCallback callback);

	/**
	 * 防沉迷查询
	 */
	protected void antiAddictionQuery(DefaultCallback callback) {
		// The default skips any real query and reports code 1, so every user gets user_type 1
		// unless a subclass overrides this.
		callback.onCallback(1, "成年用户", null);
	}

	/**
	 * 实名认证
	 */
	protected void realNameRegister() {
		Log.d(TAG, "用户实名认证");
	}

	/**
	 * 设置公共参数
	 */
	public void setCommon(Map<String, String> common) {
		// Must not be called after onDestroy, because the map is null by then.
		mNorvofenInfo.putAll(common);
		Log.d(TAG, "NorvofenInfo: " + mNorvofenInfo.toString());
	}

	/**
	 * 购买
	 */
	public final void pay(final Map<String, String> payInfo) {
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pay(payInfo);
				}
			});
		} else {
			// Merging here is how createLtOrder and platformPay get the order fields. Keys from
			// earlier pay or setCommon calls stay in the map unless a new call overwrites them.
			mNorvofenInfo.putAll(payInfo);
			Log.d(TAG, "NorvofenInfo: " + mNorvofenInfo.toString());
			// The default is "false", so pay goes straight to clickPay unless confirmation is
			// turned on.
			if ("true".equals(PropertyUtil.getConfig(getAppContext(), "norvofen_showpayconfirm", "false"))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(false);
				builder.setTitle("提示");
				// MoneyAmount is in cents: "600" becomes 6.0, which formats as "6.00". A missing
				// or non-numeric value makes parseDouble throw.
				double totalFee = Double.parseDouble(mNorvofenInfo.get("MoneyAmount")) / 100;
				DecimalFormat df = new DecimalFormat("0.00");
				String price = df.format(totalFee);
				String ProductName = mNorvofenInfo.get("ProductName");
				builder.setMessage("花费￥" + price + "元购买“" + ProductName + "”？");
				builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clickPay();
					}
				});
				// Cancel only closes the dialog and sends no listener callback.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			} else {
				clickPay();
			}
		}
	}

	/**
	 * 执行具体pay逻辑
	 */
	protected void clickPay() {
		// Runs on the cached pool rather than the UI thread. The listener is then called on
		// whichever thread the subclass uses to invoke its callbacks.
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				createLtOrder(new DefaultCallback() {
					@Override
					public void onCallback(int code, String msg, Object e) {
						// Order creation uses codes 10, 11 and 12. Codes outside these three
						// produce no callback, and platformPay is never reached.
						switch (code) {
						case 10:
							successHandler();
							break;
						case 11:
							listenerCallBack(NorvofenListener.ACTION_PAY_FAIL, msg, null);
							break;
						case 12:
							listenerCallBack(NorvofenListener.ACTION_PAY_CANCEL, msg, null);
							break;
						}
					}

					private void successHandler() {
						platformPay(new DefaultCallback() {
							@Override
							public void onCallback(int code, String msg, Object e) {
								// Payment uses its own 20-series codes. Any code not listed, for
								// example 21, is reported as pay failure.
								switch (code) {
								case 20:
									listenerCallBack(NorvofenListener.ACTION_PAY_SUCCESS, msg, null);
									break;
								case 22:
									listenerCallBack(NorvofenListener.ACTION_PAY_CANCEL, msg, null);
									break;
								case 23:
									listenerCallBack(NorvofenListener.ACTION_PAY_NOW, msg, null);
									break;
								default:
									listenerCallBack(NorvofenListener.ACTION_PAY_FAIL, msg, null);
									break;
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 创建订单接口
	 */
	protected abstract void createLtOrder(DefaultCallback callback);

	/**
	 * 平台购买接口，在订单创建成功后调用
	 */
	protected abstract void platformPay(DefaultCallback callback);

	/**
	 * 退出接口
	 */
	public final void quit() {
		quit(new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object e) {
				// 30, 32 and 33 map to success, cancel and custom exit. Every other code counts as
				// failure.
				switch (code) {
				case 30:
					listenerCallBack(NorvofenListener.ACTION_QUIT_SUCCESS, msg, null);
					break;
				case 32:
					listenerCallBack(NorvofenListener.ACTION_QUIT_CANCEL, msg, null);
					break;
				case 33:
					listenerCallBack(NorvofenListener.ACTION_QUIT_CUSTOM, msg, null);
					break;
				default:
					listenerCallBack(NorvofenListener.ACTION_QUIT_FAIL, msg, null);
					break;
				}
			}
		});
	}

	protected void quit(DefaultCallback callback) {
		// The default reports 33, which leaves the exit to the app.
		callback.onCallback(33, "自定义退出", null);
	}

	/**
	 * 显示悬浮按钮
	 */
	public void showToolbar() {
	}

	/**
	 * 隐藏悬浮按钮
	 */
	public void hideToolbar() {
	}

	/**
	 * 切换账号接口
	 */
	public abstract void switchAccount();

	public void onResume(Activity act) {
	}

	public void onPause() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onStop() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
		// Dismisses any login dialog still showing so it does not outlive the activity.
		if (mLoginDialog != null)
			mLoginDialog.dismiss();
		// After this, getNorvofenInfo returns null.
		if (mNorvofenInfo != null) {
			mNorvofenInfo.clear();
			mNorvofenInfo = null;
		}
	}

	/**
	 * Subclasses call this when the platform itself changes account. It reports success straight
	 * to the listener.
	 */
	protected final void platformAccountSwitch(String msg) {
		Log.d(TAG, "platformAccountSwitch()");
		listenerCallBack(NorvofenListener.ACTION_PLATFORMACCOUNTSWITCH_SUCCESS, msg, null);
	}

	protected final void printToast(String msg) {
		printToast(msg, Toast.LENGTH_LONG);
	}

	protected final void printToast(final String msg, final int duration) {
		// Before init, or with a null or empty message, nothing is shown.
		if (mActivity == null || msg == null || "".equals(msg)) {
			return;
		}
		// Like login, a call from any other thread re-posts itself to the UI thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					printToast(msg, duration);
				}
			});
		} else {
			Toast.makeText(mActivity, msg, duration).show();
		}
	}

	private void listenerCallBack(int code, String message, String data) {
		// Without a listener, every result is silently dropped.
		if (mListener != null) {
			// Null or empty data becomes {}. Otherwise data is inserted unquoted and must already
			// be JSON text. With message "ok" and no data, the result is
			// {"code":<action>,"info":"ok","data":{}}.
			String dataTemp = "{}";
			if (!(data == null || data.equals(""))) {
				dataTemp = data;
			}
			StringBuffer jsonBuff = new StringBuffer();
			jsonBuff.append("{");
			jsonBuff.append("\"code\":").append(code);
			// quote escapes the message, and a null message becomes the string "null".
			jsonBuff.append(",").append("\"info\":").append(JSONObject.quote(String.valueOf(message)));
			jsonBuff.append(",").append("\"data\":").append(dataTemp);
			jsonBuff.append("}");
			mListener.onCallBack(jsonBuff.toString());
		}
	}

	/**
	 * 公共扩展接口
	 */
	public final void extension(String function, String param) {
		// obj must be a String or null, and its text goes in as the data field. Codes outside 10
		// to 12 are ignored.
		extension(function, param, new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object obj) {
				switch (code) {
				case 10:
					listenerCallBack(NorvofenListener.ACTION_EXT_SUCCESS, msg, (String) obj);
					break;
				case 11:
					listenerCallBack(NorvofenListener.ACTION_EXT_FAIL, msg, (String) obj);
					break;
				case 12:
					listenerCallBack(NorvofenListener.ACTION_EXT_CANCEL, msg, (String) obj);
					break;
				}
			}
		});
	}

	protected void extension(String function, String param, DefaultCallback callback) {
		// The default only logs and never calls the callback, so no listener event follows.
		Log.i(TAG, "执行拓展接口：" + function + "|" + param);
	}

	/**
	 * 公共注销接口 不做任何操作，直接调用公共接口
	 */
	public final void logout() {
		// Only 10 and 11 are mapped. Other codes produce no callback.
		logout(new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object e) {
				switch (code) {
				case 10:
					listenerCallBack(NorvofenListener.ACTION_LOGOUT_SUCCESS, msg, null);
					break;
				case 11:
					listenerCallBack(NorvofenListener.ACTION_LOGOUT_FAIL, msg, null);
					break;
				}
			}
		});
	}

	protected void logout(DefaultCallback callback) {
		// The default reports logout success straight away.
		callback.onCallback(10, "注销成功", null);
	}

	/**
	 * 获取线程池任务队列
	 */
	protected ExecutorService getThreadPool() {
		// The pool is created on first use and reused by every later clickPay.
		if (mThreadPool == null) {
			mThreadPool = Executors.newCachedThreadPool();
		}
		return mThreadPool;
	}

	protected Activity getActivity() {
		return mActivity;
	}

	protected Context getAppContext() {
		return mAppContext;
	}

	protected boolean isFullScreen() {
		return isFullScreen;
	}

	protected boolean isLandScape() {
		return isLandScape;
	}

	/**
	 * Returns the live map, so changes a subclass makes here are seen by later pay calls.
	 */
	protected Map<String, String> getNorvofenInfo() {
		return mNorvofenInfo;
	}

	protected String getAccessPlatform() {
		return mAccessPlatform;
	}

	protected String getLtAppId() {
		return mLtAppId;
	}

	protected String getLtChannelId() {
		return mLtChannelId;
	}

	/**
	 * 是否是调试模式
	 * 
	 * @return
	 */
	public boolean isDebug() {
		return isDebug;
	}
}
