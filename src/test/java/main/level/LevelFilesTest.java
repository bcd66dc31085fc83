/*
 * Loads each of the 16 level files through the engine and checks the result against a plain word
 * scan of the same file: the count of waves and the target classes, in order, must agree. TYPES
 * maps the word after AddTarget to the simple class name Level.load should build, and DETAILS
 * lists the other keywords, so the final checks demand that every type and keyword appears
 * somewhere in the files. A second test plays the combo target of level 14 through Level.onInput,
 * one frame per press.
 */
package main.level;

import static org.junit.Assert.*;

import engine.math.Vector;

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

import org.junit.Test;

/** The shipped level files through Level.load. */
public class LevelFilesTest extends LevelTestBase {
	/**
	 * File word to class simple name; a word with no entry maps to null, which then fails the list
	 * comparison.
	 */
	static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		String[] pairs = { "PYRAMID", "Pyramid", "RING", "Ring", "SIZER", "Sizer", "MULTI", "Multi", "CHAIN", "Chain",
			"DIVIDER", "Divider", "COUNTER", "Counter", "TOGGLE", "Toggle", "FIREFLY", "Firefly", "BOMB", "Bomb",
			"BATON", "Baton", "SPIDER_BOSS", "SpiderBoss", "SQUID_BOSS", "SquidBoss", "MINE", "Mine", "PELLET", "PelletLow",
			"COMBO", "Combo" };
		// Walks the pairs two at a time: the even index is the file word, the odd one the class
		// name.
		for (int i = 0; i < pairs.length; i += 2) TYPES.put(pairs[i], pairs[i + 1]);
	}
	static final List<String> DETAILS = Arrays.asList("RANDOM_OUT", "RANDOM_IN", "RANDOM_LEFT", "RANDOM_RIGHT", "RANDOM_TOP",
		"RANDOM_BOTTOM", "POSITION", "POSITION_LEFT", "POSITION_RIGHT", "POSITION_TOP", "POSITION_BOTTOM", "DIFFICULTY",
		"SELF_DESTRUCT", "PATTERN", "PAIRDIST", "ANGVEL", "ROT", "RED", "GREEN", "YELLOW", "BLUE", "Pattern", "Waypoint",
		"SpawnDelay", "StartDelay", "MinimumNextWave");

	@Test
	public void everyShippedLevelLoadsIntoWavesAndTargetsOfTheTypesItNames() {
		Set<String> words = new HashSet<String>();
		for (int n = 1; n <= 16; n++) {
			List<String> named = new ArrayList<String>();
			int waves = 0;
			// Scanner splits on whitespace, so each token is checked whole; a "Wave" token
			// anywhere counts as one wave.
			Scanner file = new Scanner(context.getResources().openRawResource(levelFile(n)));
			while (file.hasNext()) {
				String word = file.next();
				words.add(word);
				if (word.equals("Wave")) waves++;
				if (word.equals("AddTarget")) {
					// The type word is consumed here, so it is never tested as Wave or AddTarget
					// itself.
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
			// Activates the next wave until the current wave stops changing and treats that as the
			// last: with three waves it sees w1, w2, w3, then w3 again and stops after counting 3.
			for (Wave wave = level.getCurrentWave(), last = null; wave != last; last = wave, level.activateNextWave(), wave = level.getCurrentWave()) {
				loadedWaves++;
				for (int i = 0; i < wave.GetNumTargets(); i++) loaded.add(wave.GetTarget(i).getClass().getSimpleName());
			}
			// Order matters, so the waves' targets must come out in file order.
			assertEquals("level " + n, named, loaded);
			assertEquals("level " + n, waves, loadedWaves);
		}
		assertTrue(words.containsAll(TYPES.keySet()));
		assertTrue(words.containsAll(DETAILS));
	}

	/**
	 * Taps the component where it is on screen and runs one frame so the level handles the press.
	 */
	void press(Combo combo, int button) {
		Vector at = combo.components.get(button).getNode().getWorldPosition();
		level.onInput(at.x, at.y);
		frames(0.016f);
	}

	@Test
	public void aComboClearsOnlyWhenItsButtonsAreHitInTheOrderShown() {
		engine.loadLevel(levelFile(14));
		// Up to 200 frames, 3.2 s, for the first target to appear, since the wave spawns after a
		// delay.
		for (int i = 0; i < 200 && level.getNumTargets() == 0; i++) frames(0.016f);
		Combo combo = (Combo) level.getTarget(0);
		assertEquals(Arrays.asList(Combo.ButtonType.RED, Combo.ButtonType.GREEN, Combo.ButtonType.YELLOW, Combo.ButtonType.BLUE), combo.buttons);

		// Components 1 to 4 are the RED, BLUE, YELLOW and GREEN buttons.
		press(combo, 2);
		// Component 2 is BLUE, not the first colour shown, so the count stays at zero.
		assertEquals("a wrong first button starts over", 0, combo.numButtonHits);
		// RED, GREEN and YELLOW are components 1, 4 and 3: three hits in order while the target
		// lives.
		press(combo, 1);
		press(combo, 4);
		press(combo, 3);
		assertEquals(3, combo.numButtonHits);
		assertEquals(1, level.getNumTargets());
		// None of the presses, not even the wrong one, raised the miss effect.
		assertEquals(0, level.missEffect, 0);

		// BLUE completes the order; the extra frame lets the level remove the target and mark the
		// level completed.
		press(combo, 2);
		frames(0.016f);
		assertEquals(0, level.getNumTargets());
		assertEquals(Level.LevelState.COMPLETED, level.getLevelState());
	}
}
