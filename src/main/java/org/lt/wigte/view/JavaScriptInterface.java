package org.lt.wigte.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Bridge object that a WebView page calls to close its host, show alerts or toasts, reload, or
 * send an id to native code.
 */
public class JavaScriptInterface {

	public Activity mContext;
	private WebView mWebView;
	private DialogInterface mDialog;

	/** Instantiate the interface and set the context */
	public JavaScriptInterface(Activity context, WebView webView) {
		mContext = context;
		mWebView = webView;
	}

	public JavaScriptInterface(DialogInterface dialog, WebView webView) {
		mDialog = dialog;
		mWebView = webView;
	}

	/**
	 * Finishes the activity if one was given, otherwise dismisses the dialog, whose dismiss stops
	 * the WebView: on the UI thread, as below.
	 */
	@JavascriptInterface
	public void close() {
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				if (mContext != null) {
					mContext.finish();
				} else if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Uses the WebView's activity: mContext is null when built with the dialog constructor. The
	 * page calls in on the bridge's own thread, so the UI work is run on the activity's UI thread.
	 */
	@JavascriptInterface
	public void alert(final String title, final String msg) {
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mWebView.getContext())
						.create();
				dialog.setMessage(msg);
				dialog.setTitle(title);
				dialog.show();
			}
		});
	}

	@JavascriptInterface
	public void alert(final String msg) {
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mWebView.getContext())
						.create();
				dialog.setMessage(msg);
				dialog.show();
			}
		});
	}

	/**
	 * toast a message to the screen
	 * 
	 * @param text
	 *            the text to show
	 * @param showLong
	 *            true for show toast long time, false for show toast short time
	 */
	@JavascriptInterface
	public void toast(final String text, final boolean showLong) {
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				if (showLong)
					Toast.makeText(mWebView.getContext(), text, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mWebView.getContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * refresh the webview content
	 */
	@JavascriptInterface
	public void refresh() {
		((Activity) mWebView.getContext()).runOnUiThread(new Runnable() {
			public void run() {
				mWebView.reload();
			}
		});
	}
	
	/**
	 * Passes the id to native code first, then closes the host.
	 */
	@JavascriptInterface
	public void sendMsg(int id){
		nativeSendMsg(id);
		close();
	}
	
	public native static void nativeSendMsg(int id);
}
