package org.lt.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.jm.game.aodkglobal.R;
import com.lt.game.GameEngine;
import com.lt.version.service.VersionService;
import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;
import com.lt.version.util.JoyFileUtil;
import com.sun.net.httpserver.HttpServer;
import com.telrelix.xbox.appmanager.AppManagerActivity;
import com.telrelix.xbox.filemanager.JMExplorerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.down.LtZipCurVersion;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/** The update screen (jobs 3 to 7) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
	GameServer server;
	ActivityController<UpdateActivity> controller;
	UpdateActivity act;
	File res;
	/** Each distinct "title | progress text | bar" the screen showed, in order. */
	List<String> screens = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Mount as SD card the folder the program's paths were built on when JoyConstants loaded.
		ShadowEnvironment.setExternalStorageDirectory(new File(JoyConstants.SD_CARD_ROOT_PATH).toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JoyConstants.is_exists_sdCard = true;
		res = new File(JoyConstants.JOY_PATH);
		deleteAll(res);
		ReflectionHelpers.setStaticField(Cocos2dxAssetsManager.class, "startpath", JoyConstants.JOY_PATH);
		ReflectionHelpers.setStaticField(Cocos2dxAssetsManager.class, "topath", JoyConstants.JOY_PATH);
		LtZipCurVersion.setZipName(null);
	}

	@After
	public void tearDown() throws Exception {
		if (act != null) {
			UpdateActivity.MainThread loop = act.getMainloop();
			if (loop != null) {
				loop.setIsFinish(true);
				loop.join(15000);
			}
		}
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		deleteAll(res);
	}

	@Test
	public void firstRunReleasesAssetsAndStartsTheGame() throws Exception {
		serve("1.0", null, "1", null);
		launch();
		runToTheEnd();

		assertEquals(GameEngine.class.getName(), started().getComponent().getClassName());
		for (String asset : new String[] { "ui/bg.png", "ui/button.png", "config/settings.ini" })
			assertArrayEquals(asset, readAsset(asset), Files.readAllBytes(new File(res, asset).toPath()));
		assertEquals("1", read("checkapk.bin"));
		assertEquals("1.0", read("apkVersion.bin"));
		String release = act.getString(R.string.extract_apk);
		assertTrue(screens.toString(), screens.containsAll(List.of(act.getString(R.string.check_apk) + " |  | 0",
				release + " | bg.png | 33", release + " | button.png | 66", release + " | settings.ini | 100",
				act.getString(R.string.check_res) + " |  | 0")));
		assertTrue(server.reports.contains("unzipapkend "));
	}

	@Test
	public void newerZipIsResumedFromTheCacheAndUnpacked() throws Exception {
		byte[] zip = zip("ui/update.png", random(40000), "script/main.lua", "print(2)".getBytes());
		serve("1.0", null, "2", zip);
		write("versions.ini", "[version]\r\nmainVer=1\r\n");
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, server.zipName);
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(zip, 20000));
		part.setLastModified(System.currentTimeMillis() - 5000);
		launch();
		runToTheEnd();

		assertEquals(GameEngine.class.getName(), started().getComponent().getClassName());
		assertEquals("print(2)", read("script/main.lua"));
		assertEquals(40000, new File(res, "ui/update.png").length());
		new LtZipCurVersion(res.getPath() + "/");
		assertEquals("2", LtZipCurVersion.getCurIniVersion());
		assertTrue(!new File(res, server.zipName).exists() && !part.exists() && !new File(part + ".ini").exists());
		// The download went on from the cached 19K, with its progress in the text and the bar.
		String down = act.getString(R.string.downloading) + " | ";
		String first = screens.stream().filter(s -> s.startsWith(down) && s.contains("K/")).findFirst().get();
		assertTrue(screens.toString(), Integer.parseInt(first.substring(down.length(), first.indexOf('K'))) >= 19);
		assertTrue(screens.contains(down + "39K/39K | 100"));
		assertTrue(screens.contains(act.getString(R.string.extract_res) + " | script/main.lua | 100"));
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1078591));
		assertTrue(server.reports.containsAll(List.of("downresend " + server.zipName, "unzipend " + server.zipName)));
	}

	@Test
	public void aSecondPassAfterAnUnpackStartsTheGame() throws Exception {
		serve("1.0", null, "2", zip("script/main.lua", "print(2)".getBytes()));
		write("versions.ini", "[version]\r\nmainVer=1\r\n");
		launch();
		runToTheEnd();
		shadowOf(act).getNextStartedActivity();
		// The launcher again, in the same process, with nothing new offered
		launch();
		runToTheEnd();

		assertEquals(GameEngine.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void leavingMidDownloadHandsItToTheService() throws Exception {
		byte[] zip = random(30000);
		serve("1.0", null, "1", zip);
		// What the screen's download has just written: the first bytes and their .ini.
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, server.zipName);
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(zip, 1000));
		launch();
		JoyFileUtil.createCacheConfigFile(server.zipName + JoyConstants.ConfigAppend, new String[] { "1", "Update 1",
				server.zipName, GameServer.DOWN_URL + server.zipName, String.valueOf(zip.length) });
		UpdateActivity.MainThread loop = act.getMainloop();
		controller.pause().stop().destroy();
		assertTrue(loop.getIsFinish());

		// The service starts as soon as it is asked for; the main looper's clock keeps to the wall
		// clock, which the service's check of the part's age reads.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent = app.getNextStartedService();
		for (int i = 0; i < 50 && intent == null; i++, intent = app.getNextStartedService()) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(JoyConstants.DEAMON_SERVICE, intent.getAction());
		Robolectric.buildService(VersionService.class, intent).create().startCommand(0, 1);
		File done = new File(PathAndUrl.RESOURCES_PATH, server.zipName);
		for (int i = 0; i < 200 && !done.exists(); i++)
			Thread.sleep(50);
		assertArrayEquals(zip, Files.readAllBytes(done.toPath()));
	}

	@Test
	public void turningTheScreenKeepsTheUpdateGoing() throws Exception {
		serve("1.0", null, "1", null);
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, "res_2.zip");
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), new byte[1000]);
		launch();
		Configuration turned = new Configuration(act.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		act = controller.get();

		runToTheEnd();
		assertEquals(GameEngine.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void offeredApkIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = random(30000);
		serve("1.1", apk, "1", null);
		launch();
		runToTheEnd();

		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals(new File(res, server.apkName).getCanonicalFile(), file.getCanonicalFile());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(act.isFinishing());
		assertTrue(server.reports.containsAll(List.of("apkdownstart " + server.apkName, "apkdownend " + server.apkName)));
	}

	@Test
	public void noNetworkAsksToSetItUp() throws Exception {
		serve("1.0", null, "1", null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		AlertDialog dialog = waitForDialog();

		assertEquals(act.getString(R.string.click_to_set_wifi), shadowOf(dialog).getTitle());
		click(dialog);
		assertEquals(Settings.ACTION_SETTINGS, started().getAction());
		assertEquals(0, server.requestCount());
	}

	@Test
	public void serverGoneShowsTheHelpDialogAfterTheRetries() throws Exception {
		serve("1.0", null, "1", null);
		server.stop();
		launch();
		AlertDialog dialog = waitForDialog();

		assertEquals(act.getString(R.string.click_to_check_solution), shadowOf(dialog).getMessage());
		assertEquals(act.getString(R.string.help), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void brokenZipIsDeletedAndFetchedAgain() throws Exception {
		byte[] zip = zip("script/main.lua", "print(2)".getBytes());
		serve("1.0", null, "2", zip);
		write(server.zipName, "not a zip");
		launch();
		runToTheEnd();

		assertEquals(GameEngine.class.getName(), started().getComponent().getClassName());
		assertEquals("print(2)", read("script/main.lua"));
		new LtZipCurVersion(res.getPath() + "/");
		assertEquals("2", LtZipCurVersion.getCurIniVersion());
	}

	@Test
	public void diskFullOffersTheFileManagerOrTheAppManager() throws Exception {
		serve("1.0", null, "1", null);
		// The first asset released lands on a full disk: its write fails with ENOSPC.
		new File(res, "ui").mkdirs();
		Files.createSymbolicLink(new File(res, "ui/bg.png").toPath(), new File("/dev/full").toPath());
		launch();
		AlertDialog dialog = waitForDialog();

		assertEquals(act.getString(R.string.no_more_mem), shadowOf(dialog).getTitle());
		click(dialog);
		assertEquals(JMExplorerActivity.class.getName(), started().getComponent().getClassName());
		shadowOf(act).getNextStartedActivity();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(dialog);
		assertEquals(AppManagerActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void officialSiteOpensInThePanelWithTheDeviceIds() throws Exception {
		serve("1.0", null, "1", null);
		server.officialUrl = "http://" + GameServer.UPDATE_HOST + "/official";
		Context app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		launch();
		View button = act.findViewById(R.id.button1);
		runUntil(() -> button.getVisibility() == View.VISIBLE);

		button.performClick();
		WebView web = act.findViewById(R.id.ss);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(server.officialUrl + "?androidId=a1b2c3&imei=860000000000001", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void assetsAreReleasedUnderFoldersNotMadeYet() throws Exception {
		// Each listed asset lands two folders below the resources, neither of them there yet.
		File to = new File(res, "first");
		ReflectionHelpers.setStaticField(Cocos2dxAssetsManager.class, "topath", to.getPath());
		serve("1.0", null, "1", null);
		launch();
		runToTheEnd();

		assertArrayEquals(readAsset("ui/bg.png"), Files.readAllBytes(new File(to, "ui/bg.png").toPath()));
	}

	@Test
	public void theFolderCopyLeavesNoFileOpen() throws Exception {
		serve("1.0", null, "1", null);
		launch();
		runToTheEnd();
		act.setMainloop(act.new MainThread(true));
		Cocos2dxAssetsManager assets = new Cocos2dxAssetsManager(act);
		assets.c = act;
		// Robolectric lists the assets with their folders ("ui/bg.png"), which must be there already.
		for (String name : act.getAssets().list(""))
			new File(res, name).getParentFile().mkdirs();
		try {
			assertTrue(assets.releaseTomnt(""));
		} finally {
			act.setMainloop(null);
		}
		// The files this process holds open under the resources
		List<Path> open = new ArrayList<Path>();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds)
				try {
					if (Files.readSymbolicLink(fd).startsWith(res.getCanonicalPath()))
						open.add(Files.readSymbolicLink(fd));
				} catch (IOException gone) {
				}
		}
		assertEquals(List.of(), open);
	}

	@Test
	public void aWholeFileSentToAResumeReplacesThePartBefore() throws Exception {
		serve("1.0", null, "1", null);
		launch();
		runToTheEnd();
		// A host that ignores the range header and answers 200 with the whole file
		byte[] data = random(30000);
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data);
			ex.close();
		});
		plain.start();
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, "whole.zip");
		Files.write(part.toPath(), Arrays.copyOf(data, 10000));
		part.setLastModified(System.currentTimeMillis() - 5000);
		String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/whole.zip";
		Ad ad = offer("whole.zip", url);
		try {
			assertTrue(act.new MainThread(true).downGameFromNet(url, PathAndUrl.RESOURCES_PATH, "whole.zip", ad, true));
		} finally {
			plain.stop(0);
		}
		assertArrayEquals(data, Files.readAllBytes(new File(PathAndUrl.RESOURCES_PATH, "whole.zip").toPath()));
	}

	@Test
	public void aStoppedDownloadIsKeptWithoutANetworkError() throws Exception {
		serve("1.0", null, "1", null);
		launch();
		runToTheEnd();
		// A host that sends the first third, then the rest once the download has been stopped
		byte[] data = random(30000);
		CountDownLatch stopped = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			ex.sendResponseHeaders(200, data.length);
			ex.getResponseBody().write(data, 0, 10000);
			ex.getResponseBody().flush();
			try {
				stopped.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(data, 10000, 20000);
			ex.close();
		});
		slow.start();
		String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.zip";
		Ad ad = offer("slow.zip", url);
		UpdateActivity.MainThread loop = act.new MainThread(true);
		boolean[] done = { true };
		Thread download = new Thread(() -> done[0] = loop.downGameFromNet(url, PathAndUrl.RESOURCES_PATH, "slow.zip", ad, true));
		download.start();
		File part = new File(JoyConstants.JOY_CACHE_SDCARD_PATH, "slow.zip");
		for (int i = 0; i < 200 && part.length() < 10000; i++)
			Thread.sleep(50);
		loop.setIsFinish(true);
		stopped.countDown();
		download.join(15000);
		slow.stop(0);
		ShadowLooper.idleMainLooper();

		assertTrue(!done[0] && part.length() == 10000);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	void serve(String apkVersion, byte[] apk, String resVersion, byte[] zip) throws Exception {
		server = new GameServer(apkVersion, apk, resVersion, zip, "com.jm.game.aodkglobal");
		server.useAsProxy();
	}

	void launch() {
		// Not made visible: that would idle the looper, and runUntil notes each screen itself.
		controller = Robolectric.buildActivity(UpdateActivity.class).create().start().resume();
		act = controller.get();
	}

	/** Runs until the update thread has ended (its last report sent) and the next screen is started. */
	void runToTheEnd() throws InterruptedException {
		runUntil(() -> started() != null && act.getMainloop() == null);
	}

	Intent started() {
		return shadowOf(act).peekNextStartedActivity();
	}

	/** Runs the main looper task by task, noting each screen, until done holds (at most 30 s). */
	void runUntil(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			while (!looper.isIdle() && !done.getAsBoolean()) {
				looper.runOneTask();
				String screen = act.titleView.getText() + " | " + act.progressView.getText() + " | " + act.pBar.getProgress();
				if (screens.isEmpty() || !screens.get(screens.size() - 1).equals(screen))
					screens.add(screen);
			}
			Thread.sleep(50);
		}
		assertTrue(screens.toString(), done.getAsBoolean());
	}

	AlertDialog waitForDialog() throws InterruptedException {
		runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(res, name).toPath()));
	}

	void write(String name, String text) throws Exception {
		res.mkdirs();
		Files.write(new File(res, name).toPath(), text.getBytes());
	}

	static byte[] readAsset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return in.readAllBytes();
		}
	}

	/** A 30000-byte download of name at url, as an offer gives it. */
	static Ad offer(String name, String url) {
		Ad ad = new Ad();
		ad.setTitle(name);
		ad.setFileName(name);
		ad.setDownloadAddress(url);
		ad.setSize("30000");
		return ad;
	}

	static byte[] random(int size) {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	/** A zip of name, content pairs. */
	static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
			}
		}
		return bytes.toByteArray();
	}

	static void deleteAll(File file) {
		File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}
}
