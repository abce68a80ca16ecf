/*
 * Turns numbered status messages from the update process into changes on the update screen. A
 * single handler is kept statically and acts on whichever UpdateActivity last called getHandler.
 * Stage codes reset the title, bar and progress text, failure codes stop the update logic and show
 * a notice, and the rest report progress, launch the game, install a package or restart after a
 * broken archive.
 */
package org.lt.update;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jm.game.aodkglobal.R;
import com.lt.game.GameEngine;
import com.lt.version.util.AndroidOSUtil;

import java.io.File;

public class GeneralHandler extends Handler {

	public static final int CheckResource = 2;// 检测否有新资源

	public static final int ReleaseResource = 3;// 释放初始资源

	public static final int DiskFull = 4;

	public static final int NoSDcard = 5;

	public static final int NetworkError = 6;

	public static final int CheckApkVersion = 0;// 检测否有新apk

	public static final int ReleaseAssets = 1;// 释放资源包

	public static final int Progress = 8;// 更新进度

	public static final int StartGame = 9;// 启动游戏

	public static final int NoNetWork = 7;// 没有网络

	public static final int Install = 10;

	public static final int Downloading = 11;// 正在下载资源包或者图片

	public static final int ZipBroken = 12;

	public static final int NetworkErrorWait = 13;//网络线程等待

	public static final int OpenWebsiteVisiable = 14;//打开网站可见

	public static final int ErrorAndRetry = 15;

	public static final int NotifyDownloadMsgInfo = 16;//下载资源包、图片时候 的7%等信息

	/**
	 * Static, so a queued message acts on the activity most recently passed to getHandler, not the
	 * one current when it was sent.
	 */
	private static UpdateActivity activity = null;

	private static GeneralHandler mHandler = null;

	private GeneralHandler(UpdateActivity act) {
		super();
		setActivity(act);
	}

	/**
	 * Creates the handler once and re-points it on every call; Handler's no-argument constructor
	 * binds it to the calling thread's Looper, so the first call needs a thread that has one.
	 */
	static GeneralHandler getHandler(UpdateActivity act) {
		if (mHandler == null) {
			mHandler = new GeneralHandler(act);
		}
		setActivity(act);
		return mHandler;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case GeneralHandler.CheckApkVersion:
			getActivity().titleView.setText(R.string.check_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case GeneralHandler.ReleaseAssets:
			getActivity().titleView.setText(R.string.extract_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case GeneralHandler.CheckResource:
			getActivity().titleView.setText(R.string.check_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case GeneralHandler.ReleaseResource:
			getActivity().titleView.setText(R.string.extract_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;

		// Each failure case stops the update logic before showing its notice.
		case GeneralHandler.DiskFull:

			getActivity().stopLogic();
			getActivity().notifyDiskFull();
			break;
		// NoSDcard and NetworkErrorWait are accepted but change nothing.
		case GeneralHandler.NoSDcard:
			break;
		case GeneralHandler.NetworkError:
			getActivity().stopLogic();
			getActivity().notifyNetworkError();
			break;
		case GeneralHandler.NoNetWork:
			getActivity().stopLogic();
			getActivity().notifyNoNetwork();
			break;

		case GeneralHandler.Progress:
			try {
				// Expects "ltmessage" as [label, percent]: ["35%", "35"] shows 35% and sets the
				// bar to 35; a missing array or non-numeric percent throws and is caught.
				getActivity().progressView.setTextScaleX(0.7f);					
				getActivity().progressView.setText(msg.getData()
						.getStringArray("ltmessage")[0]
						+ "");
				getActivity().pBar.setProgress(Integer.parseInt(msg.getData()
						.getStringArray("ltmessage")[1]));
			 
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case GeneralHandler.StartGame:
			Log.e("MSG_START_GAME", "启动游戏 ");
			Intent gameinet = new Intent(getActivity(), GameEngine.class);
			gameinet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
			getActivity().startActivity(gameinet);
			getActivity().finish();
			break;
		case Install:
			String filename = msg.getData().getStringArray("ltmessage")[0];
			AndroidOSUtil.callInstall(getActivity(), filename,
					PathAndUrl.RESOURCES_PATH);
			getActivity().finish();
			break;
		case Downloading:
			getActivity().titleView.setText(R.string.downloading);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case GeneralHandler.ZipBroken:
			getActivity().stopLogic();
			// "ltmessage"[0] is the broken archive's path, removed before startLogic runs the
			// update again.
			File file = new File(msg.getData().getStringArray("ltmessage")[0]);
			if (file.exists()) {
				file.delete();
			}
			getActivity().startLogic();
			break;
		case GeneralHandler.NetworkErrorWait:
			break;
		case GeneralHandler.OpenWebsiteVisiable:
			getActivity().setOpenWebEnable(true);
			
			break;
		case GeneralHandler.ErrorAndRetry:/*关于网络问题的提示*/
			getActivity().stopLogic();
			getActivity().notifyRetry();
			break;
		case GeneralHandler.NotifyDownloadMsgInfo:/*通知更新7%信息*/
			Bundle bundle = msg.getData();			
			// Bundle.getLong gives 0 for a missing key, so an absent "tol" or "cur" arrives as 0.
			long totalLen = bundle.getLong("tol");
			long curLen = bundle.getLong("cur");
			getActivity().pushDownloadInfo(totalLen,curLen);
			break;
		}
	}

	public static UpdateActivity getActivity() {
		return activity;
	}

	public static void setActivity(UpdateActivity activity) {
		GeneralHandler.activity = activity;
	}

}
