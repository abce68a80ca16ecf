/*
 * Drives the file explorer screen over a temporary SD card path holding three files of different
 * sizes and a folder with one file inside. setUp repoints PathConfig.mSDCardPath before building
 * the activity, because the screen lists that folder when it starts; tearDown restores it. The
 * tests cover listing order, opening a folder, the back key's two steps, and multi-select delete.
 * The delete runs on its own thread, and the rows must leave the adapter only on the UI thread.
 * They also check that leaving multi-select clears the check boxes on screen.
 */
package com.telrelix.xbox.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.game.aodkglobal.R;
import com.telrelix.config.PathConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lt.update.UpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JMExplorerActivityTest {
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	private String savedPath;
	private File dir;
	private JMExplorerActivity explorer;
	private ListView list;

	/**
	 * No parent folders are created here, so "dir" must exist before "dir/inner.txt" is written.
	 */
	private void write(String path, int size) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(sd.getRoot(), path))) {
			out.write(new byte[size]);
		}
	}

	@Before
	public void setUp() throws Exception {
		// the explorer's root is the SD card path
		savedPath = PathConfig.mSDCardPath;
		PathConfig.mSDCardPath = sd.getRoot().getAbsolutePath();
		write("small.txt", 1);
		dir = sd.newFolder("dir");
		write("dir/inner.txt", 1);
		write("big.txt", 5000);
		write("mid.txt", 100);
		// setup() runs create, start and resume, so the list is filled before any test starts.
		explorer = Robolectric.buildActivity(JMExplorerActivity.class).setup().get();
		list = explorer.findViewById(R.id.listview);
	}

	@After
	public void tearDown() {
		PathConfig.mSDCardPath = savedPath;
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((File) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Builds a new row view from the adapter, without a recycled view, so clicks go through the
	 * adapter's own listeners.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Calls onKeyDown directly with a single ACTION_DOWN event.
	 */
	private void back() {
		explorer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void listsOpensGoesBackAndDeletesSelection() throws Exception {
		// The folder comes first, then files by size: 5000, 100, then 1 byte.
		assertEquals(Arrays.asList("dir", "big.txt", "mid.txt", "small.txt"), names());

		// check two rows, delete, confirm; the delete runs on its own thread
		row(2).findViewById(R.id.select).performClick();
		row(3).findViewById(R.id.select).performClick();
		View buttons = explorer.findViewById(R.id.btn_area);
		assertEquals(View.VISIBLE, buttons.getVisibility());
		explorer.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits at most 100 × 20 ms for the button area to hide, which marks the end of the
		// delete.
		for (int i = 0; i < 100 && buttons.getVisibility() != View.GONE; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("dir", "big.txt"), names());
		assertFalse(new File(sd.getRoot(), "mid.txt").exists() || new File(sd.getRoot(), "small.txt").exists());

		// Row 0 is the folder; opening it lists its contents and shows its absolute path as the
		// title.
		row(0).performClick();
		assertEquals(Arrays.asList("inner.txt"), names());
		assertEquals(dir.getAbsolutePath(), ((TextView) explorer.findViewById(R.id.tv_file_name)).getText());
		// The first back goes up to the root and starts nothing. A second back at the root opens
		// UpdateActivity and finishes the explorer.
		back();
		assertEquals(2, names().size());
		assertNull(shadowOf(explorer).getNextStartedActivity());
		back();
		assertEquals(UpdateActivity.class.getName(),
				shadowOf(explorer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(explorer.isFinishing());
	}

	// The rows leave the list on the UI thread, once the delete thread is done, so the list
	// view is never left with a count the adapter no longer has.
	@Test
	public void deletedRowsLeaveTheListOnTheUiThread() throws Exception {
		row(2).findViewById(R.id.select).performClick();
		row(3).findViewById(R.id.select).performClick();
		explorer.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time, at most 10, only until the progress dialog shows.
		// Later posted work therefore stays queued.
		for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Waits up to 2 s for the delete thread to remove small.txt, then adds 100 ms for it to
		// finish posting.
		for (int i = 0; i < 100 && new File(sd.getRoot(), "small.txt").exists(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		// Before the main looper runs again, the list view and adapter still agree on the count,
		// so the adapter did not change from the delete thread.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("dir", "big.txt"), names());
	}

	// Leaving multi-select with the back key clears the check marks on screen too.
	@Test
	public void backKeyUnchecksTheShownRows() throws Exception {
		// Idling the looper lays out the list, so getChildAt returns real rows.
		ShadowLooper.idleMainLooper();
		// Child 1 is the big.txt row.
		CheckBox box = list.getChildAt(1).findViewById(R.id.select);
		box.performClick();
		assertTrue(box.isChecked());
		back();
		ShadowLooper.idleMainLooper();
		// The box is fetched again because the row views may be rebuilt after the back key.
		assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.select)).isChecked());
	}
}
