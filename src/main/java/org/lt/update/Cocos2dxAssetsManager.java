/*
 * Copies bundled assets into the directory at PathAndUrl.RESOURCES_PATH and reports progress to
 * the UpdateActivity passed to relase2mnt. relase2mnt resets counters and runs wr2AssetsByini,
 * which copies the files listed in the assets.txt asset; releaseTomnt instead walks the whole
 * asset tree through copyfile. Both paths raise the static copiedCount, post a Progress message
 * per file, and stop early with false once the activity's main loop is absent or finished. The
 * static getProfileString and setProfileString read and rewrite key = value lines inside [section]
 * blocks of a text file such as version.ini.
 */
package org.lt.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.lt.version.util.Ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cocos2dxAssetsManager {
	private static String startpath =PathAndUrl.RESOURCES_PATH;
	private static String topath =PathAndUrl.RESOURCES_PATH;
	private Context paracontext = null;
    Context c;
	private static String versionini = "version.ini";
	/**
	 * Static, so the count is shared across instances and is read through getVar and
	 * Cocos2dxUnpackApkMgr.releaseNums.
	 */
	private static int copiedCount = 0;
	private static int allfielen = 0;
	private static int relCount = 0;
	private static int _count = 0;
	Ad ad;

	public Cocos2dxAssetsManager(Context c) {
		paracontext = c;
	}
	public static int getVar() {
		return copiedCount;
	}

	public static void setVar(int var) {
		Cocos2dxAssetsManager.copiedCount = var;
	}

	/**
	 * 获取当前版本号
	 */
	public int getVerCode() {
		// Stays -1 when the package lookup fails.
		int verCode = -1;
		try {
			verCode = paracontext.getPackageManager().getPackageInfo("com.jm.game.aodkglobal", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("debug", e.getMessage());
		}
		return verCode;
	}

	public boolean relase2mnt(Context _c) {
		relCount = 0;
		_count = -1;
		// The copy loops cast this to UpdateActivity to post messages and check the main loop, so
		// relase2mnt must run before releaseTomnt or either copy loop.
		c = _c;
		ad = new Ad();

		return wr2AssetsByini();
	}

	public boolean releaseTomnt(String path) {
		String[] files;
		// 获取该目录下所有文件的名称
		try {
			// Lists the asset root; each name is then joined onto topath and walked by copyfile.
			files = paracontext.getAssets().list("");
		} catch (IOException e) {
			((UpdateActivity)c).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}
		File file = new File(startpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			return copyfile(files, topath, null);
		} catch (IOException e) {
			((UpdateActivity)c).postMsg(GeneralHandler.DiskFull);
			e.printStackTrace();
			return false;
		}
	}

	private boolean copyfile(String[] files, String dir, String assetDir) throws IOException {
		for (int i = 0; i < files.length; i++) {
			String nextpath;
			if (assetDir == null) {
				nextpath = files[i];
			} else {
				nextpath = assetDir + "/" + files[i];
			}
			// Empty names are skipped, since they would map to dir itself.
			if(nextpath.equals("")) continue;
			String destPath = dir + nextpath;
			File destFile = new File(destPath);
			// An entry counts as a directory when its path has no dot once "pvr.ccz" is removed:
			// "fonts" is created and recursed into, while "ui/bg.png" is copied as a file.
			if (!nextpath.replace("pvr.ccz", "").contains(".")) {
				destFile.mkdirs();
				String[] files1 = paracontext.getAssets().list(nextpath);
				if (!copyfile(files1, dir, nextpath)) return false;
			} else {
				destFile.createNewFile();
				OutputStream out = new FileOutputStream(destFile);
				InputStream is = readFromAssets(nextpath);
				try {
					write2OutPutStrem(out, is);
				} finally {
					out.close();
					if (is != null) is.close();
				}
				copiedCount++;
				if (((UpdateActivity)c).getMainloop() == null
						|| ((UpdateActivity)c).getMainloop().getIsFinish()) {
					return false;
				}
				// Percentage against a fixed total of 1580 files, capped at 100; e.g. 790 copied
				// gives 50.
				relCount = (copiedCount * 100) / 1580;
				if (relCount > 100) relCount = 100; 
				String[] msg = { destFile.getName(), String.valueOf(relCount) };
				((UpdateActivity)c).postMsg(GeneralHandler.Progress, msg);
				_count = relCount;
			}
		}
		return true;
	}
	
	public int getAllFileLlen(){
		String[] files = { "" };
		allfielen = 0;
		// 获取该目录下所有文件的名称
		try {
			files = paracontext.getAssets().list("");
			countAllFileLen(files, startpath, null);
		} catch (IOException e) {
			
		}
		return allfielen;
	}
	
	  private void countAllFileLen(String[] files, String dir, String assetDir) throws IOException{
		  for (int i = 0; i < files.length; i++) {
				String nextpath;
				if (assetDir == null) {
					nextpath = files[i];
				} else {
					nextpath = assetDir + "/" + files[i];
				}
				String destPath = dir + nextpath;
				// Unlike copyfile, a path counts as a directory when it has no dot or its first
				// dot is at index 0; every other path adds one to allfielen.
				if (destPath.indexOf(".") == -1 || destPath.indexOf(".") == 0) {
					String[] files1 = paracontext.getAssets().list(nextpath);
					countAllFileLen(files1, dir, nextpath);
				} else {
					allfielen++;
				}
			}
	  }

	private void write2OutPutStrem(OutputStream os, InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		// The buffer is sized from available() and filled by a single read, then written once and
		// flushed; neither stream is closed here, the callers close them.
		byte[] buffer = new byte[bis.available()];
		bis.read(buffer);
		BufferedOutputStream bos = new BufferedOutputStream(os);
		bos.write(buffer);
		bos.flush();
		
	}

	// 从assets文件夹读取文件
	private InputStream readFromAssets(String path) {
		InputStream assetsfileinputstream = null;
		try {
			AssetManager am = paracontext.getAssets();
			if (am != null) {
				// Returns null when the asset manager is missing or the open fails; callers check
				// for null before using or closing it.
				assetsfileinputstream = am.open(path);
			}
		} catch (IOException e) {
		}
		return assetsfileinputstream;
	}

	private boolean wr2AssetsByini() {
		File file = new File(startpath);
		if (!file.exists()) {
			file.mkdirs();
		}
		copiedCount=0;
		InputStreamReader read = null;
		try {
			// assets.txt is read as GBK text: its first line holds the file count used as the
			// progress total, and each later line is an asset path copied to the same relative
			// path under topath.
			read = new InputStreamReader(readFromAssets("assets.txt"), "GBK");
		} catch (UnsupportedEncodingException e1) {
			Log.v("extapk", "2");
			e1.printStackTrace();
		}
		BufferedReader bufferedReader = new BufferedReader(read);
		String lineTXT = null;
		try {
			lineTXT = bufferedReader.readLine();
			if(lineTXT != null){
				allfielen = Integer.parseInt(lineTXT);
			}
			while ((lineTXT = bufferedReader.readLine()) != null) {
				File destFile = new File(topath + "/" + lineTXT.trim());
				// Parent directories are created first so createNewFile and the output stream work
				// for nested paths.
				File filedir = new File(destFile.getParent());
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				destFile.createNewFile();
				OutputStream out = new FileOutputStream(destFile);
				InputStream is = readFromAssets(lineTXT.trim());
				try {
					if (is != null) write2OutPutStrem(out, is);
				} finally {
					out.close();
					if (is != null) is.close();
				}
				copiedCount++;
				if (((UpdateActivity)c).getMainloop() == null            
						|| ((UpdateActivity)c).getMainloop().getIsFinish()) {
					return false;
				}
				// E.g. 3 of 12 copied gives 25; the divisor is the count from the first line.
				relCount = (copiedCount * 100) / allfielen;
				if (relCount > 100) relCount = 100;
				String[] msg = { destFile.getName(), String.valueOf(relCount) };
				((UpdateActivity)c).postMsg(GeneralHandler.Progress, msg);
				_count = relCount;
			}
		} catch (IOException e) {
			e.printStackTrace();
			((UpdateActivity)c).postMsg(GeneralHandler.DiskFull);
			Log.v("extapk", "0");
			return false;
		} finally {
			try {
				bufferedReader.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	// 递归删除文件夹的内容
	private void deleteFile(File file) {
		// Children are deleted before the directory itself, since File.delete only removes empty
		// directories.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete();
		}
	}

	// 用法static boolean setprofilestring(string sfilename,string ssection,string svariable,string
	// value)
	// 返回:布尔值,true:,false:无法写入。异常IOException
	// 参数:sfilename:
	// 配置文件。
	// ssection:
	// 需要写入的section。
	// svariable:
	// 键名称。
	// value:需要写入的值。
	public static boolean setProfileString(String file, String section, String variable, String value)
			throws IOException {
		BufferedReader bufferedReader;
		bufferedReader = new BufferedReader(new FileReader(file));
		boolean isInSection = false;
		String strLine;
		String fileContent = "";
		try {
			while ((strLine = bufferedReader.readLine()) != null) {
				strLine = strLine.trim(); // 去掉开始和结尾空格
				// Only lines that look like "[...]" change isInSection, so every line after a
				// matching header belongs to it until the next header.
				Pattern p = Pattern.compile("\\[" + section + "\\]");
				Matcher m = p.matcher(strLine);
				if (strLine.matches("\\[.*\\]")) {
					isInSection = m.matches();
				}

				if (isInSection) // 在正确的section中
				{
					// The key is the text before the first "=", compared ignoring case.
					String key = strLine.trim().split("=")[0].trim();
					if (key.equalsIgnoreCase(variable)) {
						// 比较键名称.
						String newLine = key + " = " + value + " ";
						fileContent = fileContent + newLine + "\r\n";
						while ((strLine = bufferedReader.readLine()) != null) {
							fileContent = fileContent + strLine + "\r\n";
						}
						bufferedReader.close();
						BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, false));
						bufferedWriter.write(fileContent);
						bufferedWriter.flush();
						bufferedWriter.close();
						return true;
					}
				}
				fileContent = fileContent + strLine + "\r\n";
			}
		} finally {
			bufferedReader.close();
		}
		// Nothing is written when the section or key is absent.
		return false;
	}

	// 用法 static String getprofilestring(string sfilename,string ssection,string svariable,string
	// sdefault)
	// 返回 . 字符串,如果出错,返回sdefault 。
	// sFileName :配置文件。
	// sSection :section的名称。
	// sVariable :键名称。
	// sDefault :默认键值。
	public static String getProfileString(String file, String section, String variable, String defaultValue)
			throws IOException {
		BufferedReader bufferedReader;
		bufferedReader = new BufferedReader(new FileReader(file));
		boolean isInSection = false;
		String strLine;
		String value;
		try {
			while ((strLine = bufferedReader.readLine()) != null) {
				strLine = strLine.trim(); // 去掉开始和结尾空格
				Pattern p = Pattern.compile("\\[" + section + "\\]");
				Matcher m = p.matcher(strLine);
				if (strLine.matches("\\[.*\\]")) {
					isInSection = m.matches();
				}
				if (isInSection) // 在正确的section中
				{
					strLine = strLine.trim();
					String[] strArray = strLine.split("=");
					// A bare key yields "", "var = 12" yields "12", and "url=a=b" yields
					// everything after the first "=", here "a=b".
					if (strArray.length == 1) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) {
							value = "";
							return value;
						}
					} else if (strArray.length == 2) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) {
							value = strArray[1].trim();
							return value;
						}
					} else if (strArray.length > 2) {
						value = strArray[0].trim();
						if (value.equalsIgnoreCase(variable)) {
							value = strLine.substring(strLine.indexOf("=") + 1).trim();
							return value;
						}
					}
				}
			}
		} finally {
			bufferedReader.close();
		}
		// Returned when no line in the section has the key.
		return defaultValue;
	}

	/**
	 * Returns true when the folder or version.ini is missing, when its [LT] var differs from the
	 * installed version code, or when reading fails; e.g. version code 7 with var = 7 gives false.
	 */
	private boolean is2Upadate() {
		File startF = new File(startpath);
		if (startF.exists()) {
			File inifile = new File(startpath + versionini);
			if (inifile.exists()) {
				String s = Integer.toString(getVerCode());
				try {
					return !s.equals(getProfileString(startpath + versionini, "LT", "var", "0"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
}
