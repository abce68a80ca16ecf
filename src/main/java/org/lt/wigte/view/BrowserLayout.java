/*
 * A RelativeLayout that stacks a WebView, a loading spinner, a close button and a full-size
 * border, with the WebView inset by 4dp on each side. The WebView client shows the spinner when a
 * page starts and hides it when the page finishes. preloadURL fetches from the network, while
 * loadUrl switches to cache-first, so a page preloaded earlier can be shown from the cache. The
 * hosting code wires the close button through getCloseBtn.
 */
package org.lt.wigte.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jm.game.aodkglobal.R;

import java.util.Map;

public class BrowserLayout extends RelativeLayout {
	private Context mContext;
	private ProgressBar pbLoading;
	private WebView mWebView;
	private ImageButton closeBtn;
	private ImageView borderView;
	private String url;
	private Map<String, String> params;
	private WebChromeClient joyWebChromeClient = new WebChromeClient() {
	};
	private WebViewClient joyWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// bringToFront puts the spinner above the close button and border, which were added
			// after it.
			pbLoading.setVisibility(View.VISIBLE);
			pbLoading.bringToFront();// bring to the top
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pbLoading.setVisibility(View.GONE);
		}
	};

	public BrowserLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public BrowserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public BrowserLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * 正常加载网页
	 */
	public void loadUrl(String url, Map<String, String> params) {
		// The cache mode stays set on the WebView, so later loads from page links also read the
		// cache first.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.loadUrl(url);
	}

	public void loadUrl(String url) {
		loadUrl(url, null);
	}

	/**
	 * 只是预加载网页，不显示Brwosers
	 */
	public void preloadURL(String url) {
		// LOAD_NO_CACHE always fetches from the network, and the response is stored in the cache
		// for a later loadUrl.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.loadUrl(url);
	}

	public void clearWebViewCache() {
		mWebView.clearCache(true);
	}

	public WebView getWebView() {
		return mWebView;
	}

	private void init() {

		// init progress bar
		pbLoading = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pbLoading.setLayoutParams(loadingLayoutParams);
		pbLoading.setVisibility(View.INVISIBLE);
		// The rule is added after setLayoutParams but on the same params object, so the spinner is
		// still centred.
		loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// init webview
		mWebView = new WebView(mContext);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(joyWebChromeClient);
		mWebView.setWebViewClient(joyWebViewClient);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		RelativeLayout.LayoutParams webviewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// webview四周留出4dp的边距
		int px = getPx(4);
		webviewLayoutParams.topMargin = px;
		webviewLayoutParams.bottomMargin = px;
		webviewLayoutParams.leftMargin = px;
		webviewLayoutParams.rightMargin = px;
		mWebView.setLayoutParams(webviewLayoutParams);

		// close button
		closeBtn = new ImageButton(mContext);
		closeBtn.setBackgroundResource(R.drawable.dialogclosebtn);
		RelativeLayout.LayoutParams btnLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		btnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(btnLP);

		// add a border
		borderView = new ImageView(mContext);
		borderView.setBackgroundResource(R.drawable.border);
		RelativeLayout.LayoutParams borderLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		borderView.setLayoutParams(borderLP);

		// Add order sets drawing order: the WebView at the bottom, then the spinner, the close
		// button and the border on top.
		addView(mWebView);
		addView(pbLoading);
		addView(closeBtn);
		addView(borderView);
		mWebView.requestFocus();
	}

	public ImageButton getCloseBtn() {
		return closeBtn;
	}

	/**
	 * Converts dp to pixels at the display's density with integer division, e.g. 4dp at 480 dpi
	 * gives 12px; the context must be an Activity.
	 */
	private int getPx(int dip) {
		DisplayMetrics metric = new DisplayMetrics();

		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int densityDpi = metric.densityDpi;
		return dip * densityDpi / 160;
	}
}
