/*
 * Reads and writes three kinds of ini files under a temporary folder that stands in for
 * PathAndUrl.RESOURCES_PATH. setUp and tearDown swap that static in and out. Constructing
 * LtZipCurVersion with a folder loads versions.ini and downUrl.ini from it, after which its static
 * getters and writers work on that folder. Cocos2dxAssetsManager's get and set profile-string
 * calls take the file path directly. Written files come out with \r\n line endings.
 */
package org.cocos2dx.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lt.update.Cocos2dxAssetsManager;
import org.lt.update.PathAndUrl;
import org.robolectric.RobolectricTestRunner;

// Job 19: versions.ini and downUrl.ini (LtZipCurVersion), Cocos2dxAssetsManager's profile strings.
@RunWith(RobolectricTestRunner.class)
public class IniFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String dir, saved = PathAndUrl.RESOURCES_PATH;

	@Before
	public void setUp() {
		dir = tmp.getRoot().getPath() + "/";
		PathAndUrl.RESOURCES_PATH = dir;
	}

	@After
	public void tearDown() {
		PathAndUrl.RESOURCES_PATH = saved;
	}

	/**
	 * Reads and writes as UTF-8 so the expected strings compare byte for byte.
	 */
	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir + name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(dir + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void resourceVersion() throws Exception {
		// With no versions.ini in the folder, the version reads as "0".
		new LtZipCurVersion(dir);
		assertEquals("0", LtZipCurVersion.getCurIniVersion());
		// The offered version is kept in memory, then written once the zip is unpacked.
		LtZipCurVersion.setCurIniVersion("2");
		LtZipCurVersion.writeIniNewVer(LtZipCurVersion.getCurIniVersion());
		new LtZipCurVersion(dir);
		assertEquals("2", LtZipCurVersion.getCurIniVersion());

		// Only the [version] section counts, so mainVer=9 under [other] is skipped. The spaces and
		// the ";base" comment are stripped, leaving "3".
		write("versions.ini", "[other]\nmainVer=9\n[version]\nmainVer = 3 ;base\n[tail]\nx=1\n");
		new LtZipCurVersion(dir);
		assertEquals("3", LtZipCurVersion.getCurIniVersion());
		LtZipCurVersion.writeIniNewVer("4");
		// The rewrite changes only the [version] value, keeps the comment two spaces after it, and
		// leaves the other sections as they were.
		assertEquals("[other]\r\nmainVer=9\r\n[version]\r\nmainVer=4  ;base\r\n[tail]\r\nx=1\r\n", read("versions.ini"));
	}

	@Test
	public void downloadUrl() throws Exception {
		new LtZipCurVersion(dir);
		// With no downUrl.ini, the URL is an empty string.
		assertEquals("", LtZipCurVersion.getIniCurUrl());
		// The '=' inside the query string stays part of the value.
		LtZipCurVersion.checkDownUrl("http://h/down/?a=b");
		assertEquals("http://h/down/?a=b", LtZipCurVersion.getIniCurUrl());
		LtZipCurVersion.checkDownUrl("");
		LtZipCurVersion.checkDownUrl("http://h/new/");
		// After the calls, the file holds one resUrl line with the last non-empty URL.
		assertEquals("resUrl=http://h/new/\r\n", read("downUrl.ini"));
	}

	@Test
	public void versionKeptInTheGivenFolder() throws Exception {
		String other = tmp.newFolder("other").getPath() + "/";
		// A new instance on the same other folder reads the version back.
		new LtZipCurVersion(other);
		LtZipCurVersion.writeIniNewVer("5");
		new LtZipCurVersion(other);
		assertEquals("5", LtZipCurVersion.getCurIniVersion());
	}

	@Test
	public void downloadUrlKeptInTheGivenFolder() throws Exception {
		String other = tmp.newFolder("other").getPath() + "/";
		new LtZipCurVersion(other);
		LtZipCurVersion.checkDownUrl("http://h/down/");
		assertEquals("http://h/down/", LtZipCurVersion.getIniCurUrl());
	}

	@Test
	public void assetsManagerProfileStrings() throws Exception {
		String f = dir + "version.ini";
		write("version.ini", "var=0\n[LT]\nvar=7\nurl=http://h/?a=b\nflag\n");
		// The key match ignores case ("VAR" finds var). The var=0 line before any section header
		// is not used.
		assertEquals("7", Cocos2dxAssetsManager.getProfileString(f, "LT", "VAR", "0"));
		assertEquals("http://h/?a=b", Cocos2dxAssetsManager.getProfileString(f, "LT", "url", ""));
		// A key line without '=' gives an empty string, not the default.
		assertEquals("", Cocos2dxAssetsManager.getProfileString(f, "LT", "flag", "d"));
		assertEquals("d", Cocos2dxAssetsManager.getProfileString(f, "LT", "none", "d"));
		// Success returns true. The line is rewritten as "var = 8 ", and every other line keeps
		// its text.
		assertTrue(Cocos2dxAssetsManager.setProfileString(f, "LT", "var", "8"));
		assertEquals("var=0\r\n[LT]\r\nvar = 8 \r\nurl=http://h/?a=b\r\nflag\r\n", read("version.ini"));
		// A key the section lacks is not added.
		assertFalse(Cocos2dxAssetsManager.setProfileString(f, "LT", "none", "1"));
		assertEquals("d", Cocos2dxAssetsManager.getProfileString(f, "LT", "none", "d"));
	}

	@Test
	public void profileStringsStayInTheirSection() throws Exception {
		String f = dir + "version.ini";
		write("version.ini", "[LT]\nvar=3\n[Extra]\nonlyExtra=yes\n");
		// A key that exists only in another section is neither found nor set from [LT], and its
		// own section's value stays unchanged.
		assertEquals("none", Cocos2dxAssetsManager.getProfileString(f, "LT", "onlyExtra", "none"));
		assertFalse(Cocos2dxAssetsManager.setProfileString(f, "LT", "onlyExtra", "no"));
		assertEquals("yes", Cocos2dxAssetsManager.getProfileString(f, "Extra", "onlyExtra", "none"));
	}
}
