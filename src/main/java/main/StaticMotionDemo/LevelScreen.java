/*
 * Shows the level grid for the active profile, lets the player pick a speed for a level in a
 * dialog, and then launches GameScreen. The profile number comes from the default preferences and
 * selects a per-profile store, which supplies NumCompletedLevels, DifficultyType and the per-level
 * booleans "LevelN_j" that drive locking and highlighting. Every click goes through buttonActions,
 * which finds the clicked button by reference comparison. The dialog must exist before findButtons
 * runs, findButtons must run before clickButtons attaches listeners, and onResume rebuilds the
 * grid whenever the screen returns.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import engine.sound.SoundManager;

public class LevelScreen extends Activity {

	/**
	 * While true, the speed radio listener plays no click sound; it stays true while the first
	 * dialog presets its radio and is cleared right after that dialog is shown.
	 */
	public boolean initialCheck=true;
	
		/**
		 * Result codes: onCreate reports LEVEL_SCREEN, and EXIT_TO_TITLE_SCREEN or QUIT coming
		 * back from GameScreen are passed on to this screen's caller.
		 */
		static final int LEVEL_SCREEN = 40;
		static final int GAME_SCREEN = 50;
		static final int NEXT_LEVEL = 5;
		static final int EXIT_TO_TITLE_SCREEN = 60;
		static final int QUIT = 70;
		/**
		 * When true, levels past numCompletedLevels are not locked, though levels after the
		 * sixteenth still end up disabled.
		 */
		boolean devMode = false;
		/**
		 * Sizes levelButton and bounds every level loop, so layout ids "level1" to "level77" must
		 * all exist, because the loops call setEnabled on each button without a null check.
		 */
		static final int NUM_LEVELS = 77;
		static final int NUM_AVAIL_LEVELS = 77;
		Intent GameIntent;
		
		TextView tvTitle;
		SharedPreferences appSettings;
		SharedPreferences profileSettings;
		SharedPreferences.Editor editor;
		SharedPreferences.Editor editorApp;
		Button continueButton;
		Button cancelButton;
		/**
		 * Index k holds the button for level k+1.
		 */
		Button[] levelButton = new Button[NUM_LEVELS];
		ToggleButton muteButton;
		ToggleButton muteButton2;
		Boolean music;
		Boolean mute;
		RadioGroup speedRadioGroup;
		RadioButton speedRadioSlow, speedRadioMedium, speedRadioFast, speedRadioLightning;
		Dialog dialogStartLevel;
		/**
		 * Buttons with index up to this count stay enabled; for example, 3 completed levels leave
		 * indexes 0 to 3 (levels 1 to 4) playable.
		 */
		int numCompletedLevels = 0;
		/**
		 * One-based level chosen by the last level click, and sent when Continue is pressed.
		 */
		int selectedLevel = 0;
		int currentLevel = 0;
		
		

        @Override
        public void onCreate(Bundle savedInstanceState) {
        	SoundManager.resume();
        	super.onCreate(savedInstanceState);   
        	setContentView(R.layout.level_screen);
        	// Reported if the user leaves without a game result that overrides it.
        	setResult(LEVEL_SCREEN);

        	appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        	int selectedProfile = appSettings.getInt("SelectedProfile", 1);
        	// Profile 1, the default, gives the store "main.StaticMotionDemo_profile1".
        	String profileName = "main.StaticMotionDemo_profile"+selectedProfile;
        	profileSettings = getSharedPreferences (profileName, MODE_PRIVATE);
        	numCompletedLevels = profileSettings.getInt("NumCompletedLevels", 0);
        	editor = profileSettings.edit();
        	
        	// Built before findButtons, which looks up Continue, Cancel and the speed radios
        	// inside this dialog.
        	dialogStartLevel = new Dialog (this);
        	dialogStartLevel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	dialogStartLevel.setContentView(R.layout.dialog_level_start);
        	
        	
        	tvTitle = (TextView) dialogStartLevel.findViewById(R.id.title);
     
        	GameIntent = new Intent(this, GameScreen.class);

        	
        	editorApp = appSettings.edit();
        	
        	findButtons();
            
            initializeMuteButton();
        	
        	clickButtons();
        	
        	editor.commit();
        }
        
        /**
         * Binds the views and sets the first look of the grid, applying in order the lock by
         * completed count, the highlight when all four speed scores are set, and the cap at
         * sixteen playable levels.
         */
        void findButtons()
        {
        	muteButton = (ToggleButton) findViewById(R.id.button_music);
        	
         	
        	continueButton = (Button) dialogStartLevel.findViewById(R.id.continue0);
        	cancelButton = (Button) dialogStartLevel.findViewById(R.id.cancel0);
            	
        	speedRadioGroup = (RadioGroup) dialogStartLevel.findViewById(R.id.speedRadioGroup);
        	speedRadioSlow = (RadioButton) dialogStartLevel.findViewById(R.id.speedRadio1);
        	speedRadioMedium = (RadioButton) dialogStartLevel.findViewById(R.id.speedRadio2);
        	speedRadioFast = (RadioButton) dialogStartLevel.findViewById(R.id.speedRadio3);
            speedRadioLightning = (RadioButton) dialogStartLevel.findViewById(R.id.speedRadio4);
            
        	for (int i=0; i<NUM_LEVELS; i++)
        	{
        		
        		String key = "level"+(i+1);
                // Resolves the id by its name ("level1", "level2", ...) in the app package, so
                // button order follows the id names rather than the layout order.
                int levelId = getResources().getIdentifier(key, "id", "main.StaticMotionDemo");
                levelButton[i] = (Button) findViewById(levelId);
        		
                // Example: with numCompletedLevels 2, index 3 (level 4) is locked and index 2
                // (level 3) stays playable.
                if (i>numCompletedLevels && !devMode)
        		{
        			levelButton[i].setEnabled(false);
        			levelButton[i].setTextColor(Color.argb(150, 174, 174, 198));
        		}
        		boolean isHighlight = true;
        		Boolean score;
        		
        		// Keys LevelN_0 to LevelN_3 are one flag per speed; a single missing or false flag
        		// removes the highlight.
        		for (int j=0; j<4; j++)
        		{
        			key = "Level"+(i+1)+"_"+j;
                	score = profileSettings.getBoolean(key, false);
                	if (!score)
        			{
        				isHighlight = false;
        			}
        		}
        		if (isHighlight)
        		{
        			levelButton[i].setBackgroundResource(R.drawable.android_button100);
        		}
        		// only the first 16 levels can be played
        		if (i>15)
        		{
        			levelButton[i].setEnabled(false);
        			levelButton[i].setTextColor(Color.argb(150, 174, 174, 198));
        			levelButton[i].setBackgroundResource(R.drawable.android_button);
        		}
        	}
        	
        }
        
        /**
         * Sets the toggle from the app-wide "MuteAll" flag, which counts as unmuted when absent.
         */
        void initializeMuteButton()
        {
        	mute = appSettings.getBoolean("MuteAll", false);
        	if (!mute)
         	{
         		muteButton.setChecked(false);
         	}
         	else if (mute)
         	{
         		muteButton.setChecked(true);
         	}
        	
        }

       /**
        * The request code is not checked; any other result code leaves this screen open so the
        * player is back at the grid.
        */
       @Override
       protected void onActivityResult(int requestCode, int resultCode, Intent data)
       {
    	   if (resultCode == EXIT_TO_TITLE_SCREEN)
    	   {
    		   setResult(EXIT_TO_TITLE_SCREEN);
    	       finish();
    	   }
    	   
    	   else if (resultCode == QUIT)
    	   {
    		   setResult(QUIT);
    		   finish();
    	   }
    	   
       }
      
       /**
        * Acts on the clicked button by comparing it with each known button by reference, so a view
        * that is not among them does nothing.
        */
       void buttonActions(Button button)
       {
    	   for (int k=0; k<NUM_LEVELS; k++)
			{
				if (button == levelButton[k])
				{	
					// All four radios are reset first so that highlights from a level opened
					// earlier do not remain.
					speedRadioSlow.setButtonDrawable(R.drawable.speed_radio_button);
	        	 	speedRadioMedium.setButtonDrawable(R.drawable.speed_radio_button);
	        	 	speedRadioFast.setButtonDrawable(R.drawable.speed_radio_button);
	        	 	speedRadioLightning.setButtonDrawable(R.drawable.speed_radio_button);
	        	 	selectedLevel = k+1;
	        	 	
	        	 	// Absent values give 1, the medium radio; values outside 0 to 3 leave the
	        	 	// radio selection as it was.
	        	 	int difficultySetting = profileSettings.getInt("DifficultyType", 1);
	        	 	
	        	 	Boolean score;
	    			
	            	for (int j=0; j<4; j++)
	            	{
	            		
	            		
	            		String key = "Level"+(selectedLevel)+"_"+j;
	                	score = profileSettings.getBoolean(key, false);
	                	if (score)
	                	{
	                		if(j==0){
	                			speedRadioSlow.setButtonDrawable(R.drawable.speed_radio_button_hl);}
	                		else if(j==1){
	                			speedRadioMedium.setButtonDrawable(R.drawable.speed_radio_button_hl);}
	                		else if(j==2){
	                			speedRadioFast.setButtonDrawable(R.drawable.speed_radio_button_hl);}
	                		else if(j==3){
	                			speedRadioLightning.setButtonDrawable(R.drawable.speed_radio_button_hl);}
	                	}
	            	}
	            	// If the selection changes, check() fires the radio listener, which writes the
	            	// same DifficultyType back and commits it.
	            	if (difficultySetting==0)
	            	{
	            		speedRadioGroup.check(R.id.speedRadio1);
	            	}
	            	else if (difficultySetting==1)
	            	{
	            		speedRadioGroup.check(R.id.speedRadio2);
	            	}
	            	else if (difficultySetting==2)
	            	{
	            		speedRadioGroup.check(R.id.speedRadio3);
	            	}
	            	else if (difficultySetting==3)
	            	{
	            		speedRadioGroup.check(R.id.speedRadio4);
	            	}
					// After showing, the view lookups and listeners are done again through
					// findButtons and clickButtons.
					dialogStartLevel.show();
					initialCheck=false;
					findButtons();
					clickButtons();
				}
			}
			
			if (button == continueButton)
			{
				
				dialogStartLevel.dismiss();
				// The level goes out in a "LevelParameters" broadcast under "CurrentLevel", and
				// separately to GameScreen under "Current Level", with a space.
				Intent i = new Intent("LevelParameters");
		 		i.putExtra("CurrentLevel", selectedLevel);
		 		editor.commit();
		 		sendBroadcast(i); // Send the broadcast with values
				
				GameIntent.putExtra("Current Level", selectedLevel);
				// The result comes back to onActivityResult with request code 0.
				startActivityForResult(GameIntent, 0);
			}
			
			if (button == cancelButton)
			{				
				dialogStartLevel.dismiss();
			}
			// By the time the click arrives the toggle has already changed state, so its current
			// state is saved as "MuteAll" in the app-wide store (not the profile) and applied to
			// SoundManager.
			if (button == muteButton)
			{
				if (!muteButton.isChecked())
				{
					editorApp.putBoolean("MuteAll", false);
					editorApp.commit();
					SoundManager.unmute();
					muteButton.setChecked(false);
				}
				else if (muteButton.isChecked())
				{
					editorApp.putBoolean("MuteAll", true);
					editorApp.commit();
					SoundManager.mute();
					muteButton.setChecked(true);
				}
			}
			
			if (button == muteButton2)
			{
				if (!muteButton2.isChecked())
				{
					muteButton2.setChecked(false);
				}
				else if (muteButton2.isChecked())
				{
					muteButton2.setChecked(true);
				}
			}
       }
        
      
        /**
         * Attaches click listeners to the mute toggle, the level buttons and the dialog buttons,
         * each routed to buttonActions, plus the speed radio listener.
         */
        void clickButtons()
        {
        	
        	if (muteButton != null)
   		 	{
   		 			  muteButton.setOnClickListener(new View.OnClickListener() {
   		 				  
	 		 	      				@Override
	 		 	      				public void onClick(View view) {
   		 				
   		 		      buttonActions(muteButton);
	 		 			  
   		 	      				}
   		 			  });
   		 	}
   		 
        	for (int i=0; i<NUM_LEVELS; i++)
            {
         	   if (levelButton[i] != null)
         	   {
         		   // A final copy is needed so the anonymous listener captures this iteration's
         		   // button.
         		   final Button button = levelButton[i];
         		   
         		  levelButton[i].setOnClickListener(new View.OnClickListener() {
  		      				@Override
  		      				public void onClick(View view) {
  		      				
  		      					SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
  		      		
  		      				  
  		 		 			  buttonActions(button);
  		 		      				
         		        
         			  }
               });

         	  }
            }
        
        	if (continueButton != null)
  		 	{
  		 		continueButton.setOnClickListener(new View.OnClickListener() {
  		      				@Override
  		      				public void onClick(View view) {
  		      				
  		      				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
  		      		
  		      				  
  		 		 		      buttonActions(continueButton);
  		 		      				
  		 	      				}
  		 			  });
  		 	}
        	
  		 	if (cancelButton != null)
  		 	{
  		 			  cancelButton.setOnClickListener(new View.OnClickListener() {
  		 				  
  		 		      				@Override
  		 		      				public void onClick(View view) {
  		 				
  		 	    				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
	  		 		      				
  		 		      buttonActions(cancelButton);
  		 			  
  		 	      				}
  		 			  });
  		 	}
  		 	  
  		 	// Maps the checked radio to DifficultyType 0 to 3 and commits at once, so the chosen
  		 	// speed persists even if the dialog is then cancelled.
  		 	speedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
  				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
  					
  					
  					if(!initialCheck)
  					{
  						SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
  					}
  					
  					
  					if (checkedId == R.id.speedRadio1) {
	      		 		editor.putInt("DifficultyType", 0);
	      		    }
	      		 	else if (checkedId == R.id.speedRadio2) {
	      		 		editor.putInt("DifficultyType", 1);
	      		    }
	      		 	else if (checkedId == R.id.speedRadio3) {
	      		 		editor.putInt("DifficultyType", 2);
	      		    }
	      		 	else if (checkedId == R.id.speedRadio4) {
	      		 		editor.putInt("DifficultyType", 3);
	      		    }
	      		 editor.commit();
          		}
  			});
        }
        
          
        @Override
        protected void onPause() {
        	super.onPause();
        	// Pairs with the SoundManager.resume calls in onCreate and onResume.
        	SoundManager.pause();
        }
        
        @Override
        protected void onResume() {
        	SoundManager.resume();
        	super.onResume();
        	
        	initializeMuteButton();
        	// The profile and its progress are read again because they may have changed while
        	// another screen was in front, for example after a game.
        	appSettings = PreferenceManager.getDefaultSharedPreferences(this);
        	int selectedProfile = appSettings.getInt("SelectedProfile", 1);
        	String profileName = "main.StaticMotionDemo_profile"+selectedProfile;
        	profileSettings = getSharedPreferences (profileName, MODE_PRIVATE);
        	numCompletedLevels = profileSettings.getInt("NumCompletedLevels", 0);
        	editor = profileSettings.edit();
        
        	editorApp = appSettings.edit();
        	
        	
        	editor.commit();
        		// Unlike findButtons, this sets both the enabled and locked states and both
        		// backgrounds, so a newly completed level unlocks and highlights change correctly.
        		for (int i=0; i<NUM_LEVELS; i++)
            	{
            		
            		String key = "level"+(i+1);
                    
                	int levelId = getResources().getIdentifier(key, "id", "main.StaticMotionDemo");
                    levelButton[i] = (Button) findViewById(levelId);
            		
            		if (i>numCompletedLevels && !devMode)
            		{
            			
            			levelButton[i].setEnabled(false);
            			levelButton[i].setTextColor(Color.argb(150, 174, 174, 198));
            			
            		}
            		else
            		{
            			levelButton[i].setEnabled(true);
            			levelButton[i].setTextColor(Color.argb(255, 255, 255, 255));
            		}
            		
            		
            		boolean isHighlight = true;
            		Boolean score;
            		
            		
                		for (int j=0; j<4; j++)
                		{
                		
                		
                		 key = "Level"+(i+1)+"_"+j;
                    	 score = profileSettings.getBoolean(key, false);
                    	if (!score)
                    	{
                    		isHighlight = false;
                    	}
                    	
                    
                	}
                    	
                		if (isHighlight)
                    	{
                    		levelButton[i].setBackgroundResource(R.drawable.android_button100);
                    	}
                		else
                		{
                			levelButton[i].setBackgroundResource(R.drawable.android_button);
                		}
                		
                
                	
                	// only the first 16 levels can be played
                	if (i>15)
            		{
            			levelButton[i].setEnabled(false);
            			levelButton[i].setTextColor(Color.argb(150, 174, 174, 198));
            			levelButton[i].setBackgroundResource(R.drawable.android_button);
            		}
                  
            	}
        }
        
      
}
