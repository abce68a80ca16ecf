/*
 * Holds mutable static server URLs, a forced resource type and the name of the preference file.
 * The derived URLs are built once when the class initialises, so a later change to MAIN_URL does
 * not update them.
 */
package com.lt.game;

public class NetConstant {
	public static String MAIN_URL = "http://netgamedata.example/mssj/";
	public static String VERSION_URL = MAIN_URL + "version.php";
	public static String APK_URL = MAIN_URL + "apk.php";
	public static String INFO_URL = MAIN_URL + "res.php?reqType=";
	public static String forceResType = "pvr.ccz";
	public static String PackageName= "com.jm.game.aodkglobal" ;
}
