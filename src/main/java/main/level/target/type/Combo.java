/*
 * A sequence-puzzle target: a central body with four buttons around it. It flashes a pattern built
 * by addButton, and it dies once the buttons are pressed in that order. Each update records new
 * button presses into buttonHits and clears them on the first entry that breaks the pattern. It
 * then compares the whole lists and steps the pattern display on a 0.2 second clock. addButton
 * must run before the first update, because two empty lists compare equal and the target would be
 * marked dead at once.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Prop;

import java.util.ArrayList;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Combo extends Target
{
	public enum ButtonType 
	{ 
		RED, 
		BLUE, 
		YELLOW, 
		GREEN 
	}
	
	/**
	 * numButtons and numButtonHits track the sizes of buttons and buttonHits; they stay in step
	 * only through addButton, addButtonHit and the reset in update.
	 */
	public int numButtons = 0;
	public int numButtonHits = 0;
	public ArrayList<ButtonType> buttons = new ArrayList<ButtonType>();
	public ArrayList<ButtonType> buttonHits = new ArrayList<ButtonType>();
	
	public float highlightTime = 0.0f;
	public boolean isHighlighted = false;
	public boolean isDonePattern = true;
	public int currentHighlight = 0;
	int iHighlight = 0;
	
	public Combo(Engine _engine)
	{
		super(_engine);
	}

	@Override
	public void initialize()
	{
		isTouchResponse = false;
		
		// Component 0 is the body; the buttons sit around it and are pressed, never used up.
		addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.button5)).isWeakPoint = false;
		components.get(0).setDimensions(100.0f, 100.0f);
		// Textures and offsets pair by index, so components 1 to 4 sit left, right and in the two
		// vertical slots, in the same order as RED, BLUE, YELLOW and GREEN in update.
		int[] textures = { R.drawable.button1, R.drawable.button2, R.drawable.button3, R.drawable.button4 };
		float[][] offsets = { { -150.0f, 0.0f }, { 150.0f, 0.0f }, { 0.0f, -150.0f }, { 0.0f, 150.0f } };
		for(int i = 0; i < textures.length; i++)
		{
			Component button = addComponent((Texture2D) engine.resourceManager.getResourceByID(textures[i]));
			button.node.getBody().setPosition(new Vector(offsets[i][0], offsets[i][1], 0.0f));
			button.setDimensions(100.0f, 100.0f);
			button.setHits(99999);
		}
	}
	
	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		if(components.get(1).timesHit > 0)
		{
			addButtonHit(ButtonType.RED);
			// Clearing timesHit after recording keeps the same press from being added again on the
			// next frame.
			components.get(1).timesHit = 0;
		}
		if(components.get(2).timesHit > 0)
		{
			addButtonHit(ButtonType.BLUE);
			components.get(2).timesHit = 0;
		}
		if(components.get(3).timesHit > 0)
		{
			addButtonHit(ButtonType.YELLOW);
			components.get(3).timesHit = 0;
		}
		if(components.get(4).timesHit > 0)
		{
			addButtonHit(ButtonType.GREEN);
			components.get(4).timesHit = 0;
		}

		// A wrong button in the sequence resets the hits
		for(int i = 0; i < numButtons; ++i)
		{
			for(int k = 0; k < numButtonHits; ++k)
			{
				// Only the i == k pairs matter, so each recorded hit is checked against the
				// pattern entry at the same position; for example, pattern RED, BLUE with hits
				// RED, GREEN fails at index 1 and empties buttonHits.
				if(i == k)
				{
					if(!buttons.get(i).equals(buttonHits.get(i)))
					{
						buttonHits.removeAll(buttonHits);
						numButtonHits = 0;
						break;
					}
				}
			}
		}
		
		// List equality needs the same length and order, so the target dies only once the full
		// pattern has been pressed with no extra entries.
		if(buttons.equals(buttonHits))
		{
			isDead = true;
		}
			
		highlightTime += elapsedTime;
		
		if(numButtons > 0 && !isHighlighted && highlightTime > 0.2f)
		{
			// Highlight the next button
			isHighlighted = true;
			highlightTime = 0.0f;
			// The enum order maps onto component indices 1 to 4, the order in which initialize
			// added the buttons.
			if(buttons.get(currentHighlight).equals(ButtonType.RED))
				iHighlight = 1;
			else if(buttons.get(currentHighlight).equals(ButtonType.BLUE))
				iHighlight = 2;
			else if(buttons.get(currentHighlight).equals(ButtonType.YELLOW))
				iHighlight = 3;
			else if(buttons.get(currentHighlight).equals(ButtonType.GREEN))
				iHighlight = 4;
			
			Prop prop = (Prop) components.get(iHighlight).getNode().getSceneData();
			// Highlighting hides the button by dropping its alpha to 0; the branch below restores
			// it to 1.
			prop.getDiffuse().setAlpha(0.0f);
			
			isDonePattern = false;
		}
		else if(isHighlighted && highlightTime > 0.2f)
		{
			// Unhighlight the current button
			Prop prop = (Prop) components.get(iHighlight).getNode().getSceneData();
			prop.getDiffuse().setAlpha(1.0f);
			
			highlightTime = 0.0f;
			// Each button stays hidden for just over 0.2 seconds, followed by a 0.2 second gap, so
			// a three-button pattern takes about 1.2 seconds per pass.
			currentHighlight++;
			isHighlighted = false;
		}
		// Wrapping to 0 restarts the display from the first button, so the pattern repeats for as
		// long as the target lives.
		if(currentHighlight == numButtons)
		{
			highlightTime = 0.0f;
			currentHighlight = 0;
		}
	}

	public void addButton(ButtonType buttonType)
	{
		buttons.add(buttonType);
		numButtons++;
	}
	
	public void addButtonHit(ButtonType buttonType)
	{
		buttonHits.add(buttonType);
		numButtonHits++;
	}
}
