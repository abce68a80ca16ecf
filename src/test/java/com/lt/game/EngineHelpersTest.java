/*
 * Robolectric tests of the static helpers the game activity gives the engine: the activity
 * instance, the data and SD card paths, the choice of resource type, the shared preferences file,
 * and the device query string that Cocos2dxPhoneManager builds. Each test runs against the test
 * application context, and tearDown restores the forced resource type that one test clears.
 */
package com.lt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.cocos2dx.lib.Cocos2dxPhoneManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

// Job 17: the helpers the engine's native side calls.
@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// gameEngineHelpers empties forceResType, so it is set back here so that later tests see
		// the forced type again.
		NetConstant.forceResType = "pvr.ccz";
	}

	@Test
	public void gameEngineHelpers() {
		GameEngine game = Robolectric.buildActivity(GameEngine.class).setup().get();
		assertSame(game, GameEngine.getObjInstant());
		assertEquals("/data/data/com.jm.game.aodkglobal", GameEngine.getDataPath());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), GameEngine.getSDcardPath());
		// The forced type wins; without it the probe's stored choice is read.
		VersionInfo.setResourceType(ctx, "dds");
		// VersionInfo has just stored "dds", but forceResType is not empty, so the forced value is
		// returned instead.
		assertEquals("pvr.ccz", GameEngine.getResourceType());
		NetConstant.forceResType = "";
		// Once forceResType is empty, the value the probe stored comes through.
		assertEquals("dds", GameEngine.getResourceType());
	}

	@Test
	public void preferencesShareOneFile() {
		// A key that was never set reads back as the text "null", not as a Java null.
		assertEquals("null", GameTools.getSharedPreferences(ctx, "ResourceType"));
		GameTools.setSharedPreferences(ctx, "ResourceType", "pvr");
		// VersionInfo reads the same file and key that GameTools wrote, so the two share one
		// store.
		assertEquals("pvr", VersionInfo.getResourceType(ctx));
		assertEquals("1.0", VersionInfo.getInstance().getApkVersion(ctx));
	}

	@Test
	public void configUrl() {
		// The shadowed telephony and connectivity services supply fixed ids and a connected Wi-Fi
		// network, so every part of the query string is known before the call.
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860001");
		shadowOf(tm).setSubscriberId("46001");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// The Android id is read the same way DeviceUtil.getAndroidId reads it, because the test
		// environment chooses the value.
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty SIM operator falls back to CMCC; the channel comes from the SDK's config.
		assertEquals("&screenType=" + dm.widthPixels + "*" + dm.heightPixels + "*" + dm.density
				+ "&operator=CMCC&language=" + java.util.Locale.getDefault().getLanguage()
				+ "&country=" + java.util.Locale.getDefault().getCountry()
				+ "&IMSI=46001&IMEI=860001&imsi=46001&imei=860001&channelId=3001&androidId=" + androidId
				+ "&netstate=WIFI", new Cocos2dxPhoneManager(ctx).getConfigUrl());
	}
}
