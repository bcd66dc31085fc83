package engine.input;

import android.view.MotionEvent;
import android.view.View;

import engine.Engine;

import java.util.ArrayList;

//Handles user input
public class Input implements View.OnTouchListener
{
	/**
	 * Must be assigned before the first touch arrives; onTouch dereferences it.
	 */
	public Engine engine;
	public ArrayList<InputEvent> inputEvents = new ArrayList<InputEvent>();			//array storing all the input event recorded from the OS
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		boolean returnValue = false;  
		// Only ACTION_DOWN is handled; e.g. y = 240 px on a 480 px tall screen becomes 384 game
		// units.
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			//pass the touch position, scaled to game units, to the level
			engine.level.onInput(event.getX() * engine.screenScaleUp, event.getY() * engine.screenScaleUp);
			
			returnValue = true;
		}
		 
		return returnValue;
	}
}
