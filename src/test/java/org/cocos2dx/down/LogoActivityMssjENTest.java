/*
 * Checks the logo screen for several values of the static GamePlatform.PLATFORM. open sets the
 * platform before building the activity, since the screen reads it during setup, and tearDown
 * resets it to 0. For each platform, assertStartsGame waits for the logo thread to start
 * StartupActivity with only FLAG_ACTIVITY_CLEAR_TOP set, and checks the logo screen is finishing.
 * Platforms 1 and 6 show their own images. Platform 3 holds in portrait until the user picks music
 * on or off.
 */
package org.cocos2dx.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jm.game.aodkglobal.R;
import com.lt.game.platform.GamePlatform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogoActivityMssjENTest {
	@After
	public void tearDown() {
		GamePlatform.PLATFORM = 0;
	}

	private LogoActivityMssjEN open(int platform) {
		GamePlatform.PLATFORM = platform;
		return Robolectric.buildActivity(LogoActivityMssjEN.class).setup().get();
	}

	// The logo thread posts from its own thread, so wait (bounded) for the start.
	private void assertStartsGame(LogoActivityMssjEN logo) throws InterruptedException {
		// peek leaves the intent queued; getNextStartedActivity on the following line takes it.
		for (int i = 0; i < 100 && shadowOf(logo).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void splashShowsPlatformScreenThenStartsStartup() throws Exception {
		assertStartsGame(open(0));

		LogoActivityMssjEN logo = open(1);
		assertNotNull(logo.findViewById(R.id.myImageView1));
		assertStartsGame(logo);

		// Platform 6 shows the logo_sina drawable as the first child of the content view's layout.
		logo = open(6);
		ViewGroup content = logo.findViewById(android.R.id.content);
		ImageView sina = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.logo_sina, shadowOf(sina.getDrawable()).getCreatedFromResId());
		assertStartsGame(logo);

		// platform 3 waits for the music choice
		for (boolean music : new boolean[] {true, false}) {
			logo = open(3);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, logo.getRequestedOrientation());
			assertNull(shadowOf(logo).peekNextStartedActivity());
			// openMusic is first set to the opposite of the choice, so the later assertion proves
			// the click itself set it.
			Cocos2dxActivity.openMusic = !music;
			logo.findViewById(music ? R.id.music_yes : R.id.music_no).performClick();
			assertEquals(music, Cocos2dxActivity.openMusic);
			assertStartsGame(logo);
		}
	}
}
