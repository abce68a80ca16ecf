/*
 * Static paths built once at class load: RESOURCES_PATH is the external storage root, then the
 * project folder name, ending in a slash.
 */
package org.lt.update;

import android.os.Environment;

public class PathAndUrl {

	public static String USEABLE_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();

    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();
    public static String DATA_PATH = "";

    public static String PROJECT_NAME = "mssjgame";
    
    public static String RESOURCES_PATH = USEABLE_STORAGE_PATH + "/" + PROJECT_NAME + "/";
}
