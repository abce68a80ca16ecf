/*
 * Runs the startup update screen: it shows download progress, an optional official web page, and
 * an eggs mini view, while a background MainThread works through a state machine. The thread asks
 * the server about the apk, then about resources, and applies each command in the JSON reply;
 * commands can store links and flags in static fields or choose a download. Files are resumed into
 * a cache folder with HTTP ranges, then moved into the resources folder and unzipped. The thread
 * reports to the UI only through messages posted to mHandler. It is kept in MyApplication, so a
 * recreated activity picks up the same running thread.
 */
package org.lt.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jm.game.aodkglobal.R;
import com.telrelix.util.SysCaller;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;
import com.lt.game.NetConstant;
import com.lt.game.VersionInfo;
import com.lt.game.platform.GamePlatform;
import com.lt.version.service.VersionService;
import com.lt.version.thread.DownThread;
import com.lt.version.util.Ad;
import com.lt.version.util.DeviceUtil;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.JoyFileUtil;
import com.lt.version.util.LogUtils;
import com.lt.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.down.LtZipCurVersion;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Update 工作流程：
 *	a. 向服务器请求apk信息，服务器返回指令列表
 *  b. 服务端指令分类如下：
 *     1. 更新apk信息
 *     2. 更新资源信息
 *   
 * 更新过程：
 *    1. 检查是否须要更新apk包，如果须要，下载apk更新，否则下一步
 *    2. 检查是否须要更新资源包，如果须要，下载并解压资源，否则更新结束
 */

public class UpdateActivity extends Activity {
	/**
	 * Starting state for every new MainThread, which copies it into its own state field; 0 is
	 * WAIT.
	 */
	public static int msg_state = 0;//MainThread
	private static final String PREFIX_MARKET = "market://";
	private static String officeUrl = null;
	private static String forumHelpUrl = null;
	public static String forumHomeUrl=null;
	public static String isNewUser=null;	
	public static String musicFlag=null;
	public static String qqUrl=null;
	public static String metalsEggsView=null;
	/**
	 * Static flag: set true in onStart and onResume, false in onDestroy.
	 */
	private static Boolean isActive=false;
	private static String AndroidId=null;
	private static String imei=null;
	private static String channelId=null;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean isopenweb=false;
    private ImageButton imgbtn=null;
    MyEggsView myEggsView=null;
    TextView progressView;
    ProgressBar pBar;
    TextView titleView;
    Display display;
    public MainThread mainloop = null;
    static {
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("helloworld");
    }	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("UpdateActivity", "onCreate");
		super.onCreate(savedInstanceState);

		
		// Stops the background version service before this activity starts its own update thread.
		super.stopService((new Intent()).setAction("com.lt.version.service.VersionService"));
		VersionService.setFinish(true);
		mHandler = GeneralHandler.getHandler(this);
		
		// The extra defaults to true, so only an explicit false reaches MyApplication; startLogic
		// later reads it to build the MainThread.
		if (!this.getIntent().getBooleanExtra("firstStage", true)) {
			MyApplication app = (MyApplication) getApplication();
			app.setFirstStage(false);
		}
		
		AndroidId=DeviceUtil.getAndroidId(this);
		imei=DeviceUtil.getIMEI(this);
		channelId=DeviceUtil.getChannelId(this);
		
		// Must run before nativeSetStoragePath, because it fills PathAndUrl.RESOURCES_PATH, which
		// is passed on the next lines.
		UpdateActivity.setPicSaveDir(this);
		Log.i("UpdateActivity", "Activity onCreate-->SDCARD PATH: " + PathAndUrl.RESOURCES_PATH);
		Cocos2dxActivity.nativeSetStoragePath(PathAndUrl.RESOURCES_PATH);		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		display = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.main);
		pBar = (ProgressBar)findViewById(R.id.progressBar1);
		pBar.setMax(100);
		titleView = (TextView)findViewById(R.id.textView1);
		progressView= (TextView)findViewById(R.id.TextView01);
		View barView = findViewById(R.id.view1);
		imgbtn = (ImageButton)findViewById(R.id.button1);
		
		// Narrow screens get only their widths scaled by changeView; heights stay as laid out.
		if (display.getWidth() < 800)
		{
			changeView(pBar);
			changeView(barView);
			changeView(imgbtn);
		}
		mWebView = (WebView)findViewById(R.id.ss);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		
        
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar2);
		
		// isopenweb starts false on a new instance, so the closed-web icon is set here.
		if(!isopenweb)
				imgbtn.setImageResource(R.drawable.fmxx11);
		else
			imgbtn.setImageResource(R.drawable.fmxx22);
		
		// The web button stays invisible until a server command carries an official URL;
		// processCommand then posts OpenWebsiteVisiable.
		setOpenWebEnable(false);
		
		imgbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				// Clicks are ignored while the eggs view is open; otherwise each click switches
				// the web view and its progress bar on or off.
				if(!myEggsView.isOpenMetalsEggView){
						if(!isopenweb){
							mProgressBar.setVisibility(View.VISIBLE);
							mWebView.setVisibility(View.VISIBLE);
							imgbtn.setImageResource(R.drawable.fmxx22);
							// Adds the device's Android id and IMEI to the official URL as query
							// parameters.
							String url = officeUrl+"?androidId="+AndroidId+"&imei="+imei;
							mWebView.loadUrl(url);	
							
						}
						else{
							mProgressBar.setVisibility(View.GONE);
							mWebView.setVisibility(View.GONE);
							imgbtn.setImageResource(R.drawable.fmxx11);
						}
							
							isopenweb=!isopenweb;
				}
			}
		});
		
		myEggsView = (MyEggsView)findViewById(R.id.eggsFullView);
		myEggsView.displayWidth=display.getWidth();
		myEggsView.displayHeight=display.getHeight();
		
		final ImageButton imgbtn1 = (ImageButton)findViewById(R.id.button2);
		
		// On wide screens the eggs row is sized to 250/480 of the screen height, e.g. 720 px high
		// gives 375 px.
		if(display.getWidth()>800){
			LinearLayout eggslayout = (LinearLayout)findViewById(R.id.eggslayout);
			int eggsLayoutWidth=display.getWidth();
			int eggsLayoutHeight=(display.getHeight()*250)/480;
			LinearLayout.LayoutParams eggsLayoutParams = new LinearLayout.LayoutParams(
					eggsLayoutWidth,
					eggsLayoutHeight
					);
			eggslayout.setLayoutParams(eggsLayoutParams);
		}

		imgbtn1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Opens the eggs view only for a server-marked new user ("1") and only if it is
				// not already open. It is scaled from a 702x351 size on an 800x480 screen; on
				// 1280x720 that gives 1123x526.
				if(isNewUser!=null && isNewUser.equals("1") && !myEggsView.isOpenMetalsEggView){
					myEggsView.initMap();
					myEggsView.isOpenMetalsEggView=true;
					int px_w; 
					int px_h;
					
					px_w = display.getWidth()*702/800; 
					px_h= (display.getHeight() *351)/480;
					
					FrameLayout.LayoutParams fl;
					fl = new FrameLayout.LayoutParams(
	      			  px_w,
	      			  px_h
	      			  );
					fl.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
					myEggsView.setLayoutParams(fl);
					
					myEggsView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// startLogic does nothing if MyApplication already holds a thread.
		startLogic();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("UpdateActivity", "start onRestart~~~");
		
	}
	@Override
	protected void onStart() {
		Log.e("UpdateActivity", "onStart");
		super.onStart();
		setActive(true);
		
	}
	@Override
	protected void onDestroy() {
		Log.e("UpdateActivity", "onDestroy");
		super.onDestroy();
		setActive(false);
		// A turned screen is made again at once and goes on with the same update thread.
		boolean recreating = Build.VERSION.SDK_INT > 10 && isChangingConfigurations();
		// stopLogic only raises the finish flag; the download loop sees it at its next chunk and
		// keeps the partial cache file.
		if (!recreating && com.lt.version.service.PlugInTools.checkNeedDownload()) {
			stopLogic();
			// The service leaves alone a part written in the last second, as another thread's,
			// so it is started once the stopped download has been still for longer than that.
			final Context app = getApplicationContext();
			new Handler().postDelayed(new Runnable() {
				public void run() {
					app.startService(new Intent().setAction(JoyConstants.DEAMON_SERVICE));
				}
			}, 1500);
		}
		// Saves the eggs view state into this activity's fields.
		if(myEggsView.alreadyOpenEggsView){
			closeFrameByEggsLogic();
		}
	}
	@Override
	protected void onPause() {
		Log.e("UpdateActivity", "onPause");
		super.onPause();
		if(myEggsView.alreadyOpenEggsView){
			closeFrameByEggsLogic();
		}
	}
	@Override
	protected void onResume() {
		Log.e("UpdateActivity", "onResume");
		super.onResume();
		setActive(true);
		// Starts a thread when none is stored, or when the stored one has ended without clearing
		// itself.
		if(getMainloop()==null){
			this.startLogic();
		}
		else if(!getMainloop().isAlive()){
			setMainloop(null);
			this.startLogic();
		}
		// Writes the eggs state saved by closeFrameByEggsLogic back into the view.
		openFrameByEggsLogic();
		// notify* methods only build a dialog when mDialog is null, so a dialog that is no longer
		// showing is dropped here and a new one can appear.
		if(mDialog!=null && !mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so Back never closes the activity. While the web page is
		// open, Back only steps back through its history.
		if (keyCode == KeyEvent.KEYCODE_BACK && isopenweb)
		{
			if(mWebView.canGoBack()) {
				mWebView.goBack();}
		}
		return true;
		
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();	
	}
	private boolean isMarketUrl(String url)
	{
		return url.toLowerCase().indexOf(PREFIX_MARKET) != -1;
	}
	private void openWithMarket(String url)
	{
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	/**
	 * Shows the small progress bar while pages load and sends market links to an outside app
	 * instead of the web view.
	 */
	private class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);      
            mProgressBar.bringToFront() ;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mProgressBar.setVisibility(View.VISIBLE);      
            mProgressBar.bringToFront() ;
            // Returning true stops the web view from loading the market link itself; false lets it
            // load normal pages.
            if (isMarketUrl(url))
            {
            	openWithMarket(url);
            	mProgressBar.setVisibility(View.GONE);
            	return true;
            }
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url){
            mProgressBar.setVisibility(View.GONE);
        }
	}
	
	void notifyNoNetwork(){
		// Only one dialog exists at a time; it can't be cancelled, and the search key is swallowed
		// so it can't be dismissed that way.
		if (mDialog == null){
		mDialog = new AlertDialog.Builder(this
				).setTitle(R.string.click_to_set_wifi)
				.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Above API 10 the general settings screen opens; older systems
								// open the wireless settings screen.
								if(Build.VERSION.SDK_INT > 10) {  
									startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS)); 
							    }else {  
							    	Intent intent = new Intent();  
									intent.setAction(android.provider.Settings.ACTION_WIRELESS_SETTINGS);  
									startActivity(intent);
							    } 
							}
						})
				.setNegativeButton(
						R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Exit ends the whole process, not only the activity.
								System.exit(0);
							}
						})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true; //Do nothing
						}
						return false;
					}
				})
				.show();

	}
	};
	void notifyNetworkError(){
		if (mDialog == null){
		mDialog = new AlertDialog.Builder(this
				).setMessage(R.string.click_to_check_solution)
				.setPositiveButton(
						R.string.help,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// The help link comes from a server command; the process exits
								// after the button is pressed, whether or not the link was opened.
								if (forumHelpUrl != null && !forumHelpUrl.equals("")){
									Uri uri = Uri.parse(forumHelpUrl); 
									Intent it = new Intent(Intent.ACTION_VIEW, uri); 
									startActivity(it);
								}
								System.exit(0);
							}
						})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true; //Do nothing
						}
						return false;
					}
				})
				.show();

	}
	};
	void notifyDiskFull(){
		if (mDialog == null){
		mDialog = new AlertDialog.Builder(this
				).setTitle(R.string.no_more_mem)
				.setPositiveButton(
						R.string.clean,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// With an SD card the file explorer is opened to free space;
								// without one, the app manager is opened.
								if(SysCaller.hasSDCard()){
									Intent intent = new Intent();
									intent.setClass(UpdateActivity.this,JMExplorerActivity.class);
									startActivity(intent);
								}else{
									Intent install=new Intent(UpdateActivity.this,AppManagerActivity.class);
									startActivity(install);
								}
							}
						})
				.setNegativeButton(
						R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								System.exit(0);
							}
						})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true; //Do nothing
						}
						return false;
					}
				})
				.show();

	 }
	 };
	
	/**
	 * The only button exits the process; the update thread keeps retrying on its own.
	 */
	void notifyRetry(){
		if (mDialog == null){
		mDialog = new AlertDialog.Builder(this
				).setTitle(R.string.error_and_retry)
				.setPositiveButton(
						R.string.exit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								System.exit(0);
							}
						})
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true; //Do nothing
						}
						return false;
					}
				})
				.show();

	 }
	 };
	void clearAllDialog(){
		if (mDialog != null)
			mDialog.dismiss();
	}
	Dialog mDialog = null;
	
	/**
	 * Static, so it can be called with any Context. It fills the PathAndUrl paths and the cache
	 * path, then creates both folders. Exceptions are printed and swallowed, which can leave some
	 * paths set and others not.
	 */
	public static void setPicSaveDir(Context ctx) {
		String filePath = null;
		try {
			PathAndUrl.DATA_PATH = Environment.getDataDirectory()
					+ "/data/"
					+ ctx.getApplicationContext().getPackageName();
			// With an SD card, storage is the external storage root; otherwise it is
			// /data/data/<package>.
			PathAndUrl.USEABLE_STORAGE_PATH = (JoyConstants.is_exists_sdCard) ? Environment
					.getExternalStorageDirectory().getPath() : PathAndUrl.DATA_PATH;
			// The trailing slash is needed because downGameFromNet appends file names directly to
			// this path.
			PathAndUrl.RESOURCES_PATH = PathAndUrl.USEABLE_STORAGE_PATH + "/" + PathAndUrl.PROJECT_NAME + "/";
			
			
			if (JoyConstants.is_exists_sdCard) {
				filePath = JoyConstants.JOY_CACHE_SDCARD_PATH;
			} else {
				filePath = Environment.getDataDirectory()
						+ "/data/"
						+ ctx.getApplicationContext().getPackageName()
						+ "/" + PathAndUrl.PROJECT_NAME + "/Cache/";
			}
			File resFile = new File(PathAndUrl.RESOURCES_PATH);
			if (!resFile.exists())
				resFile.mkdirs();
			File cacheDir = new File(filePath);
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			JoyConstants.JOY_CACHE_PATH = filePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Scales only the layout width, by screen width / 800, with a floor: a 480 px screen gives
	 * 0.6, which is raised to 0.85, so 200 becomes 170; a 720 px screen gives 0.9. The width must
	 * be a fixed size in pixels for this to make sense.
	 */
	private void changeView(View view){
		int w = view.getLayoutParams().width;
		int h = view.getLayoutParams().height;
		float f = display.getWidth()/800.0f ;
		if (f < 0.8) f = 0.85f;
		w = (int)(w*f);
		ViewGroup.LayoutParams linearParams =view.getLayoutParams();
		
		linearParams.width = w;
		linearParams.height = h;

		view.setLayoutParams(linearParams);
	}
	
	void killAllBackGroundService(){
		Intent intent = new Intent(); 
		stopService(intent);
	}
	
	void checkThreadState(){
		
	}
	
	/**
	 * The thread is stored in MyApplication rather than in this activity, so only one is started
	 * across activity instances.
	 */
	void startLogic(){
		if(getMainloop() == null){
			MyApplication app = (MyApplication)getApplication();
			MainThread loop = new MainThread(app.isFirstStage());
			loop.setName("Updating Thread");
			loop.setIsFinish(false);
			loop.start();
			setMainloop(loop);

		}
	}
	/**
	 * Stopping works through the finish flag: run checks it each pass, and downGameFromNet checks
	 * it each chunk.
	 */
	void stopLogic(){
		if (getMainloop() != null){
			getMainloop().setIsFinish(true);
		}
	}
	
	public static Boolean isActive(){
		synchronized(isActive){
			return isActive;
		}
	}
	
	public static void setActive(Boolean isActive){
		synchronized(isActive){
			UpdateActivity.isActive = isActive;
		}
	}
	
	//MainThread
	public static int connectionAgainTime = 0;
	
	/**
	 * Update state machine. WAIT goes to CHECK_APK; the server reply leads to EXTRACT_APK,
	 * DOWNLOAD_RES or EXTRACT_RES; EXTRACT_APK goes to CHECK_RES; downloads lead to EXTRACT_RES or
	 * END; a failed download goes back to WAIT.
	 */
	public class MainThread extends Thread{
		public static final int WAIT = 0;
		public static final int CHECK_APK = 1;
		public static final int EXTRACT_APK = 2;
		public static final int CHECK_RES = 3 ;
		public static final int DOWNLOAD_RES = 4;
		public static final int EXTRACT_RES = 5;
		public static final int END = 6;		
		
		private Boolean isFinish = false;
		private boolean isFirstStage = true;
		int state = msg_state;
		MainThread(boolean firstStage){
			super();
			this.isFirstStage = firstStage;
		}
		
		public void run(){
			// Each pass first checks the network. Without it, NoNetWork is posted and the stored
			// thread is cleared, but the finish flag is left unset.
			while(!this.getIsFinish() && state != END){			
				if (Utils.IsNetworkAvailable(UpdateActivity.this)){
					try{
						switch(state){
							case WAIT:
								setState(CHECK_APK);
							break;
							case CHECK_APK:
								// Resets the static retry counter shared by doCheckApk and
								// doCheckRes before a new round of requests.
								connectionAgainTime = 0;
								postMsg(GeneralHandler.CheckApkVersion);
								doCheckApk();
							break;
							case EXTRACT_APK:
								postMsg(GeneralHandler.ReleaseAssets);
								doExtractApk();
							break;
							case CHECK_RES:
								connectionAgainTime = 0;
								postMsg(GeneralHandler.CheckResource);
								doCheckRes();
							break;
							case DOWNLOAD_RES:
								postMsg(GeneralHandler.Downloading);
								doDownloadRes();
							break;
							case EXTRACT_RES:
								postMsg(GeneralHandler.ReleaseResource);
								doExtractres();
								MyApplication.setNeedUpdateRes(false);
							break;
							
						}
					}catch (Exception e) {
						// Any exception posts ErrorAndRetry, and the loop runs the same state
						// again.
						e.printStackTrace();
						postMsg(GeneralHandler.ErrorAndRetry);
					}
				}//if
				else{
					postMsg(GeneralHandler.NoNetWork);
					setMainloop(null);
					return ;
				}
			}
			// Normal exit, at END or on a stop request: stops the eggs drawing and clears the
			// thread from MyApplication.
			myEggsView.setDrawing(false);
			setIsFinish(true);
			setMainloop(null);
		}
		
		synchronized void setState(int st){
			state = st;
		}
		void doCheckApk(){
			// A failed request is retried recursively until the counter reaches 3, so four
			// requests in all. After that the state is unchanged, so the next loop pass resets the
			// counter and starts another round.
			if (!doRequest(this.apkReq(UpdateActivity.this), UpdateActivity.this, mHandler)){
				if (connectionAgainTime < 3){
					connectionAgainTime++;
					doCheckApk();
				}else{
					postMsg(GeneralHandler.NetworkError);
				}
			}//if
		}//doCheckApk
		
		void doExtractApk(){
			UpdateApkProc relapk = new UpdateApkProc(UpdateActivity.this);
			new Cocos2dxUnpackApkMgr(UpdateActivity.this);
			File file = new File(PathAndUrl.RESOURCES_PATH);
	        if(!file.exists()){
	        	file.mkdirs();
	        }
			relapk.resReleasePre = -1;
			// A successful apk release moves on to the resource check; a failed one asks the
			// server about the apk again.
			if (relapk.UpdateReleaseApk())
				setState(CHECK_RES);
			else 
				setState(CHECK_APK);
		}
		
		void doCheckRes(){
			if (!doRequest(this.resReq(UpdateActivity.this) , UpdateActivity.this, mHandler)) {
				if (connectionAgainTime < 3){
					connectionAgainTime++;
					doCheckRes();
				}else{
					postMsg(GeneralHandler.NetworkError);
				}
			}
		}
		
		
		void doDownloadRes(){

			// Falls back to the info kept in MyApplication, so a restarted thread can resume a
			// download that processCommand chose earlier.
			if(downloadInfo == null) {
				MyApplication app = (MyApplication)getApplication();
				downloadInfo = app.getDownInfo();
			}
			if(downloadInfo == null) {
				setState(EXTRACT_RES);
				return;
			}
		   if (downloadInfo.getFileName().toLowerCase().endsWith(".apk"))
		    DownThread.logToServer("apkdownstart",downloadInfo.getFileName(),UpdateActivity.this);
		   
		   // The .apk result is handed to the UI as an Install message and ends the machine. A
		   // .zip records its version and name in LtZipCurVersion for the unzip step. Any other
		   // name, or a failed download, returns to WAIT and so to the apk check.
		   boolean downloaded = downGameFromNet(downloadInfo.getDownloadAddress(),PathAndUrl.RESOURCES_PATH, downloadInfo.getFileName(),downloadInfo,true);
		   if (downloaded){
		    if(downloadInfo.getFileName().toLowerCase().endsWith(".apk")){//apk文件不解压
		    	postMsg(GeneralHandler.Install,downloadInfo.getFileName());
		    	setState(END);
		    	DownThread.logToServer("apkdownend", downloadInfo.getFileName(), UpdateActivity.this);
		    }else if(downloadInfo.getFileName().toLowerCase().endsWith(".zip")) {
		     LtZipCurVersion.setCurIniVersion(downloadInfo.getDetail());
		     LtZipCurVersion.setZipName(downloadInfo.getFileName());
		     setState(EXTRACT_RES);
		     // The download-end log is skipped for zip names that start with "update".
		     if(!downloadInfo.getFileName().toLowerCase().startsWith("update"))
		      DownThread.logToServer("downresend", downloadInfo.getFileName(), UpdateActivity.this);
		    }else
		     setState(WAIT);
		   } else {
		    setState(WAIT);
		   }
		}
		void doExtractres(){
			UpdateReleaseZip releaseZip = new UpdateReleaseZip(UpdateActivity.this);
			// Always ends the machine after unzipping, whatever the unzip did.
			releaseZip.resReleasePre = -1;
			releaseZip.resReleaseFileNums = releaseZip.getAllFileLen();
			releaseZip.unzip() ;
			setState(END);
		}
		
		List<NameValuePair> apkReq(Context ctx){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(ctx, "0", nameValuePairs);
			nameValuePairs.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(ctx)));
			return nameValuePairs;
		}
		List<NameValuePair> resReq(Context ctx){
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(ctx, "0", nameValuePairs);
			// Built with the resources path before getCurIniVersion is read on the next line.
			new LtZipCurVersion(PathAndUrl.RESOURCES_PATH);
			nameValuePairs.add(new BasicNameValuePair("resVersion", LtZipCurVersion.getCurIniVersion()));
			nameValuePairs.add(new BasicNameValuePair("apkVersion", VersionInfo.getInstance().getApkVersion(ctx)));
			LtZipCurVersion.getCurIniVersion();
			nameValuePairs.add(new BasicNameValuePair("resType", VersionInfo.getResourceType(ctx)));
			return nameValuePairs;
		}
		
		boolean doRequest(List<NameValuePair> nameValuePairs, Context ctx, Handler handler) {
			try {
				// The reply string "ConnectTimeoutException" counts as a failure.
				String returnStr = DownThread.postFirstReqToNet(NetConstant.APK_URL, nameValuePairs);// send request
				if(!returnStr.equals("ConnectTimeoutException")){
					Log.e("UpdateActivity", "RequstJSON: " + returnStr);
					if(returnStr != null && returnStr.length() > 0)
					{
						try {
							JSONObject josnObj = new JSONObject(returnStr);
							JSONArray commandList = josnObj.getJSONArray("file");
							// Commands are applied in order, and each may call setState, so the
							// last one that sets a state wins. true is returned only when the
							// "file" array was parsed; any exception gives false.
							if(commandList != null)
							{
								for(int i=0;i<commandList.length();i++)
								{
									JSONObject jsonCmd=commandList.getJSONObject(i);
									processCommand(jsonCmd, ctx);
								}
								return true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		void processCommand(JSONObject jsonCmd, Context ctx){
			try {
				// "cmd" and "updateFlag" are required; if either is missing, the exception is
				// caught below and the command is skipped.
				int cmdType = jsonCmd.getInt("cmd");
				int updateFlag = jsonCmd.getInt("updateFlag");
				switch(cmdType){
				case 0:
					break;
				// Case 1 has no break: after storing the links and flags, it goes on into the
				// update handling of case 2. A missing key throws, keeping the fields set before
				// it and leaving the state unchanged.
				case 1:
					forumHelpUrl = jsonCmd.getString("forumUrl");
					officeUrl = jsonCmd.getString("officialUrl");
					if(officeUrl != null && !officeUrl.equals("")){
						postMsg(GeneralHandler.OpenWebsiteVisiable);
					}
					forumHomeUrl = jsonCmd.getString("forumHomeUrl");
					isNewUser = jsonCmd.getString("new_user");
					musicFlag = jsonCmd.getString("musicFlag");
					
				// Other cmd values match no case and do nothing.
				case 2:
					if(updateFlag == 1){
						String title = jsonCmd.getString("title");
						jsonCmd.getString("content");
						String downloadAddress = jsonCmd.getString("url");
						// The text after the last '/' decides whether this is a zip, e.g.
						// ".../res_2.zip" gives "res_2.zip". The saved file name comes from
						// "zipName" instead.
						String lastUrlStr = downloadAddress.substring(downloadAddress.lastIndexOf('/')+1);
						String ident = jsonCmd.getString("ident");
						String fileSize = jsonCmd.getString("fileSize");
						String newCurVer = jsonCmd.getString("newVer");
						String newZipName = jsonCmd.getString("zipName");
						String downUrl = jsonCmd.getString("downUrl");
						downloadInfo = new Ad();	
						downloadInfo.setIdent(Utils.String2Int(ident));
						downloadInfo.setTitle(title);
						downloadInfo.setFileName(newZipName);
						downloadInfo.setDownloadAddress(downloadAddress);
						GamePlatform.getPlatform();
						downloadInfo.setSize(fileSize);
						downloadInfo.setDetail(newCurVer);
						MyApplication app = (MyApplication)UpdateActivity.this.getApplication();
						app.setDownInfo(downloadInfo);
						LtZipCurVersion.checkDownUrl(downUrl);
						if (lastUrlStr.toLowerCase().endsWith(".zip")){
							MyApplication.setNeedUpdateRes(true);
							setState(END);
							setState(DOWNLOAD_RES);
						}else{
							this.setState(DOWNLOAD_RES);
						}
					}else{
						// With no update pending, cmd 2 goes straight to unzipping resources, and
						// cmd 1 to releasing the apk.
						if(cmdType == 2)
							this.setState(EXTRACT_RES);
						if(cmdType == 1)
							this.setState(EXTRACT_APK);
					}
					break;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		/**
		 * Returns true only when the file is fully in storDirPath, or was already there. Partial
		 * data stays in the cache folder, so a later call can resume it with an HTTP range
		 * request.
		 */
		public synchronized boolean downGameFromNet(String UrlStr, String storDirPath, String filename , Ad ad,boolean usePoint) {
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			BufferedInputStream inBuf = null;
			RandomAccessFile raf =null;
			long nStartPos = 0;
			try {
				int BUFFER_SIZE = 1024 * 10;
				int nReadSize = 0;
				byte[] bt = new byte[BUFFER_SIZE];

				File fileFolder = new File(storDirPath);
				if(!fileFolder.exists()){
					fileFolder.mkdirs();
				}
				File cacheFileFolder = new File(JoyConstants.JOY_CACHE_PATH);
				if(!cacheFileFolder.exists()){
					cacheFileFolder.mkdirs();
				}
				File destFile = new File(PathAndUrl.RESOURCES_PATH+ filename);
				File cacheFile = null;
				// Canonical paths must stay inside both folders, so a name such as "../x.zip" is
				// refused with a NetworkError.
				if (!isInsideFolder(PathAndUrl.RESOURCES_PATH, destFile)
						|| !isInsideFolder(JoyConstants.JOY_CACHE_PATH, new File(JoyConstants.JOY_CACHE_PATH + filename))) {
					postMsg(GeneralHandler.NetworkError);
					return false;
				}
				// A file already in the resources folder counts as downloaded, whatever its size.
				if(destFile.exists()){//判断目标目录是否有文件
					return true;//若有说明已经下载完成
				}else{
					cacheFile = new File(JoyConstants.JOY_CACHE_PATH+ filename);
				}

				// The side config file records the ident, title, name, address and size. The loop
				// below stops if this file is deleted.
				String[] cacheValue = new String[] { String.valueOf(ad.getIdent()), ad.getTitle(),
						ad.getFileName(), ad.getDownloadAddress(), ad.getSize() };
				JoyFileUtil.createCacheConfigFile(filename
						+ JoyConstants.ConfigAppend, cacheValue);
				File cacheConfigFile = new File(JoyConstants.JOY_CACHE_PATH
						+ filename + JoyConstants.ConfigAppend);
				if (cacheFile.exists() && usePoint) {
					nStartPos = cacheFile.length();
					// A cache file changed within the last second is taken to be another thread's
					// active download, so this call gives up.
					if (cacheFile.lastModified() > System.currentTimeMillis() - 1000) {
						LogUtils.Debug("netconnect", " others thread is running:--" + filename + ":" + nStartPos);
						return false;
					}
				}
				

				URL myFileUrl = new URL(UrlStr);
				connection = (HttpURLConnection) myFileUrl.openConnection();
				connection.setAllowUserInteraction(true);

				connection.setRequestProperty("User-Agent", "NetFox");
				// Asks only for the bytes after what is already cached, e.g. "bytes=4194304-" for
				// a 4 MB partial file.
				connection.setRequestProperty("RANGE", "bytes=" + nStartPos + "-");
		        		        
				connection.setRequestProperty("Content-Type","application/octet-stream");
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Accept","application/octet-stream, */*");
				connection.setRequestProperty("Connection", "Keep-Alive");
		        
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				long nLength = connection.getContentLength();
 
					if(connection.getResponseCode() == HttpURLConnection.HTTP_OK|| connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL){
						raf  =  new RandomAccessFile(cacheFile, "rw");
						// On 200, the cache file is cut to zero before nStartPos is used below. So
						// for a 200 reply countLen is just the full length, and for 206 it is the
						// start plus the remaining length.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {// the server ignored the range and sends the whole file
							nStartPos = 0;
							raf.setLength(0);
						}
						raf.seek(nStartPos);
						inputStream = connection.getInputStream();  
						inBuf = new BufferedInputStream(inputStream);
				
						// Example: 4 MB cached and a 206 with 6 MB left gives countLen 10 MB and a
						// starting downrate of 40.
						long currLength = nStartPos, countLen = currLength + nLength;
						int downrate = (int) ((100 * nStartPos) / countLen);
						boolean loopControl = true;
						
						  while (loopControl && currLength < countLen) {
								try {
									nReadSize = inBuf.read(bt);
									if (nReadSize == -1){
										loopControl = false;
										postMsg(GeneralHandler.NetworkError);
									}else{
										if (nReadSize <= 0){
											postMsg(GeneralHandler.NetworkError);
										}
										// A stop request ends the loop before the chunk is
										// written, so the cache holds only whole written chunks.
										if (getIsFinish()){
											loopControl = false;
										}else{
											raf.write(bt, 0, nReadSize);
											currLength += nReadSize;
											postMsg(GeneralHandler.Progress,new String[]{(currLength / 1024)+ "K/" + (countLen / 1024) + "K", Long.toString((100 * currLength) / countLen)});
											
											Message msg = Message.obtain();
											msg.what = GeneralHandler.NotifyDownloadMsgInfo;
											Bundle data = new Bundle();
											data.putLong("cur", currLength);
											data.putLong("tol", countLen);
											
											msg.setData(data);
											mHandler.sendMessage(msg);
											// 进度前进一个百分点后才检查配置文件是否仍存在
											if(downrate != 0 && (int) ((100 * currLength) / countLen) - 1 <= downrate){
												continue;
											}
											// The config file is checked at most once per percent
											// point. With downrate 40, percent 41 gives 40 <= 40
											// and skips; percent 42 gives 41 > 40, so downrate
											// becomes 41 and the file is checked. A fresh start
											// with downrate 0 checks on the first chunk.
											downrate +=1;
											if(!cacheConfigFile.exists()){
												loopControl = false;
											}
										}
									}

								}catch (SocketException e) { 
									loopControl = false;
									postMsg(GeneralHandler.NetworkError);
								} catch (SocketTimeoutException e){
									loopControl = false;
									postMsg(GeneralHandler.NetworkError);	
								}catch (IOException e) {
									loopControl = false;
									e.printStackTrace();
									postMsg(GeneralHandler.DiskFull);	
								}catch (Exception e) {
									loopControl = false;
									postMsg(GeneralHandler.NetworkError);
								}
							
							
						}
						// The resources are closed here and the fields set to null, so the finally
						// block doesn't close them a second time.
						try {
							if (connection != null) {
								connection.disconnect();
							}
							connection = null;
							if (inputStream != null){
								inputStream.close();
							}
							inputStream = null;
							if (inBuf != null){
								inBuf.close();
							}
							inBuf = null;
							if (raf!=null){
								raf.close();
							}
							raf = null;
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}

						boolean success = false;
						if (cacheFile.length() != countLen) {
							// A cache file longer than expected is removed with its side files, so
							// the next attempt starts from zero. A shorter one is kept for
							// resuming.
							if (cacheFile.length() > countLen) {// remove size large
								
								JoyFileUtil.deleteCacheFile(filename+ JoyConstants.SuspendAppend);
								JoyFileUtil.deleteCacheFile(filename+ JoyConstants.ConfigAppend);
								JoyFileUtil.deleteCacheFile(filename);
							}
							// A download stopped by stopLogic is kept for later, not a network error.
							if (!getIsFinish())
								postMsg(GeneralHandler.NetworkError);
						}else{
							// Once the sizes match, the file is moved into storDirPath, the side
							// files are deleted, and the ad's size is set to the real total.
							success = true;
							JoyFileUtil.renameCacheToFile(filename, storDirPath, filename);
							JoyFileUtil.deleteCacheFile(filename+ JoyConstants.SuspendAppend);
							JoyFileUtil.deleteCacheFile(filename+ JoyConstants.ConfigAppend);
							if (ad != null) {
								ad.setSize(String.valueOf(countLen));
							}
						}
						return success;
					}else{
						// Any response code other than 200 or 206 is reported as a network error
						// and returns false.
						postMsg(GeneralHandler.NetworkError);	
					}
				
				
			} catch (Exception e) {
				postMsg(GeneralHandler.NetworkError);
			}finally{
				try{
					if (connection != null) {
						connection.disconnect();
					}
					if (inputStream != null){
						inputStream.close();
					}
					if (inBuf != null){
						inBuf.close();
					}
					if (raf!=null){
						raf.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

			return false;

		}//downFile
		
		private boolean isInsideFolder(String base, File file) throws IOException {
			String basePath = new File(base).getCanonicalPath();
			// The trailing separator keeps "/a/res" from matching a path under "/a/resX".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return file.getCanonicalPath().startsWith(basePath);
		}
		
		public Boolean getIsFinish() {
			// The lock is the class, so all MainThread instances share it.
			synchronized(MainThread.class){
				return isFinish;
			}
		}
		public void setIsFinish(Boolean isFinish) {
			synchronized(MainThread.class){
				this.isFinish = isFinish;
			}
		}


		/**
		 * Set by processCommand or loaded from MyApplication; doDownloadRes reads it.
		 */
		Ad downloadInfo = null;
	}
	/**
	 * The thread lives in the application object, so it outlives any one activity instance.
	 */
	MainThread getMainloop() {
		MyApplication app = (MyApplication)this.getApplication();
		return app.getLoop();
	}
	void setMainloop(MainThread th) {
		MyApplication app = (MyApplication)this.getApplication();
		app.setLoop(th);
	}

	/**
	 * totalLength must be above zero, since it divides. Example: 3 MB of 12 MB shows 25 and
	 * "25/100". A fixed id makes each call replace the previous notification.
	 */
	void pushDownloadInfo(long totalLength, long currentLength){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int icon = R.drawable.icon_text_richtext;
        CharSequence tickerText = this.getString(R.string.notify_title);
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        notification.contentView = new RemoteViews(this.getPackageName(),
                R.layout.notify);
        notification.contentView.setProgressBar(R.id.pb, 100, (int)(100*currentLength/totalLength), false);
        String s = Integer.toString((int)(100*currentLength/totalLength));
        notification.contentView.setTextViewText(R.id.down_tv1, s + "/100");
        Intent notificationIntent = new Intent(this, UpdateActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        notification.contentIntent = contentIntent;
        mNotificationManager.notify(1078591, notification);
	}

	Handler mHandler;
	/**
	 * The update thread sends its UI requests through these methods; the handler runs them.
	 */
	public void postMsg(int msgCode) {
		Message mMsg = new Message();
		mMsg.what = msgCode;
		mHandler.sendMessage(mMsg);
	}
	public void postMsg(int msgCode, String[] msgString) {
		Message mMsg = new Message();
		mMsg.what = msgCode;
		Bundle _bundle = new Bundle();
		// String data goes under "ltmessage" as an array; with null, the message carries no
		// bundle.
		if (null != msgString) { // 是否有消息内容
			_bundle.putStringArray("ltmessage", msgString);// 将消息转为Bundle
			mMsg.setData(_bundle);
		}
		mHandler.sendMessage(mMsg);
	}
	public void postMsg(int msgCode, String msgString) {
		Message mMsg = new Message();
		mMsg.what = msgCode;
		Bundle _bundle = new Bundle();
		String[] msg = {msgString};
		if (null != msgString) { // 是否有消息内容
			_bundle.putStringArray("ltmessage", msg);// 将消息转为Bundle
			mMsg.setData(_bundle);
		}
		mHandler.sendMessage(mMsg);
	}
	
	public static int getIsNewUser(){
		// null or "0" gives 0; any other value, e.g. "2", gives 1.
		if(isNewUser==null || isNewUser.equals("0")){
			return 0;
		}
		return 1;
	}
	/**
	 * Maps "1" to 1 and "2" to 2; null or any other value gives 0.
	 */
	public static int getMusicFlag(){
		int musicflag = 0;
		if(musicFlag!=null){
			if (musicFlag.equals("1")){
				musicflag = 1;
			}else if (musicFlag.equals("2")){
				musicflag = 2;
			}
		}
		return musicflag;
	}
	public static void setQQUrl(String url){
		qqUrl=url;
	}
	public static String getQQUrl(){
		// Returns the text before the first ':', e.g. "abc:123" gives "abc". setQQUrl must first
		// have stored a non-null value.
		return qqUrl.split(":")[0];
	}

	/**
	 * Returns the first line, or "" if the file is missing or reading fails. An empty file gives
	 * null.
	 */
	public String ReadCheckRelease(String fileName){
		
		File file = new File(fileName);
		String firstLine="";
		if(file.exists()){
				try {
					InputStreamReader read = new InputStreamReader(new FileInputStream(fileName));
					BufferedReader bufferedReader = new BufferedReader(read);
					firstLine = bufferedReader.readLine();
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
			
			return firstLine;
		}		
	
	/**
	 * 关闭游戏时将宝箱信息保存起来
	 */
	byte[] metalsEggFlag = new byte[3];
	/**
	 * Eggs state saved from myEggsView when the activity pauses or is destroyed, and written back
	 * in onResume. The flag array is the same object, not a copy. The countdown, gold and index
	 * are copied only while the view is open.
	 */
	boolean isOpenMetalsEggView;
	int openMetalsEggCount;
	boolean alreadyOpenEggsView;
	
	int countDownTimes;
	int goldNumber;
	int openEggsIndex;
	public void closeFrameByEggsLogic(){
		
		Log.e("UpdateActivity", "closeFrameByEggsLogic  000000 ");
		
		metalsEggFlag = myEggsView.metalsEggFlag;
		isOpenMetalsEggView = myEggsView.isOpenMetalsEggView;
		openMetalsEggCount = myEggsView.openMetalsEggCount;
		alreadyOpenEggsView = myEggsView.alreadyOpenEggsView;		
		
		if(isOpenMetalsEggView){
			countDownTimes = myEggsView.countDownTimes;
			goldNumber = myEggsView.goldNumber;
			openEggsIndex = myEggsView.openEggsIndex;
		}

	}

	public void openFrameByEggsLogic(){
		
		Log.e("UpdateActivity", "1111111 openFrameByEggsLogic");
		
		if(myEggsView == null){
			System.out.println("myEggsView is null!");
		}else{
			myEggsView.isOpenMetalsEggView = isOpenMetalsEggView;
			myEggsView.metalsEggFlag = metalsEggFlag;
			myEggsView.openMetalsEggCount = openMetalsEggCount;
			myEggsView.alreadyOpenEggsView = alreadyOpenEggsView;		
			
			if(myEggsView.isOpenMetalsEggView){
				myEggsView.countDownTimes = countDownTimes;
				myEggsView.goldNumber = goldNumber;
				myEggsView.openEggsIndex = openEggsIndex;
			}
		}
	}
	
	public void setOpenWebEnable(boolean b) {
		// INVISIBLE hides the button but keeps its space in the layout.
		imgbtn.setVisibility((b)?View.VISIBLE:View.INVISIBLE);
	}
	
}
