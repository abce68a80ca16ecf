package com.telrelix.model;

import java.io.File;
import java.util.ArrayList;

/**
 * A folder and the images found in it.
 */
public class ImageFileInfo {
	public File file;
	/**
	 * Starts empty, never null, so callers can add to it without a check.
	 */
	public ArrayList<File> imgs = new ArrayList<File>();
	public boolean hasImage = false;

	public ImageFileInfo(File file) {
		this.file = file;
	}
}
