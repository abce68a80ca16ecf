/*
 * Keeps a process-wide registry of Handlers and tells each of them when a package is installed or
 * removed. Handlers join and leave through the singleton instance. The static refresh method loops
 * over the registry and sends each Handler a message that holds the package name.
 */
package com.telrelix.global;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.telrelix.util.Log;

public class GobalData {
	private static final String TAG = "GobalData";

	/**
	 * Keyed by each handler's hashCode, so a second handler with the same hash code is ignored on
	 * register.
	 */
	private static SparseArray<Handler> handlers = new SparseArray<Handler>();

	private static Context mContext;
	
	private static GobalData gobalData=null;
	
	public static GobalData getInstance() {
		if(gobalData==null){
			gobalData=new GobalData();
		}
		return gobalData;
	}
	
	public void registerHandler(Handler handler) {
		synchronized (handlers) {
			if (handlers.get(handler.hashCode()) == null)
				handlers.put(handler.hashCode(), handler);
		}
	}

	public void removeHandler(Handler handler) {
		synchronized (handlers) {
			if (handlers.get(handler.hashCode()) != null)
				handlers.remove(handler.hashCode());
		}
	}

	public static void refreshAppDatasAfterInstallOrUnstall(Context context,
			String pkgName, boolean installPknFlag) {
		mContext = context;

		// Install messages are sent from a new thread that holds the registry lock. Removal
		// messages are sent on the caller's thread.
		if (installPknFlag) {
			new Thread() {
				@Override
				public void run() // notify all registered handlers of the installed package
				{
					synchronized (handlers) {
						for (int i = 0; i < handlers.size(); i++) {
							Handler handler = handlers.get(handlers.keyAt(i));
							Message message = new Message();
							message.obj = pkgName;
							// Install and removal use different what codes, so a receiving handler
							// can tell the two events apart.
							message.what=20120001;
							handler.sendMessage(message);
						}
					}
				}
			}.start();
			Log.i(TAG, "Install:" + pkgName);
		} else {
				// notify all registered handlers of the removed package
				for (int i = 0; i < handlers.size(); i++) {
					Handler handler = handlers.get(handlers.keyAt(i));
					Message message = new Message();
					message.obj = pkgName; 
					message.what=20120002;
					handler.sendMessage(message);
				}
				Log.i(TAG, "UnInstall:" + pkgName);
		}
	}
}
