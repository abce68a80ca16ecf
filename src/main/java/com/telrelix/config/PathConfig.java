/*
 * Works out two filesystem paths once, when the class first loads: external storage if it is
 * mounted, else the system root, plus the system root itself.
 */
package com.telrelix.config;

import android.os.Environment;

import java.io.File;

public class PathConfig
{
	public static String mSDCardPath = null;
	public static String mRootPath = null;
	static
	{
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		File file = null;
		if (exist)
		{
			file = Environment.getExternalStorageDirectory();
			if (file != null)
			{
				mSDCardPath = file.getAbsolutePath();
			}
		}
		else
		{
			// When storage is not mounted, the SD card path falls back to the system root.
			file = Environment.getRootDirectory();
			mSDCardPath = file.getAbsolutePath();
		}
		
		// get the root
		file = Environment.getRootDirectory();
		if (file != null)
		{
			mRootPath = file.getAbsolutePath();
		}
	}
}
