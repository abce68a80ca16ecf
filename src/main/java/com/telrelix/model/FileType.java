/*
 * Sorts files into categories by extension and gives each category a display name, icon and id.
 * Parallel static arrays are joined to the TYPE enum by position when the class loads, which fills
 * the four public lookup maps. Instances hold one category's looked-up data and its list of files.
 */
package com.telrelix.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.jm.game.aodkglobal.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileType
{
	private static final int TYEP_AUDIO = 0;
	private static final int TYEP_DOC = 1;
	private static final int TYEP_PIC = 2;
	private static final int TYEP_MP3 = 3;
	private static final int TYPE_APK = 4;
	private static final int TYPE_ZIP = 5;
	private static final int TYEP_FILE = 6;
	private static final int TYPE_OTHER = 7;

	/**
	 * Lowercase extensions with a leading dot, matched to categories through the tags map.
	 */
	private static final String[] PICTUREFLAGS =
	{ ".bmp", ".png",".jpg",".jpeg"};
	private static final String[] MUSICFLAGS =
	{ ".mp3", ".wma" };
	private static final String[] AUDIOFLAGS =
	{ ".avi",".rmvb" };
	private static final String[] DOCFLAGS =
	{ ".doc",".pdf" };
	private static final String[] APKFLAGS =
	{ ".apk" };
	private static final String[] FILETAGS =
	{};
	private static final String[] OTHERTAGS= new String[0];
	
	private static final String[] ZIPTAGS=
	{ ".zip",".rar" };

	public static final HashMap<TYPE, String> names = new HashMap<FileType.TYPE, String>();
	public static final HashMap<TYPE, Integer> icons = new HashMap<FileType.TYPE, Integer>();
	public static final HashMap<TYPE, Integer> ids = new HashMap<FileType.TYPE, Integer>();
	public static final HashMap<TYPE, String[]> tags = new HashMap<TYPE, String[]>();

	/**
	 * The following arrays are indexed in TYPE declaration order, so reordering one array or the
	 * enum changes every mapping.
	 */
	private static final String[] showNames =
	{ "视频", "文档", "图片", "音乐", "APK", "压缩文件" };
	private static final int[] showIcons =
	{ R.drawable.icon_flash, R.drawable.icon_doc,
			R.drawable.icon_png, R.drawable.icon_mp3, R.drawable.icon_app,R.drawable.icon_zip };
	private static final int[] showIds =
	{ TYEP_AUDIO,TYEP_DOC, TYEP_PIC, TYEP_MP3, TYPE_APK,TYPE_ZIP };
	private static final String[][] showTags =
	{ AUDIOFLAGS, DOCFLAGS,PICTUREFLAGS, MUSICFLAGS, APKFLAGS, ZIPTAGS };
	static
	{
		TYPE[] values = TYPE.values();
		// For example, TYPE_PIC sits at index 2, so it gets icon_png, id TYEP_PIC (2) and the
		// picture extension list.
		for (int i = 0; i < values.length; i++)
		{
			try
			{
				TYPE temp = values[i];
				
				names.put(temp, showNames[i]);
				icons.put(temp, showIcons[i]);
				ids.put(temp, showIds[i]);
				tags.put(temp, showTags[i]);
				
			}
			catch (Exception e)
			{
			   Log.i("debug", e.toString());
			}
		}
	}

	public enum TYPE
	{
		TYEP_AUDIO, TYEP_DOC,TYPE_PIC, TYEP_MP3, TYPE_APK,TYPE_ZIP
	}

	public int id;
	public String typeName;
	public Drawable icon;
	public TYPE type;
	public ArrayList<File> files;

	/**
	 * Leaves id, typeName, icon and type unset, and only makes the file list.
	 */
	public FileType()
	{
		files = new ArrayList<File>();
	}

	public FileType(Context context,TYPE type)
	{
		
		// Unboxing throws if the type has no entry in ids.
		id = ids.get(type);
		icon = context.getResources().getDrawable(icons.get(type));
		typeName = names.get(type);
		this.type = type;
		files = new ArrayList<File>();
	}
}
