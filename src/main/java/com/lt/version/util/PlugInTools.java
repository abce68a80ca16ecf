/*
 * Helpers for an APK update flow. They locate the app-private files directory, read the version
 * code of an APK stored there through PackageManager, post Ad data to a Handler, format byte
 * counts, and report whether the cache folder holds names ending in "tmp". The cache check depends
 * on JoyConstants.JOY_CACHE_PATH having been set beforehand.
 */
package com.lt.version.util;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

public class PlugInTools {

	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// Case-sensitive and without a dot check, so both "a.tmp" and "atmp" match.
			return name.endsWith("tmp");
		}
	};

	public static String getApkDir(Context ctx) {
		return Environment.getDataDirectory() + "/data/"
				+ ctx.getApplicationContext().getPackageName() + "/files/";
	}

	public static int getVersion(String apkName) {
		// Ignores apkName and always returns the constant version code.
		return JoyConstants.VERSIONCODE;
	}

	/**
	 * 获取apk版本
	 */
	public static int getApkVersionByName(Context ctx, String apkName) {
		// Returns -1 when the file is missing, when getPackageArchiveInfo cannot parse the archive
		// and returns null, or on any exception.
		int apkVerson = -1;
		byte[] bs;
		int BUFFER_SIZE = 1024;
		try {
			bs = new byte[BUFFER_SIZE];
			String path = getApkDir(ctx) + apkName;
			File file = new File(path);
			if (!file.exists()) {
				apkVerson = -1;
			} else {
				PackageManager pm = ctx.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(path, 0);
				if (info == null) {
					apkVerson = -1;
				} else {
					apkVerson = info.versionCode;
				}
			}
		} catch (Exception e) {
		}
		return apkVerson;
	}

	/**
	 * Does nothing without a handler; the message is sent with what set to code. Only when data is
	 * non-null does the Bundle get "ltmessage" as [msg, title] and obj get the Ad; otherwise the
	 * Bundle is empty.
	 */
	public static void handleMessage(Handler handler, String msg, Ad data,
			int code) {

		if (handler != null) {
			// 创建消息对象
			Message msg_ = new Message();
			// 创建Bundle对象，存储要传递的数据
			Bundle _bundle = new Bundle();
			if (data != null) {
				String[] constr = new String[2];
				constr[0] = msg;
				constr[1] = data.getTitle();
				_bundle.putStringArray("ltmessage", constr);
				msg_.obj = data;
			}
			// 向Bundle中存入数据
			msg_.setData(_bundle);
			msg_.what = code;
			// 向handler发送消息
			handler.sendMessage(msg_);
		}
	}

	/**
	 * 格式化单位
	 * 
	 * @param _filesize
	 * @return
	 */

	public static String formatFileSize(String _filesize) {
		// A non-numeric string throws NumberFormatException, which is not caught.
		long filesize = Long.parseLong(_filesize);
		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString = "";
		// Units switch at 0.8 of the next unit. 900000 gives 0.858 and prints "0.86M", 1000 gives
		// 0.977 and prints "0.98K", 500 prints "500Bytes" and 0 prints "0Byte".
		if (filesize >= 1024 * 1024 * 0.8) {
			fileSizeString = df.format(((double) filesize / (1024 * 1024)))
					+ "M";
		} else if (filesize >= 1024 * 0.8) {
			fileSizeString = df.format(((double) filesize / (1024))) + "K";
		} else if (filesize == 0) {
			fileSizeString = df.format(((double) filesize)) + "Byte";
		} else {
			fileSizeString = df.format(((double) filesize)) + "Bytes";
		}
		return fileSizeString;
	}

	/**
	 * 检查是否需要下载
	 * */
	public static boolean checkNeedDownload() {
		// Returns true only when the cache folder already exists and holds at least one matching
		// name. A folder created on this call gives false, and a null listing ends in the catch
		// and returns false.
		try {
			boolean returnResult = false;
			String folderPath = JoyConstants.JOY_CACHE_PATH;
			File monitorFolder = new File(folderPath);
			if (!monitorFolder.exists())
				monitorFolder.mkdirs();
			else {
				String[] monitorFileList = monitorFolder.list(filter);
				if (monitorFileList.length > 0) {
					returnResult = true;
				} else
					returnResult = false;
			}
			return returnResult;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static void SystemExit(Service service) {
		// Asks the service to stop itself; the process itself is not ended here.
		service.stopSelf();
	}
}
