/*
 * Moves a bitmap along a stepped path, scaled to the screen.
 */
package org.lt.update;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class MyBitMap {

	public MyBitMap(Bitmap bit) {
		this.bitMap = bit;
	}

	public Bitmap bitMap;	
	public int xV=0, yV, horiV, vertV, horiW, vertH,xV0,yV0;

	Rect r = new Rect();

	public void setMyBitMap(int _xv, int _yv, int _horiV, int _vertV, float sw,
			float sh) {
		xV = xV0 = (int) (_xv * sw);
		yV = yV0 = (int) (_yv * sh);
		horiV = (int) (_horiV * sw);
		vertV = (int) (_vertV * sh);		
		horiW = 0;
		vertH = 0;
	}

	/**
	 * Steps then draws: xV 2, yV 5, vertV -1 draws at offsets (2,36), then (4,33); drawing stops
	 * for good once vertH drops below 0.
	 */
	public void draw(Canvas c, int x, int y) {

		if (vertH >= 0) {
			horiW += xV;
			yV += vertV;
			vertH += yV;
			Paint paint = new Paint();
			c.drawBitmap(bitMap, x + horiW, y + 40 - vertH, paint);
 
		}
		
	}
}
