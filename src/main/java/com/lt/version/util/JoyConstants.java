/*
 * Holds storage paths, file suffixes and server URLs, all computed when the class loads. The
 * SD-card paths are built from the external storage root plus "mssjgame" and its "Pic", "Cache",
 * "App" and "config" subfolders. Fields that are not final can be reassigned later, but values
 * derived from them at load time do not change.
 */
package com.lt.version.util;

import android.os.Environment;

public class JoyConstants
{
	public static int VERSIONCODE = 0;
	
	public static final int MAX_DENSITY = 240;

	public final static String SD_CARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
	public final static String PHONE_DATA_ROOT_PATH = Environment.getDataDirectory().getPath();
	/**
	 * DATA_ROOT_PATH and PHONE_DATA_ROOT_PATH have the same value.
	 */
	public final static String DATA_ROOT_PATH = Environment.getDataDirectory().getPath();

	public final static String JOY_DIR_NAME = "mssjgame";
	public final static String JOY_PIC_NAME = "Pic";
	public final static String JOY_CACHE_NAME = "Cache";
	public static final String JOY_APP_NAME = "App";
	/**
	 * If the root is "/sdcard", this gives "/sdcard/mssjgame/".
	 */
	public static final String JOY_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/";
	
	/**
	 * JOY_PIC_PATH starts equal to JOY_PIC_SDCARD_PATH. Unlike that field, it is not final.
	 */
	public static String JOY_PIC_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_PIC_NAME + "/";
	
	public static String JOY_CACHE_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_CACHE_NAME + "/";
	
	public static String JOY_APP_PATH = SD_CARD_ROOT_PATH + "/" + JOY_DIR_NAME + "/" + JOY_APP_NAME + "/";
	
	public static final String JOY_PIC_SDCARD_PATH = JOY_PATH + JOY_PIC_NAME + "/";
	public static final String JOY_APP_SDCARD_PATH = JOY_PATH + JOY_APP_NAME + "/";
	public static final String JOY_CACHE_SDCARD_PATH = JOY_PATH + JOY_CACHE_NAME + "/";
	
	public static String CONFIG_DIR_NAME = "config";
	public static String CONFIG_DIR_PATH = JOY_PATH + CONFIG_DIR_NAME + "/";

	public final static String DEVICE_KEY_NAME = "dk.pro";
	/**
	 * DEVICE_KEY_PATH is fixed at class load. Changing CONFIG_DIR_NAME or CONFIG_DIR_PATH later
	 * does not update it.
	 */
	public static final String DEVICE_KEY_PATH = CONFIG_DIR_PATH + DEVICE_KEY_NAME;
	
	public final static String JOY_SHARE_PERFERENCE = "joy_share";

	public static boolean is_exists_sdCard = false;

	public static String STORE_DIR = null;
	static{
		// The mount state is read once, at class load. Storage that is mounted or removed later is
		// not reflected here.
		is_exists_sdCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static String ConfigAppend = ".ini";
	
	/**
	 * DownThread's filter skips any .apk or .zip file that has a sibling file with this suffix
	 * appended.
	 */
	public static String SuspendAppend = ".sus";
	
	public static String GAME_URL = "http://10.80.10.182:8020/?c=game&a=list";
	
	public static String DEAMON_SERVICE = "com.lt.version.service.VersionService";
	
	public static final String SERVER_ROOT_URL = "http://10.80.10.182:8020/";
	
	public static final String SERVER_VERSION_URL = "http://10.80.10.182:8020/";
	
	public static final String FORUM_ROOT_URL = "http://10.80.10.182:8020/forum";
	
	public static String USER_START_APP = "http://10.80.10.182:8020/?c=app2&a=start";
	
	public static final boolean IS_DEBUG = false;
}
