/*
 * A TextView that shows up to six lines stacked vertically and scrolls them upward, one line at a
 * time, as a ticker. setTextlist fills a queue from the front of a list, and onDraw paints each
 * queued line in three coloured pieces, the second and third chosen through the index tables in
 * nameText. While scrolling, onDraw advances a pixel offset each frame, holds it for a pause, then
 * drops the top line and appends the next list item, wrapping to the start of the list. Tapping
 * the view toggles scrolling. The index and count fields are static and shared by every instance.
 */
package org.lt.wigte.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;

public class AutoScrollTextView extends TextView implements View.OnClickListener {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private static final int MAX_DISPLAY_COUNT = 6;
	/**
	 * Static and set by setTextlist to its list's line count (at most MAX_DISPLAY_COUNT), so the
	 * limit is shared by every instance.
	 */
	private static int maxdisplaycount = MAX_DISPLAY_COUNT;
	/**
	 * index is the list position of the last queued line, and count is the number of frames spent
	 * in the current pause.
	 */
	public static int count = 0, index = 0, index1 = 0;
	private float textLength = 0f;// 文本长度
	private float viewWidth = 0f;
	private float viewHeight = 0f;
	/**
	 * Upward offset in pixels, from 0 up to textSize + 2.
	 */
	private float step = 0f;// 文本的滚动偏移
	private float y = 0f;// 文本的纵坐标
	private float temp_view_plus_text_length = 0.0f;// 用于计算的临时变量
	private float temp_view_plus_two_text_length = 0.0f;// 用于计算的临时变量
	public boolean isStarting = false;// 是否开始滚动
	private Paint paint = null;// 画笔
	private String text = "";// 文本内容
	private Queue<String> textQueue = null;
	List<String> textlist = null;
	/**
	 * Pixels added to step per frame, re-drawn between 0.5 and 2.0 after each line change.
	 */
	private float drawstep = 0.5f;
	/**
	 * Number of held frames before the next line change.
	 */
	private int maxcount = 120;

	public AutoScrollTextView(Context context) {
		super(context);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Registers the view as its own click listener, so a tap toggles scrolling.
		setOnClickListener(this);
	}

	/**
	 * 必要的属性初始化，可以在这里初始化项目需要的参数 在生成AutoScrollTextView实例时调用，否则属性的开始滚动的初始位置= y=0；step=0；
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		// Before layout getWidth returns 0, so the display width is used instead when a
		// WindowManager is given.
		if (viewWidth == 0) {
			if (windowManager != null) {
				Display display = windowManager.getDefaultDisplay();
				viewWidth = display.getWidth();
			}
		}
		step = 0.0f;
		temp_view_plus_text_length = viewWidth + textLength;
		temp_view_plus_two_text_length = viewWidth + textLength * 2;
		// Height holds one fewer line than a full queue, so the last line is clipped while it
		// scrolls in.
		setHeight((int) getTextSize() * (MAX_DISPLAY_COUNT - 1));
	}

	/**
	 * Call after init, since onDraw uses the paint set there. The queue takes the first min(6,
	 * size) items, and the limit is set to that count.
	 */
	public void setTextlist(List<String> list) {
		textlist = list;
		// Baseline of the first row; each further row sits one text size lower.
		y = getTextSize() + getPaddingTop();

		textQueue = new LinkedList<String>();
		int k;
		if (list.size() > MAX_DISPLAY_COUNT) {
			k = MAX_DISPLAY_COUNT;
		} else {
			k = list.size();
		}
		for (int i = 0; i < k; i++) {
			textQueue.add(list.get(i));
			nameText.changindex();
		}
		nameText.initTextindex(k);
		maxdisplaycount = k;
		// Starts index at the last queued item, so the first line appended is list[k]; with 8
		// items the queue holds 0 to 5 and then takes 6, 7, 0, and so on.
		index = k - 1;
	}

	/**
	 * 开始滚动
	 */
	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	/**
	 * 绘制文本
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (textQueue != null) {
			int i = 0;
			for (Iterator<String> iter = textQueue.iterator(); iter.hasNext(); i++) {
				// setColor also sets alpha, so the two fixed colours come out opaque and
				// setPaintAlpha only dims the rows it matches.
				paint.setColor(0xFF2851E9);
				setPaintAlpha(i);
				String str = iter.next();
				// The three pieces share one baseline and are laid end to end, each x taken by
				// measuring the text drawn before it.
				canvas.drawText(str, 20, y + getTextSize() * i - step, paint);
				paint.setColor(0xFFFFFFFF);
				setPaintAlpha(i);
				// Row i of textindex holds the action index and object index for the line at queue
				// position i.
				int actionIndex = nameText.textindex[i][0];
				String actionStr = nameText.actionIndext[actionIndex];
				canvas.drawText(actionStr, 20 + paint.measureText(str), y
						+ getTextSize() * i - step, paint);
				paint.setColor(nameText.textcolor[actionIndex]);
				setPaintAlpha(i);
				int objectIndex = nameText.textindex[i][1];
				String objectStr = nameText.actionText[actionIndex][objectIndex];
				canvas.drawText(objectStr, 20 + paint.measureText(str)
						+ paint.measureText(actionStr), y + getTextSize() * i - step,
						paint);
				
			}

			// A stopped ticker keeps its lines where they are until a click starts it again.
			if (!isStarting)
				return;
			step += drawstep;
			// Once a line has moved by one text size plus 2 pixels, step is held there and each
			// further frame counts toward the pause.
			if (step > getTextSize() + 2) {
				step = getTextSize() + 2;
				// count++ > maxcount becomes true on the 122nd held frame, because count starts at
				// 0.
				if (count++ > maxcount) {
					if (index < textlist.size() - 1) {
						index++;
					} else {
						index = 0;
					}
					// nextInt(16) gives 0 to 15, so the new speed is 0.5 to 2.0 pixels per frame.
					drawstep = 0.5f + new Random().nextInt(16) / 10.0f;

					nameText.shiftTextindex();
					// Dropping the head and appending the next item keeps the queue length fixed
					// while the rows step up by one.
					textQueue.poll();
					textQueue.add(textlist.get(index));
					step = 0.0f;
					count = 0;
				}

			}
			// Redraws every frame while scrolling.
			invalidate();
		}
	}

	private void setPaintAlpha(int i) {
		// With six rows, alphas run 150, 200, 255, 255, 255, 150; earlier branches win, so with
		// three rows the last row gets 255, not 150.
		if (i == 0) {
			paint.setAlpha(150);
		} else if (i == 1) {
			paint.setAlpha(200);
		} else if (i == 2) {
			paint.setAlpha(255);
		} else if (i == maxdisplaycount - 1) {
			paint.setAlpha(150);
		}
	}

	@Override
	public void onClick(View v) {
		if (isStarting) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	public static class SavedState extends BaseSavedState {
		public boolean isStarting = false;
		public float step = 0.0f;

		private SavedState(Parcel in) {
			super(in);
			boolean[] b = null;
			in.readBooleanArray(b);
			if (b != null && b.length > 0) {
				isStarting = b[0];
			}
			step = in.readFloat();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// Written after the superclass state: a one-element boolean array, then the step
			// float.
			out.writeBooleanArray(new boolean[] { isStarting });
			out.writeFloat(step);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
