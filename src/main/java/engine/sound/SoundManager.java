/*
 * Static audio hub: a SoundPool holds short effects keyed by raw resource id, one MediaPlayer
 * plays a single music track, and a Vibrator gives haptic feedback. initSounds must run first,
 * since it creates the pool, the sample map and the system services that loading, playing and
 * vibrating use. isMuted silences everything, while isMusicMuted, isSoundFXMuted and
 * isVibrationMuted each silence one channel. resume restarts only channels whose own flag and the
 * master flag are both off. cleanup releases the pool and player, so initSounds is needed again
 * afterwards.
 */
package engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.HashMap;

import main.StaticMotionDemo.R;

public class SoundManager 
{ 
	private static SoundPool mSoundPool = null; 
	/**
	 * Keys are raw resource ids; values are the sample ids returned by SoundPool.load, which
	 * playSound looks up.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap; 
	/**
	 * Keys are the same raw resource ids; values are the stream id of each sound's latest play,
	 * which stopSound stops.
	 */
	private static HashMap<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>(); 
	private static AudioManager  mAudioManager; 
	private static Context mContext; 
	private static SoundManager _instance = null; 
	private static MediaPlayer player = null;
    
	public static boolean isMuted = false;
	public static boolean isMusicMuted = false;
	public static boolean isSoundFXMuted = false;
	public static boolean isVibrationMuted = false;

	public static int numSoundsPlaying = 0;
	/**
	 * Seconds into the track where playback restarts when it ends; a negative value means play
	 * once. The completion listener reads the current value.
	 */
	public static float songLoopPoint = -1;
	
	public static Vibrator vibrator; 
	
	public enum MusicTrack
	{
		MENU, GAME, LOGO
	}
	
	private SoundManager()
	{ 
		
	} 

	/**
	 * Lazily creates the single instance, which is needed only for the instance methods addSound
	 * and stopSound; cleanup resets it to null.
	 */
	public static synchronized SoundManager getInstance()
	{ 
		if (_instance == null)
		{
			_instance = new SoundManager(); 
		}
		
		return _instance; 
	}

	/**
	 * The pool mixes at most four streams at once on the music stream. The sample map is replaced,
	 * so effects loaded earlier are dropped and must be loaded again.
	 */
	public static void initSounds(Context theContext)
	{
        mContext = theContext;
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>(); 
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void addSound(int Index,int SoundID)
	{
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1)); 
	}
	
	public static void loadSounds()
	{
		mSoundPoolMap.put(R.raw.sfx_targetshatter1, mSoundPool.load(mContext, R.raw.sfx_targetshatter1, 1));
		mSoundPoolMap.put(R.raw.sfx_misseffect, mSoundPool.load(mContext, R.raw.sfx_misseffect, 1));
		mSoundPoolMap.put(R.raw.sfx_targetdamage, mSoundPool.load(mContext, R.raw.sfx_targetdamage, 1));
		mSoundPoolMap.put(R.raw.sfx_deflect, mSoundPool.load(mContext, R.raw.sfx_deflect, 1));
		mSoundPoolMap.put(R.raw.sfx_bomb, mSoundPool.load(mContext, R.raw.sfx_bomb, 1));
		mSoundPoolMap.put(R.raw.sfx_powerup, mSoundPool.load(mContext, R.raw.sfx_powerup, 1));
		mSoundPoolMap.put(R.raw.sfx_sizerhit, mSoundPool.load(mContext, R.raw.sfx_sizerhit, 1));
		mSoundPoolMap.put(R.raw.sfx_sizerpop, mSoundPool.load(mContext, R.raw.sfx_sizerpop, 1));
		mSoundPoolMap.put(R.raw.sfx_minebeep, mSoundPool.load(mContext, R.raw.sfx_minebeep, 1));
		mSoundPoolMap.put(R.raw.sfx_chainpop, mSoundPool.load(mContext, R.raw.sfx_chainpop, 1));
		mSoundPoolMap.put(R.raw.sfx_correct, mSoundPool.load(mContext, R.raw.sfx_correct, 1));
		mSoundPoolMap.put(R.raw.sfx_incorrect, mSoundPool.load(mContext, R.raw.sfx_incorrect, 1));
		
		mSoundPoolMap.put(R.raw.sfx_bulb, mSoundPool.load(mContext, R.raw.sfx_bulb, 1));
		mSoundPoolMap.put(R.raw.sfx_levelfail, mSoundPool.load(mContext, R.raw.sfx_levelfail, 1));
		mSoundPoolMap.put(R.raw.sfx_levelcomplete, mSoundPool.load(mContext, R.raw.sfx_levelcomplete, 1));
		mSoundPoolMap.put(R.raw.sfx_mine, mSoundPool.load(mContext, R.raw.sfx_mine, 1));
		mSoundPoolMap.put(R.raw.sfx_divide, mSoundPool.load(mContext, R.raw.sfx_divide, 1));
		mSoundPoolMap.put(R.raw.sfx_bossdamage, mSoundPool.load(mContext, R.raw.sfx_bossdamage, 1));
		mSoundPoolMap.put(R.raw.sfx_bosskill, mSoundPool.load(mContext, R.raw.sfx_bosskill, 1));
		mSoundPoolMap.put(R.raw.sfx_button, mSoundPool.load(mContext, R.raw.sfx_button, 1));
	}
	
	/**
	 * Nothing plays while the master or effects flag is set, or when index is -1. Otherwise the
	 * loaded sample plays and its returned stream id is stored under the same index for stopSound.
	 * The mAudioManager check skips playback until initSounds has run.
	 */
	public static void playSound(int index, float panLeft, float panRight, int priority, int loop, float speed)
	{ 
		if (!isMuted && !isSoundFXMuted && index != -1)
		{ 
			if (mAudioManager != null) 
			{
				mStreamMap.put(index, mSoundPool.play(mSoundPoolMap.get(index), panLeft, panRight, priority, loop, speed));
			} 
		} 
	}
	
	public static void vibrate(long milliseconds)
	{
		if (!isMuted && !isVibrationMuted)
		{ 
			vibrator.vibrate(milliseconds);
		} 
	}
	
	public static void muteVibration()
	{
		isVibrationMuted = true;
	}
	
	/**
	 * Vibrates for one second directly, without the master-mute check that vibrate applies.
	 */
	public static void unmuteVibration()
	{
		isVibrationMuted = false;
		vibrator.vibrate(1000);
	}
	
	/**
	 * Stops the latest stream started for this index; with none recorded it passes 0, which
	 * SoundPool.play never returns for a started sound.
	 */
	public void stopSound(int index)
	{ 
		mSoundPool.stop(mStreamMap.getOrDefault(index, 0)); 
	}
	
	/**
	 * Looping is done by hand: on completion the listener restarts the track and seeks to
	 * songLoopPoint seconds, so 12.5 resumes at 12500 ms, 0 loops from the start and -1 plays
	 * once. When muted, the track starts and is paused at once, so a later unmute or resume picks
	 * it up.
	 */
	public static void playMusic(int SongID, float loopPoint)
	{
		if (player != null)
		{
			player.stop();
	        player.release();
	        player = null;
		}
		
		if (mContext != null)
		{ 
			
	        player = MediaPlayer.create(mContext, SongID);
	        
	        if (player != null)
	        {
	        	player.start();
		        player.setLooping(false);
		        songLoopPoint = loopPoint;
		        
		        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		        {
		
					@Override
					public void onCompletion(MediaPlayer mp)
					{					
						if (songLoopPoint >= 0)
						{
							player.start();
							mp.seekTo((int)(songLoopPoint * 1000));
						}
					}
		        });
		        
		        if (isMuted || isMusicMuted)
		        {
		        	player.pause();
		        }
	        }
		} 
	}
	
	public static void muteMusic()
	{
		if (player != null)
		{
			player.pause();
		}
		
		isMusicMuted = true;
	}
	
	public static void unmuteMusic()
	{
		if (player != null && !isMuted)
		{
			player.start();
		}
		
		isMusicMuted = false;
	}
	
	public static void muteSound()
	{ 
		mSoundPool.autoPause();
		
		isSoundFXMuted = true;
	}
	
	public static void unmuteSound()
	{ 
		if (!isMuted)
			mSoundPool.autoResume();
		
		isSoundFXMuted = false;
	} 
	
	/**
	 * The master flag is set before pause and resume are called, because resume reads it to decide
	 * whether to restart anything.
	 */
	public static void mute()
	{
		isMuted = true;
		pause();
	}
	
	public static void unmute()
	{
		isMuted = false;
		resume();
	}
	
	public static void pause()
	{
		if (player != null)
		{
			player.pause();
		}
		
		if (mSoundPool != null)
		{
			mSoundPool.autoPause();
		}
	}
	
	public static void resume()
	{
		if (!isMuted)
		{
			if (player != null && !isMusicMuted)
			{
				player.start();
			}
			
			if (!isSoundFXMuted && mSoundPool != null)
			{
				mSoundPool.autoResume();
			}
		}
	}
	
	/**
	 * Stops and frees the player and pool and empties both maps; sounds cannot play again until
	 * initSounds runs.
	 */
	public static void cleanup()
	{
		if (player != null)
		{
			player.stop();
	        player.release();
	        player = null;
		}
		
		mSoundPool.release(); 
		mSoundPool = null; 
		mSoundPoolMap.clear(); 
		mStreamMap.clear(); 
		
		mAudioManager.unloadSoundEffects(); 
		_instance = null;
	}
}
