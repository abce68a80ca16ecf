/*
 * Probes the GPU's OpenGL extensions once at startup to choose the texture resource type, then
 * moves to UpdateActivity. onStart installs a GLSurfaceView. When its surface is created on the GL
 * thread, the renderer stores "dds" or "pvr" through VersionInfo and calls sendMsg(1) on the
 * static context. The main-thread handler then starts UpdateActivity and finishes this screen.
 */
package org.cocos2dx.down;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.jm.game.aodkglobal.R;
import com.lt.game.VersionInfo;
import com.lt.game.platform.GamePlatform;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.lt.update.UpdateActivity;

public class StartupActivity extends Activity {
	/**
	 * Static pointer to the last instance that ran onStart, used by the renderer and the handler.
	 */
	public static StartupActivity context;
	AlertDialog ad = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ad == null) {
			setContentView(R.layout.main);
			LinearLayout layout2 = new LinearLayout(this);
			StartupGLView glv = new StartupGLView(this);
			layout2.addView(glv);
			setContentView(layout2);
			context = this;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Made during field initialisation on the main thread, so messages posted from the GL thread
	 * are handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				startUpdateActivty(context);
				break;
			}
			}
		}
	};

	public void sendMsg(int whatMsg) {
		Message mMsg = new Message();
		mMsg.what = whatMsg;
		mHandler.sendMessage(mMsg);
	}

	class StartupGLView extends GLSurfaceView {
		Context mContext = null;

		public StartupGLView(Context context) {
			super(context);
			mContext = context;
			initView();
		}

		public StartupGLView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mContext = context;
			initView();
		}

		protected void initView() {
			Render mRenderer = new Render();
			this.setFocusableInTouchMode(true);
			this.setRenderer(mRenderer);
		}

		class Render implements GLSurfaceView.Renderer {
			public void onDrawFrame(GL10 gl) {
			}

			public void onSurfaceChanged(GL10 gl, int width, int height) {
			}

			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				boolean supportsAtc = false;
				// The extension string is searched for any of three ATC extension names.
				String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

				// ATC texture support selects the dds resources, otherwise pvr
				if ((extensions.contains("GL_AMD_compressed_ATC_texture"))
						|| (extensions.contains("GL_ATI_compressed_texture_atitc"))
						|| (extensions.contains("GL_ATI_texture_compression_atitc")))
					supportsAtc = true;

				if (supportsAtc) {
					VersionInfo.setResourceType(mContext,"dds");
				} else {
					VersionInfo.setResourceType(mContext,"pvr");
				}
				// Hands off through the handler so the activity switch leaves the GL thread.
				context.sendMsg(1);
			}

		}
	}

	void startUpdateActivty(Context context) {
		Intent gameinet = new Intent(this, UpdateActivity.class);
		GamePlatform.getPlatform();
		gameinet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(gameinet);
		((StartupActivity) context).finish();
	}
}
