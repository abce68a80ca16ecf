/*
 * Reports the installed app's version name and stores the resource type under the key
 * "ResourceType". That key lives in the same preference file that GameTools uses, so GameTools can
 * read the same value. A resource type that was never set reads back as the literal "null".
 */
package com.lt.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionInfo {
	public static VersionInfo instance = null;

	/**
	 * Returns the installed package's versionName, or null if the lookup for the own package
	 * fails.
	 */
	public String getApkVersion(Context activity) {

		PackageManager manager = activity.getPackageManager();

		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (info != null) {
			return info.versionName;
		}

		return null;
	}

	/**
	 * Creates the instance lazily on first call and returns that same instance afterwards.
	 */
	public static VersionInfo getInstance() {
		if (instance == null)
			instance = new VersionInfo();

		return instance;
	}

	public static String getResourceType(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NetConstant.PackageName,
				0);
		return sp.getString("ResourceType", "null");
	}

	public static void setResourceType(Context ctx, String inValue) {
		SharedPreferences sp = ctx.getSharedPreferences(NetConstant.PackageName,
				0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ResourceType", inValue);
		editor.commit();
	}

}
