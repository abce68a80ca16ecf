package com.norvofen.union.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtil {
	
	 public static int getId(Context context, String name, String deftype) {
		 // Lookup by name in the running package; returns 0 when no resource matches.
		 return context.getResources().getIdentifier(name, deftype, context.getPackageName());
	 }
	 
	 /**
	  * Looks up a string resource by name; returns defval if it does not exist.
	  */
	 public static String getString(Context context, String name, String defval) {
		 int resId = getId(context, name, "string");
		 // 0 means no resource has this name, so the default is returned.
		 if (resId != 0) {			 
			 return context.getResources().getString(resId);
		 }
		 return defval;
	 }
	 
	 /**
	  * Looks up a drawable resource by name; returns defval if it does not exist.
	  */
	 public static Drawable getDrawable(Context context, String name, Drawable defval) {
		 int resId = getId(context, name, "drawable");
		 if (resId != 0) {
			 return context.getResources().getDrawable(resId);
		 }
		 return defval;
	 }
	

}
