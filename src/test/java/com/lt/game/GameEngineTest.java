/*
 * Robolectric tests that run the game activity end to end against a local GameServer used as the
 * HTTP proxy. They cover SDK start-up, charging and orders, account calls, the logo, the notice
 * web dialog and its JavaScript bridge, and the UI handler's messages. setUp resets the static
 * fields that the activity and the SDK keep between tests, builds the activity, and waits for the
 * SDK init result, code 100. code() finds results by polling the log lines GameEngine writes under
 * its tag, and send() posts a message to the static UI handler and runs it at once.
 */
package com.lt.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.jm.game.aodkglobal.R;
import com.lt.game.platform.GamePlatform;
import com.norvofen.union.LogoCallBack;
import com.norvofen.union.Norvofen;
import com.norvofen.union.platform.GoogleSDK.IabHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lt.update.UpdateActivity;
import org.lt.wigte.view.BrowserLayout;
import org.lt.wigte.view.JavaScriptInterface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameEngineTest {
	private static final String PAGE = "http://netgamedata.example/notice";
	private GameServer server;
	private GameEngine game;
	private ActivityController<GameEngine> controller;

	@Before
	public void setUp() throws Exception {
		// Six product ids are given here, and chargeOrdersAndBills later expects six rows in the
		// pay list.
		server = new GameServer("1", null, "1", null, "com.jm.game.aodkglobal",
				"sku1", "sku2", "sku3", "sku4", "sku5", "sku6");
		// Sends the JVM's HTTP traffic through this server by setting the proxy system properties,
		// which tearDown clears.
		server.useAsProxy();
		// Statics outlive a test in the shared sandbox
		Norvofen.getInstance().destroy();
		GameEngine.browserDialog = null;
		GameEngine.clearWebviewCache = false;
		GameEngine.mIsWindowFocus = true;
		// The engine's libraries are loaded by UpdateActivity, the screen before this one
		Class.forName(UpdateActivity.class.getName());
		// setup() runs create, start and resume, so the SDK init is already under way when
		// code(100) starts waiting.
		controller = Robolectric.buildActivity(GameEngine.class).setup();
		game = controller.get();
		code(100);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// The result GameEngine's own SDK listener logged under this code, waited for a bounded time.
	private JSONObject code(int code) throws Exception {
		// 200 tries 50 ms apart give about ten seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			// The match needs "code":N followed by a comma, so waiting for code 10 never matches a
			// log line for code 100. The JSON is parsed from the first brace onward, which skips
			// any prefix in the log text.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameEngine.TAG))
				if (item.msg.contains("{\"code\":" + code + ","))
					return new JSONObject(item.msg.substring(item.msg.indexOf('{')));
			Thread.sleep(50);
			// Idling the main looper lets callbacks that SDK worker threads posted run and write
			// their log lines.
			ShadowLooper.idleMainLooper();
		}
		throw new AssertionError("no result " + code);
	}

	private static void send(int what, int arg1, Object obj) {
		// arg1 carries a string resource id for MSG_TOAST_STRINGID, and obj carries text or a URL
		// for the other messages.
		Message.obtain(GameEngine.mGamePlatformUIHandler, what, arg1, 0, obj).sendToTarget();
		ShadowLooper.idleMainLooper();
	}

	private static WebView webOf(Dialog d) {
		// The content view holds a single layout whose first child is the BrowserLayout, and the
		// WebView is taken from that, so this breaks if the dialog's view tree changes.
		ViewGroup root = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		return ((BrowserLayout) root.getChildAt(0)).getWebView();
	}

	@Test
	public void opensWithEngineViewAndInitsSdk() {
		assertTrue(game.findViewById(R.id.game_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
		assertNotNull(game.findViewById(R.id.textField));
		assertEquals("com.jm.game.aodkglobal", Cocos2dxActivity.packageName);
		// Any request at all shows that the SDK init reached the server during setUp.
		assertTrue(server.requestCount() > 0);
	}

	@Test
	public void chargeOrdersAndBills() throws Exception {
		// The role JSON has a party name made only of a space, which tests the fallback below.
		game.callChargeActivity("7", "100235", "2", "{\"LtJoyId\":\"7\",\"RoleName\":\"Ann\",\"RolePartyName\":\" \"}");
		ShadowLooper.idleMainLooper();
		// A blank RolePartyName is replaced in payMap by the fixed default party text.
		assertEquals("无帮派", game.payMap.get(GameEngine.RolePartyName));
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lt_netgame_pay_listview);
		assertEquals(6, list.getAdapter().getCount());

		// No purchase has been approved for the first row, so it creates an order and ends with
		// code 141, and that order stays unpaid.
		list.performItemClick(null, 0, 0);
		code(141);
		GameServer.Order unpaid = server.orders.values().iterator().next();
		assertEquals("7", unpaid.user);
		assertFalse(unpaid.paid);

		// approveNextPurchase lets the next purchase flow succeed, so the sixth row ends with code
		// 140 and creates a second order that is paid.
		IabHelper.approveNextPurchase();
		list.performItemClick(null, 5, 5);
		code(140);
		assertEquals(2, server.orders.size());
		// In the server's value order, the second order is the paid one.
		assertTrue(new ArrayList<>(server.orders.values()).get(1).paid);
	}

	@Test
	public void accountCalls() throws Exception {
		// The login shows a loading dialog, which stays up until the reply has been handled.
		GamePlatform.PlatformLogin(1);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The reply carries the user's fields under data.content, including user_type 1 and a
		// userid.
		JSONObject content = code(110).getJSONObject("data").getJSONObject("content");
		assertEquals(1, content.getInt("user_type"));
		assertTrue(content.has("userid"));
		// One more idle runs the dismiss that was posted after the result was logged.
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());

		// Each account call logs its own result code: 120 for the switch, 150 for logout and 133
		// for quit.
		GamePlatform.platformReLogin(1);
		code(120);
		GamePlatform.PlatformLogout();
		code(150);
		Norvofen.getInstance().quit();
		code(133);

		// Common fields reach the order made by a later pay
		Norvofen.getInstance().setCommon(Collections.singletonMap("LtJoyId", "42"));
		// Fields set with setCommon are merged into each later pay request, so the order's user is
		// 42 even though pay sent only ProductId.
		Norvofen.getInstance().pay(Collections.singletonMap("ProductId", "1"));
		code(141);
		assertEquals("42", server.orders.values().iterator().next().user);

		// The google adapter has no extension of its own: it only logs, with no result
		Norvofen.getInstance().extension("k", "v");
		// The adapter writes the key and value as k|v under its own tag.
		assertTrue(ShadowLog.getLogsForTag("NorvofenAdapter").toString().contains("k|v"));
		assertFalse(ShadowLog.getLogsForTag(GameEngine.TAG).toString().contains("\"code\":16"));
	}

	@Test
	public void startLogoFromConfig() {
		// calls records each callback as text, so both the order and the arguments can be compared
		// in one assertion.
		final List<String> calls = new ArrayList<String>();
		LogoCallBack callback = new LogoCallBack() {
			public void showLogo(int imageResId, int argbColor) {
				calls.add("show " + imageResId + " " + argbColor);
			}

			public void endLogo() {
				calls.add("end");
			}
		};
		Norvofen.getInstance().startLogo(game, callback);
		ShadowLooper.idleMainLooper();
		// The configured demo logo drawable is shown with background -1, which as an ARGB int is
		// 0xFFFFFFFF, opaque white.
		assertEquals("[show " + R.drawable.norvofen_demo_logo + " -1]", calls.toString());
		// endLogo arrives only after the logo time has passed, and 2000 ms of main-looper time is
		// enough for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(2, calls.size());
		assertEquals("end", calls.get(1));

		// The configured image is not among this package's drawables: endLogo alone
		calls.clear();
		Norvofen.getInstance().startLogo(Robolectric.buildActivity(ForeignActivity.class).setup().get(), callback);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// Within 3000 ms only endLogo arrives, because no showLogo call is made when the drawable
		// can't be found.
		assertEquals("[end]", calls.toString());
	}

	// An activity whose package holds none of the app's drawables
	public static class ForeignActivity extends Activity {
		@Override
		public String getPackageName() {
			return "android";
		}
	}

	@Test
	public void webDialog() {
		// A cache clear asked for before any dialog is held for the load that creates one
		send(GameEngine.MSG_CLEAR_WEBVIEW_CACHE, 0, null);
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		// The pending clear flag is used up by the load that created the dialog.
		assertFalse(GameEngine.clearWebviewCache);
		Dialog d = GameEngine.browserDialog;
		assertTrue(d.isShowing());
		WebView web = webOf(d);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		// Once a dialog exists, a cache clear is applied to its WebView at once.
		send(GameEngine.MSG_CLEAR_WEBVIEW_CACHE, 0, null);
		assertTrue(shadowOf(web).wasClearCacheCalled());
		// "" dismisses it, and the dismiss calls the native closeWebView
		GameEngine.loadWebView("");
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());

		// A preload loads the page into the same dialog without showing it
		send(GameEngine.MSG_PRELOADWEBVIEW, 0, PAGE + "2");
		// The preload reuses the dismissed dialog object, which is why d is still checked here.
		assertFalse(d.isShowing());
		assertEquals(PAGE + "2", shadowOf(webOf(d)).getLastLoadedUrl());

		// The page's bridge
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		web = webOf(d);
		// The page bridge is registered on the WebView under the name jsi.
		JavaScriptInterface jsi = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsi");
		// Each bridge call is checked by what it leaves behind: one reload, a toast, and an alert
		// dialog with the given message.
		jsi.refresh();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		jsi.toast("hello", false);
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		jsi.alert("Notice", "read me");
		assertEquals("read me", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// close dismisses the dialog in the same way as loadWebView("").
		jsi.close();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		((JavaScriptInterface) shadowOf(webOf(d)).getJavascriptInterface("jsi")).sendMsg(3);
		ShadowLooper.idleMainLooper();
		// sendMsg(3) also dismisses the reopened dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void preloadedDialogTellsTheGameWhenItCloses() {
		// The preload creates the dialog without showing it, and the later load shows that same
		// dialog object.
		send(GameEngine.MSG_PRELOADWEBVIEW, 0, PAGE);
		Dialog d = GameEngine.browserDialog;
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		assertTrue(d.isShowing());
		// Dismissing it sends the listener that calls the native closeWebView
		Message dismiss = ReflectionHelpers.getField(d, "mDismissMessage");
		assertTrue(dismiss.obj instanceof DialogInterface.OnDismissListener);
	}

	@Test
	public void bridgeCallsFromThePageThreadRunOnTheUiThread() throws Exception {
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		final WebView web = webOf(GameEngine.browserDialog);
		final JavaScriptInterface jsi = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("jsi");
		final List<Throwable> failed = new ArrayList<Throwable>();
		Thread bridge = new Thread(new Runnable() {
			public void run() {
				try {
					// The calls are made off the main thread, as the page would make them, so each
					// one has to post its work to the main looper.
					jsi.refresh();
					jsi.toast("hello", false);
					jsi.alert("read me");
				} catch (Throwable t) {
					failed.add(t);
				}
			}
		});
		bridge.start();
		// Joining before the checks means every call has returned and any exception has been
		// recorded.
		bridge.join();
		assertEquals("[]", failed.toString());
		// Nothing touched the WebView on the bridge thread
		assertEquals(0, shadowOf(web).getReloadInvocations());
		// The reload count was still 0 before this idle, which shows refresh only posted its work;
		// the idle runs it.
		ShadowLooper.idleMainLooper();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals("read me", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void recreatedGameShowsTheWebDialogInItsOwnWindow() {
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		// recreate destroys this activity and builds a new one, while browserDialog still holds
		// the dialog made for the old one.
		controller.recreate();
		GameEngine.loadWebView(PAGE);
		ShadowLooper.idleMainLooper();
		assertTrue(GameEngine.browserDialog.isShowing());
		// The dialog's context wraps the new activity, which shows the load made a fresh dialog
		// instead of reusing the one tied to the destroyed window.
		assertSame(controller.get(), ((ContextWrapper) GameEngine.browserDialog.getContext()).getBaseContext());
	}

	@Test
	public void handlerMessages() throws Exception {
		// The two login messages lead to login, result 110, and to an account switch, result 120.
		send(GameEngine.MSG_LOGIN_PLATFORM, 0, null);
		code(110);
		send(GameEngine.MSG_LOGIN_PLATREFORM, 0, null);
		code(120);
		// The network error message only shows the net_exception text as a toast.
		send(GameEngine.MSG_LOGIN_PLATREFORM_NETERRO, 0, null);
		assertEquals(game.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		send(GameEngine.MSG_TOAST_STRINGID, R.string.waiting, null);
		assertEquals(game.getString(R.string.waiting), ShadowToast.getTextOfLatestToast());
		send(GameEngine.MSG_TOAST_STRING, 0, "plain text");
		assertEquals("plain text", ShadowToast.getTextOfLatestToast());

		// A second open before the close must not leave the first one up for good
		send(GameEngine.MSG_PROGRESS_OPEN, 0, null);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		send(GameEngine.MSG_PROGRESS_OPEN, 0, null);
		// One close must hide both the first progress dialog and the second one.
		send(GameEngine.MSG_PROGRESS_CLOSE, 0, null);
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
