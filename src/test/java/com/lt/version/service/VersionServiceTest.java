/*
 * Tests of VersionService's background download, which finishes an archive the update screen
 * stopped downloading partway. setUp points external storage at the SD card root that JoyConstants
 * computed when it loaded, marks it mounted, puts the cache and resource paths on that card, and
 * marks the update screen inactive. The first test resumes a cached part and its .ini through the
 * service's start command. The second calls backgroundDownload directly against a server that
 * ignores Range. tearDown deletes the archive, the part and its .ini, so later tests start with
 * none of them.
 */
package com.lt.version.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;

import com.lt.version.util.Ad;
import com.lt.version.util.JoyConstants;
import com.sun.net.httpserver.HttpServer;
import com.lt.version.util.JoyFileUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.cocos2dx.down.StartupActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lt.update.PathAndUrl;
import org.lt.update.UpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.GameServer;

/** Job 16: the background download that goes on without the update screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionServiceTest {
	GameServer server;

	@Before
	public void setUp() {
		// The SD card the program's paths were built on when JoyConstants loaded.
		ShadowEnvironment.setExternalStorageDirectory(new File(JoyConstants.SD_CARD_ROOT_PATH).toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both paths are static and other tests may change them, so they are reset here to the SD
		// card versions.
		JoyConstants.JOY_CACHE_PATH = JoyConstants.JOY_CACHE_SDCARD_PATH;
		PathAndUrl.RESOURCES_PATH = JoyConstants.JOY_PATH;
		UpdateActivity.setActive(false);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		for (String name : new String[] { server.zipName, "Cache/" + server.zipName, "Cache/" + server.zipName + ".ini" })
			new File(JoyConstants.JOY_PATH, name).delete();
	}

	@Test
	public void cachedDownloadIsFinishedAndAnnounced() throws Exception {
		// 30000 random bytes from a fixed seed give an archive that is the same on every run and
		// large enough to split.
		byte[] zip = new byte[30000];
		new Random(1).nextBytes(zip);
		// The server offers version 2 over 1.0, with these bytes as its archive.
		server = new GameServer("1.0", null, "2", zip, "com.jm.game.aodkglobal");
		server.useAsProxy();
		// What the update screen left when it was closed mid-download: the first bytes and their .ini.
		File part = new File(JoyConstants.JOY_CACHE_PATH, server.zipName);
		part.getParentFile().mkdirs();
		// The first 12000 of the 30000 bytes stand for what was already downloaded, so a resume
		// has to fetch bytes 12000 to 29999.
		Files.write(part.toPath(), Arrays.copyOf(zip, 12000));
		part.setLastModified(System.currentTimeMillis() - 5000);
		// The .ini holds, in this order, the version, the title, the file name, the download URL
		// and the total size.
		JoyFileUtil.createCacheConfigFile(server.zipName + JoyConstants.ConfigAppend, new String[] { "2", "Update 2",
				server.zipName, GameServer.DOWN_URL + server.zipName, String.valueOf(zip.length) });

		// startCommand runs onStartCommand, which finds the cached part and carries on with it
		// away from the test thread.
		VersionService service = Robolectric.buildService(VersionService.class).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to about ten seconds for notification 20001, which appears when the
		// download completes.
		for (int i = 0; i < 200 && shadowOf(nm).getNotification(20001) == null; i++)
			Thread.sleep(50);

		File done = new File(PathAndUrl.RESOURCES_PATH, server.zipName);
		// The finished file must equal the whole archive, and both the part and its .ini must be
		// gone.
		assertArrayEquals(zip, Files.readAllBytes(done.toPath()));
		assertFalse(part.exists() || new File(part.getPath() + JoyConstants.ConfigAppend).exists());
		Notification note = shadowOf(nm).getNotification(20001);
		// Tapping the notification opens StartupActivity.
		assertEquals(StartupActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void fullReplyToARangeRequestReplacesThePart() throws Exception {
		byte[] zip = new byte[30000];
		new Random(2).nextBytes(zip);
		server = new GameServer("1.0", null, "2", zip, "com.jm.game.aodkglobal");
		// A server that ignores the Range header and sends the whole file with 200.
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler always answers 200 with the full body, whatever Range header the client
		// sent.
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, zip.length);
			ex.getResponseBody().write(zip);
			ex.close();
		});
		plain.start();
		// A 12000-byte part is placed in the cache again; appending the full reply to it would
		// give 42000 bytes, so a match with the 30000-byte archive proves the part was replaced.
		File part = new File(JoyConstants.JOY_CACHE_PATH, server.zipName);
		part.getParentFile().mkdirs();
		Files.write(part.toPath(), Arrays.copyOf(zip, 12000));
		part.setLastModified(System.currentTimeMillis() - 5000);
		try {
			String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/" + server.zipName;
			Ad ad = new Ad();
			ad.setTitle("Update 2");
			ad.setFileName(server.zipName);
			ad.setDownloadAddress(url);
			ad.setSize(String.valueOf(zip.length));
			// The service is built without create, so only backgroundDownload itself is tested.
			VersionService service = Robolectric.buildService(VersionService.class).get();
			// The finish flag is static, and the finally block sets it back to true so the change
			// does not carry into later tests.
			VersionService.setFinish(false);
			assertTrue(service.backgroundDownload(url, PathAndUrl.RESOURCES_PATH, server.zipName, ad, true));
			assertArrayEquals(zip, Files.readAllBytes(new File(PathAndUrl.RESOURCES_PATH, server.zipName).toPath()));
		} finally {
			VersionService.setFinish(true);
			plain.stop(0);
		}
	}
}
