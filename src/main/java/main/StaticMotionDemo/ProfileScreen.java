/*
 * Runs a profile selection screen with four slots. Each slot shows a name loaded from its own
 * SharedPreferences file on a button, with a delete button and a mute toggle beside it. Tapping an
 * unused slot swaps the activity to an entry layout, where Accept stores the typed name and Cancel
 * returns. Tapping a named slot records it as the selected profile in the default preferences and
 * starts LevelScreen for a result. Because layouts are swapped in place, each swap is followed by
 * findButtons, initializeMuteButton and clickButtons so the fields point at the live views.
 * profileScreen records which layout is showing.
 */
package main.StaticMotionDemo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import engine.sound.SoundManager;

public class ProfileScreen extends Activity 
{
	static final int NUM_PROFILES = 4;
	static final int NUM_LEVELS = 77;

	/**
	 * Result codes exchanged with LevelScreen and the caller; onActivityResult compares resultCode
	 * against these values.
	 */
	static final int LEVEL_SCREEN = 40;
	static final int PROFILE_SCREEN = 30;
	static final int EXIT_TO_TITLE_SCREEN = 60;
	static final int QUIT = 70;

	Button accept;
	Button cancel;
	Button delete;
	Button cancel2;
	Button[] profileButton = new Button[NUM_PROFILES];
	Button[] deleteButton = new Button[NUM_PROFILES];
	
	TextView tvDelete;

	ToggleButton muteButton;
	ToggleButton muteButton2;

	Dialog dialogDelete;

	SharedPreferences profileSettings;
	SharedPreferences appSettings;
	SharedPreferences.Editor editorApp;
	
	Intent LevelIntent;
	/**
	 * True while profile_screen is shown, false while profile_entry_screen is shown;
	 * initializeMuteButton uses it to pick which toggle to set.
	 */
	Boolean profileScreen;
	Boolean mute;
	Boolean music;

	String newLine = "\n";
	String nullString = null;
	String newProfile = "- New Profile -";
	public String[] profileName = {newProfile, newProfile, newProfile, newProfile}; // NUM_PROFILES must be 4
	int selectedProfile = 0;
	/**
	 * One-based slot number (k + 1) of the delete button last tapped, so slot 0 is stored as 1 and
	 * every use subtracts 1 to index the arrays.
	 */
	int selectedDeleteButton = 0;
	/**
	 * Slot being named on the entry screen; set when an unused slot is tapped and reset to 0 after
	 * Accept or Cancel.
	 */
	int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		SoundManager.resume();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		profileScreen = true;
		// Default result for the caller, which stays in effect unless onActivityResult replaces it
		// with QUIT.
		setResult(PROFILE_SCREEN);
		
		// The dialog is built before findButtons runs, because findButtons reads the delete and
		// cancel buttons from this dialog's layout.
		dialogDelete = new Dialog(this);
	    dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialogDelete.setContentView(R.layout.dialog_delete);
		tvDelete = (TextView) dialogDelete.findViewById(R.id.text1);
	    tvDelete.setText("Are you sure you want to delete this profile?");

		LevelIntent = new Intent(this, LevelScreen.class);
		appSettings = PreferenceManager.getDefaultSharedPreferences(this);
	    editorApp = appSettings.edit();

		findButtons();
		readProfileNamesFromFile();
		writeProfileNamesToButtons();
		clickButtons();
		initializeMuteButton();
		music = appSettings.getBoolean("Music", true);
	} // onCreate

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// EXIT_TO_TITLE_SCREEN closes this screen with the PROFILE_SCREEN result already set,
		// while QUIT is passed back so the caller can also close.
		if (resultCode == EXIT_TO_TITLE_SCREEN)
			finish();
		else if (resultCode == QUIT)
		{
			setResult(QUIT);
			finish();
		}
	} // onActivityResult

	void initializeMuteButton()
	{
		mute = appSettings.getBoolean("MuteAll", false);

		// Only the toggle in the current layout is set, since the other toggle's field may be null
		// when its layout is not shown.
		if (mute == false)
		{
			if (profileScreen)
				muteButton.setChecked(false);
			else if (!profileScreen)
				muteButton2.setChecked(false);
		}
		else if (mute)
		{
			if (profileScreen)
				muteButton.setChecked(true);
			else if (!profileScreen)
				muteButton2.setChecked(true);
		}
	} // initializeMuteButton

	void readProfileNamesFromFile()
	{
		for(int k=0; k<NUM_PROFILES; k++)
		{
			// Obtain profile settings
			String settingsName = "main.StaticMotionDemo_profile" + k + (1);
			profileSettings = getSharedPreferences(settingsName, Context.MODE_PRIVATE);
			profileName[k] = profileSettings.getString("ProfileName", "- New Profile -");
		} // 0 to NUM_PROFILES
	} // readProfileNamesFromFile

	void writeProfileNamesToButtons()
	{
		for(int k=0; k<NUM_PROFILES; k++)
		{
			// Slots still holding the placeholder keep their layout text, and their delete button
			// is left unlabelled.
			if(!profileName[k].equals(newProfile))
			{
				profileButton[k].setText(profileName[k]);
				deleteButton[k].setText("Delete");
			}
		} // 0 to NUM_PROFILES
	} // writeProfileNamesToButtons

	void writeProfileNamesToFile()
	{
		for(int k=0; k<NUM_PROFILES; k++)
		{
			// Obtain profile settings
			String settingsName = "main.StaticMotionDemo_profile" + k + (1);
			profileSettings = getSharedPreferences(settingsName, Context.MODE_PRIVATE);

			// Each slot is committed separately, so all four files are rewritten, including
			// unchanged and placeholder names.
			SharedPreferences.Editor editor = profileSettings.edit();
			String name = profileName[k];
			editor.putString("ProfileName", name);
			editor.commit();
		} // 0 to NUM_PROFILES
	} // writeProfileNamesToFile

	void findButtons()
	{
		muteButton = (ToggleButton) findViewById(R.id.button_music);
		muteButton2 = (ToggleButton) findViewById(R.id.button_music2);

		for(int i=0; i<NUM_PROFILES; i++)
		{
			String buttonName = "profile" + i;
			// Looks up the ids profile0..profile3 and delete0..delete3 by name. On the entry
			// layout these lookups return null, and clickButtons skips null entries.
			int resID = getResources().getIdentifier(buttonName, "id", "main.StaticMotionDemo");
			profileButton[i] = (Button) findViewById(resID);

			String deleteName = "delete" + i;
			resID = getResources().getIdentifier(deleteName, "id", "main.StaticMotionDemo");
			deleteButton[i] = (Button) findViewById(resID);

		} // 0 to NUM_PROFILES

		accept = (Button) findViewById(R.id.ACCEPT);
		cancel = (Button) findViewById(R.id.CANCEL);
		delete = (Button) dialogDelete.findViewById(R.id.delete0);
		cancel2 = (Button) dialogDelete.findViewById(R.id.cancel0);
	} // findButtons

	void buttonActions(Button button)
	{
		for(int k=0; k<NUM_PROFILES; k++)
		{
			if(button == profileButton[k])
			{
				// A slot counts as unused when its button still shows the placeholder label, not
				// by checking preferences.
				if(profileButton[k].getText().equals(newProfile))
				{
					index = k;
					setContentView(R.layout.profile_entry_screen);
					profileScreen = false;

					findButtons();
					initializeMuteButton();
					clickButtons();
				}
				else
				{
					selectedProfile = (k + 1);
					// This name uses the one-based number directly, so slot 0 maps to
					// "main.StaticMotionDemo_profile1".
					String profilePrefsName = "main.StaticMotionDemo_profile" + selectedProfile;
					profileSettings = getSharedPreferences(profilePrefsName, Context.MODE_PRIVATE);

					//Save Selected Profile Name
					SharedPreferences.Editor profileEditor = profileSettings.edit();
					String name = (String) profileButton[k].getText();
					profileEditor.putString("ProfileName", name);
					profileEditor.commit();

					//Save Selected Profile
					SharedPreferences.Editor appEditor = appSettings.edit();
					appEditor.putInt("SelectedProfile", selectedProfile);
					appEditor.commit();

					// Request code 0. The returned resultCode is handled in onActivityResult.
					startActivityForResult(LevelIntent,0);
				} // If profile already exists
				break;
			} // If Profile buttons selected
			else if (button == deleteButton[k])
			{
				selectedDeleteButton = (k + 1);
				// The dialog's delete button acts on the slot recorded just above.
				dialogDelete.show();
				break;
			} // If Delete buttons selected
		} // for 0 to NUM_PROFILES

		if(button == accept)
		{
			// The typed text is captured before setContentView replaces the entry layout, because
			// after the swap R.id.entry would no longer be found.
			EditText entryField = (EditText)findViewById(R.id.entry);
			Editable entryText = entryField.getText();

			setContentView(R.layout.profile_screen);
			profileScreen = true;
			findButtons();
			initializeMuteButton();
			// Names are reloaded from preferences first, so the new name overwrites only slot
			// index before all four are written back.
			readProfileNamesFromFile();

			profileButton[index].setText(entryText);
			deleteButton[index].setText("Delete");
			profileName[index] = entryText.toString();

			writeProfileNamesToFile();
			writeProfileNamesToButtons();
			index = 0;
			clickButtons();
		} // If accept button selected

		if(button == cancel)
		{
			index = 0;
			setContentView(R.layout.profile_screen);
			profileScreen = true;
			findButtons();
			initializeMuteButton();
			readProfileNamesFromFile();
			writeProfileNamesToButtons();
			clickButtons();
		} // If cancel button selected

		if(button == delete)
		{
			dialogDelete.dismiss();

			// The slot is cleared in memory and on screen, then the placeholder name is persisted
			// by writeProfileNamesToFile.
			profileButton[selectedDeleteButton - 1].setText(newProfile);
			deleteButton[selectedDeleteButton - 1].setText("");
			profileName[selectedDeleteButton - 1] = newProfile;

			writeProfileNamesToFile();

			// The one-based number builds the file name, so slot 2 clears
			// "main.StaticMotionDemo_profile3".
			String prefsName = "main.StaticMotionDemo_profile" + selectedDeleteButton;
			profileSettings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = profileSettings.edit();

			//Erases all level completion data upon profile deletion
			for (int k=0; k<NUM_LEVELS; k++)
			{
				for(int variant=0; variant<4; variant++)
				{
					// Keys run from "Level1_0" to "Level77_3", so 77 levels × 4 variants gives 308
					// flags reset to false in one commit.
					editor.putBoolean("Level" + (k + 1) + "_" + variant, false);
				} // 0 to 3 variants
			}
			editor.putInt("NumCompletedLevels", 0);
			editor.commit();
		} // If delete button selected

		if(button == cancel2)
		{
			dialogDelete.dismiss();
		} // If cancel2 button selected
		
		if (button == muteButton)
		{
			// A ToggleButton has already flipped its state when the click arrives, so isChecked
			// gives the new state, which is stored as "MuteAll" and applied to SoundManager.
			if(muteButton.isChecked() == false)
			{
				editorApp.putBoolean("MuteAll", false);
				editorApp.commit();
				SoundManager.unmute();
				muteButton.setChecked(false);
			} // if (muteButton.isChecked() == false)
			else if (muteButton.isChecked())
			{
				editorApp.putBoolean("MuteAll", true);
				editorApp.commit();
				SoundManager.mute();
				muteButton.setChecked(true);
			} // if (muteButton.isChecked() == true)
		} // if(button == muteButton)

		if (button == muteButton2)
		{
			if(muteButton2.isChecked() == false)
			{
				editorApp.putBoolean("MuteAll", false);
				editorApp.commit();
				SoundManager.unmute();
				muteButton2.setChecked(false);
			} // if (muteButton2.isChecked() == false)
			else if (muteButton2.isChecked())
			{
				editorApp.putBoolean("MuteAll", true);
				editorApp.commit();
				SoundManager.mute();
				muteButton2.setChecked(true);
			} // if (muteButton2.isChecked() == true)
		} // if(button == muteButton2)
	} // buttonActions

	@Override
	protected void onPause()
	{
		super.onPause();
		// Sound is paused here and resumed in onResume, which also re-reads "MuteAll" so the
		// toggle matches any change made on another screen.
		SoundManager.pause();
	} // onPause

	@Override
	protected void onResume()
	{
		SoundManager.resume();
		super.onResume();
		initializeMuteButton();
	} // onResume

	void clickButtons()
	{
		// Only one layout is live at a time. Views absent from it are null, so each listener is
		// attached only when its view was found.
		if(muteButton != null)
		{
			muteButton.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					buttonActions(muteButton);
				} // onClick
			});	
		} // muteButton
		
		if(muteButton2 != null)
		{
			muteButton2.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					buttonActions(muteButton2);
				} // onClick
			});	
		} // muteButton2

		for(int i=0; i<NUM_PROFILES; i++)
		{
			if(profileButton[i] != null)
			{
				// The button is copied into a final local so the anonymous listener can capture
				// this slot's button.
				final Button button = profileButton[i];
				profileButton[i].setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
						buttonActions(button);
					} // onclick
				});
			} // selectProfile

			// Accept and Cancel exist only on the entry layout and are null on the profile layout.
			if (accept != null)
			{
				accept.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
						buttonActions(accept);
					} // onclick
				});
			} // accept

			if (cancel != null)
			{
				cancel.setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
						buttonActions(cancel);
					} // onclick
				});
			} // cancel

			if(deleteButton[i] != null)
			{
				final Button deleteButtonRef = deleteButton[i];
				deleteButton[i].setOnClickListener(new Button.OnClickListener()
				{
					public void onClick(View v)
					{
						SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
						buttonActions(deleteButtonRef);
					} // onclick
				});
			} // deleteProfile
		} // for 0 to NUM_PROFILES
		
		if(delete != null)
		{
			delete.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
					buttonActions(delete);
				} // onclick
			});
		} // delete

		if (cancel2 != null)
		{
			cancel2.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View v)
				{
					SoundManager.playSound(R.raw.sfx_button, 1f, 1f, 1, 0, 0f);
					buttonActions(cancel2);
				} // onclick
			});
		} // cancel2
	} // clickButtons
} // ProfileScreen
