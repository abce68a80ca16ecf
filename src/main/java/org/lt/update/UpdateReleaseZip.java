/*
 * Extracts a downloaded update zip into the resources directory and reports progress and results
 * to the UpdateActivity through postMsg. unzip is the entry point: it acts only when resReleasePre
 * is negative, and then either calls releaseStart or reports 100% and starts the game.
 * releaseStart runs upZipFile, which walks the entries with ZipFile, checks each path with
 * ensureInsideFolder and writes the files. It posts a Progress message for each file, built from
 * fileIndex and resReleaseFileNums. A finished extraction deletes the zip and records the new ini
 * version; if the main loop is gone or finished, it returns early and leaves both as they were.
 */
package org.lt.update;

import android.util.Log;

import com.lt.version.thread.DownThread;
import com.lt.version.util.Ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.down.LtZipCurVersion;

public class UpdateReleaseZip {
	public boolean releaseEnd = false;
	private int fileIndex = 0;
	public int resReleasePre = 0;
	/**
	 * Divisor for every progress percentage, so it must be positive before extraction reaches its
	 * first file.
	 */
	public int resReleaseFileNums = 0;
	// 正在释放进度
	int releasePercent = 0;
	int lastPercent = 0;
	UpdateActivity mContext = null;
	public String resFromPath;
	public String resToPath;
	public String zname;
	Ad ad;

	// 构造函数
	public UpdateReleaseZip(UpdateActivity context) {
		mContext = context;
		ad = new Ad();
		ad.setTitle("");
		fileIndex = 0;
		releasePercent = 0;
		lastPercent = -1;
		resToPath = PathAndUrl.RESOURCES_PATH;
		// Source path and target directory are joined by plain concatenation, so RESOURCES_PATH is
		// expected to end with a separator.
		resFromPath = PathAndUrl.RESOURCES_PATH
				+ LtZipCurVersion.getZipName();
		releaseEnd = false;
	}

	// 释放开始
	public void releaseStart() {
		File file = new File(resFromPath);
		try {
			// On success the release flags are set before StartGame is posted, so whatever handles
			// StartGame already sees the extraction as finished.
			upZipFile(file, resToPath);
			MyApplication.setRealseResEnd(true);
			releaseEnd = true;
			mContext.postMsg(GeneralHandler.StartGame);
			if (!LtZipCurVersion.getZipName().toLowerCase()
					.startsWith("update")) {
				DownThread.logToServer("unzipend",
						LtZipCurVersion.getZipName(), mContext);
			}
			// Clearing the name makes a later unzip call take its no-zip branch and report 100%
			// instead of extracting again.
			LtZipCurVersion.setZipName(null);
		} catch (ZipException e) {
			mContext.postMsg(GeneralHandler.ZipBroken,
					file.getAbsolutePath());
		} catch (IOException e) {
			// An inflater failure comes wrapped in an IOException with a DataFormatException cause
			// and counts as a broken archive; any other I/O failure is reported as a full disk.
			if (e.getCause() instanceof DataFormatException) {
				mContext.postMsg(GeneralHandler.ZipBroken,
						file.getAbsolutePath());
			} else
				mContext.postMsg(GeneralHandler.DiskFull);

		}

	}

	/**
	 * 释放ZIP包中的文件
	 * 
	 * @param resFromPath
	 *            zip包路径
	 * @param folderPath
	 *            解压到的目录
	 */
	private void releaseZip(String resFromPath, String folderPath) {
		try {
			final int BUFF_SIZE = 1024 * 100; // 100K Byte
			File file = new File(resFromPath);

			ZipFile zipFile = new ZipFile(file);
			ZipInputStream zis = new ZipInputStream(
					new FileInputStream(file));
			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				String fileName = entry.getName();
				String filePath = folderPath + fileName;
				File temp = new File(filePath);
				// Rejects an entry whose resolved path leaves folderPath before anything is
				// created for it.
				ensureInsideFolder(folderPath, temp);
				fileIndex++;

				if (mContext.getMainloop() == null
						|| mContext.getMainloop().getIsFinish()) {
					Log.e("updateReleaseZipFlag", "updateReleaseZipFlag");
					zis.close();
					return;
				} else {
					if (temp.isFile()) {
						temp.createNewFile();
						OutputStream os = new FileOutputStream(temp);
						InputStream is = zipFile.getInputStream(entry);
						Log.e("unzip name ", fileName + "  --- " + fileIndex + " ---- "
								+ resReleaseFileNums);
						int len = 0;
						byte[] data = new byte[BUFF_SIZE];
						while ((len = is.read(data)) != -1) {
							os.write(data, 0, len);
						}
						os.close();
						is.close();
						releasePercent = (fileIndex * 100 / resReleaseFileNums);
						String[] msg = {temp.getName(),
								String.valueOf(releasePercent) };
						mContext.postMsg(
								GeneralHandler.Progress, msg);
						lastPercent = releasePercent;
					} else {
						temp.mkdir();
					}
				}
			}
			zis.close();
			file.delete();

			// Reached only after every entry is written and the zip is deleted, so the version is
			// recorded only for a complete pass.
			LtZipCurVersion.writeIniNewVer(LtZipCurVersion.getCurIniVersion());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean releaseState() {
		return releaseEnd;
	}

	public int getReleaseNums() {
		return fileIndex;
	}

	public int getAllFileLen() {
		// Counts entries, directories included, giving 0 when the zip is missing or cannot be
		// opened.
		File file = new File(resFromPath);
		int size = 0;
		try {
			if (file.exists()) {
				ZipFile zipFile = new ZipFile(file);
				size = zipFile.size();
				zipFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public void unzip() {

		// A negative resReleasePre arms one run; resetting it to 0 first makes repeated calls do
		// nothing until it is set negative again.
		if (resReleasePre < 0) {
			resReleasePre = 0;
			if (LtZipCurVersion.getZipName() != null
					&& LtZipCurVersion.getZipName().length() > 0) {
				releaseStart();
			}
			else
			{
				// The first element is the file name slot, left empty because nothing is being
				// extracted.
				String[] msg = { "", String.valueOf(100) };
				mContext.postMsg(GeneralHandler.Progress, msg);
				mContext.postMsg(GeneralHandler.StartGame);
			}
		}

	}

	public int upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
		ZipFile zfile = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> zList = zfile.entries();
			ZipEntry ze = null;
			byte[] buf = new byte[1024];
			while (zList.hasMoreElements()) {
				ze = zList.nextElement();
				// Directories also advance fileIndex, so the percentage counts every entry, not
				// only files.
				fileIndex++;
				if (ze.isDirectory()) {
					String dirstr = folderPath + ze.getName();
					// Re-encodes the name to ISO-8859-1 bytes and decodes those bytes as GB2312,
					// so names read as Latin-1 come out as GB2312 text.
					dirstr = new String(dirstr.getBytes("8859_1"), "GB2312");
					File f = new File(dirstr);
					ensureInsideFolder(folderPath, f);
					f.mkdir();
					continue;
				} else {
					// Checked once for each file entry; stopping here skips the zip deletion and
					// the version write below.
					if (mContext.getMainloop() == null
							|| mContext.getMainloop().getIsFinish()) {
						Log.e("updateReleaseZipFlag", "updateReleaseZipFlag");
						zfile.close();
						return 0;
					}
					Log.d("upZipFile", "ze.getName() = " + ze.getName());
					ensureInsideFolder(folderPath, new File(folderPath, ze.getName()));
					File outFile = getRealFileName(folderPath, ze.getName());
					ensureInsideFolder(folderPath, outFile);
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(outFile));
					try {
						InputStream is = new BufferedInputStream(
								zfile.getInputStream(ze));
						int readLen = 0;
						while ((readLen = is.read(buf, 0, 1024)) != -1) {
							os.write(buf, 0, readLen);
						}
						is.close();
					} finally {
						os.close();
					}
					// Integer division, e.g. fileIndex 50 with resReleaseFileNums 200 posts 25.
					releasePercent = (fileIndex * 100 / resReleaseFileNums);
					String[] msg = { ze.getName(),
							String.valueOf(releasePercent) };
					mContext.postMsg(GeneralHandler.Progress,
							msg);
					lastPercent = releasePercent;
				}
			}
		} finally {
			zfile.close();
		}
		// Runs only after the finally block has closed the ZipFile, so the archive is no longer
		// held open when it is deleted.
		zipFile.delete();
		LtZipCurVersion.writeIniNewVer(LtZipCurVersion.getCurIniVersion());
		return 0;
	}

	private static void ensureInsideFolder(String folderPath, File target)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links, so a name such as "../x" is compared by
		// where it really points.
		String basePath = new File(folderPath).getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops a sibling such as "/data/res2/a" from passing as inside
		// "/data/res".
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new ZipException("Entry is outside of the target dir: "
					+ target.getPath());
		}
	}

	public static File getRealFileName(String baseDir, String absFileName) {
		// For "a/b/c.png" under base it creates base/a/b, decodes each part from ISO-8859-1 bytes
		// as GB2312, and returns base/a/b/c.png.
		String[] dirs = absFileName.split("/");
		File ret = new File(baseDir);
		String substr = null;
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				substr = dirs[i];
				try {
					substr = new String(substr.getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, substr);

			}
			Log.d("upZipFile", "1ret = " + ret);
			// Creates the parent directories before the caller opens the output stream on the
			// returned file.
			if (!ret.exists())
				ret.mkdirs();
			substr = dirs[dirs.length - 1];
			try {
				substr = new String(substr.getBytes("8859_1"), "GB2312");
				Log.d("upZipFile", "substr = " + substr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, substr);

			Log.d("upZipFile", "2ret = " + ret);
			return ret;
		} else if (dirs.length == 1) {
			// A single-part name skips the GB2312 decoding and is joined to baseDir by
			// concatenation.
			ret = new File(baseDir + absFileName);
			return ret;
		}
		// Reached when the name is made only of slashes, as "/".split("/") gives an empty array,
		// and returns baseDir itself.
		return ret;
	}
}
