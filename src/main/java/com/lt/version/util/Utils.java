package com.lt.version.util;

import android.content.Context;

import com.norvofen.union.util.PropertyUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Utils {

	/**
	 * Adds what every update request carries: doi, the package name and the device's ids.
	 */
	public static void combineBasicInfo(Context ctx, String doi, List<NameValuePair> params) {
		// Fields are appended, never cleared, in this fixed order: doi, packageName, androidId,
		// imei, channelId. Entries already in params stay ahead of them.
		params.add(new BasicNameValuePair("doi", doi));
		params.add(new BasicNameValuePair("packageName", ctx.getPackageName()));
		params.add(new BasicNameValuePair("androidId", DeviceUtil.getAndroidId(ctx)));
		params.add(new BasicNameValuePair("imei", DeviceUtil.getIMEI(ctx)));
		params.add(new BasicNameValuePair("channelId", DeviceUtil.getChannelId(ctx)));
	}

	/**
	 * 0 for null or a string that is no number.
	 */
	public static int String2Int(String str) {
		try {
			// parseInt also throws for null and for values out of int range. "3000000000" gives 0.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean IsNetworkAvailable(Context ctx) {
		return PropertyUtil.isNetworkAvaliable(ctx);
	}
}
