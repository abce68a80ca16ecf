/*
 * Started with package added or removed intents. It reads the package name from the intent data
 * and hands it to GobalData, which notifies the registered handlers. Any failure, such as a null
 * intent or missing data, is caught and logged.
 */
package com.telrelix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrelix.global.GobalData;
import com.telrelix.util.Log;

public class PackageStatusService extends Service
{
	private static final String TAG = "PackageService";

	private Context mContext;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		mContext = this;
		try
		{
			//获取数据字符串：裹着package:字符串的！
			String dataUri = intent.getDataString();
			String flagDataStr = "package:";
			//提取裹着package:字符之后的字符
			String packageName = dataUri.substring(dataUri.indexOf(flagDataStr) + flagDataStr.length());
			// Actions other than added or removed are ignored.
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED))
			{
				Log.d(TAG, "install:" + packageName);
				GobalData.refreshAppDatasAfterInstallOrUnstall(mContext, packageName, true);
			}
			else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED))
			{
				Log.d(TAG, "uninstall:" + packageName);
				GobalData.refreshAppDatasAfterInstallOrUnstall(mContext, packageName, false);
			}
		}
		catch (Exception ex)
		{
			Log.printStackTrace(ex);
		}
	}
}
