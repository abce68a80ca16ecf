package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class Cocos2dxWebActivity extends Activity {
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted-->url:" + url);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading-->url:" + url);
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
			if (isMarketUrl(url)) {
				openWithMarket(url);// 打开Market
				mProgressBar.setVisibility(View.GONE);
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished-->url:" + url);
			mProgressBar.setVisibility(View.GONE);
		}

	}

	public static final String KEY_URL = "key_url";
	private static final String KEY_JSI = "jsi";
	private static final String PREFIX_MARKET = "market://";
	private static final String TAG = "WebActivity";
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// getExtras returns null when the Intent carries no extras, so this activity expects to be
		// started with KEY_URL set.
		url = extras.getString(KEY_URL);
		setupWidget();

	}

	private void setupWidget() {
		// Must run before setContentView below; Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout layout = new RelativeLayout(this);
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mProgressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleLarge);
		mProgressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(layoutParams);
		Button buttonDone = new Button(this);
		layout.addView(mWebView,
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Added after the WebView so it is drawn above it in the RelativeLayout.
		layout.addView(mProgressBar);
		setContentView(layout);
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private boolean isMarketUrl(String url) {
		return (url.toLowerCase().indexOf(PREFIX_MARKET) != -1);
	}

	private void openWithMarket(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// A back key is consumed when the WebView can go back; otherwise the activity finishes and
		// false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
								mWebView.goBack();
								return true;
			}else{
				this.finish();
			}
			
		}
		return false;
	}

}
