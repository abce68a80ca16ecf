/*
 * Wraps one lazily created singleton facade around a NorvofenAdapter and forwards each SDK and
 * lifecycle call to it. startLogo runs on its own, before init: it reads the logo settings through
 * PropertyUtil and schedules the show and end callbacks on the main thread. init builds the
 * adapter from the application context. Every later call forwards to the adapter only while it is
 * non-null. destroy clears the adapter, the context and the singleton, so the next getInstance and
 * init start over from scratch.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;

/**
 * Process-wide facade over a single NorvofenAdapter. Every call except init, getConfig and startLogo
 * does nothing until init has created an adapter.
 */
public class Norvofen {
	/**
	 * 版本信息
	 */
	private static final String VERSION = "v2.0.5";
	/**
	 * 日志标志
	 */
	private static final String TAG = "Norvofen";
	/**
	 * 单例对象
	 */
	private static Norvofen mInstance = null;
	/**
	 * ApplicationContext
	 */
	private Context mAppContext = null;
	/**
	 * 适配器
	 */
	private NorvofenAdapter mAdapter = null;

	/**
	 * 构造函数
	 */
	private Norvofen() {
		Log.d(TAG, ">>>>>>>> 乐堂计费聚合SDK，版本：" + VERSION + " <<<<<<<<");
	}

	/**
	 * After destroy sets mInstance to null, the next call here builds a new instance with no
	 * adapter.
	 */
	public static Norvofen getInstance() {
		if (mInstance == null) {
			mInstance = new Norvofen();
		}
		return mInstance;
	}

	public void startLogo(Activity act, final LogoCallBack callback) {
		Log.d(TAG, ">> startLogo()");
		// The defaults are an empty image, which skips the logo, opaque white "#ffffffff", and
		// 3000 ms.
		String logoImg = PropertyUtil.getConfig(act, "platform_logo_img", "");
		String logoBgcolor = PropertyUtil.getConfig(act, "platform_logo_bgcolor", "#ffffffff");
		String logoShowtime = PropertyUtil.getConfig(act, "platform_logo_showtime", "3000");
		// If any check fails, control falls through to the immediate endLogo at the bottom.
		if (!"".equals(logoImg) && !"".equals(logoBgcolor) && !"".equals(logoShowtime) && logoBgcolor.startsWith("#")) {
			try {
				// Only one trailing image extension is stripped, because getIdentifier takes a
				// bare resource name: "logo.png" becomes "logo".
				logoImg = logoImg.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
				// getIdentifier returns 0 when no drawable has that name, and the check below then
				// skips the logo.
				final int logoImg_int = act.getResources().getIdentifier(logoImg, "drawable", act.getPackageName());
				// The hex is parsed as a long so that an alpha byte of ff or more fits. For
				// example, "ffffffff" gives 0xffffffffL, and the cast makes it int -1, which is
				// opaque white in ARGB.
				final int logoBgcolor_int = (int) Long.parseLong(logoBgcolor.substring(1), 16);
				final int logoShowtime_int = Integer.parseInt(logoShowtime);
				// A missing drawable or a show time of zero or less skips the logo.
				if (logoImg_int > 0 && logoShowtime_int > 0) {
					// The main looper makes both callbacks run on the UI thread, whichever thread
					// calls this method.
					Handler handler = new Handler(Looper.getMainLooper());
					// Even with a delay of 0 the show callback runs later, not before this method
					// returns.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "展示Logo封面");
							callback.showLogo(logoImg_int, logoBgcolor_int);
						}
					}, 0);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "关闭Logo封面");
							callback.endLogo();
						}
					}, logoShowtime_int);
					// Returning here keeps the fallback endLogo below from also firing.
					return;
				}
			} catch (Exception e) {
				// Bad hex or a non-numeric show time lands here, and the method then still ends
				// the logo below.
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
		Log.d(TAG, "无需展示Logo");
		// Each path that schedules no logo ends it at once, so the caller still gets exactly one
		// endLogo.
		callback.endLogo();
	}

	/**
	 * LTSDK初始化接口。
	 *
	 * @param act
	 * @param listener
	 *            LTSDK回调接口的实现实例
	 * @param isFullScreen
	 *            是否全屏
	 * @param isLandScape
	 *            是否横屏
	 */
	public void init(final Activity act, final NorvofenListener listener, final boolean isFullScreen, final boolean isLandScape) {
		Log.d(TAG, ">> init()");
		mAppContext = act.getApplicationContext();
		// A repeated init reuses the existing adapter and only calls its init again. If create
		// returns null, every forwarding method stays a no-op.
		if (mAdapter == null) {
			mAdapter = NorvofenAdapter.create(mAppContext);
		}
		if (mAdapter != null) {
			mAdapter.init(act, listener, isFullScreen, isLandScape);
		}
	}

	/**
	 * 登录接口。
	 */
	public void login() {
		Log.d(TAG, ">> login()");
		if (mAdapter != null) {
			mAdapter.login();
		}
	}

	/**
	 * 属性配置接口。
	 */
	public void setCommon(Map<String, String> common) {
		Log.d(TAG, ">> setCommon()");
		if (mAdapter != null) {
			mAdapter.setCommon(common);
		}
	}

	/**
	 * 切换帐号接口。
	 */
	public void switchAccount() {
		Log.d(TAG, ">> switchAccount()");
		if (mAdapter != null) {
			mAdapter.switchAccount();
		}
	}

	/**
	 * 注销接口。
	 */
	public void logout() {
		Log.d(TAG, ">> logout()");
		if (mAdapter != null) {
			mAdapter.logout();
		}
	}

	/**
	 * 退出游戏接口。
	 */
	public void quit() {
		Log.d(TAG, ">> quit()");
		if (mAdapter != null) {
			mAdapter.quit();
		}
	}

	/**
	 * 支付接口。
	 */
	public void pay(Map<String, String> params) {
		Log.d(TAG, ">> pay()");
		if (mAdapter != null) {
			mAdapter.pay(params);
		}
	}

	/**
	 * Lifecycle methods from here through activityResult pass the host activity's events straight
	 * to the adapter.
	 */
	public void start() {
		Log.d(TAG, ">> start()");
		if (mAdapter != null) {
			mAdapter.onStart();
		}
	}

	public void restart() {
		Log.d(TAG, ">> restart()");
		if (mAdapter != null) {
			mAdapter.onRestart();
		}
	}

	public void resume(Activity act) {
		Log.d(TAG, ">> resume()");
		if (mAdapter != null) {
			mAdapter.onResume(act);
		}
	}

	public void pause() {
		Log.d(TAG, ">> pause()");
		if (mAdapter != null) {
			mAdapter.onPause();
		}
	}

	public void stop() {
		Log.d(TAG, ">> stop()");
		if (mAdapter != null) {
			mAdapter.onStop();
		}
	}

	public void destroy() {
		Log.d(TAG, ">> destroy()");
		if (mAdapter != null) {
			mAdapter.onDestroy();
			// Nulling the adapter means a later init on a fresh instance creates a new adapter.
			mAdapter = null;
		}
		mAppContext = null;
		mInstance = null;
		Log.d(TAG, "Norvofen destroy()");
	}

	public void newIntent(Intent intent) {
		Log.d(TAG, ">> newIntent()");
		if (mAdapter != null) {
			mAdapter.onNewIntent(intent);
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, ">> activityResult()");
		if (mAdapter != null) {
			mAdapter.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void showToolbar() {
		Log.d(TAG, ">> showToolbar()");
		if (mAdapter != null) {
			mAdapter.showToolbar();
		}
	}

	public void hideToolbar() {
		Log.d(TAG, ">> hideToolbar()");
		if (mAdapter != null) {
			mAdapter.hideToolbar();
		}
	}

	/**
	 * This reads configuration directly, so it works before init and after destroy.
	 */
	public String getConfig(Context ctx, String key, String def) {
		Log.d(TAG, ">> getConfig()");
		return PropertyUtil.getConfig(ctx, key, def);
	}

	/**
	 * Ltsdk扩展方法
	 */
	public void extension(String extKey, String extValue) {
		Log.d(TAG, ">> extension()");
		if (mAdapter != null) {
			mAdapter.extension(extKey, extValue);
		}
	}
}
