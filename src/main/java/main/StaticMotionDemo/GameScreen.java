/*
 * Runs one level of the game inside an Activity. On creation it reads the selected profile's
 * difficulty and progress from shared preferences, then either reuses an Engine kept across a
 * configuration change or builds a new one and loads the level passed in the intent. A background
 * loop polls the level about every 16 ms, copies its energy into the progress bar, and posts
 * mUpdateResults to the UI handler whenever the level is completed or failed. updateResultsInUi
 * then records progress and shows the complete or fail dialog. Touches are copied into TouchTask,
 * which feeds them to the level while holding gameEngine.LOCK; startLevel holds the same lock
 * while it reloads the scene.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import engine.Engine;
import engine.input.Input;
import engine.render.GameRenderer;
import engine.resourceManager.Resource;
import engine.sound.SoundManager;

import main.level.Level;

public class GameScreen extends Activity {
	
	Input input;
	Engine gameEngine;
	
	/* Thread kills itself safely */
	private volatile Thread gameThread;
	
	GameRenderer renderer;
	GLSurfaceView gameView;
	
	boolean running = true;
	
	/**
	 * The speed that startLevel applies to the next level. The MEDIUM default matches the stored
	 * default of 1. onCreate, updateRadioButtons and both radio listeners overwrite it from the
	 * profile or the user's choice.
	 */
	Level.DifficultyType difficultyType = Level.DifficultyType.MEDIUM;
	
	ToggleButton muteButton;
	ToggleButton muteButton2;
	/**
	 * The unnumbered group sits in the level-complete dialog and the "2" group in the fail dialog.
	 * Both layouts use the same view ids, so each lookup goes through its own dialog, and the code
	 * keeps the two groups checked on the same speed.
	 */
	RadioGroup speedRadioGroup;
	RadioGroup speedRadioGroup2;
	RadioButton speedRadioSlow;
	RadioButton speedRadioSlow2;
	RadioButton speedRadioMedium;
	RadioButton speedRadioMedium2;
	RadioButton speedRadioFast;
	RadioButton speedRadioFast2;
	RadioButton speedRadioLightning;
	RadioButton speedRadioLightning2;
	Button buttonSounds;
	Button buttonMusic;
	
	Dialog dialogFail;
	Dialog dialogPause;
	Dialog dialogLevelComplete;
	Dialog dialogHUD;
	TextView parameter1;
	TextView parameter2;
	TextView levelCompleteText;
	ProgressBar progressBar;
	ProgressBar secondaryProgress;
	TextView level_no;
	
	Button pause_Resume;
	Button pause_Restart;
	Button pause_LevelSelect;
	Button pause_Exit;
	Button complete_LevelSelect;
	Button complete_Restart;
	Button complete_NextLevel;	
	Button fail_Restart;
	Button fail_LevelSelect;
	
    /**
     * Because of FLAG_ACTIVITY_FORWARD_RESULT, whatever result EndScreen sets goes to the activity
     * that started this screen, not back to this one.
     */
    Intent EndIntent;	
    /**
     * Returned to the caller by the pause menu's Exit button so that it can go back to the title
     * screen.
     */
    static final int EXIT_TO_TITLE_SCREEN = 60;  // The result code
	
    /**
     * appSettings holds app-wide values (SelectedProfile, MuteAll). profileSettings is one file
     * per profile and holds NumCompletedLevels, DifficultyType and a LevelN_D flag for each level
     * and speed finished.
     */
    SharedPreferences appSettings;
    SharedPreferences profileSettings;
	/**
	 * Read once in onCreate and not reloaded. Later comparisons in updateResultsInUi therefore use
	 * the count as it was when this screen opened, even after a new value has been committed.
	 */
	private int numCompletedLevels;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editorApp;
	
	/**
	 * These flags make updateResultsInUi act only once per outcome, although the game loop keeps
	 * posting while the state stays COMPLETED or FAILED. startLevel clears them.
	 */
	boolean levelCompletedFlag = false;
	boolean levelFailFlag = false;

	MediaRecorder m_recorder;
	Runnable runnable;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EndIntent = new Intent(this, EndScreen.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        
        setContentView(R.layout.game_screen);
    	
    	gameView = (GLSurfaceView) findViewById(R.id.SV);
    	
    	gameView.setOnTouchListener(touchListener);
    	
    	SoundManager.playMusic(R.raw.music_area_1, 0.0f);
    	
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        appSettings = PreferenceManager.getDefaultSharedPreferences(this);
		// The profile index defaults to 1. For example, profile 2 gives the file name
		// "main.StaticMotionDemo_profile2".
		int selectedProfile = appSettings.getInt("SelectedProfile", 1);
        
		String profileName = "main.StaticMotionDemo_profile" + selectedProfile;
        profileSettings = getSharedPreferences(profileName, MODE_PRIVATE);
        numCompletedLevels = profileSettings.getInt("NumCompletedLevels", 0);
        editor = profileSettings.edit();
        editorApp = appSettings.edit();
        
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shows a full bar until the game loop's first pass replaces it with the level's energy.
        progressBar.setProgress(100);
        
        level_no = (TextView) findViewById(R.id.level);
        
		// Each dialog is non-cancelable, so the back key cannot dismiss it. Only its own buttons
		// close it, and those buttons also set the matching level state.
		dialogFail = new Dialog(this, R.style.TransparentTheme1);
		dialogFail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFail.setContentView(R.layout.dialog_fail);
		dialogFail.setCancelable(false);
		fail_Restart = (Button) dialogFail.findViewById(R.id.failRestart);
		fail_LevelSelect = (Button) dialogFail.findViewById(R.id.failLevelSelect);
		
		dialogPause = new Dialog(this, R.style.TransparentTheme1);
		dialogPause.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogPause.setContentView(R.layout.dialog_pause);
		dialogPause.setCancelable(false);
		pause_Resume = (Button) dialogPause.findViewById(R.id.pauseResume);
		pause_Restart = (Button) dialogPause.findViewById(R.id.pauseRestart);
		pause_LevelSelect = (Button) dialogPause.findViewById(R.id.pauseLevelSelect);
		pause_Exit = (Button) dialogPause.findViewById(R.id.pauseExit);
		buttonMusic = (Button) dialogPause.findViewById(R.id.button_music);
		
		dialogLevelComplete = new Dialog(this, R.style.TransparentTheme1);
		dialogLevelComplete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogLevelComplete.setContentView(R.layout.dialog_level_complete);
		dialogLevelComplete.setCancelable(false);
		complete_LevelSelect = (Button) dialogLevelComplete.findViewById(R.id.completeLevelSelect);
		complete_Restart = (Button) dialogLevelComplete.findViewById(R.id.completeRestart);
		complete_NextLevel = (Button) dialogLevelComplete.findViewById(R.id.completeNextLevel);
		levelCompleteText = (TextView) dialogLevelComplete.findViewById(R.id.title);
		
		speedRadioGroup = (RadioGroup) dialogLevelComplete.findViewById(R.id.speedRadioGroup);
		speedRadioSlow = (RadioButton) dialogLevelComplete.findViewById(R.id.speedRadio1);
		speedRadioMedium = (RadioButton) dialogLevelComplete.findViewById(R.id.speedRadio2);
		speedRadioFast = (RadioButton) dialogLevelComplete.findViewById(R.id.speedRadio3);
		speedRadioLightning = (RadioButton) dialogLevelComplete.findViewById(R.id.speedRadio4);
		
		speedRadioGroup2 = (RadioGroup) dialogFail.findViewById(R.id.speedRadioGroup);
		speedRadioSlow2 = (RadioButton) dialogFail.findViewById(R.id.speedRadio1);
		speedRadioMedium2 = (RadioButton) dialogFail.findViewById(R.id.speedRadio2);
		speedRadioFast2 = (RadioButton) dialogFail.findViewById(R.id.speedRadio3);
		speedRadioLightning2 = (RadioButton) dialogFail.findViewById(R.id.speedRadio4);
		
		// Both toggles come from the pause dialog. muteButton uses the same view as buttonMusic.
		muteButton = (ToggleButton) dialogPause.findViewById(R.id.button_music);
		muteButton2 = (ToggleButton) dialogPause.findViewById(R.id.button_music2);

        boolean mute = appSettings.getBoolean("MuteAll", false);
        
        // Music
		if (mute == false) {
			muteButton.setChecked(false);
		} else if (mute == true) {
			muteButton.setChecked(true);
		}
		
		// Stored codes are 0 = SLOW, 1 = MEDIUM, 2 = FAST, 3 = LIGHTNING. Any other value keeps
		// MEDIUM and leaves no radio checked. The listeners are attached later, in clickButtons,
		// so these check calls neither play the button sound nor write to the profile.
		int difficultySetting = profileSettings.getInt("DifficultyType", 1);
		
		if (difficultySetting == 0) {
	    	difficultyType = Level.DifficultyType.SLOW;
	    	speedRadioGroup.check(R.id.speedRadio1);
	    	speedRadioGroup2.check(R.id.speedRadio1);
		} else if (difficultySetting == 1) {
	    	difficultyType = Level.DifficultyType.MEDIUM;
	    	speedRadioGroup.check(R.id.speedRadio2);
	    	speedRadioGroup2.check(R.id.speedRadio2);
		} else if (difficultySetting == 2) {
	    	difficultyType = Level.DifficultyType.FAST;
	    	speedRadioGroup.check(R.id.speedRadio3);
	    	speedRadioGroup2.check(R.id.speedRadio3);
		} else if (difficultySetting == 3) {
	    	difficultyType = Level.DifficultyType.LIGHTNING;
	    	speedRadioGroup.check(R.id.speedRadio4);
	    	speedRadioGroup2.check(R.id.speedRadio4);
		}
        
        /* get current level extra from intent */
        	Bundle extras = getIntent().getExtras();

    	// Returns the engine that onRetainNonConfigurationInstance handed back before the activity
    	// was recreated. It is null on a fresh start.
    	if (getLastNonConfigurationInstance() != null) {
    		/* engine was retained across a configuration change */
    		gameEngine = (Engine)getLastNonConfigurationInstance();
    		// The retained engine still refers to the previous activity's input, so it is pointed
    		// at this instance's field.
    		gameEngine.input = input;
    		/* intialise the game renderer with the scale of the current device */
    		renderer = new GameRenderer(this, dm.heightPixels / 768.0f, gameEngine);
    		
    		/* Keep the game paused and show the pause menu */
    		gameEngine.level.setLevelState(Level.LevelState.PAUSED);
    		
            // The stored difficulty is applied again because it may differ from the one the
            // retained engine was using; the label is set after it, so it shows that speed.
            gameEngine.level.setDifficulty(difficultyType);
            level_no.setText("Level " + gameEngine.level.currentLevel + " - " + gameEngine.level.getSpeedString());
            dialogPause.show();
    	} else {
    		/* engine is null and new game needs to start */
    		/* pass display metrics into engine to calculate game scaling */
    		gameEngine = new Engine(this, input, dm);
    		/* intialise the game renderer with the scale of the current device */
    		renderer = new GameRenderer(this, dm.heightPixels / 768.0f, gameEngine);
    		
            // Without extras the engine's own currentLevel is used. With extras but no "Current
            // Level" key, Bundle.getInt gives 0.
            if(extras != null) {
            	gameEngine.level.currentLevel = extras.getInt("Current Level");
            }
            
    		startLevel(gameEngine.level.currentLevel);
    	}
    	
    	// The renderer is attached only once the engine and the level exist, because GameRenderer
    	// is built around gameEngine.
    	gameView.setRenderer(renderer);
		
		// Called after the dialogs and their views are looked up, and after the initial radio
		// checks, so those checks do not fire the listeners.
		clickButtons();
    	
    	/* Create our new game loop thread */
    	startGameLoop();
    }
    
    /**
     * Written only by the game loop thread, to time the current frame.
     */
    long beforeTime;
    /**
     * Created during construction on the UI thread, so posted runnables run there and may touch
     * dialogs and views.
     */
    final Handler mHandler = new Handler();
    
    /**
     * The loop runs only while gameThread still refers to this thread. stopGameLoop ends it by
     * clearing that field. A later call to startGameLoop replaces the field, which makes any older
     * loop exit at its next check.
     */
    protected void startGameLoop() {
    	gameThread = new Thread() {
    		@Override
    		public void run() {
    			while (Thread.currentThread() == gameThread)
    			{
					beforeTime = System.nanoTime();
					
					// Energy is truncated to an int; for example, 57.9 shows as 57.
					progressBar.setProgress((int)gameEngine.level.getEnergy());
					
					// Posted on every pass while the state holds, so the runnable can queue up
					// many times. The completed and fail flags turn the repeats into no-ops.
					if(gameEngine.level.getLevelState() == Level.LevelState.COMPLETED || gameEngine.level.getLevelState() == Level.LevelState.FAILED) {
	                    // Post a new runnable to the handler to change the UI
	                    mHandler.post(mUpdateResults);
					}
					
					// Aims for a 16 ms frame. If the pass took 3 ms the thread sleeps 13 ms; if it
					// took 20 ms the result is -4 and the sleep is skipped.
					long sleepTime = 16 - ((System.nanoTime() - beforeTime) / 1000000);
					
					if (sleepTime > 0) {
						try {
							// An interrupt from stopGameLoop cuts this sleep short. The while
							// condition then sees that gameThread has changed and the loop ends.
							Thread.sleep(sleepTime);
						} catch (InterruptedException ex) {
						}
					}
				}
    		}
    	};
    	
    	// As a daemon thread it does not keep the process's JVM alive on its own.
    	gameThread.setDaemon(true);
    	gameThread.start();
    }
    
    public synchronized void stopGameLoop() {
    	if (gameThread != null) {
    		// The field is cleared before the interrupt, so when the woken thread rechecks its
    		// loop condition it already fails. The method is synchronized so two callers cannot
    		// both take and interrupt the same thread.
    		Thread moribund = gameThread;
    		gameThread = null;
    		moribund.interrupt();
    	}
    }
    
    /**
     * Reloads the scene for levelNo. Clearing the flags first lets the next completion or failure
     * show its dialog again.
     */
    public void startLevel(int levelNo) {
    	levelCompletedFlag = false;
    	levelFailFlag = false;
    	
        String levelName = "main_level_" + levelNo;
      
        // Resolves raw resource "main_level_<n>" in package main.StaticMotionDemo. For example,
        // level 5 gives main_level_5. getIdentifier returns 0 when no such resource exists.
        int ID = getResources().getIdentifier(levelName, "raw", "main.StaticMotionDemo");
        
        // Holding the engine lock keeps touch handling in TouchTask from reaching the
        // scene while it is cleared and reloaded.
        synchronized(gameEngine.LOCK) {
        	gameEngine.scene.cleanup();
        	
        	gameEngine.level.setDifficulty(difficultyType);
        	
            level_no.setText("Level " + gameEngine.level.currentLevel + " - " + gameEngine.level.getSpeedString());
        	gameEngine.loadLevel(ID);
        }
        
        // Commits any pending profile edits, for example a NumCompletedLevels value put by
        // updateResultsInUi.
        editor.commit();
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
    	// Menu and Back both toggle between IN_PLAY and PAUSED. In any other state, such as
    	// COMPLETED, nothing happens here. super.onKeyDown is reached for every key in either
    	// case.
    	switch (keycode) {
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_BACK:
    		if (gameEngine.level.getLevelState() == Level.LevelState.IN_PLAY) {
    			gameEngine.level.setLevelState(Level.LevelState.PAUSED);
    			
    			dialogPause.show();
    		} else if (gameEngine.level.getLevelState() == Level.LevelState.PAUSED) {
    			gameEngine.level.setLevelState(Level.LevelState.IN_PLAY);
    			dialogPause.dismiss();
    		}
			break;
		}
    	
    	return super.onKeyDown(keycode, event);
    }
    
    @Override
    protected void onPause() {
		super.onPause();
		
		SoundManager.pause();
		
		/* Tell the GLSurfaceView to pause */
		gameView.onPause();
		// Also marks the level PAUSED so that game logic stops while the activity is in the
		// background.
		gameEngine.level.setLevelState(Level.LevelState.PAUSED);
	}
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Runs when the activity returns from being stopped. The level is paused again and the
    	// pause menu is shown, so play resumes only through Resume or the key toggle.
    	gameEngine.level.setLevelState(Level.LevelState.PAUSED);
		dialogPause.show();
    }
    
    @Override
    protected void onResume() {
		super.onResume();
		
		SoundManager.resume();
		
		/* Tell the GLSurfaceView to resume */
		gameView.onResume();
		// Runs after the GL view resumes. It visits every resource the manager counts and sets
		// _name to -1 only on those whose type is TEXTURE.
		for (int i = 0; i < gameEngine.resourceManager.getNumResources(); i++) {
			if (gameEngine.resourceManager.resources.get(i).getType().equals(Resource.ResourceType.TEXTURE)) {
				Texture2D texture2D = (Texture2D) gameEngine.resourceManager.resources.get(i).getData();
				texture2D._name = -1;
			}
		}
	}
    
    @Override
    protected void onDestroy() {
        SoundManager.playMusic(R.raw.music_lobby, 2.298f);
    	
    	// The loop is stopped before the lock wait so it cannot post further results to a
    	// destroyed activity.
    	stopGameLoop();
    	
    	// Wait until no one else holds the engine lock
    	synchronized(gameEngine.LOCK){
    	}
    	
    	super.onDestroy();
    }

    /**
     * A single runnable instance is reused for every post from the game loop.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
    
    /**
     * Runs on the UI thread through mHandler. For example, if level 3 is completed at FAST while
     * numCompletedLevels is 2, it stores NumCompletedLevels 3 and Level3_2 = true, then shows the
     * complete dialog with the highlights refreshed.
     */
    private void updateResultsInUi() {
    	if (gameEngine.level.getLevelState() == Level.LevelState.COMPLETED && !levelCompletedFlag) {
    		levelCompletedFlag = true;
    		SoundManager.playSound(R.raw.sfx_levelcomplete, 0.65f, 0.65f, 1, 0, 1.0f);
    		
    		// The speed recorded as finished is the one stored in the profile. The radio listeners
    		// commit every change, so it matches the latest choice.
    		int difficulty = profileSettings.getInt("DifficultyType", 1);
    		
    		levelCompleteText.setText("Level " + gameEngine.level.currentLevel + " Complete");
    		
			if (numCompletedLevels < gameEngine.level.currentLevel) {
				editor.putInt("NumCompletedLevels", gameEngine.level.currentLevel);
			}
			
			// Taken together, these two checks enable Next Level only for levels 1 to 15.
			if (gameEngine.level.currentLevel > 76) {
				complete_NextLevel.setEnabled(false);
			} else {
				complete_NextLevel.setEnabled(true);
			}
			
			if (gameEngine.level.currentLevel > 15) {
				complete_NextLevel.setEnabled(false);
			}

			// Same key format that updateRadioButtons reads, e.g. level 3 finished at FAST (2)
			// gives "Level3_2".
			String levelKey = "Level" + gameEngine.level.currentLevel + "_" + difficulty;
			
			editor.putBoolean(levelKey, true);
			// One commit writes both the level flag and any NumCompletedLevels value put above.
			editor.commit();
			
    		// A level above 15 opens EndScreen and closes this screen instead of showing the
    		// complete dialog.
    		if (gameEngine.level.currentLevel > 15) {
    			startActivity(EndIntent);
    			finish();
    		} else if (numCompletedLevels < 77 && gameEngine.level.currentLevel == 77) {
    			startActivity(EndIntent);
    			finish();
    		} else {
				// The highlights are refreshed before showing, so the difficulty just finished
				// already appears marked.
				updateRadioButtons();
	    		dialogLevelComplete.show();
    		}
		} else if (gameEngine.level.getLevelState() == Level.LevelState.FAILED && !levelFailFlag) {
    		levelFailFlag = true;
    		SoundManager.playSound(R.raw.sfx_levelfail, 0.65f, 0.65f, 1, 0, 1.0f);
    		
    		updateRadioButtons();

    		dialogFail.show();
		}
    }
    
    /**
     * Attaches every dialog button and radio listener. It must run after onCreate has looked up
     * the views it uses.
     */
    void clickButtons() {
		if (muteButton != null) {
			muteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A ToggleButton flips its checked state before onClick runs, so isChecked
					// already reports the new choice. The choice is saved to the app-wide MuteAll
					// setting.
					if (muteButton.isChecked() == false) {
						// Save checked state to preferences
						editorApp.putBoolean("MuteAll", false);
						editorApp.commit();
						SoundManager.unmute();
						muteButton.setChecked(false);
					} else if (muteButton.isChecked() == true) {
						// Save checked state to preferences
						editorApp.putBoolean("MuteAll", true);
						editorApp.commit();
						SoundManager.mute();
						muteButton.setChecked(true);
					}
				}
			});
		}
		
		pause_Resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				
				// The dialog cannot be cancelled, so this button and the Menu/Back toggle are how
				// play resumes from the pause menu.
				gameEngine.level.setLevelState(Level.LevelState.IN_PLAY);
				dialogPause.dismiss();
			}
		});
		
		// Finishes without setting a result, unlike Exit, which returns EXIT_TO_TITLE_SCREEN.
		pause_LevelSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogPause.dismiss();
				finish();
			}
		});
		
		pause_Restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Click on restart button
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogPause.dismiss();
				
				// Reloads the same level using whatever difficultyType holds at this moment.
				startLevel(gameEngine.level.currentLevel);
			}
		});
					
		pause_Exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				setResult(EXIT_TO_TITLE_SCREEN);
				finish();
			}
		});
		
		complete_LevelSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogLevelComplete.dismiss();
				finish();
			}
		});
		
		complete_Restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Click on restart button
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogLevelComplete.dismiss();
				startLevel(gameEngine.level.currentLevel);
			}
		});
		
		complete_NextLevel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogLevelComplete.dismiss();
				// Advances the level before reloading. For example, level 4 becomes 5 and loads
				// main_level_5. The button is only enabled for levels up to 15.
				gameEngine.level.currentLevel = gameEngine.level.currentLevel + 1;
				startLevel(gameEngine.level.currentLevel);
			}
		});

		fail_LevelSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogFail.dismiss();
				finish();
			}
		});
		
		fail_Restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				dialogFail.dismiss();
				startLevel(gameEngine.level.currentLevel);
			}
		});
		
		// Maps the checked radio to both the in-memory difficulty and the stored code (slow 0
		// through lightning 3), and commits at once. The new speed applies from the next
		// startLevel.
		speedRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				
		        if (checkedId == R.id.speedRadio1) {
		        	difficultyType = Level.DifficultyType.SLOW;
		        	editor.putInt("DifficultyType", 0);
		        } else if(checkedId == R.id.speedRadio2) {
		        	difficultyType = Level.DifficultyType.MEDIUM;
		        	editor.putInt("DifficultyType", 1);
		        } else if(checkedId == R.id.speedRadio3) {
		        	difficultyType = Level.DifficultyType.FAST;
		        	editor.putInt("DifficultyType", 2);
		        } else if(checkedId == R.id.speedRadio4) {
		        	difficultyType = Level.DifficultyType.LIGHTNING;
		        	editor.putInt("DifficultyType", 3);
		        }
				
				editor.commit();
			}
		});
		
		// Handles the fail dialog's group with the same mapping, so a choice made in either dialog
		// is stored the same way.
		speedRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SoundManager.playSound(R.raw.sfx_button, 1.0f, 1.0f, 1, 0, 0.0f);
				
		        if (checkedId == R.id.speedRadio1) {
		        	difficultyType = Level.DifficultyType.SLOW;
		        	editor.putInt("DifficultyType", 0);
		        } else if(checkedId == R.id.speedRadio2) {
		        	difficultyType = Level.DifficultyType.MEDIUM;
		        	editor.putInt("DifficultyType", 1);
		        } else if(checkedId == R.id.speedRadio3) {
		        	difficultyType = Level.DifficultyType.FAST;
		        	editor.putInt("DifficultyType", 2);
		        } else if(checkedId == R.id.speedRadio4) {
		        	difficultyType = Level.DifficultyType.LIGHTNING;
		        	editor.putInt("DifficultyType", 3);
		        }
				
				editor.commit();
			}
		});
    }
    
    /**
     * Resets all eight speed radios to the plain drawable, then highlights every speed at which
     * the current level has been finished. For example, with Level3_0 and Level3_2 true, Slow and
     * Fast are highlighted in both dialogs. It finally rechecks both groups from the stored
     * difficulty.
     */
    public void updateRadioButtons() {
		//Reset all buttons
		speedRadioSlow.setButtonDrawable(R.drawable.speed_radio_button);
		speedRadioSlow2.setButtonDrawable(R.drawable.speed_radio_button);
		
		speedRadioMedium.setButtonDrawable(R.drawable.speed_radio_button);
		speedRadioMedium2.setButtonDrawable(R.drawable.speed_radio_button);
		
		speedRadioFast.setButtonDrawable(R.drawable.speed_radio_button);
		speedRadioFast2.setButtonDrawable(R.drawable.speed_radio_button);
		
		speedRadioLightning.setButtonDrawable(R.drawable.speed_radio_button);
		speedRadioLightning2.setButtonDrawable(R.drawable.speed_radio_button);
		
		String levelKey;
		Boolean score;
		
		// j: 0 = Slow, 1 = Medium, 2 = Fast, 3 = Lightning
		for (int j = 0; j < 4; j++) {
		    // Builds keys in the same format that updateResultsInUi writes, from "Level<n>_0" up
		    // to "Level<n>_3".
		    levelKey = "Level" + gameEngine.level.currentLevel + "_" + j;
		    score = profileSettings.getBoolean(levelKey, false);
		    
			// Highlight each difficulty this level has been completed at
			if(score == true) {
				if (j == 0) {
					speedRadioSlow.setButtonDrawable(R.drawable.speed_radio_button_hl);
					speedRadioSlow2.setButtonDrawable(R.drawable.speed_radio_button_hl);
				}
				else if (j == 1) {
					speedRadioMedium.setButtonDrawable(R.drawable.speed_radio_button_hl);
					speedRadioMedium2.setButtonDrawable(R.drawable.speed_radio_button_hl);
				}
				else if (j == 2) {
					speedRadioFast.setButtonDrawable(R.drawable.speed_radio_button_hl);
					speedRadioFast2.setButtonDrawable(R.drawable.speed_radio_button_hl);
				}
				else if (j == 3) {
					speedRadioLightning.setButtonDrawable(R.drawable.speed_radio_button_hl);
					speedRadioLightning2.setButtonDrawable(R.drawable.speed_radio_button_hl);
				}
			}
		}
		
		// These check calls run after clickButtons has attached the listeners. Any change of
		// selection therefore plays the button sound and commits the same code again.
		int difficultySetting = profileSettings.getInt("DifficultyType", 1);
		
		if (difficultySetting == 0) {
	    	difficultyType = Level.DifficultyType.SLOW;
	    	speedRadioGroup.check(R.id.speedRadio1);
	    	speedRadioGroup2.check(R.id.speedRadio1);
		} else if (difficultySetting == 1) {
	    	difficultyType = Level.DifficultyType.MEDIUM;
	    	speedRadioGroup.check(R.id.speedRadio2);
	    	speedRadioGroup2.check(R.id.speedRadio2);
		} else if (difficultySetting == 2) {
	    	difficultyType = Level.DifficultyType.FAST;
	    	speedRadioGroup.check(R.id.speedRadio3);
	    	speedRadioGroup2.check(R.id.speedRadio3);
		} else if (difficultySetting == 3) {
	    	difficultyType = Level.DifficultyType.LIGHTNING;
	    	speedRadioGroup.check(R.id.speedRadio4);
	    	speedRadioGroup2.check(R.id.speedRadio4);
		}
    }
    
    /* Keep the engine across configuration changes */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // The engine returned here is what the next instance's onCreate gets from
        // getLastNonConfigurationInstance.
        return (gameEngine != null) ? gameEngine : super.onRetainNonConfigurationInstance();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        
    }

    public View.OnTouchListener touchListener = new View.OnTouchListener() {

    	@Override
    	public boolean onTouch(View v, MotionEvent e) {
    		// Each matching press starts a new task, so input reaches the level off the UI thread
    		// under the engine lock. The task gets a copy, because the framework recycles the event
    		// once this returns. The same two action values are tested in doInBackground and
    		// must stay in step with this test.
    		if(e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
    			new TouchTask().execute(MotionEvent.obtain(e));
    		}
			// Returns true for every event, including moves and releases, so the view consumes all
			// touches even though only presses are forwarded.
			return true;
        }
    };
    
    /* Passes touches to the level off the UI thread */
    private class TouchTask extends AsyncTask<MotionEvent, Void, Void> {
        @Override
    	protected Void doInBackground(MotionEvent... args) {
        	// Handles the first finger's press. Screen coordinates are multiplied by screenScaleUp
        	// before they reach the level, and the lock keeps input from interleaving with
        	// startLevel's reload.
        	if(args[0].getAction() == MotionEvent.ACTION_DOWN) {
	    		synchronized(gameEngine.LOCK) {
		    		gameEngine.level.onInput(args[0].getX()*gameEngine.screenScaleUp, args[0].getY()*gameEngine.screenScaleUp);
	    		}
        	} else if (args[0].getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
	    		synchronized(gameEngine.LOCK) {
		    		gameEngine.level.onInput(args[0].getX(args[0].getPointerId(1))*gameEngine.screenScaleUp, args[0].getY(args[0].getPointerId(1))*gameEngine.screenScaleUp);
	    		}
        	}
    		return null;
        }
    }
}
