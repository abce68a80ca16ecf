package com.telrelix.xbox.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jm.game.aodkglobal.R;
import com.telrelix.receiver.ReceiverManager;
import com.telrelix.service.PackageStatusService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {
	private ShadowPackageManager packages;
	private ActivityController<AppManagerActivity> controller;
	private TextView count;

	private void install(String pkg, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		// a device sets both for every installed app
		info.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		info.applicationInfo.dataDir = "/data/data/" + pkg;
		packages.installPackage(info);
	}

	@Before
	public void setUp() {
		// the receiver manager keeps the first context it is given
		ReceiverManager.mInstance = null;
		// The package list lives in the shadow package manager, so the activity sees these
		// installs.
		packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		install("com.example.one", "one", 0);
		install("com.example.two", "two", 0);
		// The system-flagged app is left off the list, so the list starts with 2.
		install("com.example.system", "system", ApplicationInfo.FLAG_SYSTEM);
	}

	// unregisters the screen's handler and receiver from the shared holders
	@After
	public void tearDown() {
		// Each test sets controller before use.
		controller.destroy();
	}

	// The list loads on its own thread, so wait (bounded) for the count text.
	private void waitForCount(String text) throws InterruptedException {
		// At most 100 * 20 ms, about 2 s. Idling the main looper runs whatever the loader thread
		// posted.
		for (int i = 0; i < 100 && !text.equals(count.getText().toString()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(text, count.getText().toString());
	}

	@Test
	public void listsUserAppsUninstallsAndReloadsOnRemoval() throws Exception {
		controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
		AppManagerActivity manager = controller.get();
		ListView list = manager.findViewById(R.id.frame_content);
		count = manager.findViewById(R.id.tv_app_num);
		String apps = manager.getString(R.string.str_num);
		// The count text is the number followed by the str_num string.
		waitForCount(2 + apps);

		// uninstall asks first, then hands the package to the system
		View row = list.getAdapter().getView(0, null, list);
		// Labels match the package suffix, so the package name can be rebuilt from the row's name.
		String name = ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString();
		row.findViewById(R.id.rl_delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains(name));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the confirm click posted before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent delete = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example." + name, delete.getDataString());

		// the removal broadcast goes through the receiver to the service, which reloads the list
		packages.removePackage("com.example." + name);
		// The package is removed before the broadcast, so the reload finds one app.
		manager.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, delete.getData()));
		ShadowLooper.idleMainLooper();
		Intent service = shadowOf(manager).getNextStartedService();
		assertEquals(PackageStatusService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built and started by hand.
		Robolectric.buildService(PackageStatusService.class, service).create().startCommand(0, 1);
		waitForCount(1 + apps);
		assertEquals(1, list.getAdapter().getCount());
	}

	// The loaded list reaches the adapter only with its notice, so the list view is never left
	// with a count the adapter no longer has.
	@Test
	public void loadedListReachesTheAdapterWithItsNotice() throws Exception {
		// create() alone, so the loader's result is still waiting on the main looper.
		controller = Robolectric.buildActivity(AppManagerActivity.class).create();
		ListView list = controller.get().findViewById(R.id.frame_content);
		// Sleeps until the loader posts to the main looper, bounded at about 2 s, without running
		// the post.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// Until that post runs, the list view and adapter still agree.
		assertEquals(list.getCount(), list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getCount());
	}
}
