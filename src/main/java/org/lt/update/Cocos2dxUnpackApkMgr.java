/*
 * Runs asset extraction through Cocos2dxAssetsManager for an UpdateActivity and exposes its file
 * counts. After a successful copy, releaseStart writes checkapk.bin and apkVersion.bin under
 * RESOURCES_PATH through WriteCheckRelease and passes "unzipapkend" to DownThread.logToServer.
 */
package org.lt.update;

import com.lt.version.thread.DownThread;

public class Cocos2dxUnpackApkMgr {
	private Cocos2dxAssetsManager cassetsmgr = null;
	UpdateApkProc updateApkProc = null;
	UpdateActivity mContext = null;
	public boolean unpackEnd = false;
	public Cocos2dxUnpackApkMgr(UpdateActivity c) {
		mContext = c;
		cassetsmgr = new Cocos2dxAssetsManager(c);
		unpackEnd = false;
	}

	public boolean releaseStart() {
		if (cassetsmgr.relase2mnt(mContext)) {
			updateApkProc = new UpdateApkProc(mContext);
			updateApkProc.WriteCheckRelease(PathAndUrl.RESOURCES_PATH + "checkapk.bin", "1");
			updateApkProc.WriteCheckRelease(PathAndUrl.RESOURCES_PATH + "apkVersion.bin",UpdateApkProc.InstallVersion);
			DownThread.logToServer("unzipapkend","",mContext); 
			return true;
		}
		return false;
	}
	
	public int getAllFileLen(){
		int Fileslen = 0;
		if(cassetsmgr!= null){
			Fileslen = cassetsmgr.getAllFileLlen();
		}
		return Fileslen;
	}
	
	public int releaseNums(){
		// Reads the static copiedCount, so it reflects every copy run in the process, not just
		// this manager's.
		return Cocos2dxAssetsManager.getVar();
	}
}
