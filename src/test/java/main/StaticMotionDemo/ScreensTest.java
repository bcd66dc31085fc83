/*
 * Drives each menu activity under Robolectric and checks where its buttons lead, what it writes to
 * shared preferences and how that reaches the static SoundManager. Each test builds its activity
 * with setup, acts through clicks or delivered results, and reads the outcome from the activity's
 * shadow: the next started intent, the result code or the finishing flag. The reset step installs
 * a MediaPlayer create hook that fills players, so a test can count the songs a screen starts. The
 * helpers app and profile open the preference files the screens write, and started names the next
 * screen or page launched.
 */
package main.StaticMotionDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import engine.sound.SoundManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The store page that both the title's buy button and the end screen's buy button must open;
	 * it is compared with the started intent's data, not with a class name.
	 */
	static final String MARKET = "market://details?id=main.StaticMotion1";
	/**
	 * Filled by the create listener set in reset, so its size is the number of MediaPlayers made
	 * since it was last cleared; JUnit makes a new test instance per test, so the list starts
	 * empty each time.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	Context context;

	/** SoundManager is static and outlives each test, so its switches start off; every sound "plays" for 2 s. */
	@Before
	public void reset() {
		SoundManager.isMuted = SoundManager.isMusicMuted = SoundManager.isSoundFXMuted = SoundManager.isVibrationMuted = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Installed before initSounds and loadSounds, so any player they make is recorded too; the
		// title test clears the list before the step whose players it counts.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		context = RuntimeEnvironment.getApplication();
		SoundManager.initSounds(context);
		SoundManager.loadSounds();
	}

	/**
	 * The default preference file, which holds the app-wide switches such as MuteAll, Music,
	 * Sounds, Vibration and SelectedProfile.
	 */
	static SharedPreferences app() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * One profile's own file, named by appending name to a fixed prefix; the tests read the name
	 * from "01" and the progress from "1", two separate files.
	 */
	static SharedPreferences profile(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("main.StaticMotionDemo_profile" + name, Context.MODE_PRIVATE);
	}

	/**
	 * Consumes the next started intent, so back-to-back calls see back-to-back launches, and names
	 * it by short class name such as ".ProfileScreen" for an explicit intent, otherwise by its
	 * data URI as for the store link; with nothing started, getNextStartedActivity gives null and
	 * this throws.
	 */
	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getData().toString();
	}

	@Test
	public void titleOpensTheIntroAndItsResultShowsTheStoredMuteAndStartsTheLobbyMusic() {
		// setup takes the title through create, start and resume, and by then it has launched the
		// intro for a result.
		StaticMotionDemo title = Robolectric.buildActivity(StaticMotionDemo.class).setup().get();
		IntentForResult intro = shadowOf(title).getNextStartedActivityForResult();
		assertEquals(".IntroScreen", intro.intent.getComponent().getShortClassName());

		// MuteAll is stored only after creation, so a checked toggle shows that the title reads it
		// when the intro's result arrives.
		app().edit().putBoolean("MuteAll", true).commit();
		// Cleared so that the count below holds only the players made while handling the result:
		// one player, the lobby song with its loop point.
		players.clear();
		shadowOf(title).receiveResult(intro.intent, IntroScreen.INTRO_SCREEN, null);
		assertTrue(title.muteButton.isChecked());
		assertEquals(1, players.size());
		assertEquals(2.298f, SoundManager.songLoopPoint, 0.0001f);

		// With Music off the same result makes no new player, so the count stays at the one from
		// the previous delivery.
		app().edit().putBoolean("Music", false).commit();
		shadowOf(title).receiveResult(intro.intent, IntroScreen.INTRO_SCREEN, null);
		assertEquals("music off: no lobby song", 1, players.size());
	}

	@Test
	public void titleButtonsOpenTheirScreensAndTheMuteToggleStoresAndMutes() {
		StaticMotionDemo title = Robolectric.buildActivity(StaticMotionDemo.class).setup().get();
		// Discards the intro launch from creation, so started sees each button's launch next.
		shadowOf(title).getNextStartedActivity();
		title.findViewById(R.id.button_start).performClick();
		assertEquals(".ProfileScreen", started(title));
		title.findViewById(R.id.button_options).performClick();
		assertEquals(".OptionsScreen", started(title));
		title.findViewById(R.id.buy).performClick();
		assertEquals(MARKET, started(title));

		// Each click flips the toggle and writes the new state both to MuteAll and to
		// SoundManager.isMuted.
		title.muteButton.performClick();
		assertTrue(app().getBoolean("MuteAll", false));
		assertTrue(SoundManager.isMuted);
		title.muteButton.performClick();
		assertFalse(app().getBoolean("MuteAll", true));
		assertFalse(SoundManager.isMuted);

		// A QUIT result finishes the title; the intent sent with it only needs to be non-null.
		shadowOf(title).receiveResult(new Intent(title, ProfileScreen.class), StaticMotionDemo.QUIT, null);
		assertTrue(title.isFinishing());
	}

	@Test
	public void introFinishesWithItsResultWhenTheFadeEnds() {
		IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
		// Robolectric runs a view animation to its end as soon as the main looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		// Zero alpha on the drawable shows the fade ran right to the end before the intro
		// finished.
		assertEquals("the fade ended", 0, intro.imageAnim.getBackground().getAlpha());
		assertTrue(intro.isFinishing());
		assertEquals(10, shadowOf(intro).getResultCode());
	}

	@Test
	public void optionsReachTheSoundManagerAndTheLinkOpensThePage() {
		OptionsScreen options = Robolectric.buildActivity(OptionsScreen.class).setup().get();
		// These commits happen after the screen is up and each flag follows at once, so the screen
		// reacts to every preference change while it lives, not only at creation.
		app().edit().putBoolean("Music", false).commit();
		assertTrue(SoundManager.isMusicMuted);
		app().edit().putBoolean("Sounds", false).commit();
		assertTrue(SoundManager.isSoundFXMuted);
		app().edit().putBoolean("Vibration", false).commit();
		assertTrue(SoundManager.isVibrationMuted);
		app().edit().putBoolean("MuteAll", true).commit();
		assertTrue(SoundManager.isMuted);
		// Music going back on clears isMusicMuted even with MuteAll set, so the two switches are
		// kept apart.
		app().edit().putBoolean("Music", true).commit();
		assertFalse(SoundManager.isMusicMuted);

		// The website preference opens its page by data URI and also sets result code 20.
		options.findPreference("website").performClick(options.getPreferenceScreen());
		assertEquals("http://www.studio.example", started(options));
		assertEquals(20, shadowOf(options).getResultCode());
	}

	@Test
	public void aProfileIsCreatedSelectedAndDeleted() {
		ProfileScreen screen = Robolectric.buildActivity(ProfileScreen.class).setup().get();
		// Opening the name dialog for an empty slot and cancelling it leaves the slot showing the
		// empty-slot label.
		screen.findViewById(R.id.profile1).performClick();
		screen.findViewById(R.id.CANCEL).performClick();
		assertEquals("- New Profile -", ((Button) screen.findViewById(R.id.profile1)).getText().toString());

		screen.findViewById(R.id.profile0).performClick();
		((EditText) screen.findViewById(R.id.entry)).setText("Ada");
		// Accepting writes the typed name to file "01", so slot 0 is profile 1 in the file names.
		screen.findViewById(R.id.ACCEPT).performClick();
		assertEquals("Ada", ((Button) screen.findViewById(R.id.profile0)).getText().toString());
		assertEquals("Ada", profile("01").getString("ProfileName", null));

		// A click on a named slot selects it, storing 1 as SelectedProfile, and opens the level
		// screen.
		screen.findViewById(R.id.profile0).performClick();
		assertEquals(1, app().getInt("SelectedProfile", 0));
		assertEquals(".LevelScreen", started(screen));

		// Progress is kept in file "1", apart from the name, and is filled here so that the delete
		// can be seen to clear it.
		profile("1").edit().putBoolean("Level1_2", true).putInt("NumCompletedLevels", 5).commit();
		screen.findViewById(R.id.delete0).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// delete is the confirm button of the dialog that delete0 opened; pressing it closes the
		// dialog.
		screen.delete.performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("- New Profile -", ((Button) screen.findViewById(R.id.profile0)).getText().toString());
		// The name file is reset to the label, not emptied, and the progress keys are written with
		// false and 0 rather than removed: the defaults true and -1 given to the getters would
		// show through otherwise.
		assertEquals("- New Profile -", profile("01").getString("ProfileName", null));
		assertFalse(profile("1").getBoolean("Level1_2", true));
		assertEquals(0, profile("1").getInt("NumCompletedLevels", -1));
	}

	@Test
	public void levelSelectUnlocksByProgressKeepsTheDemoLimitAndStartsTheChosenLevelAndSpeed() {
		// Three levels completed: buttons 0 to 3 are enabled and 4 is not, so button i is enabled
		// while i is at most the stored count; the four Level2_ flags give button 1 a background
		// that differs from button 0's.
		profile("1").edit().putInt("NumCompletedLevels", 3).putBoolean("Level2_0", true).putBoolean("Level2_1", true)
			.putBoolean("Level2_2", true).putBoolean("Level2_3", true).commit();
		ActivityController<LevelScreen> controller = Robolectric.buildActivity(LevelScreen.class).setup();
		LevelScreen screen = controller.get();
		assertTrue(screen.levelButton[3].isEnabled());
		assertFalse(screen.levelButton[4].isEnabled());
		int highlight = ((BitmapDrawable) screen.levelButton[1].getBackground()).getBitmap().getPixel(1, 1);
		int plain = ((BitmapDrawable) screen.levelButton[0].getBackground()).getBitmap().getPixel(1, 1);
		assertEquals(140, Color.red(highlight));
		assertNotEquals(highlight, plain);

		// Pausing and resuming re-reads the count, and even 40 stops at button 15, so at most 16
		// levels open whatever the stored count.
		profile("1").edit().putInt("NumCompletedLevels", 40).commit();
		controller.pause().resume();
		assertTrue(screen.levelButton[15].isEnabled());
		assertFalse(screen.levelButton[16].isEnabled());
		assertFalse(screen.levelButton[39].isEnabled());

		screen.levelButton[1].performClick();
		assertTrue(screen.dialogStartLevel.isShowing());
		// Checking the third speed button stores DifficultyType 2 at once, before the dialog is
		// confirmed.
		screen.speedRadioGroup.check(R.id.speedRadio3);
		assertEquals(2, profile("1").getInt("DifficultyType", -1));
		// Continue starts GameScreen with Current Level 2, the index of button 1 plus one.
		screen.continueButton.performClick();
		Intent game = shadowOf(screen).getNextStartedActivity();
		assertEquals(".GameScreen", game.getComponent().getShortClassName());
		assertEquals(2, game.getIntExtra("Current Level", 0));

		// Cancel closes the start dialog without starting a level.
		screen.levelButton[0].performClick();
		screen.cancelButton.performClick();
		assertFalse(screen.dialogStartLevel.isShowing());
	}

	@Test
	public void endScreenBuyOpensTheListingAndQuitQuits() {
		// Buy opens the same store page as the title; quit finishes with EndScreen.QUIT, the code
		// the title handles by finishing too.
		EndScreen end = Robolectric.buildActivity(EndScreen.class).setup().get();
		end.buttonBuy.performClick();
		assertEquals(MARKET, started(end));
		end.buttonQuit.performClick();
		assertTrue(end.isFinishing());
		assertEquals(EndScreen.QUIT, shadowOf(end).getResultCode());
	}
}
