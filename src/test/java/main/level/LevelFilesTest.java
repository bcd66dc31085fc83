package main.level;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;

import engine.Engine;
import engine.input.Input;
import engine.math.Vector;
import engine.sound.SoundManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import main.level.target.Wave;
import main.level.target.type.Combo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The shipped level files through Level.load, on an Engine whose clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "engine")
public class LevelFilesTest {
	static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		String[] pairs = { "PYRAMID", "Pyramid", "RING", "Ring", "SIZER", "Sizer", "MULTI", "Multi", "CHAIN", "Chain",
			"DIVIDER", "Divider", "COUNTER", "Counter", "TOGGLE", "Toggle", "FIREFLY", "Firefly", "BOMB", "Bomb",
			"BATON", "Baton", "SPIDER_BOSS", "SpiderBoss", "SQUID_BOSS", "SquidBoss", "MINE", "Mine", "PELLET", "PelletLow",
			"COMBO", "Combo" };
		for (int i = 0; i < pairs.length; i += 2) TYPES.put(pairs[i], pairs[i + 1]);
	}
	static final List<String> DETAILS = Arrays.asList("RANDOM_OUT", "RANDOM_IN", "RANDOM_LEFT", "RANDOM_RIGHT", "RANDOM_TOP",
		"RANDOM_BOTTOM", "POSITION", "POSITION_LEFT", "POSITION_RIGHT", "POSITION_TOP", "POSITION_BOTTOM", "DIFFICULTY",
		"SELF_DESTRUCT", "PATTERN", "PAIRDIST", "ANGVEL", "ROT", "RED", "GREEN", "YELLOW", "BLUE", "Pattern", "Waypoint",
		"SpawnDelay", "StartDelay", "MinimumNextWave");

	Engine engine;
	Level level;
	Resources resources;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		SoundManager.initSounds(context);
		SoundManager.loadSounds();
		resources = context.getResources();
		engine = new Engine(context, new Input(), resources.getDisplayMetrics());
		level = engine.level;
	}

	int levelFile(int n) {
		return resources.getIdentifier("main_level_" + n, "raw", "main.StaticMotionDemo");
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			engine.update();
		}
	}

	@Test
	public void everyShippedLevelLoadsIntoWavesAndTargetsOfTheTypesItNames() {
		Set<String> words = new HashSet<String>();
		for (int n = 1; n <= 16; n++) {
			List<String> named = new ArrayList<String>();
			int waves = 0;
			Scanner file = new Scanner(resources.openRawResource(levelFile(n)));
			while (file.hasNext()) {
				String word = file.next();
				words.add(word);
				if (word.equals("Wave")) waves++;
				if (word.equals("AddTarget")) {
					String type = file.next();
					words.add(type);
					named.add(TYPES.get(type));
				}
			}
			file.close();

			engine.loadLevel(levelFile(n));
			assertEquals(Level.LevelState.IN_PLAY, level.getLevelState());
			List<String> loaded = new ArrayList<String>();
			int loadedWaves = 0;
			for (Wave wave = level.getCurrentWave(), last = null; wave != last; last = wave, level.activateNextWave(), wave = level.getCurrentWave()) {
				loadedWaves++;
				for (int i = 0; i < wave.GetNumTargets(); i++) loaded.add(wave.GetTarget(i).getClass().getSimpleName());
			}
			assertEquals("level " + n, named, loaded);
			assertEquals("level " + n, waves, loadedWaves);
		}
		assertTrue(words.containsAll(TYPES.keySet()));
		assertTrue(words.containsAll(DETAILS));
	}

	void press(Combo combo, int button) {
		Vector at = combo.components.get(button).getNode().getWorldPosition();
		level.onInput(at.x, at.y);
		frames(1);
	}

	@Test
	public void aComboClearsOnlyWhenItsButtonsAreHitInTheOrderShown() {
		engine.loadLevel(levelFile(14));
		for (int i = 0; i < 200 && level.getNumTargets() == 0; i++) frames(1);
		Combo combo = (Combo) level.getTarget(0);
		assertEquals(Arrays.asList(Combo.ButtonType.RED, Combo.ButtonType.GREEN, Combo.ButtonType.YELLOW, Combo.ButtonType.BLUE), combo.buttons);

		// Components 1 to 4 are the RED, BLUE, YELLOW and GREEN buttons.
		press(combo, 2);
		assertEquals("a wrong first button starts over", 0, combo.numButtonHits);
		press(combo, 1);
		press(combo, 4);
		press(combo, 3);
		assertEquals(3, combo.numButtonHits);
		assertEquals(1, level.getNumTargets());
		assertEquals(0, level.missEffect, 0);

		press(combo, 2);
		frames(1);
		assertEquals(0, level.getNumTargets());
		assertEquals(Level.LevelState.COMPLETED, level.getLevelState());
	}
}
