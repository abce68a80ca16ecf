/*
 * Helpers for the update service: one stops this app's own daemon service, one stops a given
 * service, and one decides whether recent download files sit in the cache directory. The static
 * age filter is shared by checkNeedDownload and accepts only .apk or .zip files changed within the
 * last interval.
 */
package com.lt.version.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lt.version.util.JoyConstants;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

public class PlugInTools {
	
	
	/**
	 * Five days in milliseconds: 5*24*60*60*1000 = 432,000,000, which still fits in an int, so the
	 * product does not overflow before it is widened to long.
	 */
	private static long interval = 5*24*60*60*1000;
	private static FilenameFilter filter = new FilenameFilter() {
		// Accepts a name only when it ends in .apk or .zip in any letter case and its
		// last-modified time is newer than now minus interval, so a file touched six days ago is
		// rejected.
		public boolean accept(File dir, String filename) {
			boolean rst = false;
			if(filename.toLowerCase().endsWith(".apk") || filename.toLowerCase().endsWith(".zip")) {
				File zipFile = new File(dir+"/"+filename);
				long lastUpdateTime = zipFile.lastModified();
				if(lastUpdateTime > (System.currentTimeMillis()-interval)) {
					rst = true;
				}
			}
			return rst;	
		}
	};

	/** 
	 * 检测服务是否运行，如果运行，干掉他们
	 * @param ctx 上下文
	 */
	public static void SystemExit(Context ctx) {
		
		// Asks for every running service and stops only one whose class name matches the daemon
		// constant and whose package equals this app's, so a same-named service of another app
		// keeps running; a SecurityException is printed and the loop goes on.
		ActivityManager _am = (ActivityManager)ctx.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceInfoList= _am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iterator = serviceInfoList.iterator();
        while (iterator.hasNext()) {
        	ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();
            ComponentName serviceCMP = runningServiceInfo.service;            
            if (serviceCMP.getClassName().equals(JoyConstants.DEAMON_SERVICE)) {
                try {
                    if (serviceCMP.getPackageName().equals(ctx.getApplicationInfo().packageName)) 
                    {
                    	Intent _intent = new Intent();
                    	_intent.setComponent(serviceCMP);
                    	ctx.stopService(_intent);
                    }
                } catch (SecurityException sEx) {
                	sEx.printStackTrace();
                }
            }
        }
		
	}
	
	public static void SystemExit(Service service) {
		service.stopSelf();
	}
	
	public static boolean checkNeedDownload() {
		
		// The result is true only when the cache directory already exists and holds at least one
		// file the filter accepts; a missing directory is created and gives false, and any
		// exception is printed and gives false.
		boolean isNeedDownload = false;
		
		try {
			
			String path = JoyConstants.JOY_CACHE_PATH;
			File file = new File(path);
			if(!file.exists()) {
				file.mkdirs();
			} else {
				String[] monitorFileList = file.list(filter);			
				if(monitorFileList.length > 0) {
					isNeedDownload = true;
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isNeedDownload;
	}
}
