package main.StaticMotionDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import engine.sound.SoundManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import main.level.Level;
import main.level.target.Target;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.GL10StandIn;

/** A level played through GameScreen as LevelScreen starts it; the engine's clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "engine")
public class GameScreenTest {
	final GL10StandIn gl = new GL10StandIn();
	GameScreen game;
	Level level;

	@Before
	public void reset() {
		// The sound switches are static, so each test starts with all of them on.
		SoundManager.isMuted = SoundManager.isMusicMuted = SoundManager.isSoundFXMuted = SoundManager.isVibrationMuted = false;
		// The title screen sets up the sounds before any level runs.
		SoundManager.initSounds(RuntimeEnvironment.getApplication());
		SoundManager.loadSounds();
		// Touches reach the level on a background task; here it runs at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void start(int levelNo) {
		// The level number travels in the Current Level extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameScreen.class).putExtra("Current Level", levelNo);
		game = Robolectric.buildActivity(GameScreen.class, intent).setup().get();
		level = game.gameEngine.level;
	}

	/**
	 * Sixty frames move the clock 960 ms.
	 */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			game.renderer.onDrawFrame(gl.gl);
		}
	}

	/** The game loop posts the level's result to the screen from its own thread: wait up to 2 s for it. */
	void awaitResults(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 40 && !shown.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Returns the event, which the framework would recycle once it is dispatched. */
	MotionEvent tap(float gameX, float gameY) {
		// The same conversion Host uses to print pixels: with a scale of 0.5, game point 400, 240
		// becomes pixel 200, 120.
		float scale = game.gameEngine.screenScaleDown;
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, gameX * scale, gameY * scale, 0);
		game.gameView.dispatchTouchEvent(event);
		return event;
	}

	MotionEvent tap(Target target) {
		return tap(target.getNode().getWorldPosition().x, target.getNode().getWorldPosition().y);
	}

	Target firstSpawn() {
		// Waits up to 300 frames, about 4.8 s of game time, for the first target.
		for (int i = 0; i < 300 && level.getNumTargets() == 0; i++) frames(1);
		return level.getTarget(0);
	}

	@Test
	public void targetsSpawnAndATapOnOneKillsIt() {
		start(1);
		Target target = firstSpawn();
		float energy = level.getEnergy();
		tap(target);
		frames(1);
		assertFalse(level.targets.contains(target));
		assertTrue(level.getEnergy() > energy);
		assertEquals(0, level.missEffect, 0);
	}

	@Test
	public void aTapCountsWhereItWasWhenTheFrameworkReusesItsEventBeforeTheTaskRuns() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// Tasks are held rather than run, so the event can be moved far away before the level
		// reads it. The kill shows the position was taken when the tap was dispatched.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		start(1);
		Target target = firstSpawn();
		tap(target).setLocation(-2000, -2000);
		tasks.forEach(Runnable::run);
		frames(1);
		assertFalse(level.targets.contains(target));
		assertEquals(0, level.missEffect, 0);
	}

	@Test
	public void clearingTheLevelStoresItAndTheCompleteDialogLeadsToTheNextLevel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("main.StaticMotionDemo_profile1", 0).edit().putInt("DifficultyType", 2).commit();
		start(1);
		// Up to 3000 frames, about 48 s, tapping the first target whenever no miss is showing,
		// until the level leaves play.
		for (int i = 0; i < 3000 && level.getLevelState() == Level.LevelState.IN_PLAY; i++) {
			frames(1);
			if (level.getNumTargets() > 0 && level.missEffect <= 0) tap(level.getTarget(0));
		}
		assertEquals(Level.LevelState.COMPLETED, level.getLevelState());
		// The state changes on the game loop; the dialog shows only after the work it posted runs.
		awaitResults(game.dialogLevelComplete::isShowing);
		assertTrue(game.dialogLevelComplete.isShowing());
		assertTrue(context.getSharedPreferences("main.StaticMotionDemo_profile1", 0).getBoolean("Level1_2", false));
		assertEquals(1, context.getSharedPreferences("main.StaticMotionDemo_profile1", 0).getInt("NumCompletedLevels", 0));

		game.complete_NextLevel.performClick();
		assertFalse(game.dialogLevelComplete.isShowing());
		assertEquals(2, level.currentLevel);
		assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
		assertEquals("Level 2 - Fast", game.level_no.getText().toString());
	}

	@Test
	public void aTapOnEmptySpaceKillsNothingAndShowsTheMiss() {
		start(1);
		firstSpawn();
		int targets = level.getNumTargets();
		// Far outside the view, so no target can be under the touch.
		tap(-2000, -2000);
		frames(1);
		assertEquals(targets, level.getNumTargets());
		assertTrue(level.missEffect > 0);
	}

	@Test
	public void backPausesTheLevelAndResumeGoesOn() {
		start(1);
		firstSpawn();
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Level.LevelState.PAUSED, level.getLevelState());
		assertTrue(game.dialogPause.isShowing());
		float energy = level.getEnergy();
		// Thirty frames, 480 ms, while paused leave energy exactly unchanged; after resume the
		// same span drains it.
		frames(30);
		assertEquals(energy, level.getEnergy(), 0);

		game.pause_Resume.performClick();
		assertFalse(game.dialogPause.isShowing());
		assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
		frames(30);
		assertTrue(level.getEnergy() < energy);
	}

	@Test
	public void runningOutOfEnergyShowsTheFailDialog() throws Exception {
		start(1);
		firstSpawn();
		// Leaves one unit of energy for the level's own drain to use up within ten frames.
		level.drainEnergy(level.getEnergy() - 1);
		frames(10);
		assertEquals(Level.LevelState.FAILED, level.getLevelState());
		awaitResults(game.dialogFail::isShowing);
		assertTrue(game.dialogFail.isShowing());
		game.fail_Restart.performClick();
		assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
	}

	@Test
	public void finishingLevel16OpensTheEndScreen() throws Exception {
		start(16);
		frames(1);
		// Completion is forced rather than played. The end is awaited through isFinishing because
		// on level 16 the game finishes itself instead of showing the complete dialog.
		level.setLevelState(Level.LevelState.COMPLETED);
		awaitResults(game::isFinishing);
		IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(".EndScreen", next.intent.getComponent().getShortClassName());
		// The end screen's result goes past the finished game to level select, which started it.
		assertEquals(-1, next.requestCode);
		assertTrue((next.intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		assertTrue(game.isFinishing());
		assertFalse(game.dialogLevelComplete.isShowing());
	}
}
