/*
 * A hazard target whose difficulty sets the fins around the central mine: one at difficulty 2, two
 * opposite at 3, four in a cross at 4, and none otherwise. Whenever fins are present, it spins at
 * 165. Each update ends the mine in one of two ways. If any component reports zero hits, this sets
 * the level's miss color and effect and the mine sound. Otherwise it ends when its age reaches
 * lifespan, with the beep sound. Both paths zero energyScale and set lastHit to the mine's own
 * position.
 */
package main.level.target.type;

import android.graphics.Color;

import engine.Engine;
import engine.math.Vector;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Mine extends Target
{
	public float lifespan = 5.0f;
	public float age = 0.0f;
	
	public Mine(Engine _engine)
	{
		super(_engine);
	}

	@Override
	public void initialize() {
		flashColor.set(0.5f,  0.5f, 0.5f);
		flashSize = 900.0f;
		energyScale = 0;
		Component comp;
		
		if(difficulty == 2)
		{
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(0.0f, 150.0f, 0.0f));
			setAngularVelocity(165.0f);
			comp.setDimensions(77.0f, 358.0f);
		}
		else if(difficulty == 3)
		{
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(0.0f, 180.0f, 0.0f));
			comp.setDimensions(77.0f, 358.0f);
			
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(0.0f, -180.0f, 0.0f));
			comp.node.getBody().setRotation(180.0f);
			comp.setDimensions(77.0f, 358.0f);
			
			setAngularVelocity(165.0f);
		}
		else if(difficulty == 4)
		{
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(0.0f, 180.0f, 0.0f));
			comp.setDimensions(77.0f, 358.0f);
			
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(0.0f, -180.0f, 0.0f));
			comp.node.getBody().setRotation(180.0f);
			comp.setDimensions(77.0f, 358.0f);
			
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(180.0f, 0.0f, 0.0f));
			comp.node.getBody().setRotation(-90.0f);
			comp.setDimensions(77.0f, 358.0f);
			
			comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.minefin));
			comp.setPosition(new Vector(-180.0f, 0.0f, 0.0f));
			comp.node.getBody().setRotation(90.0f);
			comp.setDimensions(77.0f, 358.0f);
			
			setAngularVelocity(165.0f);
		}
		
		// The body is always added last, so its component index depends on how many fins came
		// before it.
		comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.mine));
		comp.setDimensions(136.0f, 136.0f);
		
		energyScale = 2;
		badTouch = true;
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		// Once dead, the mine stops ageing and skips both checks, so the sound and effects chosen
		// at death are not overwritten.
		if(isDead)
			return;
		
		// Update age
		age += elapsedTime;
		
		for(int i = 0; i < getNumComponents(); i++)
		{
			if(components.get(i).getNumHits() == 0)
			{
				level.missColor = Color.argb(100, 255, 255, 255);
				level.missEffect = 1.0f;
				energyScale = 0;
				isDead = true;
				killSound = R.raw.sfx_mine;
				lastHit.set(node.getBody().getPosition().x, node.getBody().getPosition().y, 0.0f);
				return;
			}
		}
		
		if(age >= lifespan)
		{
			energyScale = 0;
			killSound = R.raw.sfx_minebeep;
			// A timed-out mine sets timesHit to 1, unlike the touched path, which leaves timesHit
			// as it was.
			timesHit = 1;
			isDead = true;
			lastHit.set(node.getBody().getPosition().x, node.getBody().getPosition().y, 0.0f);
		}
	}
}
