package org.lt.wigte.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
		view.setTextlist(names);
		assertEquals(6, nameText.textindex.length);
		for (int[] row : nameText.textindex)
			assertTrue(row[1] < nameText.actionText[row[0]].length);

		// A click starts it: once the top line has scrolled out and held, the rows move up by one.
		int[] second = nameText.textindex[1].clone();
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		view.performClick();
		assertTrue(view.isStarting);
		framesToNextLine(view, canvas);
		// The seventh name is appended below the sixth.
		assertEquals(names.subList(1, 7), new ArrayList<String>(ReflectionHelpers.<Queue<String>>getField(view, "textQueue")));
		assertArrayEquals(second, nameText.textindex[0]);
		// The next line holds as long as the first did before it moves on.
		assertTrue(framesToNextLine(view, canvas) > 120);

		// Another click stops it where it is.
		view.performClick();
		assertFalse(view.isStarting);
		assertEquals(400, framesToNextLine(view, canvas));
	}

	/** Draws until the next name is queued (at most 400 frames) and gives the frames drawn. */
	private static int framesToNextLine(AutoScrollTextView view, Canvas canvas) {
		int index = AutoScrollTextView.index, frames = 0;
		for (; frames < 400 && AutoScrollTextView.index == index; frames++)
			view.onDraw(canvas);
		return frames;
	}
}
