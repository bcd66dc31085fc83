/*
 * Base for the level tests: before each test it resets SoundManager's static switches and loads
 * its sounds, builds an Engine on the app's display metrics, takes its Level and loads every
 * drawable as a texture. Subclasses call play to put the level in play, spawn to add targets, tap
 * to touch a part where it is, and frames to advance Robolectric's clock and the engine together;
 * instrumenting the engine package makes the engine's time reads follow that clock.
 */
package main.level;

import android.content.Context;

import engine.Engine;
import engine.input.Input;
import engine.math.Vector;
import engine.resourceManager.Resource;
import engine.sound.SoundManager;

import java.lang.reflect.Field;
import java.time.Duration;

import main.StaticMotionDemo.R;
import main.level.target.GameObj;
import main.level.target.Target;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** A Level on an Engine whose clock is Robolectric's, with the sounds set up as the title screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "engine")
public abstract class LevelTestBase {
	protected Context context;
	protected Engine engine;
	protected Level level;

	@Before
	public void setUpLevel() throws Exception {
		context = RuntimeEnvironment.getApplication();
		SoundManager.isMuted = SoundManager.isMusicMuted = SoundManager.isSoundFXMuted = SoundManager.isVibrationMuted = false;
		SoundManager.initSounds(context);
		SoundManager.loadSounds();
		engine = new Engine(context, new Input(), context.getResources().getDisplayMetrics());
		level = engine.level;
		// A level file's type words load the textures; targets spawned here find them all loaded.
		for (Field drawable : R.drawable.class.getFields()) {
			if (context.getResources().getIdentifier(drawable.getName(), "drawable", context.getPackageName()) != 0) {
				engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, drawable.getInt(null));
			}
		}
	}

	protected int levelFile(int n) {
		// Resolves raw resource main_level_n; a number with no file gives 0.
		return context.getResources().getIdentifier("main_level_" + n, "raw", "main.StaticMotionDemo");
	}

	/** A level in play with one empty wave, as Level.load leaves it, for targets spawned by hand. */
	protected void play() {
		// The wave is added before the state is set, so targets added later have a wave to join.
		level.addWave();
		level.setLevelState(Level.LevelState.IN_PLAY);
	}

	/** Frames of 16 ms through Engine.update. */
	protected void frames(float seconds) {
		// seconds / 0.016 rounded: 0.05 gives 3 frames, 0.02 gives 1, 0.1 gives 6. The clock moves
		// before each update, so every update sees 16 ms pass.
		for (int i = 0; i < Math.round(seconds / 0.016f); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			engine.update();
		}
	}

	protected <T extends Target> T spawn(T target, float x, float y) {
		// Places the target at (x, y, 0) and returns the same object, typed as given, for
		// chaining.
		level.addTarget(target, new Vector(x, y, 0));
		return target;
	}

	protected void tap(GameObj part) {
		// Only the input is sent; the hit takes effect on the next frame the caller runs.
		Vector at = part.getNode().getWorldPosition();
		level.onInput(at.x, at.y);
	}
}
