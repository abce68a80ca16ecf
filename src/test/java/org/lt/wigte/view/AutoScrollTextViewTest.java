package org.lt.wigte.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Job 18: the ticker of player names with nameText's actions.
@RunWith(RobolectricTestRunner.class)
public class AutoScrollTextViewTest {

	@Test
	public void scrollsAndTogglesOnClick() {
		Context ctx = RuntimeEnvironment.getApplication();
		AutoScrollTextView view = new AutoScrollTextView(ctx);
		view.init((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE));
		List<String> names = Arrays.asList(new nameText().data).subList(0, 8);
		AutoScrollTextView.count = 0;
		AutoScrollTextView.index = 0;
		view.setTextlist(names);
		assertEquals(6, nameText.textindex.length);
		for (int[] row : nameText.textindex)
			assertTrue(row[1] < nameText.actionText[row[0]].length);

		// A click starts it: once the top line has scrolled out and held, the rows move up by one.
		int[] second = nameText.textindex[1].clone();
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		view.performClick();
		assertTrue(view.isStarting);
		for (int i = 0; i < 400 && AutoScrollTextView.index == 0; i++)
			view.onDraw(canvas);
		assertEquals(1, AutoScrollTextView.index);
		assertArrayEquals(second, nameText.textindex[0]);

		// Another click stops it where it is.
		view.performClick();
		assertFalse(view.isStarting);
		for (int i = 0; i < 400; i++)
			view.onDraw(canvas);
		assertEquals(1, AutoScrollTextView.index);
	}
}
