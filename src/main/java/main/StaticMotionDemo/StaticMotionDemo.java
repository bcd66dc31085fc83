/*
 * Title-screen activity that sets up the shared SoundManager, wires the menu buttons and opens the
 * intro screen as soon as it is created. Child screens are all started with request code 0, and
 * the result code each one returns decides what happens next: the lobby music starts, the mute
 * toggle is refreshed, or the title screen closes. The "MuteAll" preference is the shared mute
 * state; the toggle writes it and the title screen reads it back whenever it resumes or a child
 * screen returns. Pause, resume and destroy are forwarded to SoundManager.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import engine.sound.SoundManager;

public class StaticMotionDemo  extends Activity {
	
	/**
	 * These are result codes, not request codes. Every child is started with request code 0, so
	 * onActivityResult tells screens apart only by these values. A child must pass the matching
	 * value to setResult.
	 */
	final static int INTRO_SCREEN = 10;
	final static int OPTIONS_SCREEN = 20;
	final static int PROFILE_SCREEN = 30;
	
	final static int QUIT = 70;	
	
	Intent IntroIntent;
	Intent OptionsIntent;
	Intent ProfilesIntent;
	Intent webViewer;

	Button buttonBuy;
	
	SharedPreferences appSettings;
	SharedPreferences.Editor editorApp;
	
	ToggleButton muteButton;
	boolean music, mute;
	
	Button start, options, exit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.title_screen);        
          
	    	// Sounds are initialised with this context and loaded before any listener or the intro
	    	// result can call playSound or playMusic.
	    	SoundManager.getInstance();
			SoundManager.initSounds(this);
			SoundManager.loadSounds();
	    	
	        buttonBuy = (Button) findViewById(R.id.buy);
	        
	        // link to the appmarket
	        Uri uri = Uri.parse("market://details?id=main.StaticMotion1");
	        // ACTION_VIEW on a market URI opens the store listing; the buy button starts it
	        // without waiting for a result.
	        webViewer = new Intent(Intent.ACTION_VIEW, uri);
	        
	        IntroIntent = new Intent (this, IntroScreen.class);
	        ProfilesIntent = new Intent (this, ProfileScreen.class);
	        OptionsIntent = new Intent (this, OptionsScreen.class);
	        
	        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
			// The mute listener reuses this one editor and calls commit, which writes each change
			// before it returns.
			editorApp = appSettings.edit();      

			start = (Button) findViewById(R.id.button_start);
			options = (Button) findViewById(R.id.button_options);
			muteButton = (ToggleButton) findViewById(R.id.button_music);
			clickButtons();

			// Opened at once, so the title screen sits under the intro; lobby music only starts
			// when the intro returns INTRO_SCREEN.
			startActivityForResult(IntroIntent, 0);
            
    }
    
    void clickButtons(){
        
        buttonBuy.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		startActivity(webViewer);
        	}
        });

		//opens the profile screen
		if (start != null)
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 0);
					startActivityForResult(ProfilesIntent, 0);
				}
			});
		
		//opens the options screen
		if (options != null)
			options.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 0);
					startActivityForResult(OptionsIntent, 0);
				}
			});

		//handles exiting the game
		if (exit != null)
			exit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 0);
					finish();
				}
			});


		//toggles the sound when the mute button is pressed
		if (muteButton != null)
			muteButton.setOnClickListener(new View.OnClickListener() {
			// A ToggleButton flips its checked state before onClick runs, so isChecked already
			// holds the new choice. Unchecked means sound on, so MuteAll is stored as false.
			public void onClick(View view) {

				//turn sound on
				if (muteButton.isChecked() == false) {
					editorApp.putBoolean("MuteAll", false);
					editorApp.commit();
					SoundManager.unmute();
					muteButton.setChecked(false);
				}

			    //turn sound off
				else if (muteButton.isChecked() == true) {
					editorApp.putBoolean("MuteAll", true);
					editorApp.commit();
					SoundManager.mute();
					muteButton.setChecked(true);
				}
			}
		});
    }

	//called when an activity returns a result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is compared and requestCode is ignored. Example: the intro returns 10,
		// the toggle is synced, Music defaults to true, and lobby music plays. Options and profile
		// results only resync the toggle and the flag.
		if (resultCode == INTRO_SCREEN) {
			initializeMuteButton();
			music = appSettings.getBoolean("Music", true); 
			if (music)
				SoundManager.playMusic(R.raw.music_lobby, 2.298f);
		}
		else if (resultCode == OPTIONS_SCREEN) {
			initializeMuteButton();
			music = appSettings.getBoolean("Music", true);
		}
		else if (resultCode == PROFILE_SCREEN) {
			initializeMuteButton();
			music = appSettings.getBoolean("Music", true);
		}
		else if(resultCode == QUIT) {
			finish();
		}
	}
	
	//pause app
	@Override
	protected void onPause() {
		super.onPause();	
		SoundManager.pause();
	}

	//resume app
	@Override
	protected void onResume() {
		super.onResume();	
		SoundManager.resume();
		// Resyncs the toggle with the stored MuteAll value whenever the screen comes back into
		// view.
		initializeMuteButton();
	}

	//release the sounds
	@Override
	protected void onDestroy() {
		super.onDestroy();    
		// Releases the sounds loaded in onCreate once the activity is going away.
		SoundManager.cleanup();
	}
	
	//applies the stored mute setting to the sounds
	void initializeMusic() {
		// Missing keys count as not muted and music on.
		mute = appSettings.getBoolean("MuteAll", false);
		music = appSettings.getBoolean("Music", true);
		
		if (!mute)
			SoundManager.unmute();
		else if (mute)
			SoundManager.mute();
	}
	
	//initializes the muteButton
	void initializeMuteButton() {
		// Checked means muted, so the toggle mirrors MuteAll; a missing key leaves it unchecked.
		mute = appSettings.getBoolean("MuteAll", false);
		if (!mute)
			muteButton.setChecked(false);
			else if (mute)
				muteButton.setChecked(true);
	}
}
