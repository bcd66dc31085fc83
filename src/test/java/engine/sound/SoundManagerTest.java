/*
 * Checks SoundManager's static mute switches against Robolectric's SoundPool and MediaPlayer
 * shadows. setUp clears the static flags and gives every media source 5000 ms of length with no
 * preparation delay, so players can start. It also records each created player in order and
 * reaches the private static sound pool by reflection to see what it played.
 */
package engine.sound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import main.StaticMotionDemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
	/**
	 * Kept in creation order, so the last one is the current song.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	ShadowSoundPool effects;

	@Before
	public void setUp() throws Exception {
		SoundManager.isMuted = SoundManager.isMusicMuted = SoundManager.isSoundFXMuted = SoundManager.isVibrationMuted = false;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		Context context = RuntimeEnvironment.getApplication();
		SoundManager.initSounds(context);
		SoundManager.loadSounds();
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		effects = shadowOf((SoundPool) pool.get(null));
	}

	ShadowMediaPlayer.State music() {
		return shadowOf(players.get(players.size() - 1)).getState();
	}

	@Test
	public void effectsAndVibrationAreDroppedWhileMutedOrSwitchedOff() {
		SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 1);
		assertTrue(effects.wasResourcePlayed(R.raw.sfx_button));
		// Forgets earlier plays so the next asserts see only new ones.
		effects.clearPlayed();
		// The global mute blocks both effects and vibration; muteSound and muteVibration each
		// block only their own output.
		SoundManager.mute();
		SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 1);
		SoundManager.vibrate(50);
		assertFalse(effects.wasResourcePlayed(R.raw.sfx_button));
		assertFalse(shadowOf(SoundManager.vibrator).isVibrating());
		SoundManager.unmute();
		SoundManager.muteSound();
		SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 1);
		assertFalse(effects.wasResourcePlayed(R.raw.sfx_button));
		SoundManager.unmuteSound();
		SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 1);
		assertTrue(effects.wasResourcePlayed(R.raw.sfx_button));

		SoundManager.muteVibration();
		SoundManager.vibrate(50);
		assertFalse(shadowOf(SoundManager.vibrator).isVibrating());
		SoundManager.unmuteVibration();
		SoundManager.vibrate(50);
		assertEquals(50, shadowOf(SoundManager.vibrator).getMilliseconds());
	}

	@Test
	public void musicPausesUnderMuteAndGoesOnAfter() {
		SoundManager.playMusic(R.raw.music_lobby, 2.298f);
		assertEquals(ShadowMediaPlayer.State.STARTED, music());
		// The global mute overrides the music switch, and resume does not start music that is
		// switched off.
		SoundManager.mute();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music());
		SoundManager.unmuteMusic();
		assertEquals("the global mute still holds", ShadowMediaPlayer.State.PAUSED, music());
		SoundManager.unmute();
		assertEquals(ShadowMediaPlayer.State.STARTED, music());

		SoundManager.muteMusic();
		SoundManager.playMusic(R.raw.music_area_1, 0);
		assertEquals("a new song starts paused while music is off", ShadowMediaPlayer.State.PAUSED, music());
		SoundManager.resume();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music());
		SoundManager.unmuteMusic();
		assertEquals(ShadowMediaPlayer.State.STARTED, music());
	}

	@Test
	public void aSongGoesBackToItsLoopPointWhenItEndsAndOnceOnlyWithoutOne() {
		SoundManager.playMusic(R.raw.music_lobby, 2.298f);
		// Completion is fired by hand, and idling lets anything it posted run before the state is
		// read. The loop point of 2.298 s becomes a seek to 2298 ms.
		shadowOf(players.get(0)).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.STARTED, music());
		assertEquals(2298, players.get(0).getCurrentPosition());

		// A new song ends the previous player. A loop point of -1 leaves the song stopped after it
		// completes.
		SoundManager.playMusic(R.raw.sfx_logowind, -1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		shadowOf(players.get(1)).invokeCompletionListener();
		assertNotEquals(ShadowMediaPlayer.State.STARTED, music());
	}
}
