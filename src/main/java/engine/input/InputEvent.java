package engine.input;

import android.view.MotionEvent;
import android.view.View;

//Data structure to store input event data
public class InputEvent 
{
	private MotionEvent motionEvent;		//event details
	
	private View view;						//the view in which the event was source from

	public MotionEvent GetMotionEvent(){return motionEvent;}
	public View GetView(){return view;}
	
	/**
	 * Stores the event and view references as given.
	 */
	public InputEvent(MotionEvent _motionEvent, View _view){motionEvent = _motionEvent; view = _view;}		//CONSTRUCTOR
}
