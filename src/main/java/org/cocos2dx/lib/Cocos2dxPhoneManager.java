/*
 * Gathers device, locale, SIM, network and screen details when constructed and joins them into a
 * query-string fragment in getConfigUrl. The constructor fills the instance fields in
 * getPhoneConfig and then the static screenType in getScreenType, so getConfigUrl only carries
 * what those two steps managed to read. A failure inside getPhoneConfig stops it partway and
 * leaves the remaining fields at their initial values.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lt.version.util.DeviceUtil;

import java.util.Locale;

public class Cocos2dxPhoneManager {
	public String operator = "CMCC";
	public String imei = "";
	public String imsi = "";
	public String country = "";
	public String language = "";
	public String channelId ="";//游戏渠道ID
	public String androidId ="";//取得android的Id
	/**
	 * Static, so every instance shares one value and each new construction overwrites it.
	 */
	public static String screenType = "";//手机的屏幕大小
	/** 手机网络状态. */
	public String netState = "";
	private static final String defaultScreenType = "0-0";
	public Cocos2dxPhoneManager(Context ctx){
		getPhoneConfig(ctx);
		getScreenType(ctx);
	}
	
	public String getConfigUrl(){
		// The result starts with "&" so it can be appended to a URL that already has parameters;
		// IMSI and IMEI each appear twice, under upper- and lower-case keys.
		return "&screenType="  + screenType +
			    "&operator="+ operator+
				"&language="+ language +
				"&country="+ country +
				"&IMSI="+ imsi +
				"&IMEI="+ imei +
				"&imsi="+ imsi +
				"&imei="+ imei+
				"&channelId="+channelId +
				"&androidId="+androidId+
				"&netstate="+netState;
	}
	
	private void getPhoneConfig(Context ctx){
		// One try covers every step, so an exception such as a refused telephony query skips all
		// later assignments; imsi and netState then stay "".
		try {
			country = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();
			channelId = DeviceUtil.getChannelId(ctx);
		    
		    	androidId = DeviceUtil.getAndroidId(ctx);
		    
		    TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		    operator = tm.getSimOperator();
			imei = tm.getDeviceId();
			 // An empty or null SIM operator falls back to the same "CMCC" the field starts with.
			 if(operator == null || operator.equals("")){
				operator = "CMCC";
			}
			 if(imei == null){
					imei = "";
				}
		    imsi = tm.getSubscriberId();
		    if(imsi == null){
		    		imsi = "";
		    }	   
			netState = getNetState(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 得到网络网络状态信息. <br/>
	 * 移动网段 ConnectivityManager.TYPE_MOBILE 0 <br/>
	 * 移动彩信 ConnectivityManager.TYPE_MOBILE_MMS 2 <br/>
	 * 移动数据 ConnectivityManager.TYPE_MOBILE_SUPL 3 <br/>
	 * 移动DUN ConnectivityManager.TYPE_MOBILE_DUN 4 <br/>
	 * 移动HPRI ConnectivityManager.TYPE_MOBILE_HIPRI 5 <br/>
	 * WIMAX ConnectivityManager.TYPE_WIMAX 6 <br/>
	 * WI-FI ConnectivityManager.TYPE_WIFI 1 <br/>
	 * 其他类型返回 "unknow"
	 */
	public static String getNetState(Context ctx) {
		// Stays "unknow" when there is no active network or it is not connected.
		String netState = "unknow";
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null && activeInfo.isConnected()) {
			switch (activeInfo.getType()) {
				case ConnectivityManager.TYPE_MOBILE:
					int subType = activeInfo.getSubtype();
					// Mobile data adds the subtype code and name, e.g. subtype 13 named "LTE"
					// gives "MOBILE13LTE".
					netState = "MOBILE" + subType + activeInfo.getSubtypeName();
					break;
				case ConnectivityManager.TYPE_MOBILE_MMS:
					netState = "MOBILE_MMS";
					break;
				case ConnectivityManager.TYPE_MOBILE_SUPL:
					netState = "MOBILE_SUPL";
					break;
				case ConnectivityManager.TYPE_MOBILE_DUN:
					netState = "MOBILE_DUN";
					break;
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					netState = "MOBILE_HIPRI";
					break;
				case ConnectivityManager.TYPE_WIMAX:
					netState = "WIMAX";
					break;
				case ConnectivityManager.TYPE_WIFI:
					netState = "WIFI";
					break;
				default:
					netState = "unknow";
			}
		}
		return netState;
	}
	
	//取得屏幕的实际尺寸
		private void getScreenType(Context ctx) {
			try {
			        // 获取当前像素
			        WindowManager wm = (WindowManager) ctx
			                .getSystemService(Context.WINDOW_SERVICE);
			        Display display = wm.getDefaultDisplay();
			        DisplayMetrics dm = new DisplayMetrics();
			        display.getMetrics(dm);
			        
					int nowWidth = dm.widthPixels;
					int nowHeigth = dm.heightPixels;
					// Width, height and density joined by "*", e.g. 1080, 1920 and 3.0 give
					// "1080*1920*3.0".
					screenType = nowWidth + "*" +nowHeigth+"*"+dm.density;
			  } catch (Exception | Error pe) {
				 screenType = defaultScreenType;
			  }

		}
	
	
	
	public String getAndroidId(){
		return androidId;
	}
	
	public String getChannelId(){
		return channelId;
	}
	
	/**
	 * 获得设备imei
	 */
	public String getimei(){
		return imei;
	}
}
