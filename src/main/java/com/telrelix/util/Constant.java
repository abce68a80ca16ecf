package com.telrelix.util;

import java.io.File;

public class Constant {

	/**
	 * The drawable name for a file: icon_folder for a folder, null for an .apk (its own icon is
	 * used), icon_ plus the lower-case extension otherwise, icon_file without an extension.
	 */
	public static String getFileIcon(File f) {
		if (f.isDirectory()) {
			return "icon_folder";
		}
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// "README" and "a." both get icon_file. ".bashrc" has a non-empty extension and gets
		// icon_bashrc.
		if (dot < 0 || dot == name.length() - 1) {
			return "icon_file";
		}
		String ext = name.substring(dot + 1).toLowerCase();
		if (ext.equals("apk")) {
			return null;
		}
		return "icon_" + ext;
	}
}
