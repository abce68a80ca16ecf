/*
 * Starts the system package installer on the .apk named fileName inside dir, using an ACTION_VIEW
 * intent with the .apk MIME type sent from the caller's activity.
 */
package com.lt.version.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AndroidOSUtil {

	/**
	 * Hands dir/fileName to the package installer.
	 */
	public static void callInstall(Activity act, String fileName, String dir) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(dir, fileName)), "application/vnd.android.package-archive");
		act.startActivity(intent);
	}
}
