/*
 * Drives the app's activities under Robolectric, starting from the launcher screen and ending at
 * the game engine screen, printing each screen's visible texts, the update screen's progress and
 * the resource files it writes.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lt.game.VersionInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.down.LogoActivityMssjEN;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.lt.update.PathAndUrl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part and launches the program as Android does, under Robolectric,
 * with the stand-in server offering a resource update. It starts the manifest's launcher activity,
 * follows each activity it starts, hands StartupActivity's renderer the device's GL extension
 * string, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String GL_EXTENSIONS = "GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc";

	public static void main(String[] args) {
		org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		GameServer server = new GameServer("1.0", null, "2", resourceZip(), "com.jm.game.aodkglobal",
				"diamond_1000", "diamond_2200", "diamond_6000", "diamond_12800", "diamond_70000", "diamond_150000");
		server.useAsProxy();
		// The device: an SD card is mounted, where the program keeps its resources.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity screen = Robolectric.buildActivity(LogoActivityMssjEN.class, launch).setup().get();
			show(screen);
			while ((screen = next(screen)) != null) {
				show(screen);
				if (screen instanceof org.cocos2dx.down.StartupActivity) {
					GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(find(screen.getWindow().getDecorView(), GLSurfaceView.class), "mRenderer");
					renderer.onSurfaceCreated(gl(GL_EXTENSIONS), null);
					System.out.println("  device GL extensions: " + GL_EXTENSIONS);
					System.out.println("  resource type: " + VersionInfo.getResourceType(screen));
				} else if (screen instanceof org.lt.update.UpdateActivity) {
					followUpdate(screen);
				} else if (screen instanceof com.lt.game.GameEngine) {
					waitFor(() -> ShadowLog.getLogsForTag("GameEngine").stream().anyMatch(l -> l.msg.startsWith("PaymentSDK")), 20000);
					ShadowLog.getLogsForTag("GameEngine").stream().filter(l -> l.msg.startsWith("PaymentSDK"))
							.forEach(l -> System.out.println("  SDK init: " + l.msg.substring(l.msg.indexOf(':') + 2)));
					System.out.println("  engine view: " + find(screen.getWindow().getDecorView(), org.cocos2dx.lib.Cocos2dxGLSurfaceView.class).getClass().getSimpleName());
					break;
				}
			}
		} finally {
			server.stop();
		}
	}

	/** The update screen's title and progress as they change, until it starts the next screen. */
	static void followUpdate(Activity update) throws Exception {
		TextView title = update.findViewById(com.jm.game.aodkglobal.R.id.textView1);
		TextView progress = update.findViewById(com.jm.game.aodkglobal.R.id.TextView01);
		ProgressBar bar = update.findViewById(com.jm.game.aodkglobal.R.id.progressBar1);
		String last = "";
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end && shadowOf(update).peekNextStartedActivity() == null) {
			String now = title.getText() + " | " + progress.getText() + " | " + bar.getProgress() + "%";
			if (!now.equals(last)) {
				System.out.println("  " + now);
				last = now;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("  dialog: " + shadowOf(dialog).getTitle());
				return;
			}
			// One message at a time, so that each state the screen shows is printed.
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		}
		System.out.println("  resources in " + PathAndUrl.RESOURCES_PATH + ":");
		list(new File(PathAndUrl.RESOURCES_PATH), "    ");
		System.out.println("  versions.ini: " + new String(Files.readAllBytes(Paths.get(PathAndUrl.RESOURCES_PATH, "versions.ini")), "UTF-8").trim().replace("\n", " "));
	}

	/** The activity that screen started, created and resumed, or null when it started none. */
	static Activity next(Activity screen) {
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		if (intent == null)
			return null;
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void show(Activity screen) {
		System.out.println(screen.getClass().getSimpleName() + ":");
		showTexts(screen.getWindow().getDecorView(), "  ");
	}

	static void showTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				showTexts(((ViewGroup) view).getChildAt(i), indent);
	}

	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static void list(File dir, String indent) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			System.out.println(indent + f.getName() + (f.isDirectory() ? "/" : " (" + f.length() + " bytes)"));
			if (f.isDirectory())
				list(f, indent + "  ");
		}
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The device's part: a GL driver that reports the given extensions. */
	static GL10 gl(String extensions) {
		// Each glGetString call returns the given extension string whatever name is asked for, and
		// each other call returns null, whereas a real GL10 driver gives separate strings for
		// GL_VENDOR, GL_RENDERER, GL_VERSION and GL_EXTENSIONS and carries out drawing calls.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
	}

	/** The resource update the server offers: a few of the game's files. */
	static byte[] resourceZip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			byte[] image = new byte[48 * 1024];
			new Random(1).nextBytes(image);
			zip.putNextEntry(new ZipEntry("ui/update_bg.png"));
			zip.write(image);
			zip.putNextEntry(new ZipEntry("script/main.lua"));
			zip.write("print('game start')\n".getBytes("UTF-8"));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
