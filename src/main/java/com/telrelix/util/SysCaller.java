/*
 * Two system helpers: one checks whether external storage is mounted, and one asks the system to
 * uninstall a package given its name.
 */
package com.telrelix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

public class SysCaller {

	public static boolean hasSDCard() {
		// Only the MEDIA_MOUNTED state counts, so a read-only, shared or removed card gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Asks the system to uninstall the package.
	 */
	public static void callUninstall(Context context, String pkg) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
		context.startActivity(intent);
	}
}
