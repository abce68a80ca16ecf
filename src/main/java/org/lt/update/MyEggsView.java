/*
 * Runs an egg-smashing mini game on a SurfaceView: a background thread redraws the background,
 * three eggs, prompt text and, after a hit, a bobbing gift with eight colour bars, while touch
 * events on the UI thread either open one egg or close the view. Opening an egg sets its flag,
 * picks a gold amount and sets a countdown that grows with the total number of openings. A Timer
 * lowers the countdown once a second, and when it reaches zero the draw loop closes every egg so
 * another can be hit. The two-argument constructor starts the timer, and initMap must scale the
 * bitmaps before the surface is created, since drawing and hit tests read them.
 */
package org.lt.update;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jm.game.aodkglobal.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyEggsView extends SurfaceView implements SurfaceHolder.Callback {
	private String TAG = "MyEggsView";
	// 放大单位,以800*480为模版
	private int BASE_TEXT_SIZE = 24;
	private Context context = null;
	/**
	 * Vertical offset of the gift image, moved 4 px per frame by surfaceDraw and kept between -4
	 * and 16.
	 */
	public int moveLibaoLength = 0;
	int _textSize;
	float screenScaleWidth;// 屏幕宽度缩放比例
	float screenScaleHeight;// 屏幕高度缩放比例
	/**
	 * 0 adds 4 to moveLibaoLength each frame and 1 subtracts 4; it starts at 0.
	 */
	int direction;// 移动方向
	int goldNumber;// 获得金币的数目
	/**
	 * Written under the view's lock by both the touch handler and the timer task.
	 */
	int countDownTimes;// 倒计时,每秒减一

	Handler eggHandler;
	float displayWidth;
	float displayHeight;
	SurfaceHolder holder = null;
	/**
	 * Volatile because the UI thread clears it in surfaceDestroyed while the draw thread polls it.
	 */
	volatile boolean isDrawing = true;
	Thread drawThread;
	// Bitmap
	Bitmap backGroud = null;
	Bitmap metalsEggegg1 = null;// 完好的蛋
	Bitmap metalsEggegg2 = null;// 裂开的蛋
	Bitmap metalsEggchui1 = null;// 待机的锤子
	Bitmap metalsEggchui2 = null;// 锤子
	Bitmap metalsEggLibao1 = null;// 获得的礼包

	MyBitMap bitColourBar1 = null;
	MyBitMap bitColourBar2 = null;
	MyBitMap bitColourBar3 = null;
	MyBitMap bitColourBar4 = null;
	MyBitMap bitColourBar5 = null;
	MyBitMap bitColourBar6 = null;
	MyBitMap bitColourBar7 = null;
	MyBitMap bitColourBar8 = null;
	/**
	 * One flag per egg, left to right: 0 is whole and 1 is broken; any nonzero entry counts as an
	 * open egg.
	 */
	byte metalsEggFlag[] = new byte[3];
	boolean conDownChui2 = false;// 使锤子指向番蛋的效果只显示一次

	boolean alreadyOpenEggsView = false;
	/**
	 * 1-based, so the left egg is 1; 0 means no egg.
	 */
	int openEggsIndex;// 打开过的蛋的序号
	int openMetalsEggCount;// 总共打开蛋的次数
	boolean isOpenMetalsEggView;
	Timer timer = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			synchronized (MyEggsView.this) {
				// The decrement stops once the value is below zero, so the countdown never goes
				// under -1.
				if (countDownTimes >= 0) {
					countDownTimes--;
				}
			}
		}
	};

	public MyEggsView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor, the one used when the view is inflated with attributes, registers the
	 * surface callback, builds the colour bars and starts the countdown timer; the other two
	 * constructors leave those fields unset.
	 */
	public MyEggsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = getHolder();
		holder.addCallback(this);
		Bitmap metalsEggColourBar1 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca1)).getBitmap();
		Bitmap metalsEggColourBar3 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca3)).getBitmap();
		Bitmap metalsEggColourBar2 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca2)).getBitmap();
		Bitmap metalsEggColourBar4 = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.ca4)).getBitmap();
		// Eight bars share four bitmaps in mirrored order 1, 2, 3, 4, 4, 3, 2, 1.
		bitColourBar1 = new MyBitMap(metalsEggColourBar1);
		bitColourBar2 = new MyBitMap(metalsEggColourBar2);
		bitColourBar3 = new MyBitMap(metalsEggColourBar3);
		bitColourBar4 = new MyBitMap(metalsEggColourBar4);
		bitColourBar5 = new MyBitMap(metalsEggColourBar4);
		bitColourBar6 = new MyBitMap(metalsEggColourBar3);
		bitColourBar7 = new MyBitMap(metalsEggColourBar2);
		bitColourBar8 = new MyBitMap(metalsEggColourBar1);
		metalsEggFlag[0] = metalsEggFlag[1] = metalsEggFlag[2] = 0;
		isOpenMetalsEggView = false;
		openMetalsEggCount = 0;
		alreadyOpenEggsView = true;
		// The first tick comes after one second, then one tick every second.
		timer.schedule(task, 1000, 1000);
	}

	public MyEggsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Attached again after a detach: the countdown goes on where it stopped.
		if (timer == null) {
			timer = new Timer();
			// A fresh TimerTask wraps the old one because a task already scheduled on the
			// cancelled timer cannot be scheduled again; the wrapper keeps using the same
			// countdown logic.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					task.run();
				}
			}, 1000, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
		// Null marks the timer as cancelled so onAttachedToWindow knows to build a new one.
		timer = null;
	}

	/**
	 * Scales every bitmap from an 800x480 layout to displayWidth x displayHeight, which must be
	 * set first; each bitmap is built only while its field is null, so repeat calls keep the first
	 * size.
	 */
	public void initMap() {

		Bitmap resizeBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bj11);
		float densityScale = resizeBitmap.getDensity() / 160.0f;// 美工给资源图的尺寸是在分辨率为160下的尺寸
		// 压缩成比例
		float scaleX1 = displayWidth / 800;
		float scaleY1 = displayHeight / 480;

		_textSize = (int) (BASE_TEXT_SIZE * scaleX1);

		screenScaleWidth = scaleX1;
		screenScaleHeight = scaleY1;

		// Divides out the density scaling that decodeResource applied, leaving only the screen
		// ratio; e.g. a display 1600 wide and a bitmap density of 320 give scaleX1 = 2 and
		// densityScale = 2, so scaleWidth = 1 and _textSize = 24 * 2 = 48.
		float scaleWidth = scaleX1 / densityScale;
		float scaleHeight = scaleY1 / densityScale;
		// 用这个比例即可对图片进行压缩
		// 产生reSize后的Bitmap对象
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		if (backGroud == null) {
			backGroud = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}

		if (metalsEggegg1 == null) {
			resizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.jd1);
			metalsEggegg1 = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}
		if (metalsEggLibao1 == null) {
			resizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.libao1);
			metalsEggLibao1 = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}
		if (metalsEggegg2 == null) {
			resizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.jd2);
			metalsEggegg2 = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}
		if (metalsEggchui1 == null) {
			resizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.chui1);
			metalsEggchui1 = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}
		if (metalsEggchui2 == null) {
			resizeBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.chui2);
			metalsEggchui2 = Bitmap.createBitmap(resizeBitmap, 0, 0,
					resizeBitmap.getWidth(), resizeBitmap.getHeight(), matrix, false);
		}
		alreadyOpenEggsView = true;

	}

	/**
	 * 绘制函数
	 * 
	 * @param canvas
	 */
	protected void surfaceDraw(Canvas canvas, int x1, int y1) {

		// Bobs the gift: starting from 0 in steps of 4 the offset runs 0, 4, 8, 12, 16, turns at
		// 16 (over 14), runs down to -4, turns there (below 0) and repeats.
		if (moveLibaoLength > 14) {
			direction = 1;
		} else if (moveLibaoLength < 0) {
			direction = 0;
		}
		if (direction == 1) {
			moveLibaoLength -= 4;
		} else if (direction == 0) {
			moveLibaoLength += 4;
		}
		// Centres the gift vertically on y1, then adds the bob offset.
		int top = y1 - metalsEggLibao1.getHeight() / 2 + moveLibaoLength;
		// 画出屏幕

		canvas.drawBitmap(metalsEggLibao1, x1, top, new Paint());
		drawColourBar(canvas, x1, y1);
	}

	/**
	 * 画出彩条
	 * 
	 * @param canvas
	 * @param x1
	 * @param y1
	 */
	public void drawColourBar(Canvas canvas, int x1, int y1) {
		// Every bar gets the same anchor; their separate motion comes from the values set in
		// onTouchEvent.
		bitColourBar1.draw(canvas, x1, y1);
		bitColourBar2.draw(canvas, x1, y1);
		bitColourBar3.draw(canvas, x1, y1);
		bitColourBar4.draw(canvas, x1, y1);
		bitColourBar5.draw(canvas, x1, y1);
		bitColourBar6.draw(canvas, x1, y1);
		bitColourBar7.draw(canvas, x1, y1);
		bitColourBar8.draw(canvas, x1, y1);

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated");
		isDrawing = true;
		// A new thread per surface; isDrawing is set true first so the loop does not exit at once
		// after an earlier destroy.
		drawThread = new Thread(new DrawLoop());
		drawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged");
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed");
		isDrawing = false;
		// The surface goes once this returns, so the loop must have left it.
		try {
			// An interrupt is swallowed and the method returns without waiting further.
			drawThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Redraws the whole frame in a loop with no sleep between frames, until isDrawing turns false.
	 */
	class DrawLoop implements Runnable {
		int delay = 5;
		boolean drawHammer = true;

		@Override
		public void run() {

			while (isDrawing) {
				Canvas canvas = null;
				try {
					alreadyOpenEggsView = true;
					canvas = holder.lockCanvas();// 锁定全屏
					canvas.drawBitmap(backGroud, 0, 0, null);

					// When the countdown has run out, all eggs close and the index resets, which
					// re-enables the egg hit test in onTouchEvent.
					if (countDownTimes <= 0 && getOpenEgg()) {
						metalsEggFlag[0] = metalsEggFlag[1] = metalsEggFlag[2] = 0;
						openEggsIndex = 0;
					}
					Paint paintText = new Paint();
					paintText.setColor(0xffffa500);
					paintText.setTextSize(_textSize);
					if (!getOpenEgg()) {
						// 未开蛋时显示锤子和提示文字
						int x1 = getWidth() - metalsEggchui1.getWidth() * 2 + 36;
						int y1 = metalsEggchui1.getHeight() / 3;
						canvas.drawBitmap(metalsEggchui1, x1, y1, new Paint());
						String str = context.getString(R.string.eggs_click);
						// 动态计算画文字时的x坐标
						float widthlen = paintText.measureText(str);
						x1 = (int) (getWidth() / 2 - widthlen / 2);
						// Scales the 50 px template baseline with the screen height, e.g. 960 high
						// gives 100.
						y1 = (int) (50 * (displayHeight / 480));

						canvas.drawText(str, x1, y1, paintText);
					} else {
						
						// The full string is measured only to centre the line; it is then drawn in
						// three pieces, the number in the second colour, each piece starting where
						// the previous one's measured width ends.
						String str = context.getString(R.string.eggs_have)
								+ countDownTimes + context.getString(R.string.eggs_chance);
						float widthlen = paintText.measureText(str);
						int x1 = (int) (getWidth() / 2 - widthlen / 2);
						str = context.getString(R.string.eggs_have);
						int y1;
						y1 = (int) (50 * (displayHeight / 480));
						
						canvas.drawText(str, x1, y1, paintText);

						Paint paintTextTwo = new Paint();
						paintTextTwo.setColor(0xffc71585);
						paintTextTwo.setTextSize(_textSize);
						x1 += (int) (paintTextTwo.measureText(str));
						str = " " + countDownTimes + " ";
						canvas.drawText(str, x1, y1, paintTextTwo);
						x1 += (int) (paintTextTwo.measureText(str));
						str = context.getString(R.string.eggs_chance);
						canvas.drawText(str, x1, y1, paintText);

						// A gold amount of zero shows eggs_regret, otherwise the amount between
						// eggs_prize1 and eggs_prize2, on a second line at the scaled 90 px
						// baseline.
						if (goldNumber == 0) {
							str = context.getString(R.string.eggs_regret);
						} else {
							str = context.getString(R.string.eggs_prize1) + " " + goldNumber
									+ " " + context.getString(R.string.eggs_prize2);
						}
						widthlen = paintText.measureText(str);
						x1 = (int) (getWidth() / 2 - widthlen / 2);
						y1 = (int) (90 * (displayHeight / 480));
						canvas.drawText(str, x1, y1, paintText);
					}
					for (int i = 0; i < 3; i++) {
						int x1;
						int y1;
						if (metalsEggFlag[i] == 0) {
							// Eggs sit 6/5 of an egg width apart around the centre; e.g. a view
							// 800 wide and an egg 100 wide give x = 230, 350, 470 for i = 0, 1, 2.
							x1 = getWidth() / 2 - metalsEggegg1.getWidth() / 2 + (i - 1)
									* metalsEggegg1.getWidth() * 6 / 5;
							y1 = getHeight() / 2 - 5;
							canvas.drawBitmap(metalsEggegg1, x1, y1, new Paint());
						} else {
							// Rewritten every frame from the open egg's position.
							openEggsIndex = i + 1;
							x1 = getWidth() / 2 - metalsEggegg2.getWidth() / 2 + (i - 1)
									* metalsEggegg2.getWidth() * 6 / 5;
							y1 = getHeight() / 2 - 5;
							canvas.drawBitmap(metalsEggegg2, x1, y1, new Paint());
							// The striking hammer shows for one frame only, drawn half an egg
							// above the broken egg.
							if (conDownChui2) {
								// 锤子指向蛋的时候
								canvas.drawBitmap(metalsEggchui2, x1, y1
										- metalsEggegg1.getHeight() / 2, new Paint());
								conDownChui2 = false;
							}
						}
					}
					if (countDownTimes > 0 && getOpenEgg()) {
						// openEggsIndex - 1 turns the 1-based index back into i, so this x matches
						// the open egg's x above.
						int x1 = getWidth() / 2 - metalsEggegg1.getWidth() / 2
								+ (openEggsIndex - 1 - 1) * metalsEggegg1.getWidth() * 6 / 5;
						int y1 = getHeight() / 2 - 5;
						surfaceDraw(canvas, x1, y1);
					}
					holder.unlockCanvasAndPost(canvas);

				} catch (Exception e) {
					e.printStackTrace();
					// Releases the canvas so the surface is not left locked after a failed frame.
					try {
						if (holder != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					} catch (Exception exe) {
						exe.printStackTrace();
					}
				}

			}
		}

	}

	/**
	 * 响应点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Returning true on ACTION_DOWN makes the system deliver the rest of the gesture,
			// including ACTION_UP, to this view.
			return true;

		case MotionEvent.ACTION_UP:
			// The close zones are the top-left and top-right corners, 70x60 in the 800x480 layout;
			// e.g. screenScaleWidth 2 makes each one 140 px wide.
			int closeAreaWidth = 70;
			int closeAreaHeight = 60;
			// 关闭按钮

			if (eventX > 0 && eventX < closeAreaWidth * screenScaleWidth && eventY > 0
					&& eventY < closeAreaHeight * screenScaleHeight) {
				this.setVisibility(View.GONE);
				((Activity) context).getWindow().getDecorView().invalidate();
				isOpenMetalsEggView = false;
			} else if (eventX > getWidth() - closeAreaWidth * screenScaleWidth
					&& eventX < getWidth() && eventY > 0
					&& eventY < closeAreaHeight * screenScaleHeight) {
				this.setVisibility(View.GONE);
				((Activity) context).getWindow().getDecorView().invalidate();
				isOpenMetalsEggView = false;
			}
			// Uses the same layout formula as the draw loop so hits land on the drawn eggs; a hit
			// counts only while no egg is open.
			for (int i = 0; i < 3; i++) {
				int x1 = getWidth() / 2 - metalsEggegg1.getWidth() / 2 + (i - 1)
						* metalsEggegg1.getWidth() * 6 / 5;
				int y1 = getHeight() / 2 - 5;
				if (!getOpenEgg() && eventX > x1
						&& eventX < x1 + metalsEggegg1.getWidth() && eventY > y1
						&& eventY < y1 + metalsEggegg1.getHeight()) {
					// The count rises before getCountDownTimes reads it, so that method sees at
					// least 1 here.
					openMetalsEggCount++;
					// Locks the same monitor as the timer task so a tick does not interleave with
					// this write.
					synchronized (this) {
						countDownTimes = getCountDownTimes();
					}
					goldNumber = achieveGoldNumber();
					metalsEggFlag[i] = 1;
					conDownChui2 = true;
					openEggsIndex = i + 1;
					float goldAngleScaleWidth;
					float goldAngleScaleHeight;
					// Bars are scaled up on screens larger than 800x480 but never scaled below 1.
					if (displayWidth > 800) {
						goldAngleScaleWidth = screenScaleWidth;
					} else {
						goldAngleScaleWidth = 1;
					}
					if (displayHeight > 480) {
						goldAngleScaleHeight = screenScaleHeight;
					} else {
						goldAngleScaleHeight = 1;
					}
					bitColourBar1.setMyBitMap(0, 30, 0, -4, goldAngleScaleWidth,
							goldAngleScaleHeight);// 一号彩条
					bitColourBar2.setMyBitMap(4, 25, 0, -3, goldAngleScaleWidth,
							goldAngleScaleHeight);// 二号彩条
					bitColourBar3.setMyBitMap(3, 28, 0, -3, goldAngleScaleWidth,
							goldAngleScaleHeight);// 三号彩条
					bitColourBar4.setMyBitMap(-4, 25, 0, -4, goldAngleScaleWidth,
							goldAngleScaleHeight);// 四号彩条
					bitColourBar5.setMyBitMap(-1, 32, 0, -2, goldAngleScaleWidth,
							goldAngleScaleHeight);// 五号彩条
					bitColourBar6.setMyBitMap(2, 35, 0, -3, goldAngleScaleWidth,
							goldAngleScaleHeight);// 六号彩条
					bitColourBar7.setMyBitMap(-2, 25, 0, -4, goldAngleScaleWidth,
							goldAngleScaleHeight);// 七号彩条
					bitColourBar8.setMyBitMap(-3, 24, 0, -3, goldAngleScaleWidth,
							goldAngleScaleHeight);// 八号彩条
				}

			}

			return true;

		}

		return false;
	}

	/**
	 * 判断是否有蛋已被打开
	 * 
	 * @return
	 */
	public boolean getOpenEgg() {
		for (int i = 0; i < 3; i++) {
			if (metalsEggFlag[i] != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 根据开蛋的总次数计算倒计时
	 * 
	 * @return
	 */
	int getCountDownTimes() {
		// Countdown in seconds from total openings: 1 to 8 give 10 plus 5 for each two openings (1
		// and 2 give 10, 3 gives 15, 8 gives 25); 9 to 20 give 25 plus 10 for each opening over 8
		// (9 gives 35, 20 gives 145); above 20 each opening adds 60 (21 gives 205).
		int downTimes = 0;
		if (openMetalsEggCount > 0 && openMetalsEggCount < 9) {
			downTimes = 10 + ((openMetalsEggCount - 1) / 2) * 5;
		} else if (openMetalsEggCount >= 9 && openMetalsEggCount <= 20) {
			downTimes = 25 + (openMetalsEggCount - 8) * 10;
		} else {
			// 开蛋的总次数超过20次后,每次增加60
			downTimes = 145 + (openMetalsEggCount - 20) * 60;
		}
		return downTimes;
	}

	/**
	 * 获得黄金蛋在本次开启时可以获得的金币数
	 * 
	 * @return
	 */
	int achieveGoldNumber() {
		if (openMetalsEggCount == 1) {
			// 第一次开启金蛋必出100
			return 100;
		}
		int goldNum = -1;
		// chanceNum is 1 to 1000: 1-200 gives 0, 201-400 gives 20, 401-700 gives 50, 701-900 gives
		// 100 (900 included, since that branch is checked first) and 901-1000 gives 200; every
		// value hits a branch, so -1 is never returned.
		int chanceNum = (int) (1 + Math.random() * 1000);
		if (chanceNum <= 200) {
			goldNum = 0;
		} else if (chanceNum > 200 && chanceNum <= 400) {
			goldNum = 20;
		} else if (chanceNum > 400 && chanceNum <= 700) {
			goldNum = 50;
		} else if (chanceNum > 700 && chanceNum <= 900) {
			goldNum = 100;
		} else if (chanceNum >= 900) {
			goldNum = 200;
		}
		return goldNum;
	}

	public boolean isDrawing() {
		return isDrawing;
	}

	/**
	 * Clearing it ends the draw loop after its current frame, without waiting for the thread.
	 */
	public void setDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}
}
