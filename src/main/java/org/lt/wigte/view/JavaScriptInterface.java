package org.lt.wigte.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
	 * Finishes the activity if one was given, otherwise dismisses the dialog.
	 */
	public void close() {
		if (mContext != null) {
			mContext.finish();
		} else if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	/**
	 * Uses the WebView's activity: mContext is null when built with the dialog constructor.
	 */
	public void alert(String title, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(mWebView.getContext())
				.create();
		dialog.setMessage(msg);
		dialog.setTitle(title);
		dialog.show();
	}

	public void alert(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(mWebView.getContext())
				.create();
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * toast a message to the screen
	 * 
	 * @param text
	 *            the text to show
	 * @param showLong
	 *            true for show toast long time, false for show toast short time
	 */
	public void toast(String text, boolean showLong) {
		if (showLong)
			Toast.makeText(mWebView.getContext(), text, Toast.LENGTH_LONG).show();
		else
			Toast.makeText(mWebView.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * refresh the webview content
	 */
	public void refresh() {
		mWebView.reload();
	}
	
	/**
	 * Passes the id to native code first, then closes the host.
	 */
	public void sendMsg(int id){
		nativeSendMsg(id);
		close();
	}
	
	public native static void nativeSendMsg(int id);
}
