/*
 * Reads string settings from properties files in the app's assets and checks network connectivity.
 * Each loaded file is cached per path behind a soft reference, so the garbage collector can drop
 * it under memory pressure and the next call loads it again. All lookups share one class-wide
 * lock. getConfig reads only the fixed SDK config file.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Properties;

public class PropertyUtil {
	
	/**
	 * Keyed by the file path's hashCode, holding one cached Properties per path.
	 */
	private static SparseArray<SoftReference<Properties>> mSparseArr = new SparseArray<SoftReference<Properties>>();
	
	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 

        if (mgr != null) {
            NetworkInfo info = mgr.getActiveNetworkInfo();
            // The network counts as available only when both isConnected and the CONNECTED state
            // agree.
            if(info != null 
            		&& info.isConnected() 
            		&& NetworkInfo.State.CONNECTED == info.getState()) {
            	return true;
            }
        }
		
		return false;
	}	
			
	public static String getConfig(Context context, String name, String defval) {
		return getProperty(context, name, defval, "norvofen_res/config.txt");
	}
	
	/**
	 * read config file in asset
	 */
	public static String getProperty(Context context, String name, String defval, String filepath) {
		synchronized (PropertyUtil.class) {
			SoftReference<Properties> softRef = mSparseArr.get(filepath.hashCode());
			
			// Loads when the file was never read or its cache was cleared.
			if (softRef == null || softRef.get() == null) {
				try {
					Properties prop = new Properties();
					InputStream is = context.getAssets().open(filepath);
	                prop.load(is);
	                is.close();
					softRef = new SoftReference<Properties>(prop);
					mSparseArr.put(filepath.hashCode(), softRef);
					// Values and defaults are trimmed, so a value of " abc " comes back as "abc".
					return prop.getProperty(name, defval).trim();
				}
				catch (Exception e) {                        
					e.printStackTrace();
				}
			}
			Properties prop = softRef != null ? softRef.get() : null;
			if (prop != null) {
				return prop.getProperty(name, defval).trim();
			}
			// Reached when loading failed, for example a missing asset, so the trimmed default is
			// returned.
			return defval.trim();
		}
	}

}
