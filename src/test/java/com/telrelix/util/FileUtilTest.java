/*
 * Checks the file-manager helpers against real files in a temporary folder. The file helper writes
 * zero-filled files of a given size, creating parent folders as needed. The tests cover the
 * folder-first, largest-first sort order, size text and icon lookup, recursive delete, sorting the
 * card's files into typed lists, and time formatting. They also check that copying a tree too deep
 * for a small thread stack fails with StackOverflowError, and that an installed app's data size is
 * summed from its data directory. The one test that repoints PathConfig.mSDCardPath gets it
 * restored in tearDown.
 */
package com.telrelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import com.jm.game.aodkglobal.R;
import com.telrelix.config.PathConfig;
import com.telrelix.model.FileType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 19: what the file manager rests on (FileUtil, FileComparator, FileType).
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;
	/**
	 * Captured at construction, before any test changes the shared static.
	 */
	private String saved = PathConfig.mSDCardPath;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		PathConfig.mSDCardPath = saved;
	}

	/**
	 * mkdirs on the parent lets names such as "d/e/f.txt" create their folders.
	 */
	private File file(String name, int size) throws Exception {
		File f = new File(tmp.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[size]);
		return f;
	}

	@Test
	public void foldersFirstThenLarger() throws Exception {
		// Folders sort first, then files by size from largest down: 3000 bytes ahead of 10.
		File small = file("small.txt", 10), big = file("big.txt", 3000), dir = tmp.newFolder("dir");
		File[] files = { small, dir, big };
		Arrays.sort(files, new FileComparator());
		assertArrayEquals(new File[] { dir, big, small }, files);
	}

	@Test
	public void sizesIconsAndDelete() throws Exception {
		// Sizes use 1024 steps: 1536 / 1024 = 1.50 K, 2 << 20 = 2097152 gives 2.00 M, and 3 << 30
		// gives 3.00 G. Values under 1024 are shown as whole bytes.
		assertEquals("512 B|1.50 K|2.00 M|3.00 G", FileUtil.getFileSize(512) + "|" + FileUtil.getFileSize(1536)
				+ "|" + FileUtil.getFileSize(2L << 20) + "|" + FileUtil.getFileSize(3L << 30));
		assertEquals(R.drawable.icon_folder, FileUtil.getFileIcon(ctx, tmp.getRoot()));
		// The extension match ignores case, since "a.PNG" still gets the png icon. An unknown
		// extension falls back to icon_file, and an apk gives -1 rather than a drawable id.
		assertEquals(R.drawable.icon_png, FileUtil.getFileIcon(ctx, file("a.PNG", 1)));
		assertEquals(R.drawable.icon_file, FileUtil.getFileIcon(ctx, file("a.xyz", 1)));
		assertEquals(-1, FileUtil.getFileIcon(ctx, file("a.apk", 1)));
		// dir is the "d" folder two levels above the file, so the delete must remove nested
		// folders and their contents.
		File dir = file("d/e/f.txt", 1).getParentFile().getParentFile();
		FileUtil.deleteFile(dir);
		assertFalse(dir.exists());
	}

	@Test
	public void fileTypesSortTheCard() throws Exception {
		// getFileTypes scans from the SD card path, subfolders included, since "p/a.png" and
		// "p/c.zip" are found.
		PathConfig.mSDCardPath = tmp.getRoot().getPath();
		File png = file("p/a.png", 1), apk = file("b.apk", 1), zip = file("p/c.zip", 1), doc = file("d.pdf", 1), mp3 = file("m.mp3", 1);
		// The .txt file ends up in none of the five lists checked below, so each holds exactly one
		// file.
		file("e.txt", 1);
		SparseArray<FileType> types = FileUtil.getFileTypes(ctx);
		// FileType.ids maps each TYPE to its key in the returned SparseArray.
		assertEquals(Collections.singletonList(png), types.get(FileType.ids.get(FileType.TYPE.TYPE_PIC)).files);
		assertEquals(Collections.singletonList(apk), types.get(FileType.ids.get(FileType.TYPE.TYPE_APK)).files);
		assertEquals(Collections.singletonList(zip), types.get(FileType.ids.get(FileType.TYPE.TYPE_ZIP)).files);
		assertEquals(Collections.singletonList(doc), types.get(FileType.ids.get(FileType.TYPE.TYEP_DOC)).files);
		assertEquals(Collections.singletonList(mp3), types.get(FileType.ids.get(FileType.TYPE.TYEP_MP3)).files);
		assertEquals(R.drawable.icon_zip, FileType.icons.get(FileType.TYPE.TYPE_ZIP).intValue());
	}

	@Test
	public void fileTimesUseTheDayClock() {
		// GregorianCalendar months count from zero, so month 0 prints as "01". Hour 21 prints as
		// "21", showing a 24-hour clock.
		assertEquals("2026-01-02 21:30", FileUtil.getFileTime(new GregorianCalendar(2026, 0, 2, 21, 30).getTimeInMillis()));
	}

	// A tree too deep for the stack fails the copy, so a move keeps its source.
	@Test
	public void tooDeepATreeFailsTheCopy() throws Exception {
		// 1500 nested "d" folders, each one level deeper than the last.
		File src = tmp.newFolder("src"), leaf = src;
		for (int i = 0; i < 1500; i++) {
			leaf = new File(leaf, "d");
		}
		leaf.mkdirs();
		// A one-element array lets the lambda hand back what it caught, since it cannot assign a
		// local variable.
		Throwable[] thrown = new Throwable[1];
		// A 256 KiB stack makes the copy's recursion overflow well before it reaches the bottom of
		// the tree.
		Thread copy = new Thread(null, () -> {
			try {
				FileUtil.copyFile(src, new File(tmp.getRoot(), "tar"));
			} catch (Throwable e) {
				thrown[0] = e;
			}
		}, "copy", 256 * 1024);
		copy.start();
		// join comes before reading thrown[0], so the other thread's write is visible here.
		copy.join();
		assertTrue(thrown[0] instanceof StackOverflowError);
	}

	// An installed app's data size is what its data directory holds.
	@Test
	public void dataSizeIsWhatTheDataDirectoryHolds() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.data";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = file("app.apk", 1).getPath();
		// dataDir is the "data" folder, which holds 10 bytes in files/a plus 5 in b. The expected
		// "15 B" shows nested files are counted, and that the 1-byte apk at sourceDir is not.
		info.applicationInfo.dataDir = file("data/files/a", 10).getParentFile().getParent();
		file("data/b", 5);
		shadowOf(ctx.getPackageManager()).installPackage(info);
		assertEquals("15 B", FileUtil.getInstallAppInfo(ctx).get(0).size);
	}
}
