/*
 * A full-screen dialog that hosts a BrowserLayout, dims the window behind it and slides its
 * content down from the top when shown. The URL and optional headers come from the constructor or
 * setUrl and are loaded by show, which builds the view tree first; an empty URL dismisses the
 * dialog instead. A JavaScript bridge named "jsi" gets this dialog, so page script can close it.
 * The context must be an Activity, since the slide distance is taken from its window manager.
 */
package org.lt.wigte.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.Map;

public class BrowserDialog extends Dialog {

	private static final String TAG = "BrowserDialog";
	private RelativeLayout rlRoot = null;
	/**
	 * Always the most recently constructed dialog.
	 */
	public static BrowserDialog mInstance = null;
	private BrowserLayout mBrowserLayout = null;
	private Context mContext = null;
	private String mUrl = null;
	private Map<String, String> mParams = null;

	public BrowserDialog(Context context, String url,
			Map<String, String> additionalHttpHeaders) {
		super(context, android.R.style.Theme_Panel);

		// Window features must be requested before any content is set, so this comes ahead of
		// initView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// 设置背景暗灰
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.dimAmount = 0.5f;

		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mContext = context;
		mUrl = url;
		mParams = additionalHttpHeaders;
		mInstance = this;
	}

	public BrowserDialog(Context context, String url) {
		this(context, url, null);
	}

	@Override
	public void show() {
		super.show();
		// The views are built only here, after super.show, so loadUrl must come after initView.
		initView();
		loadUrl();
	}

	private void loadUrl() {
		if (mUrl == null || "".equals(mUrl)) {
			this.dismiss();
		} else {
			if (mParams != null)
				loadUrl(mUrl, mParams);
			else
				loadUrl(mUrl);
		}
	}

	/**
	 * 初始化BrowserLayout
	 */
	private void initView() {

		// Each call builds a new view tree and replaces the dialog's content, so a layout built by
		// preloadURL is replaced when show runs initView again.
		rlRoot = new RelativeLayout(mContext);// realativelayout
		RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlRoot.setLayoutParams(rlRootParams); // set root view layout params

		mBrowserLayout = new BrowserLayout(mContext);
		RelativeLayout.LayoutParams browserLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mBrowserLayout.setLayoutParams(browserLayoutParams);
		rlRoot.addView(mBrowserLayout); // add web view into root view
		setContentView(rlRoot); // add root view into dialog view

		mBrowserLayout.getCloseBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BrowserDialog.this.dismiss();
					}
				});

		// 显示下滑动画
		Display disPlayer = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		float viewH = disPlayer.getHeight(); // 窗口高度

		// Starts one screen height above its place and moves down to 0 over 300 ms, speeding up.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -viewH, 0); // 下滑动画
		animation.setInterpolator(new AccelerateInterpolator()); // 动画效果：逐渐加速
		animation.setDuration(300);
		rlRoot.startAnimation(animation);

		// This constructor gets the dialog, so the page's jsi.close() dismisses this dialog.
		mBrowserLayout.getWebView().addJavascriptInterface(
				new JavaScriptInterface(this, mBrowserLayout.getWebView()),
				"jsi"); // 添加javascript接口
	}

	public void loadUrl(String url) {
		Log.d(TAG, "loadUrl:" + url);
		mBrowserLayout.loadUrl(url);
	}

	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		Log.d(TAG, "loadUrl:" + url);
		mBrowserLayout.loadUrl(url, additionalHttpHeaders);
	}

	public void setUrl(String url, Map<String, String> additionalHttpHeaders) {
		// Only stored; the new URL is loaded on the next show.
		mUrl = url;
		mParams = additionalHttpHeaders;
	}

	public void preloadURL(String url) {
		Log.d(TAG, "preloadURL:" + url);
		initView();
		mBrowserLayout.preloadURL(url);
	}

	public void clearWebViewCache() {
		// Before initView there is no layout; the cache is the app's, so any WebView clears it.
		if (mBrowserLayout == null)
			new WebView(mContext).clearCache(true);
		else
			mBrowserLayout.clearWebViewCache();
	}

	@Override
	public void dismiss() {
		// Before show or preloadURL there is no layout and nothing loading.
		if (mBrowserLayout != null)
			mBrowserLayout.getWebView().stopLoading();
		super.dismiss();
	}
}
