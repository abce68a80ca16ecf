package org.lt.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.jm.game.aodkglobal.R;
import com.lt.version.util.JoyConstants;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class UpdateActivityEggsTest {
	@Before
	public void setUp() {
		// "1" marks a new user. It is static and cleared in tearDown.
		UpdateActivity.isNewUser = "1";
		// An SD card is mounted, so the screen keeps its files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static flag is set to agree with the shadow storage state.
		JoyConstants.is_exists_sdCard = true;
		// No network: the update thread only posts its no-network notice and ends.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@After
	public void tearDown() {
		UpdateActivity.isNewUser = null;
	}

	@Test
	public void newUserOpensEggsAndTapStartsCountdownWithGold() {
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		MyEggsView eggs = update.findViewById(R.id.eggsFullView);
		update.findViewById(R.id.button2).performClick();
		// Runs what the click posted before the egg view is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, eggs.getVisibility());
		assertTrue(eggs.isOpenMetalsEggView);

		// a tap in the middle egg (the screen is the 800*480 template, so images keep their size)
		int x = eggs.getWidth() / 2;
		int y = eggs.getHeight() / 2 - 5 + eggs.metalsEggegg1.getHeight() / 2;
		// The egg opens on ACTION_UP alone, with no DOWN sent.
		eggs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Index 1 is the middle egg.
		assertEquals(1, eggs.metalsEggFlag[1]);
		assertTrue(eggs.getOpenEgg());
		// the first egg gives 100 gold and a 10 s countdown (the timer may already have taken one)
		assertEquals(100, eggs.goldNumber);
		assertTrue(eggs.countDownTimes == 10 || eggs.countDownTimes == 9);
	}

	@Test
	public void leavingTheScreenEndsTheCountdownTimer() {
		ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
		// The timer is read before destroy, while the view is still reachable.
		Timer timer = ((MyEggsView) controller.get().findViewById(R.id.eggsFullView)).timer;
		controller.pause().stop().destroy();
		// a cancelled timer takes no more tasks
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 1000));
	}
}
