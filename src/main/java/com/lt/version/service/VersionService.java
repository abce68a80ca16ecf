/*
 * Background service that resumes interrupted downloads left in the cache directory. On start it
 * stops at once if the update activity is active; otherwise it rebuilds an Ad from each pending
 * download's config file and registers a thread that calls backgroundDownload, and the first
 * success posts a completion notification and stops the service. The static isFinish flag links
 * the service's lifetime to every copy loop: onStart clears it, onDestroy sets it, and a loop
 * breaks as soon as it reads true. backgroundDownload resumes with an HTTP Range request into a
 * RandomAccessFile and moves the file to its target directory once its length matches.
 */
package com.lt.version.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.jm.game.aodkglobal.R;
import com.lt.version.thread.LtThread;
import com.lt.version.thread.LtThreadGroup;
import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.JoyFileUtil;
import com.lt.version.util.LogUtils;
import com.lt.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import org.cocos2dx.down.StartupActivity;
import org.lt.update.PathAndUrl;
import org.lt.update.UpdateActivity;
import org.lt.update.UpdateApkProc;

public class VersionService extends Service{
	
    /**
     * Built in finishDownload and handed to the notification, so tapping it opens the startup
     * activity.
     */
    private PendingIntent updatePendingIntent = null;
    /**
     * Starts true and is static so download threads can read it; a copy loop stops when it sees
     * true.
     */
    private static boolean isFinish = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);		
		// Cleared first so the download threads created below do not quit on their first read of
		// the flag.
		setFinish(false);
		if(UpdateActivity.isActive()) {
			stopSelf();
		} else {
			ContinueDownload();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		setFinish(true);
	}
	/**
	 * 判断某应用是否在运行
	 * @param packageName 包名，如"com.android"
	 */
	public boolean isAppRunning(String packageName) {

		// Walks the running processes, skipping those named system and com.android.phone, and
		// returns true when any entry of a process's package list equals packageName exactly.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		PackageManager pm = getPackageManager();
		pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo app : appProcesses) {
			if(app.processName.equals("system") || 
				app.processName.equals("com.android.phone")) {				
				continue;
			}
			for (int i=0; i<app.pkgList.length; i++) {
				if (app.pkgList[i].equals(packageName)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void ContinueDownload() {
		
		// Only names with a config file beside them are resumed; the config values come back in
		// the order of JoyFileUtil.parameterNames, indexes 0 to 4 being ident, title, file name,
		// address and size.
		String[] downList = UpdateApkProc.checkNeedDownload(JoyConstants.JOY_CACHE_PATH);
		for(int i=0; i<downList.length;i++) {
			File tmpFile = new File(JoyConstants.JOY_CACHE_PATH + downList[i] + JoyConstants.ConfigAppend);
			if(tmpFile.exists()) {
				
				String[] parameterValues = JoyFileUtil.readConfigFile(JoyConstants.JOY_CACHE_PATH + downList[i] + JoyConstants.ConfigAppend, JoyFileUtil.parameterNames);
				
				// An entry whose file name is null or empty cannot be saved anywhere, so it is
				// skipped.
				if(parameterValues[2] == null || parameterValues[2].equals("")) {
					continue;
				}
				final Ad _ad = new Ad();
				_ad.setIdent(Utils.String2Int(parameterValues[0]));
				_ad.setTitle(parameterValues[1]);
				_ad.setFileName(parameterValues[2]);
				_ad.setDownloadAddress(parameterValues[3]);
				_ad.setSize(parameterValues[4]);
				
				// The thread captures the final _ad; on success stopSelf leads to onDestroy, which
				// sets isFinish and so makes other running copy loops break.
				LtThread _lthread = new LtThread(){
					public void run() {
						_ad.getDownloadAddress();
						
						Log.v("","bgdown");
						boolean isOKExecute = backgroundDownload(_ad.getDownloadAddress(), 
								PathAndUrl.RESOURCES_PATH, _ad.getFileName(), _ad, true);
						
						if(isOKExecute) {
							finishDownload();
							stopSelf();
						}
					};
				};
				_lthread.setName("bgd");
				// Registered under its file name, which is also the cache and target file name.
				LtThreadGroup.addDownloadThread(_ad.getFileName(), _lthread);
			}
		}		
	}
	
	public void finishDownload() {
		
		try {		
			
			// Launcher-style intent for the startup activity; NEW_TASK is needed because it is
			// started from a service rather than an activity. Any exception here is printed and
			// swallowed.
			Intent _intent = new Intent();
			ComponentName componentName = new ComponentName(this, StartupActivity.class);
			_intent.setComponent(componentName);	
			
			_intent.setAction(Intent.ACTION_MAIN);
			_intent.addCategory(Intent.CATEGORY_LAUNCHER);
			_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			
			updatePendingIntent = PendingIntent.getActivity(this, 0, _intent, 0);
			
			notify(this, "武侠Online资源更新完成",
					"武侠Online资源更新完成",
					"坐拥美女，身着神备，独步江湖。你！就是传奇！",
					System.currentTimeMillis(),
					updatePendingIntent);			
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void notify(Context _context, String tickerText,
			String notifypictitle, String notifypiccontent, long timeLong,
			PendingIntent localPendingIntent) {

		// A timeLong of zero or below is replaced by the current time.
		long when = 0;

		if (timeLong <= 0) {
			when = System.currentTimeMillis();
		} else {
			when = timeLong;
		}

		try {

			int notifyIconId = R.drawable.ltgame_icon;

			NotificationManager localNotificationManager = (NotificationManager) _context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification localNotification = new Notification();
			localNotification.tickerText = tickerText;
			localNotification.icon = notifyIconId;
			localNotification.when = when;
			localNotification.defaults |= Notification.DEFAULT_LIGHTS;
			localNotification.defaults |= Notification.DEFAULT_VIBRATE;
			localNotification.defaults |= Notification.DEFAULT_SOUND;

			try {

				// getIdentifier returns 0 for a missing name, so the custom layout is used only
				// when the layout and all three view ids resolve; otherwise, or on any Throwable,
				// the standard setLatestEventInfo form is used.
				int layoutId = _context.getApplicationContext().getResources()
						.getIdentifier("tlbbtoolkit", "layout",
								_context.getPackageName());

				int icon_Id = _context.getApplicationContext().getResources()
						.getIdentifier("icon", "id", _context.getPackageName());

				int titleId = _context.getApplicationContext().getResources()
						.getIdentifier("title", "id",
								_context.getPackageName());

				int contentId = _context.getApplicationContext().getResources()
						.getIdentifier("content", "id",
								_context.getPackageName());

				if (layoutId == 0 || icon_Id == 0 || titleId == 0
						|| contentId == 0) {
					localNotification.setLatestEventInfo(_context,
							notifypictitle, notifypiccontent,
							localPendingIntent);
				} else {
					localNotification.contentView = new RemoteViews(
							_context.getPackageName(), layoutId);
					localNotification.contentView.setImageViewResource(icon_Id,
							R.drawable.ltgame_icon);
					localNotification.contentView.setTextViewText(titleId,
							notifypictitle);
					localNotification.contentView.setTextViewText(contentId,
							notifypiccontent);
					localNotification.contentIntent = localPendingIntent;
				}
			} catch (Throwable ee) {
				localNotification.setLatestEventInfo(_context, notifypictitle,
						notifypiccontent, localPendingIntent);
			}

			// A fixed id, so each new completion notification replaces the previous one; any
			// failure in the outer block is ignored.
			localNotificationManager.notify(20001, localNotification);

		} catch (Throwable ex) {

		}
	}


	public static boolean isFinish()
	{
		return isFinish;  
	}  
	
	public static void setFinish(boolean isFinish)
	{  
	   VersionService.isFinish = isFinish;  
	}
	/**
	 * 后台静默下载
	 * @param url 指定下载文件的绝对地址
	 * @param saveDir 保存文件的目录名
	 * @param fileName 保存的文件名
	 * @param isContinue 是否接续以前的下载
	 * @return 文件是否下载成功
	 */
	public boolean backgroundDownload(String url, String saveDir, String fileName, Ad ad, boolean isContinue)
	{
		long nStartPos = 0;	
		
		HttpURLConnection conn = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		
		try
		{
			//确保所给路径存在
			File fileFolder = new File(saveDir);
			if( !fileFolder.exists() ){
				fileFolder.mkdirs();
			}
			
			//确保缓存路径存在
			File cacheFileFolder = new File(JoyConstants.JOY_CACHE_PATH);
			if( !cacheFileFolder.exists() ){
				cacheFileFolder.mkdirs();
			}
			
			// An existing final file counts as already downloaded, with no network use.
			File resourcefile = new File(PathAndUrl.RESOURCES_PATH + fileName);
			if(resourcefile.exists()) {
				return true;
			}

			File cachefile = new File(JoyConstants.JOY_CACHE_PATH + fileName);
			
			String[] cacheValue = {String.valueOf(ad.getIdent()), ad.getTitle(), ad.getFileName(), ad.getDownloadAddress(), ad.getSize()}; 
			// The config is rewritten on every call so ContinueDownload can rebuild the Ad later;
			// the copy loop also treats its removal as a stop signal.
			JoyFileUtil.createCacheConfigFile(fileName + JoyConstants.ConfigAppend, cacheValue);
			
			File cacheConfigfile = new File(JoyConstants.JOY_CACHE_PATH + fileName + JoyConstants.ConfigAppend);			
			
			if(cachefile.exists() && isContinue)
			{
				// The resume offset is the cache file's current length; a cache modified within
				// the last second is taken as being written by another thread, so this call backs
				// off and returns false.
				nStartPos = cachefile.length();
				
				if( cachefile.lastModified() > (System.currentTimeMillis() - 1000L)) {
					LogUtils.Debug("netconnect", " others thread is running:--" + fileName + ":" + String.valueOf(nStartPos));
					return false;
				}
			}
			
			int nRead = 0;
			int nGet = 10240;
			
			//创建缓冲区
			byte[] buf = new byte[nGet];
			
			URL myurl = new URL(url);
			conn = (HttpURLConnection)myurl.openConnection();
			conn.setAllowUserInteraction(true);
			
			//设置User-Agent
			conn.setRequestProperty("User-Agent", "NetFox");
			//设置续传点
			conn.setRequestProperty("RANGE", "bytes=" + nStartPos + "-");
			//设置Content-Type
			conn.setRequestProperty("Content-Type", "application/octet-stream");  
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/octet-stream, */*");
			conn.setRequestProperty("Connection", "Keep-Alive");	
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
		    
			// Under a 206 reply this is the remaining byte count, so totalSize = nStartPos +
			// needDownSize is the full size, for example 4096 + 6000 = 10096.
			long needDownSize = conn.getContentLength();
			long totalSize;
			
			//判断是否得到响应
			if( (conn.getResponseCode() == HttpURLConnection.HTTP_OK) || (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) )
			{
				// 200 means the range was ignored and the whole file comes: write it from the start
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					nStartPos = 0;
				}
				raf = new RandomAccessFile(cachefile , "rw");
				
				// Writing starts at nStartPos, so the new bytes continue the partial file, or
				// overwrite it from 0 after a 200.
				raf.seek(nStartPos);
				
				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				
				//得到内容的长度
				long downloadTotalSize = nStartPos;
				totalSize = nStartPos + needDownSize;
				
				// Starting percentage; 4096 of 10096 gives 40.
				int downloadCount = (int)(100*downloadTotalSize / totalSize);		
				
				boolean _isContinue = true;
				
				while( _isContinue && downloadTotalSize < totalSize )
				{				
					try {
						
						// Stops at end of stream, or when isFinish turns true, which onDestroy
						// sets.
						if( (nRead=bis.read(buf))==-1 || isFinish()) {
							break;
						}
						
						raf.write(buf,0,nRead);			
						
						//已经下载的长度增加一堵长度
						downloadTotalSize += nRead;
						
						String[] msg = {String.valueOf(downloadTotalSize/1024)+"K/"+String.valueOf(totalSize/1024)+"K",Long.toString(100*downloadTotalSize/totalSize)};			
								
						//限制检查频率,每增加1%检查一次
						if( (downloadCount==0) || ((int)(100*downloadTotalSize/totalSize) - 1 > downloadCount)  )
						{			
							downloadCount++;	
							
							// 检验配置文件是否存在，如不存在，退出循环
							if(!cacheConfigfile.exists()) {						
								// Deleting the config file elsewhere cancels this download at its
								// next check.
								_isContinue = false;
							}							
							
						}				

				    }catch (SocketException e) {  
				    	// A read or write error only ends the loop; the length check below decides
				    	// the result, so a partial cache stays for a later resume.
				    	break;  
				    }catch (IOException e) {  
				    	break;  
				    }catch (Exception e) {  
				    	break;
				    }
					
				}
				
			}else{
				return false;
			}
			
			// 先关闭连接和文件，再校验下载结果
			try {
				if (conn != null)
					conn.disconnect();
				// Fields are set to null after closing so the finally block does not close them
				// again.
				conn = null;
				if (is != null)
					is.close();
				is = null;
				if (bis != null)
					bis.close();
				bis = null;
				if (raf != null) {
					raf.close();
					raf = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			//如果没有下载完毕,返回false
			boolean isDownloaded = false;
			
			// Complete only when the cache length equals totalSize exactly; the file is then moved
			// into saveDir and its suspend and config files are deleted. A cache longer than
			// expected is removed with its side files so the next attempt starts from zero, while
			// a shorter one is kept for resuming.
			if(cachefile.length() == totalSize) {				 				
				isDownloaded = true;
				//修改缓存文件名
				JoyFileUtil.renameCacheToFile(fileName, saveDir, fileName);
				JoyFileUtil.deleteCacheFile(fileName + JoyConstants.SuspendAppend);				
				JoyFileUtil.deleteCacheFile(fileName + JoyConstants.ConfigAppend);
				
				if(ad != null) {
					ad.setSize(String.valueOf(totalSize));
				}
			} else if(cachefile.length() > totalSize) {
				JoyFileUtil.deleteCacheFile(fileName + JoyConstants.SuspendAppend);				
				JoyFileUtil.deleteCacheFile(fileName + JoyConstants.ConfigAppend);
				JoyFileUtil.deleteCacheFile(fileName);
			}
			return isDownloaded;
			
		}catch(Exception e)
		{
			// Any exception, such as a malformed URL or a 10-second connect or read timeout, gives
			// false; the finally block closes whatever is still open.
			return false;
		}finally
		{
			try
			{
				if (conn != null)
					conn.disconnect();
				if (is != null)
					is.close();
				if (bis != null)
					bis.close();
				if (raf != null)
					raf.close();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
