/*
 * Decides whether packaged resources must be unpacked again and lists downloaded update files.
 * UpdateReleaseApk compares the version stored in apkVersion.bin under the resource path with the
 * installed version read in the constructor, and otherwise consults a one-line flag in
 * checkapk.bin, handing the work to Cocos2dxUnpackApkMgr when either says so. checkNeedDownload
 * lists .apk and .zip files in a folder, deleting ones older than seven days as it goes.
 */
package org.lt.update;

import android.app.PendingIntent;

import com.lt.game.VersionInfo;
import com.lt.version.util.JoyConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UpdateApkProc {
	/**
	 * Static and set by the constructor, so checkInstallApk compares against "0" until an instance
	 * exists.
	 */
	public static String InstallVersion = "0";

	private static long interval = 604800000; //7*24*3600*1000
	private static FilenameFilter filter = new FilenameFilter() {

		@Override
		public boolean accept(File dir, String name) {
			boolean ret = false;

			try {
				File file = new File(dir+"/"+name);
				long lastUpdateTime = file.lastModified();
				if (lastUpdateTime < System.currentTimeMillis()-interval) {
					file.delete();
				} else {
					if ( (name.toLowerCase().endsWith(".apk") || name.toLowerCase().endsWith(".zip")) ) {
						File suspendFile = new File(dir+"/"+name+JoyConstants.SuspendAppend);
						if (!suspendFile.exists())
							ret = true;
					}
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	};
	
	
	/**
	 * A missing folder is created and an empty array returned; File.list gives null when the path
	 * is not a directory, and that is returned as is.
	 */
	public static String[] checkNeedDownload(String path) {
		String[] FileLists = new String[0];
		try {
			File rPath = new File(path);
			if(!rPath.exists())
			{
				rPath.mkdirs();
			} else
				FileLists = rPath.list(filter);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return FileLists;
	}
	
	UpdateActivity mContext = null;
	public UpdateApkProc(UpdateActivity ctx) {
		mContext = ctx;
		
		CcuaMgr = new Cocos2dxUnpackApkMgr(ctx);
		
		InstallVersion = VersionInfo.getInstance().getApkVersion(ctx);
	}

	public int resReleasePre = 0;
	public int resReleaseFileNums = 0;
	private PendingIntent updatePendingIntent = null;
	public Cocos2dxUnpackApkMgr CcuaMgr;
	
	
	
	public boolean UpdateReleaseApk(){
		String checkNum;
		// resReleasePre 小于0时检查是否需要解压资源
		if(resReleasePre < 0){
			if(checkInstallApk(PathAndUrl.RESOURCES_PATH+"apkVersion.bin"))
			{
				
				return CcuaMgr.releaseStart();
			}
			else
			{
				
				// A version match still unpacks unless checkapk.bin starts with "1"; a missing or
				// empty file counts as not "1".
				checkNum = ReadCheckRelease(PathAndUrl.RESOURCES_PATH+"checkapk.bin");
				resReleasePre = 0;
				if(!"1".equals(checkNum)){
					WriteCheckRelease(PathAndUrl.RESOURCES_PATH+"checkapk.bin", "0");
					return CcuaMgr.releaseStart();
				}
				return true;
			}
		}
		return true;
	}
	
	public String ReadCheckRelease(String fileName) {
		
		File file = new File(fileName);
		// Returns "" for a missing file and null for an empty one.
		String firstLine = "";
		if (file.exists()) {
			try {
			    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
				firstLine = br.readLine();
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return firstLine;
	}

	
	public void WriteCheckRelease(String fileName, String checkNum) {
		File file = new File(fileName);
		try {
			file.getParentFile().exists();
			if (!file.exists()) {
				file.createNewFile();
			}
		    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fileName));
	   	    osw.write(checkNum, 0, checkNum.length());
	   	    osw.flush();
	   	    osw.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when the file is missing or its first line differs from InstallVersion; a read error
	 * leaves it false.
	 */
	public static boolean checkInstallApk(String str) {
		File file = new File(str);
		boolean isInstall = false;
		if (!file.exists()) {
			isInstall = true;
		} else {
			try {
				//version
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(str)));
				String strVer = br.readLine();
				if(strVer != null && strVer.equals(InstallVersion))
				{
					isInstall = false;
				}else{
					isInstall = true;
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isInstall;
	}
}
