/*
 * Logo screen that applies the saved master mute, plays the logo wind sound once when the Music
 * setting is on, and fades in an image whose background is a frame animation. The fade listener
 * starts the frames when the fade begins. When the fade ends, it hides the background, stops the
 * frames and finishes, returning INTRO_SCREEN (10) to the launching activity. onPause and onResume
 * pause and resume all SoundManager output.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import engine.sound.SoundManager;

public class IntroScreen extends Activity
{
	Animation fadeAnimation;
	RelativeLayout mainView;
	ImageView imageAnim;
	
	boolean mute;
	boolean music;
	boolean fadeOutFlag = false;
	SharedPreferences appSettings;
	
	AnimationDrawable animation1;
	AnimationDrawable animation2;
	
	static final int INTRO_SCREEN = 10;
	static final int PROFILE_SCREEN = 20;
	
	public Animation.AnimationListener animListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation animation)
		{
			imageAnim.getBackground().setAlpha(0);
			animation1.stop();
			finish();
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{
		}

		@Override
		public void onAnimationStart(Animation animation)
		{
			animation1.start();
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_screen);
		mainView = (RelativeLayout) findViewById(R.id.BG);
		setResult(INTRO_SCREEN);

		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		initializeMusic();
		
		music = appSettings.getBoolean("Music", true);
		
		if (music)
		{
			// Loop point -1 plays the sound once without restarting.
			SoundManager.playMusic(R.raw.sfx_logowind, -1.0f);
		}
		
		imageAnim = (ImageView) findViewById(R.id.IV);
		imageAnim.setBackgroundResource(R.anim.flag);
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeAnimation.reset();
		animation1 = (AnimationDrawable) imageAnim.getBackground();

		imageAnim.startAnimation(fadeAnimation);
		fadeAnimation.setAnimationListener(animListener);
	}

	/**
	 * The MuteAll setting, default false, picks mute, which pauses all audio, or unmute, which
	 * resumes whichever channels their own flags allow.
	 */
	void initializeMusic()
	{
		mute = appSettings.getBoolean("MuteAll", false);
		music = appSettings.getBoolean("Music", true);

		if (!mute)
		{
			SoundManager.unmute();
		}
		else if (mute)
		{
			SoundManager.mute();
		}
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
		super.onResume();
		SoundManager.resume();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		animListener = null;
	}
}
