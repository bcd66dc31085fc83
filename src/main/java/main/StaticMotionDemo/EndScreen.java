/*
 * Closing screen that loops the lobby music and offers two buttons: Buy opens a market page
 * through an ACTION_VIEW intent, and Quit reports QUIT (70) to the launching activity and
 * finishes. onPause and onResume pause and resume all SoundManager output so audio follows the
 * screen's visibility.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import engine.sound.SoundManager;

public class EndScreen extends Activity
{
	Button buttonBuy, buttonQuit;
	
	boolean finishActivity = false;
	boolean isMusicPlaying = true;
	
	Intent webViewer;
	
	static final int PROFILE_SCREEN = 20;
	static final int EXIT_TO_TITLE_SCREEN = 60;
	static final int QUIT = 70;
	
	public void onCreate(Bundle savedInstanceState)
	{
		SoundManager.resume();
		// Loop point 0 restarts the track from its beginning each time it ends.
		SoundManager.playMusic(R.raw.music_lobby, 0);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.end_screen);

		buttonBuy = (Button) findViewById(R.id.buy);
		buttonQuit = (Button) findViewById(R.id.quit);
		
		Uri uri = Uri.parse("market://details?id=main.StaticMotion1");
		webViewer = new Intent(Intent.ACTION_VIEW, uri);
		
		clickButtons();
	}
	
	void clickButtons()
	{
		buttonBuy.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EndScreen.this.startActivity(webViewer);
			}
		});
		
		buttonQuit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(QUIT);
				EndScreen.this.finish();
			}
		});
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SoundManager.pause();
	}

	@Override
	protected void onResume()
	{
		SoundManager.resume();
		super.onResume();
	}
}
