/*
 * Static helpers that create, read, write, rename and delete files, load and save Properties, and
 * save or load PNG bitmaps, mostly at paths built by plain string concatenation. Many of them work
 * in JoyConstants.JOY_CACHE_PATH, which setPicSaveDir chooses and assigns, so the cache helpers
 * use whatever value that field holds when they are called. App-private locations are built by
 * hand as the data directory plus /data/<package>/files/, and getSaveDir chooses between that and
 * a caller path. Almost every method catches its own exceptions and signals failure by printing,
 * or by returning null, false or an empty string. Some methods insert "/" between folder and name
 * and others concatenate directly, so check each before passing a folder without a trailing
 * separator.
 */
package com.lt.version.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

public class JoyFileUtil {

	/**
	 * Suffix matched by filter; readFileListSdcard overwrites it before each listing, so the value
	 * is shared by all callers. The filter lower-cases only the file name, so an extension given
	 * as ".TXT" never matches "a.txt", and an empty suffix matches every name.
	 */
	public static String fileNameExt = "";
	private static FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			File f = new File(dir + "/" + name);
			try {
				String lowName = name.toLowerCase();
				if (lowName.endsWith(JoyFileUtil.fileNameExt))
					return true;
			} catch (Exception e) {
				Log.v("Error", e.toString());
			}
			return false;
		}
	};

	/**
	 * Keys written by createCacheConfigFile; the value at index i of its array is stored under the
	 * key at index i here.
	 */
	public static String[] parameterNames = { "id", "title", "name", "url",
			"filesize" };

	/**
	 * mkdirs also creates missing parents; nothing happens when the path already exists, even as a
	 * plain file.
	 */
	public static void createFileDir(String folderName) {
		File destDir = new File(folderName);
		if (!destDir.exists())
			destDir.mkdirs();
	}

	/**
	 * 获取文件名（去后缀）
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFileAppendName(String fileName) {
		// Cuts at the last dot: "a.b.apk" gives "a.b", "readme" is returned unchanged and ".cfg"
		// gives "".
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * Joins folder and name with "/", leaves an existing file untouched, and only prints an
	 * IOException, for example when the folder is missing.
	 */
	public static void createFile(String folderName, String fileName) {
		String filePath = folderName + "/" + fileName;
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void deleteCacheFile(String fileName) {
		// No separator is added, so JOY_CACHE_PATH must end with one.
		deleteFile(JoyConstants.JOY_CACHE_PATH, fileName);
	}

	/**
	 * 删除指定文件夹的指定文件
	 * 
	 * @param fileName
	 */
	public static void deleteFile(String alterFolderName, String fileName) {
		// Plain concatenation: "dir/" plus "a.txt" gives "dir/a.txt", but "dir" plus "a.txt" gives
		// "dira.txt"; the result of delete is ignored.
		String filePath = alterFolderName + fileName;
		File file;
		try {
			file = new File(filePath);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void renameCacheToFile(String srcfileName,
			String destFolderName, String fileName) {
		// Moves a file out of the cache folder into destFolderName under a new name.
		renameFileSdcard(JoyConstants.JOY_CACHE_PATH, srcfileName,
				destFolderName, fileName);
	}

	public static void renameFileToCache(String srcfolderName,
			String srcfileName, String destfileName) {
		// Moves a file into the cache folder under a new name.
		renameFileSdcard(srcfolderName, srcfileName,
				JoyConstants.JOY_CACHE_PATH, destfileName);
	}

	/**
	 * 在同级目录下重命名文件名
	 * */
	public static void renameInFolder(String srcfileName, String destfileName) {
		renameFileSdcard(JoyConstants.JOY_CACHE_PATH, srcfileName,
				JoyConstants.JOY_CACHE_PATH, destfileName);
	}

	/**
	 * 移动并重命名文件，目标文件已存在时先删除
	 */
	private static void renameFileSdcard(String srcfolderName,
			String srcfileName, String destfolderName, String destfileName) {
		try {
			// Folder and name are concatenated without a separator. The destination folder is
			// created even when the source is missing, and an existing target is deleted first so
			// the source takes its place. A missing source and a failed renameTo both pass
			// silently.
			File srcFile = new File(srcfolderName + srcfileName);
			File destFolder = new File(destfolderName);
			if (!destFolder.exists())
				destFolder.mkdirs();
			File destFile = new File(destfolderName + destfileName);
			if (srcFile.exists()) {
				if (destFile.exists())
					destFile.delete();
				srcFile.renameTo(destFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String[] readFileListSdcard(String folderName,
			String _fileNameExt) {
		File f = new File(folderName);
		// Must be set before list runs, because the filter reads the static field during the
		// listing.
		fileNameExt = _fileNameExt;
		if (f.isDirectory()) {
			// Returns bare names, not full paths; a path that is not a directory gives null rather
			// than an empty array.
			return f.list(filter);
		}
		return null;
	}

	public static String readFileSdcard(String folderName, String fileName) {
		// Returns null for a missing file, the UTF-8 decoded contents on success, and "" when an
		// exception occurs while opening or reading.
		String filePath = folderName + fileName;
		String res = "";
		try {
			File file = new File(filePath);
			if (file.exists()) {
				FileInputStream fin = new FileInputStream(filePath);
				try {
					// The buffer is sized from available() and filled with a single read call.
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "UTF-8");
				} finally {
					fin.close();
				}
			} else
				res = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void deleteFileSdcard(String filePath) {
		try {
			File file = new File(filePath);
			// deleteOnExit only schedules deletion for when the VM exits. For a directory, only
			// its direct children are scheduled and the directory itself stays; every exception is
			// swallowed.
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].deleteOnExit();
				}
			} else {
				file.deleteOnExit();
			}
		} catch (Exception ex) {
		}
	}

	public static void writeFileSdcard(String folderName, String fileName,
			String message) {
		// Joins with "/" and creates the folder first; FileOutputStream truncates existing
		// content, and getBytes uses the platform default charset.
		String filePath = folderName + "/" + fileName;
		try {
			File folder = new File(folderName);
			if (!folder.exists())
				folder.mkdirs();

			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(filePath);
			try {
				byte[] bytes = message.getBytes();
				fout.write(bytes);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeFileToPhone(Context context, String fileName,
			String message) {
		String directoryPath = "";
		// Same app-private files directory that getSaveDir and readFileFromPhone build.
		directoryPath = Environment.getDataDirectory() + "/data/"
				+ context.getApplicationContext().getPackageName() + "/files/";
		try {
			File folder = new File(directoryPath);
			if (!folder.exists())
				folder.mkdirs();
			File file = new File(directoryPath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				// An existing file is deleted and recreated, so the write always starts from an
				// empty file.
				file.delete();
				file.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(file);
			try {
				byte[] bytes = message.getBytes();
				fout.write(bytes);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, the UTF-8 contents when it is read, and "" after an
	 * exception; the finally close after the explicit close is harmless.
	 */
	public static String readFileFromPhone(Context context, String fileName) {
		String directoryPath = "";
		directoryPath = Environment.getDataDirectory() + "/data/"
				+ context.getApplicationContext().getPackageName() + "/files/"
				+ fileName;
		String res = "";
		FileInputStream fileIn = null;
		try {
			if (new File(directoryPath).exists()) {
				fileIn = new FileInputStream(directoryPath);
				int length = fileIn.available();
				byte[] buffer = new byte[length];
				fileIn.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				fileIn.close();
				return res;
			} else
				return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (Exception e) {
			}
		}
		return res;
	}

	public static Properties readProperties(Context context, String path,
			String fileName, boolean isSDcard) {
		Properties p = null;
		FileInputStream propsIn = null;
		try {
			// getSaveDir already creates the folder, and a null from it makes the File constructor
			// throw, which ends in null here.
			String filePath = getSaveDir(context, path, isSDcard);
			File folder = new File(filePath);
			if (!folder.exists())
				folder.mkdirs();
			File file = new File(filePath + fileName);
			if (file.exists()) {
				if (p == null)
					p = new Properties();

				propsIn = new FileInputStream(file);
				p.load(propsIn);
				// Returns null both for a missing file and on any load error, so callers cannot
				// tell the two apart.
				return p;
			} else
				return null;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (propsIn != null) {
					propsIn.close();
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	public static boolean writeProperties(Context context, Properties p,
			String path, String fileName, boolean isSdCard, boolean isCover) {
		FileOutputStream propsOut = null;
		boolean isSuccess = true;
		try {
			String filePath = getSaveDir(context, path, isSdCard);
			File file = new File(filePath + fileName);
			// When isCover is false an existing file is still truncated by FileOutputStream, so
			// the flag only decides whether the file is deleted and recreated first.
			if (!file.exists() || isCover) {
				file.delete();
				file.createNewFile();
			}
			propsOut = new FileOutputStream(file);
			// The second argument of store is a header comment, so "UTF-8" is written as a # line;
			// the byte-stream form writes ISO 8859-1 with Unicode escapes.
			p.store(propsOut, "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			isSuccess = false;
		} finally {
			try {
				if (propsOut != null) {
					propsOut.close();
				}
			} catch (Exception ex) {
			}
		}
		return isSuccess;
	}

	public static boolean writePropertiesToSDcardAndPhone(Context context,
			Properties p, String path, String fileName, boolean isSdCard,
			boolean isCover) {
		FileOutputStream propsOut = null;
		boolean isSucess = true;
		try {
			// Writes the same properties first to the chosen location and then to the other one; a
			// failure in the first write skips the second and returns false.
			String filePath = getSaveDir(context, path, isSdCard);
			File file = new File(filePath + fileName);
			if (!file.exists() || isCover) {
				file.createNewFile();
			}
			propsOut = new FileOutputStream(file);
			p.store(propsOut, "UTF-8");
			// Closed here because propsOut is reassigned next, and the finally block closes only
			// the second stream.
			propsOut.close();

			filePath = getSaveDir(context, path, !isSdCard);
			file = new File(filePath + fileName);
			if (!file.exists() || isCover) {
				file.createNewFile();
			}
			propsOut = new FileOutputStream(file);
			p.store(propsOut, "UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucess = false;
		} finally {
			try {
				if (propsOut != null) {
					propsOut.close();
				}
			} catch (Exception ex) {
			}
		}
		return isSucess;
	}

	private static String getSaveDir(Context context, String path,
			boolean isSDCard) {
		String filePath = "";
		try {
			// A null path is treated as empty, and a missing trailing "/" is added: " /mnt/x "
			// becomes "/mnt/x/". For the app-private branch the path is ignored. The method
			// returns null only when an exception occurs.
			if (path == null)
				path = "";
			path = path.trim();

			if (!path.equals("")
					&& path.lastIndexOf('/') != path.length() - 1)
				path += "/";

			if (isSDCard)
				filePath = path;
			else
				filePath = Environment.getDataDirectory() + "/data/"
						+ context.getApplicationContext().getPackageName()
						+ "/files/";

			File folder = new File(filePath);
			if (!folder.exists())
				folder.mkdirs();
			return filePath;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static void setPicSaveDir(Context context) {
		try {
			String jOY_PIC_PATH = "";
			String jOY_APP_PATH = "";
			String jOY_CACHE_PATH = "";
			// Each of the three folders comes from the SD-card constants when is_exists_sdCard is
			// set, and otherwise from the Pic/, App/ or Cache/ subfolder of the app files
			// directory.
			if (JoyConstants.is_exists_sdCard) {
				jOY_PIC_PATH = JoyConstants.JOY_PIC_SDCARD_PATH;
			} else {
				jOY_PIC_PATH = Environment.getDataDirectory()
						+ "/data/"
						+ context.getApplicationContext().getPackageName()
						+ "/files/Pic/";
			}
			if (JoyConstants.is_exists_sdCard) {
				jOY_APP_PATH = JoyConstants.JOY_APP_SDCARD_PATH;
			} else {
				jOY_APP_PATH = Environment.getDataDirectory()
						+ "/data/"
						+ context.getApplicationContext().getPackageName()
						+ "/files/App/";
			}
			if (JoyConstants.is_exists_sdCard) {
				jOY_CACHE_PATH = JoyConstants.JOY_CACHE_SDCARD_PATH;
			} else {
				jOY_CACHE_PATH = Environment.getDataDirectory()
						+ "/data/"
						+ context.getApplicationContext().getPackageName()
						+ "/files/Cache/";
			}
			File picFolder = new File(jOY_PIC_PATH);
			if (!picFolder.exists())
				picFolder.mkdirs();
			File appFolder = new File(jOY_APP_PATH);
			if (!appFolder.exists())
				appFolder.mkdirs();
			File cacheFolder = new File(jOY_CACHE_PATH);
			if (!cacheFolder.exists())
				cacheFolder.mkdirs();

			// The constants change only after every folder step has run, so an exception earlier
			// leaves the previous paths in place.
			JoyConstants.JOY_APP_PATH = jOY_APP_PATH;
			JoyConstants.JOY_CACHE_PATH = jOY_CACHE_PATH;
			JoyConstants.JOY_PIC_PATH = jOY_PIC_PATH;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveBmpFile(String directoryPath, String fileName,
			Bitmap mBitmap) {
		FileOutputStream fos = null;
		try {
			File folder = new File(directoryPath);
			if (!folder.exists())
				folder.mkdirs();
			File icon_file = new File(directoryPath + fileName);
			// When an existing target is not writable nothing is written.
			if (icon_file.exists() && !icon_file.canWrite()) {
				return;
			}

			fos = new FileOutputStream(directoryPath + fileName);

			// PNG is lossless, so the quality of 100 has no effect. Any exception returns
			// silently, and the second close in finally is harmless.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return;
		} catch (Exception e) {
			return;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap readBmpFromFile(String saveDir, String fileName) {
		Bitmap bitmap = null;
		try {
			File iconfile = new File(saveDir + fileName);
			if (iconfile.exists()) {
				// A zero-length file is deleted and null is returned. decodeFile also returns null
				// for data it cannot decode.
				if (iconfile.length() == 0) {
					iconfile.delete();
				} else {
					bitmap = BitmapFactory.decodeFile(saveDir + fileName);
				}
			}
		} catch (Exception e) {
			try {
				File iconfile = new File(saveDir + fileName);
				// On an exception the file is only scheduled for deletion when the VM exits, and
				// null is returned.
				iconfile.deleteOnExit();
			} catch (Exception e1) {

			}
		}
		return bitmap;
	}

	public static void CreateProperties(String folder, String filePath,
			String[] k, String[] v) {
		// k and v are paired by index, so v needs at least k.length entries. The file at
		// folder+filePath is overwritten (append is false), and an IOException is only reported on
		// stderr.
		Properties p = new Properties();
		try {
			File folderFile = new File(folder);
			if (!folderFile.exists())
				folderFile.mkdirs();
			FileOutputStream oFile = new FileOutputStream(folder + filePath,
					false);
			try {
				for (int i = 0; i < k.length; i++) {
					p.setProperty(k[i], v[i]);
				}
				p.store(oFile, "download parameter");
				oFile.flush();
			} finally {
				oFile.close();
			}
		} catch (IOException e) {
			System.err.println("Visit " + filePath + " for updating   value error");
		}
	}

	/**
	 * 创建缓存配置文件(也是下载配置文件)
	 * */
	public static void createCacheConfigFile(String fileName, String[] v) {
		// v is expected in the order id, title, name, url, filesize to match parameterNames.
		CreateProperties(JoyConstants.JOY_CACHE_PATH, fileName, parameterNames,
				v);
	}

	/**
	 * The result has one entry per key, in the same order, with null for any key that is absent. A
	 * missing or unreadable file returns null for the whole array.
	 */
	public static String[] readConfigFile(String filePath, String[] key) {
		Properties props = new Properties();
		InputStream in;
		String[] returnValue = new String[key.length];
		try {
			in = new BufferedInputStream(new FileInputStream(filePath));
			try {
				props.load(in);
			} finally {
				in.close();
			}
			for (int i = 0; i < key.length; i++) {
				returnValue[i] = props.getProperty(key[i]);
			}
			return returnValue;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
