package org.cocos2dx.lib;

import android.app.Activity;

// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a plain Activity that keeps what the
// game hands the engine, so it can be read back.
public class Cocos2dxActivity extends Activity {
	public static String packageName;
	public static boolean openMusic;
	public static String storagePath;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}

	public static void setOpenmusic(boolean open) {
		openMusic = open;
	}

	// Native in the engine; here it only keeps the path.
	public static void nativeSetStoragePath(String path) {
		storagePath = path;
	}
}
