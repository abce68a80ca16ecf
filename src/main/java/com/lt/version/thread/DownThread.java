/*
 * Sends requests through HttpClientUtil.post and checks a local download directory.
 * postFirstReqToNet and logToServer return the response body as a string, or null when the
 * response has no entity. On any exception they return the literal "ConnectTimeoutException".
 * checkNeedDownload creates the directory if it is missing; otherwise it lists the directory
 * through filter. Listing also deletes old files as a side effect.
 */
package com.lt.version.thread;

import android.app.PendingIntent;
import android.content.Context;

import com.lt.game.NetConstant;
import com.lt.version.util.HttpClientUtil;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class DownThread {
	/**
	 * 1000*60*60*24*7 = 604800000 ms, which is seven days. The product is computed in int, which
	 * is safe because it stays below 2147483647.
	 */
	private static long interval = 1000*60*60*24*7;
	
	// Deletes files older than the interval; accepts .apk/.zip files that have no suspend marker
	private static FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			boolean bResult = false;
			try{
				File file = new File(dir + "/" + name);
				long lastModified = file.lastModified();
				// A file last modified more than seven days ago is deleted and never accepted,
				// even when it is an .apk.
				if(lastModified < (System.currentTimeMillis() - interval)){
					file.delete();
				}else{
					if ((name.toLowerCase().endsWith(".apk")||name.toLowerCase().endsWith(".zip")) ){
						// The marker is the full name plus SuspendAppend, for example "game.apk"
						// plus ".sus" gives "game.apk.sus". The file is listed only while no
						// marker exists.
						File suspendfile = new File(dir + "/" + name + JoyConstants.SuspendAppend);
						if( !suspendfile.exists() ) bResult = true;
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			return bResult;
		}
	};
	
	private PendingIntent updatePendingIntent = null;
	
	public static String postFirstReqToNet(String url,List<NameValuePair> params){
		String jsonString;
			try {
				HttpResponse httpResponse = HttpClientUtil.post(url,params);
				HttpEntity resEntity = httpResponse.getEntity();
			    
				if (resEntity != null) {       
					jsonString = EntityUtils.toString(resEntity);
				}else{
					jsonString = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every exception, not only a timeout, produces this string. Callers must compare
				// against it to tell a failure from a real body.
				jsonString = "ConnectTimeoutException";
			}
		return jsonString;
	}
	
	public static String logToServer(String action,String value,Context context){
		String jsonString;
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				String doi = "0";
				
				Utils.combineBasicInfo(context, doi, params);
				
				// The action is appended straight after INFO_URL and value becomes the resName
				// query parameter, URL-encoded.
				HttpResponse httpResponse = HttpClientUtil.post(NetConstant.INFO_URL+action+"&resName="+URLEncoder.encode(value, "UTF-8"),params);
				HttpEntity resEntity = httpResponse.getEntity();
			    
				if (resEntity != null) {       
					jsonString = EntityUtils.toString(resEntity);
				}else{
					jsonString = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Same failure marker as postFirstReqToNet, so callers can handle both methods the
				// same way.
				jsonString = "ConnectTimeoutException";
			}
		return jsonString;
	}

	public static String[] checkNeedDownload(String directory) {
		String apkList[];
		
		try {
			File apkDir = new File(directory);
			if( !apkDir.exists() ){
				apkDir.mkdirs();
				// A newly created directory yields an empty array rather than null.
				apkList = new String[0];
			}else{
				// File.list can return null, for example when the path exists but is not a
				// directory.
				apkList = apkDir.list(filter);
			}
		}catch(Exception ex){
			apkList = new String[0];
			ex.printStackTrace();
		}
		
		return apkList;
	}
}
