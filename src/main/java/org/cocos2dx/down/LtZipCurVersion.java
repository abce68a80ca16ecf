/*
 * Keeps the current resource-zip version and a download URL in two small INI-style text files,
 * with all state held in static fields. The constructor sets the directory for every caller and
 * loads mainVer from the [version] section of versions.ini, defaulting to "0". The static methods
 * then read the cached values or rewrite the files. The parsing is line-based: text after ';' is
 * dropped as a comment, keys match case-insensitively, and each write replaces the whole file with
 * trimmed lines ending in CRLF. I/O errors are printed and swallowed, so callers see defaults or
 * unchanged values instead of exceptions.
 */
package org.cocos2dx.down;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.lt.update.PathAndUrl;

public final class LtZipCurVersion
{
	/**
	 * Cached version: null until the constructor runs, then replaced by writeIniNewVer or
	 * setCurIniVersion.
	 */
	private static String curZipVersion;
	/**
	 * Directory prefix shared by all methods; most of them append the file names to it directly.
	 */
	private static String curVerFilePath = PathAndUrl.RESOURCES_PATH;
	private static String curVerFileName = "versions.ini";
	private static String newZipName;
	private static String downUrlName =  "downUrl.ini";
	/**
	 * Although this is a constructor, it changes static state, so each new instance redirects
	 * every static method to the new path.
	 */
	public LtZipCurVersion(String path)
	{
		curVerFilePath = path;
		String temp = "0";
		try
		{
			File f = new File(curVerFilePath + curVerFileName);
			if (f.exists())
			{
				temp = getProfileString(curVerFilePath + "/" + curVerFileName, "version", "mainVer", "0");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Assigned even after a failed read, so any failure leaves the version at "0".
		curZipVersion = temp;
	}

	public static String getCurIniVersion()
	{
		return curZipVersion;
	}

	/**
	 * Creates the file when it is absent, writes mainVer under [version], and updates the cache
	 * only after the write succeeds.
	 */
	public static void writeIniNewVer(String newCurVer)
	{
		try
		{
			File f = new File(curVerFilePath + curVerFileName);
			if (!f.exists())
			{
				f.createNewFile();
			}
			setProfileString(curVerFilePath + curVerFileName, "version", "mainVer", newCurVer);
			curZipVersion = newCurVer;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Creates downUrl.ini when it is absent and stores resUrl there with no section header.
	 */
	public static void writeIniNewUrl(String UrlStr)
	{
		try
		{
			File f = new File(curVerFilePath + downUrlName);
			if (!f.exists())
			{
				f.createNewFile();
			}
			setDownUrlString(curVerFilePath + downUrlName, "resUrl", UrlStr);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies lines until a key matches, replaces that line with key=value, and copies the rest
	 * unchanged. Without a match it appends the pair. For example, "a=1" then "resUrl=x" with
	 * value y becomes "a=1", "resUrl=y". The return value is true only when a line was replaced.
	 */
	private static boolean setDownUrlString(String filePathAndName, String variable, String value)
			throws IOException
	{
		boolean ret = false;
		BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathAndName));

		String fileContent = "";
		try
		{
			String allLine;
			String key;
			strLoop:

			while ((allLine = bufferedReader.readLine()) != null)
			{
			
				allLine = allLine.trim();
				// A line that starts with ';' yields an empty key here, which never matches.
				String strLine = allLine.split(";")[0];

				String newLine;
				
				{

					{
						// The key is written back with the case it has in the file, not the case
						// of the argument.
						key = strLine.trim().split("=")[0].trim();
						if (key.equalsIgnoreCase(variable)) // find
						{
							newLine = key + "=" + value;

							fileContent += newLine + "\r\n";
							while ((allLine = bufferedReader.readLine()) != null)
							{
								fileContent += allLine + "\r\n";
							}
							ret = true;
							break strLoop;
						}
					}
				}
				
				fileContent += allLine + "\r\n";

			}
		}
		catch (IOException ex)
		{
			throw (ex);
		}
		finally
		{
			bufferedReader.close();
		}
		
		// variable not present: append it at the end
		if (!ret)
		{
			fileContent += variable + "=" + value + "\r\n";
		}
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePathAndName, false));
		bufferedWriter.write(fileContent);
		bufferedWriter.flush();
		bufferedWriter.close();
		return ret;
	}
	
	/**
	 * Returns "" when the key is missing or the file cannot be read; a missing file is created
	 * empty first.
	 */
	public static String getIniCurUrl()
	{
		String urlStr = "";
		try
		{
			File f = new File(curVerFilePath + downUrlName);
			if (!f.exists())
			{
				f.createNewFile();
			}
			urlStr = getDownUrlString(curVerFilePath + downUrlName, "resUrl", "");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return urlStr;
	}

	/**
	 * The first matching key wins. "resUrl" or "resUrl=" yields the default, because split drops
	 * trailing empty parts and leaves one element. "resUrl=a=b" keeps everything after the first
	 * '=' and yields "a=b".
	 */
	private static String getDownUrlString(String filePathAndName, String variable, String defaultValue)
			throws IOException
	{

		BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathAndName));

		try
		{
			String strLine;
			while ((strLine = bufferedReader.readLine()) != null)
			{
				
				strLine = strLine.trim();
				strLine = strLine.split(";")[0];

				String strs[] = strLine.split("=");
				if (strs.length == 1)
				{
					String key = strs[0].trim();
					if (key.equalsIgnoreCase(variable))
					{
						return defaultValue;
					}
				}
				else if (strs.length == 2)
				{
					String key = strs[0].trim();
					if (key.equalsIgnoreCase(variable))
					{
						String value = strs[1].trim();
						return value;
					}
				}
				else if (strs.length > 2)
				{
					// value itself contains '='
					String key = strs[0].trim();
					if (key.equalsIgnoreCase(variable))
					{
						String value = strLine.substring(strLine.indexOf("=") + 1).trim();
						return value;
					}
				}

			}
		}
		finally
		{
			bufferedReader.close();
		}
		return defaultValue;
	}
	
	/**
	 * Rewrites the file only when downUrl is non-empty and differs from the stored value. downUrl
	 * must not be null, or length() throws.
	 */
	public static void checkDownUrl(String downUrl){
		String urlstr = LtZipCurVersion.getIniCurUrl();
		if((downUrl.length() > 0) && (!downUrl.equals(urlstr))){
			LtZipCurVersion.writeIniNewUrl(downUrl);
		}
	}
	//================================================================
	
	public static String getFirstVarIniFile(String section, String variable, String defaultValue)
	{
		// Reads any section and key from versions.ini and returns defaultValue when the key is
		// absent or the read fails.
		String filepath = curVerFilePath + "/" + curVerFileName;
		String ret = defaultValue;
		try
		{
			ret = getProfileString(filepath, section, variable, defaultValue);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	

	public static boolean ignoreFirstVarIniFile(String section, String variable)
	{
		// Removes a key from versions.ini and returns true only if a line was actually removed.
		String filepath = curVerFilePath + "/" + curVerFileName;
		boolean ret = false;
		try
		{
			ret = delProfileString(filepath, section, variable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Looks for the exact trimmed line "[section]", then searches for keys until the next line
	 * that contains both '[' and ']'. The value rules match getDownUrlString.
	 */
	private static String getProfileString(String filePathAndName, String section, String variable,
			String defaultValue) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathAndName));
		try
		{
			String strLine;
			boolean inSection = false;

			String temp = "[" + section + "]";
			while ((strLine = bufferedReader.readLine()) != null)
			{
				strLine = strLine.trim();
				strLine = strLine.split(";")[0];

				if (inSection)
				{
					strLine = strLine.trim();
					if (strLine.contains("[") && strLine.contains("]"))
					{
						break;
					}

					String strs[] = strLine.split("=");
					if (strs.length == 1)
					{
						String key = strs[0].trim();
						if (key.equalsIgnoreCase(variable))
						{
							return defaultValue;
						}
					}
					else if (strs.length == 2)
					{
						String key = strs[0].trim();
						if (key.equalsIgnoreCase(variable))
						{
							String value = strs[1].trim();
							return value;
						}
					}
					else if (strs.length > 2)
					{
						// value itself contains '='
						String key = strs[0].trim();
						if (key.equalsIgnoreCase(variable))
						{
							String value = strLine.substring(strLine.indexOf("=") + 1).trim();
							return value;
						}
					}

				}
				// Checked after the key lookup, so the header line itself is never treated as a
				// key.
				if (strLine.equals(temp))
				{
					inSection = true;
				}

			}
		}
		finally
		{
			bufferedReader.close();
		}
		return defaultValue;
	}

	/**
	 * Has three outcomes. A matching key line is replaced by key=value, two spaces and the
	 * original ';' remark. If the section ends first, the pair is inserted before the next header.
	 * Otherwise it is appended at the end. For example, "mainVer=3 ;old" set to 4 becomes
	 * "mainVer=4  ;old".
	 */
	private static boolean setProfileString(String filePathAndName, String section, String variable, String value)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathAndName));

		boolean ret = false;
		boolean inSection = false;

		String fileContent = "";
		try
		{
			String allLine;
			String temp = "[" + section + "]";
			strLoop:

			while ((allLine = bufferedReader.readLine()) != null)
			{
				allLine = allLine.trim();
				String remarkStr;
				// Keeps only the text between the first and second ';', so any later text is lost
				// when the line is replaced.
				if (allLine.split(";").length > 1)
				{
					remarkStr = ";" + allLine.split(";")[1];
				}
				else
				{
					remarkStr = "";
				}
				String strLine = allLine.split(";")[0];

				String newLine;
				if (inSection)
				{
					strLine = strLine.trim();
					if (strLine.contains("[") && strLine.contains("]"))
					{
						// leaving the section without a match: insert the variable here
						inSection = false;
						// Setting ret here stops the end-of-file append from adding a second copy.
						fileContent += variable + "=" + value + "\r\n";
						ret = true;
					}

					String strs[] = strLine.split("=");
					{
						String key = strs[0].trim();
						if (key.equalsIgnoreCase(variable)) // find
						{
							newLine = key + "=" + value + "  " + remarkStr;

							fileContent += newLine + "\r\n";
							while ((allLine = bufferedReader.readLine()) != null)
							{
								fileContent += allLine + "\r\n";
							}
							ret = true;
							break strLoop;
						}
					}
				}
				if (strLine.equals(temp)) // find
				{
					inSection = true; // next
				}

				// Lines that do not match are copied in trimmed form, so leading indentation is
				// not preserved.
				fileContent += allLine + "\r\n";

			}
		}
		catch (IOException ex)
		{
			throw (ex);
		}
		finally
		{
			bufferedReader.close();
		}
		// When the pair was not placed, it is appended at the end, after a new section header
		// unless the file ends inside the section.
		if (!ret)
		{
			if (!inSection)
				fileContent += "[" + section + "]" + "\r\n";
			fileContent += variable + "=" + value + "\r\n";
		}
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePathAndName, false));
		bufferedWriter.write(fileContent);
		bufferedWriter.flush();
		bufferedWriter.close();
		return ret;
	}
	/**
	 * Copies lines up to the match, drops the matched line and copies the rest. If the section
	 * ends or the key is absent, the file is left untouched and the method returns false.
	 */
	private static boolean delProfileString(String filePathAndName, String section, String variable)
			throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new FileReader(filePathAndName));

		boolean ret = false;
		boolean inSection = false;

		String fileContent = "";
		try
		{
			String allLine;
			String temp = "[" + section + "]";
			strLoop:

			while ((allLine = bufferedReader.readLine()) != null)
			{
				allLine = allLine.trim();
				String remarkStr;
				if (allLine.split(";").length > 1)
				{
					remarkStr = ";" + allLine.split(";")[1];
				}
				else
				{
					remarkStr = "";
				}
				String strLine = allLine.split(";")[0];

				if (inSection)
				{
					strLine = strLine.trim();
					if (strLine.contains("[") && strLine.contains("]"))
					{
						break;
					}
					String strs[] = strLine.split("=");
					{
						String key = strs[0].trim();
						if (key.equalsIgnoreCase(variable))
						{
							// skip the matched line, keep the rest
							while ((allLine = bufferedReader.readLine()) != null)
							{
								fileContent += allLine + "\r\n";
							}
							ret = true;
							break strLoop;
						}
					}
				}
				if (strLine.equals(temp))
				{
					inSection = true;
				}

				fileContent += allLine + "\r\n";

			}
		}
		catch (IOException ex)
		{
			throw (ex);
		}
		finally
		{
			bufferedReader.close();
		}
		
		if (!ret)
		{
			return false;
		}
		BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(filePathAndName, false));
		bufferedWriter.write(fileContent);
		bufferedWriter.flush();
		bufferedWriter.close();
		return true;
	}
	
	
	
	public static void setZipName(String zipName)
	{
		newZipName = zipName;
	}

	public static String getZipName()
	{
		return newZipName;
	}

	/**
	 * Changes only the cached value; the file is not touched, unlike writeIniNewVer.
	 */
	public static void setCurIniVersion(String newCurVer)
	{
		curZipVersion = newCurVer;
	}
}
