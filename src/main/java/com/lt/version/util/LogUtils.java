/*
 * Debug logging wrappers over Log.d that emit only while the constant IS_DEBUG is true.
 */
package com.lt.version.util;

import android.util.Log;

public class LogUtils {
	
	private static final boolean IS_DEBUG = true;

	public static void Debug(Class<?> c, String msg)
	{
		if (IS_DEBUG)
		{
			// The tag is the fully qualified class name.
			Log.d(c.getName(), msg);
		}
	}
	
	public static void Debug(String tag,  String msg)
	{
		if (IS_DEBUG)
		{
			Log.d(tag, msg);
		}
	}
}
