/*
 * Holds state shared by the update screens: static, process-wide flags for whether resources need
 * updating and whether their release has ended, plus per-instance fields for the first-stage flag,
 * the running MainThread and an Ad download record.
 */
package org.lt.update;

import android.app.Application;

import com.lt.game.platform.GamePlatform;
import com.lt.version.util.Ad;

/**
 * @description <全局主存储类>
 * @action<保存一些全局变量>
 */
public class MyApplication extends Application {

	/**
	 * Starts true, so the first stage holds until setFirstStage(false) is called.
	 */
	private boolean firstStage = true;

	private static boolean needUpdateRes = true;

	private UpdateActivity.MainThread loop = null;

	private Ad downInfo = null;

	private static boolean realseResEnd = false;

	public static boolean isRealseResEnd() {
		return realseResEnd;
	}

	public static void setRealseResEnd(boolean realseResEnd) {
		MyApplication.realseResEnd = realseResEnd;
	}

	public boolean isFirstStage() {
		return firstStage;
	}

	@Override
	public void onCreate() {
		// only platform 18 runs the base initialisation
		if (GamePlatform.getPlatform() != 9 && GamePlatform.getPlatform() == 18) {
			super.onCreate();
		}
	}

	@Override
	public void onTerminate() {
		GamePlatform.getPlatform();
	}

	public void setFirstStage(boolean firstStage) {
		this.firstStage = firstStage;
	}

	public static boolean isNeedUpdateRes() {
		return needUpdateRes;
	}

	public static void setNeedUpdateRes(boolean needUpdateRes) {
		MyApplication.needUpdateRes = needUpdateRes;
	}

	public Ad getDownInfo() {
		return downInfo;
	}

	public void setDownInfo(Ad downInfo) {
		this.downInfo = downInfo;
	}

	public UpdateActivity.MainThread getLoop() {
		return loop;
	}

	public void setLoop(UpdateActivity.MainThread loop) {
		this.loop = loop;
	}

}
