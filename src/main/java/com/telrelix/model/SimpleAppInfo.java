package com.telrelix.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app or an .apk file as the app manager lists it. size and pkgSize are formatted
 * texts (FileUtil.getFileSize).
 */
public class SimpleAppInfo {
	/**
	 * Every field starts null. This class fills none of them.
	 */
	public String pkgName;
	public String appName;
	public String appVer;
	public String size;
	public String pkgSize;
	public String apkPath;
	public Drawable appIcon;
}
