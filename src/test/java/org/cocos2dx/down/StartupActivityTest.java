/*
 * Checks that the startup screen picks a texture type from the GL extension string and then opens
 * the update screen. probe builds a fresh StartupActivity and takes the renderer out of its
 * GLSurfaceView by reflection. It then calls onSurfaceCreated with a proxy GL10 whose glGetString
 * returns the given extensions. Finally it returns the type stored through
 * VersionInfo.getResourceType.
 */
package org.cocos2dx.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.lt.game.VersionInfo;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lt.update.UpdateActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
	// Plays the GL driver: hands the probe view's renderer a GL10 with these extensions.
	private String probe(final String extensions) {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ViewGroup content = startup.findViewById(android.R.id.content);
		GLSurfaceView view = (GLSurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// mRenderer is GLSurfaceView's private field, so reflection is the only way to reach it.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// Any other GL10 call on the proxy returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
		renderer.onSurfaceCreated(gl, null);
		// The start of UpdateActivity is posted to the main looper, so it must be idled first.
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(startup.isFinishing());
		return VersionInfo.getResourceType(startup);
	}

	@Test
	public void rendererStoresTextureTypeThenStartsUpdate() {
		// An ATC extension gives "dds" and a PVRTC one gives "pvr".
		assertEquals("dds", probe("GL_OES_depth24 GL_AMD_compressed_ATC_texture"));
		assertEquals("pvr", probe("GL_OES_depth24 GL_IMG_texture_compression_pvrtc"));
	}
}
