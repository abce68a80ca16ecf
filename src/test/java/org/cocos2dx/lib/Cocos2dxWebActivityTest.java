/*
 * Checks the web screen: it loads the URL passed in the KEY_URL extra. Market links are handed to
 * the system as ACTION_VIEW intents, while ordinary pages stay in the web view. The back key steps
 * through web history before it finishes the activity.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxWebActivityTest {
	private static final String PAGE = "http://netgamedata.example/forum/";

	@Test
	public void showsPageOpensMarketAndGoesBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Cocos2dxWebActivity.class)
				.putExtra(Cocos2dxWebActivity.KEY_URL, PAGE);
		Cocos2dxWebActivity act = Robolectric.buildActivity(Cocos2dxWebActivity.class, intent).setup().get();
		// The WebView is the first child of the content view's first child.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		WebViewClient client = shadow.getWebViewClient();
		// Returning true means the activity handled the link itself by starting a view intent.
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example"));
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example", market.getDataString());
		// An ordinary page returns false, so the web view loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, PAGE + "a"));

		// Two pages visited: back returns to the first, then leaves
		shadow.pushEntryToHistory(PAGE);
		shadow.pushEntryToHistory(PAGE + "a");
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(PAGE, web.getOriginalUrl());
		assertFalse(act.isFinishing());
		// With one entry left there is no page to go back to, so back finishes the activity.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}
}
