/*
 * Registers and unregisters one broadcast receiver for package-removal events through a lazily
 * created singleton. Registration and unregistration both use the context given on the first
 * getInstance call.
 */
package com.telrelix.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.telrelix.util.Log;

public class ReceiverManager
{
	private Context mContext;
	private PackageStatusReceiver receiver;

	public static ReceiverManager mInstance;

	private ReceiverManager(Context context)
	{
		mContext = context;
	}

	/**
	 * Later calls get the first instance, and the context they pass is ignored.
	 */
	public static ReceiverManager getInstance(Context mContext)
	{
		if (mInstance == null)
		{
			mInstance = new ReceiverManager(mContext);
		}

		return mInstance;
	}

	public void registerReceiver()
	{
		registerAppStatusReceiver();
	}

	public void unregisterReceiver()
	{
		unregisterAppStatusReceiver();
	}

	/**
	 * 注册监控应用程序卸载的广播(包名)
	 */
	private void registerAppStatusReceiver()
	{
		try
		{
			// The null check stops a second register call from registering the receiver twice.
			if (receiver == null)
			{
				IntentFilter intentFilter = new IntentFilter();
				// Package broadcasts carry a package: data URI, and a filter without this scheme
				// would not match them.
				intentFilter.addDataScheme("package");
				intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				receiver = new PackageStatusReceiver();
				mContext.registerReceiver(receiver, intentFilter);
			}
		}
		catch (Exception ex)
		{
			Log.printStackTrace(ex);
		}
	}

	/**
	 * 取消监控应用程序卸载的广播
	 */
	private void unregisterAppStatusReceiver()
	{
		try
		{
			if (receiver != null)
			{
				mContext.unregisterReceiver(receiver);
				// Clearing the field lets registerReceiver register again later.
				receiver = null;
			}
		}
		catch (Exception ex)
		{
			Log.printStackTrace(ex);
		}
	}
}
