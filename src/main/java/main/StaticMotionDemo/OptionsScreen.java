/*
 * Settings screen built from an XML preference resource that forwards changes to the MuteAll,
 * Music, Sounds and Vibration flags to SoundManager as they happen. A "website" preference opens a
 * view intent. The change listener is registered in onResume and removed in onPause, so changes
 * made while paused are not forwarded.
 */
package main.StaticMotionDemo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import engine.sound.SoundManager;

public class OptionsScreen extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {
	
	static final int OPTIONS_SCREEN = 20;
	
	boolean mute;
	boolean music;
	boolean sounds;
	boolean vibration;

	SharedPreferences appSettings;
	Intent webViewer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SoundManager.resume();
			super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.options_screen);
            // The view intent is built once, and each click on the "website" preference starts it.
            String http = "http://www.";
            String website = "studio.example";
            Uri uri = Uri.parse(http+website);
            webViewer = new Intent(Intent.ACTION_VIEW, uri);
            
            Preference webLink = findPreference("website");
            webLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
            {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                     startActivity(webViewer);
                        // Returning true marks the click as handled.
                        return true;
                }
            });
            
            setResult(OPTIONS_SCREEN);
            
    }
	

	/**
	 * Keys other than the four handled here are ignored; all but MuteAll count as true when
	 * absent, and turning Music on also starts the lobby track.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	   // Check which preference was changed
    	if (key.equals("MuteAll"))
    	{
    		mute = sharedPreferences.getBoolean("MuteAll", false);
    		if (!mute)
         	{
         		SoundManager.unmute();
         	}
         	else if (mute)
         	{
         		SoundManager.mute();
         	}
    	}
    	else if (key.equals("Music"))
    	{	
    		music = sharedPreferences.getBoolean("Music", true);
    		if (!music)
    		{
    			SoundManager.muteMusic();
    		}
    		else if (music)
    		{
    			SoundManager.unmuteMusic();
    			SoundManager.playMusic(R.raw.music_lobby, 2.298f);
    		}
    	}
    	else if (key.equals("Sounds"))
    	{
    		sounds = sharedPreferences.getBoolean("Sounds", true);
    		if (!sounds)
    		{
    			SoundManager.muteSound();
    		}
    		else if (sounds)
    		{
    			SoundManager.unmuteSound();
    		}
    	}
    	else if (key.equals("Vibration"))
    	{
    		vibration = sharedPreferences.getBoolean("Vibration", true);
    		if (!vibration)
    		{
    			SoundManager.muteVibration();
    		}
    		else if (vibration)
    		{
    			SoundManager.unmuteVibration();
    		}
    	}
    	
	}
	
	/**
	 * Applies the stored Music flag without starting playback.
	 */
	void initializeMusic()
	{
		 appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		 music = appSettings.getBoolean("Music", true);
         if (!music)
         {
         	SoundManager.muteMusic();
         }
         else if (music)
         {
         	SoundManager.unmuteMusic();
         }
	}
	
	   @Override
	    protected void onPause() {
	        super.onPause();
	        // Matches the registration in onResume, so the listener is active only while this
	        // screen is in front.
	        getPreferenceScreen().getSharedPreferences()
	                        .unregisterOnSharedPreferenceChangeListener(this);
	        SoundManager.pause();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        getPreferenceScreen().getSharedPreferences()
	                .registerOnSharedPreferenceChangeListener(this);
	        SoundManager.resume();
	    }
	    @Override
		protected void onStop() {
			super.onStop();
		}
	    
	   
}
