/*
 * Button that turns off the platform click sound and offers onClick() to play the game's button
 * effect through SoundManager, which honours its mute flags; every constructor ends in the empty
 * initialize hook.
 */
package engine.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Button;

import engine.sound.SoundManager;

import main.StaticMotionDemo.R;

public class MainButton extends Button
{	
	public MainButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);
		
		initialize(context);
	}
	
	public MainButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setSoundEffectsEnabled(false);
		
		initialize(context);
	}

	public MainButton(Context context)
	{
		super(context);
		setSoundEffectsEnabled(false);
		
		initialize(context);
	}
	
	public void initialize(Context context)
	{
	}
	
	public void onClick()
	{
		SoundManager.playSound(R.raw.sfx_button, 1, 1, 1, 0, 0);
	}
	
	/**
	 * Returning true marks every key press as handled, so none reach Button's default key
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return true;
	}
}
