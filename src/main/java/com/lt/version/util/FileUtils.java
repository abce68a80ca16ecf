/*
 * Copies an InputStream to a file in 1 KB chunks. writeFile targets a filesystem path and first
 * creates the parent directory. writeFileToPhone writes into the app's private storage instead.
 * Both close the stream they are given, even when an error occurs.
 */
package com.lt.version.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	public static void writeFile(InputStream in, String path) throws IOException		
	{
		// The parent directory must exist before FileOutputStream opens the path, or the open
		// fails.
		createDir(path);
		BufferedInputStream bis = new BufferedInputStream(in);
		// The false flag truncates an existing file rather than appending to it.
		FileOutputStream fos = new FileOutputStream(path, false);
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
		
		try {
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);

			fos.flush();
		} finally {
			bis.close();
			in.close();
			fos.close();
		}
	}
	
	public static void writeFileToPhone(Context context,InputStream in, String fileName) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(in);
		// MODE_PRIVATE replaces any existing private file of the same name.
		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		int BUFFER_SIZE = 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
		
		try {
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);

			fos.flush();
		} finally {
			bis.close();
			in.close();
			fos.close();
		}
	}
	

	public static void createDir(String path)
	{
		// The directory is everything before the last "/". For example, "/sdcard/x/a.apk" creates
		// "/sdcard/x". A name with no "/", such as "a.apk", creates nothing.
		if(path.indexOf("/") != -1)
		{
			String dirPath = path.substring(0,path.lastIndexOf("/"));
			File dirFile = new File(dirPath);
			if(!dirFile.exists())
			{
				dirFile.mkdirs();
			}
		}
	}
}
