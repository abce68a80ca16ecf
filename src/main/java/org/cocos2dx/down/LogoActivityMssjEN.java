/*
 * A launch screen that, in onStart, picks its content by platform code and then moves on to
 * StartupActivity by posting message 1 to a Handler made on the main thread. Codes 1, 4 and 6 show
 * a logo layout and start logoThread, which posts that message once. Code 3 forces portrait and
 * waits for a music yes/no button, which sets the music flag before posting. Codes 5, 10 and 19
 * set no view and post nothing. Any other code posts at once.
 */
package org.cocos2dx.down;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jm.game.aodkglobal.R;
import com.lt.game.platform.GamePlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LogoActivityMssjEN extends Activity
{
	/**
	 * Created in onStart, so startgame must not run before onStart or it would dereference null.
	 */
	private Handler handler = null;
	/**
	 * Set by the first logoThread run and never reset, so later logoThread runs on this instance
	 * skip startgame.
	 */
	private boolean logostart = false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume()
	{
		super.onRestart();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch(msg.what)
				{
					case 1:
					{
						Intent gameinet = new Intent(LogoActivityMssjEN.this, StartupActivity.class);
						// finish() removes the logo screen, so Back from the next screen does not
						// return here.
						gameinet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(gameinet);
						finish();
						break;
					}
	
				}
			}
		};

		switch (GamePlatform.getPlatform()) // 获取当前平台
		{
			case 1:
			case 4:
				{
					setContentView(R.layout.logo);
					new Thread(new logoThread()).start();
				}
				break;
			case 6:
				{
					setContentView(R.layout.logo_sina);
					new Thread(new logoThread()).start();
				}
				break;
			case 3:
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setContentView(R.layout.logo_yd);
					Button openbtn = (Button) findViewById(R.id.music_yes);
					openbtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Cocos2dxActivity.setOpenmusic(true);
							startgame();
						}
					});

					Button noopenbtn = (Button) findViewById(R.id.music_no);
					noopenbtn.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							Cocos2dxActivity.setOpenmusic(false);
							startgame();
						}
					});
				}
				break;
			// These codes set no view and post nothing here, so this activity does not advance by
			// itself.
			case 5:
				break;
			case 10:
				break;
			case 19:
				break;
			default:
				startgame();
		}

	}
	
	/**
	 * Shows the standard logo layout with the given image, then advances through the same one-shot
	 * logoThread.
	 */
	public void startLogoView(int imageResId)
	{
		{
			setContentView(R.layout.logo);
			ImageView imageLogo = (ImageView) findViewById(R.id.myImageView1);
			imageLogo.setImageResource(imageResId);
			new Thread(new logoThread()).start();
		}
	}
	
	/**
	 * Posts to the handler rather than starting the activity directly, so the switch runs on the
	 * handler's thread even when called from logoThread.
	 */
	public void startgame()
	{
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
	}
	
	public class logoThread implements Runnable
	{
		@Override
		public void run()
		{
			// Runs at most once, because logostart is set before startgame.
			while(!logostart)
			{
				logostart = true;
				startgame();
			}
		}

	}
}
