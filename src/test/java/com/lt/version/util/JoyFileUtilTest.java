/*
 * Exercises the download cache and image helpers against a temporary folder. setUp points the
 * static JoyConstants.JOY_CACHE_PATH at a fresh Cache folder and tearDown puts the old value back,
 * because every helper reads that shared static. The tests cover four things: a five-value .ini
 * round trip, moving a finished download out of the cache, pending-download detection in both
 * PlugInTools classes, and bitmap scaling and saving.
 */
package com.lt.version.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Job 19: the download cache (JoyFileUtil, both PlugInTools) and ImageUtils.
@RunWith(RobolectricTestRunner.class)
public class JoyFileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for each test, so saved holds the path as it was before this
	 * test's setUp changed it.
	 */
	private String cache, saved = JoyConstants.JOY_CACHE_PATH;

	@Before
	public void setUp() {
		// The trailing slash matters because the tests append file names straight onto cache.
		cache = tmp.getRoot().getPath() + "/Cache/";
		JoyConstants.JOY_CACHE_PATH = cache;
	}

	@After
	public void tearDown() {
		JoyConstants.JOY_CACHE_PATH = saved;
	}

	@Test
	public void cacheConfigAndMove() throws Exception {
		// The five values are read back in the same order as JoyFileUtil.parameterNames.
		String[] values = { "2", "Update 2", "res_2.zip", "http://h/down/res_2.zip", "10" };
		JoyFileUtil.createCacheConfigFile("res_2.zip.ini", values);
		assertArrayEquals(values, JoyFileUtil.readConfigFile(cache + "res_2.zip.ini", JoyFileUtil.parameterNames));
		// A config file that does not exist reads as null, not as an exception.
		assertNull(JoyFileUtil.readConfigFile(cache + "none.ini", JoyFileUtil.parameterNames));

		// A finished download replaces the file of the same name in a folder made for it.
		Files.write(new File(cache + "res_2.zip").toPath(), new byte[] { 1, 2 });
		String dest = tmp.getRoot().getPath() + "/res/";
		JoyFileUtil.renameCacheToFile("res_2.zip", dest, "res_2.zip");
		assertEquals(2, new File(dest + "res_2.zip").length());
		Files.write(new File(cache + "res_2.zip").toPath(), new byte[] { 1, 2, 3 });
		// The second move must replace the file: a length of 3 rather than 2 shows the old copy
		// did not survive.
		JoyFileUtil.renameCacheToFile("res_2.zip", dest, "res_2.zip");
		assertEquals(3, new File(dest + "res_2.zip").length());
		JoyFileUtil.deleteCacheFile("res_2.zip.ini");
		assertFalse(new File(cache + "res_2.zip.ini").exists());
	}

	@Test
	public void pendingDownloads() throws Exception {
		// Nothing has created the cache folder yet, and the next assertion shows these checks
		// leave it in place.
		assertFalse(com.lt.version.service.PlugInTools.checkNeedDownload());
		assertFalse(PlugInTools.checkNeedDownload());
		assertTrue(new File(cache).isDirectory());
		File zip = new File(cache + "a.zip");
		zip.createNewFile();
		// An archive alone is not pending; only a matching .tmp file beside it makes the download
		// resumable.
		assertFalse(PlugInTools.checkNeedDownload());
		new File(cache + "a.zip.tmp").createNewFile();
		assertTrue(PlugInTools.checkNeedDownload());
		// The service resumes only archives touched in the last five days.
		assertTrue(com.lt.version.service.PlugInTools.checkNeedDownload());
		// Six days back puts the archive outside the five-day window.
		zip.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		assertFalse(com.lt.version.service.PlugInTools.checkNeedDownload());
		// Below 1024 the size is bytes, with "Byte" only for 0. 900 / 1024 = 0.8789, shown as
		// 0.88K, and 900000 / 1048576 = 0.858, shown as 0.86M.
		assertEquals("0Byte 5Bytes 0.88K 0.86M", PlugInTools.formatFileSize("0") + " "
				+ PlugInTools.formatFileSize("5") + " " + PlugInTools.formatFileSize("900") + " "
				+ PlugInTools.formatFileSize("900000"));
	}

	@Test
	public void imagesScaleToTheScreen() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A 40×20 PNG decoded with 120 comes back halved on both sides, at 20×10.
		Bitmap b = ImageUtils.getBitmap(new ByteArrayInputStream(png.toByteArray()), 120);
		assertEquals(20, b.getWidth());
		assertEquals(10, b.getHeight());
		// Three bytes that are not an image give null, and so does a null stream to
		// getBitmapDrawable.
		assertNull(ImageUtils.getBitmap(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), 120));
		assertNull(ImageUtils.getBitmapDrawable(null, 120));
	}

	@Test
	public void savedBitmapReadsBack() {
		// The bitmap saved into the cache folder reads back at its full 40×20 size, unscaled.
		JoyFileUtil.saveBmpFile(cache, "icon.png", Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		Bitmap b = JoyFileUtil.readBmpFromFile(cache, "icon.png");
		assertEquals(40, b.getWidth());
		assertEquals(20, b.getHeight());
	}
}
