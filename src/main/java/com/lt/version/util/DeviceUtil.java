package com.lt.version.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.norvofen.union.util.PropertyUtil;

public class DeviceUtil {

	/**
	 * Returned as read from the settings, so the value may be null.
	 */
	public static String getAndroidId(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The device id, or "" when there is none or reading it is not permitted.
	 */
	public static String getIMEI(Context ctx) {
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// This throws SecurityException without the phone-state permission, and that case is
			// caught below. Any other exception still reaches the caller.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The lt_channelid entry of the SDK's config (assets/norvofen_res/config.txt).
	 */
	public static String getChannelId(Context ctx) {
		return PropertyUtil.getConfig(ctx, "lt_channelid", "");
	}
}
