/*
 * Reads and writes string values by key in the app's preference file named
 * NetConstant.PackageName. A missing key reads back as the literal text "null", not Java null.
 */
package com.lt.game;

import android.content.Context;
import android.content.SharedPreferences;

public class GameTools {

	public static String getSharedPreferences(Context ctx, String Key) {
		SharedPreferences sp = ctx.getSharedPreferences(NetConstant.PackageName,
				0);
		return sp.getString(Key, "null");
	}

	public static void setSharedPreferences(Context ctx, String Key,
			String inValue) {
		SharedPreferences sp = ctx.getSharedPreferences(NetConstant.PackageName,
				0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, inValue);
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}

}
