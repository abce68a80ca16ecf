/*
 * Decodes images and scales them by the factor screenDensity divided by maxDensity. Optionally it
 * wraps the result in a BitmapDrawable. The stream overloads decode first and then call the Bitmap
 * overload. The two-argument overloads use DEFAULT_MAX_DENSITY, which is 240. Any failed decode
 * returns null.
 */
package com.lt.version.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

public class ImageUtils
{
	public static int DEFAULT_MAX_DENSITY = 240;
	
	public static Bitmap getBitmap(InputStream src, int screenDensity, int maxDensity)
	{
		if (src != null)
		{
			// decodeStream returns null when the bytes are not a decodable image, which makes the
			// whole call return null.
			Bitmap bitmap = BitmapFactory.decodeStream(src);
			if (bitmap != null)
			{
				Bitmap tempBitmap =  getBitmap(bitmap,screenDensity,maxDensity);
				if (tempBitmap != null)
				{
					return tempBitmap;
				}
			}
		}
		
		return null;
	}
	public static Bitmap getBitmap(InputStream src, int screenDensity)
	{
		return getBitmap(src, screenDensity,DEFAULT_MAX_DENSITY) ;
	}

	public static BitmapDrawable getBitmapDrawable(InputStream src, int screenDensity, int maxDensity)
	{
		if (src != null)
		{
			Bitmap bitmap = getBitmap(src, screenDensity,maxDensity);
			if (bitmap != null)
			{
				BitmapDrawable bd = getBitmapDrawable(bitmap);
				// Setting the target density makes the drawable report its size for the screen
				// density rather than for the default density.
				bd.setTargetDensity(screenDensity);
				if (bd != null)
				{
					return bd;
				}
			}
		}

		return null;
	}
	public static BitmapDrawable getBitmapDrawable(InputStream src, int screenDensity)
	{
		return getBitmapDrawable(src, screenDensity, DEFAULT_MAX_DENSITY);
	}

	public static BitmapDrawable getBitmapDrawable(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			if (bd != null)
			{
				return bd;
			}
		}
		return null;
	}
	
	/**
	 * src must not be null, because its width is read before any check.
	 */
	public static Bitmap getBitmap(Bitmap src, int screenDensity, int maxDensity)
	{
		int width = src.getWidth();
		int height = src.getHeight();

		Matrix matrix = getMatrix(screenDensity, maxDensity);

		// The filter flag requests smooth scaling.
		Bitmap tempBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);

		if (tempBitmap != null)
		{
			return tempBitmap;
		}
		
		return null;
	}
	public static Bitmap getBitmap(Bitmap src, int screenDensity)
	{
		return getBitmap(src, screenDensity, DEFAULT_MAX_DENSITY);
	}

	private static Matrix getMatrix(int screenDensity, int maxDensity)
	{
		
		// The float cast keeps the fraction. For example, 160/240 gives about 0.667 instead of 0,
		// and 320/240 gives about 1.333, which enlarges the image.
		float scale = (float) screenDensity / maxDensity;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		return matrix;
	}


}
