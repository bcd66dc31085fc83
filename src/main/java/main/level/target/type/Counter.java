/*
 * A self-destructing countdown target whose sprite shows the whole seconds left on destructTimer,
 * from 5 down to 1. A counter whose timer has run out is killed with no energy. It spins only at
 * difficulty 2.
 */
package main.level.target.type;

import engine.Engine;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Counter extends Target
{	
	public Counter(Engine _engine)
	{
		super(_engine);
		
		type = TargetType.COUNTER;
		flashColor.set(0.6f, 0.15f, 0.8f);
		flashSize = 1000.0f;
	}

	@Override
	public void initialize()
	{
		isSelfDestruct = true;
		killSound = R.raw.sfx_minebeep;
		
		if(difficulty == 2)
		{
			setAngularVelocity(125.0f);
		}
		
		Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter5));
		comp.setDimensions(147.0f, 147.0f);
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		// The timer is truncated, so 3.7 shows counter3; for values under 1 or of 6 and above, no
		// branch matches and the last texture stays.
		if((int)destructTimer == 5)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter5));
		}
		else if((int)destructTimer == 4)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter4));
		}
		else if((int)destructTimer == 3)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter3));
		}
		else if((int)destructTimer == 2)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter2));
		}
		else if((int)destructTimer == 1)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.counter1));
		}
	}
	
	@Override
	public void kill()
	{
		// lastHit takes the counter's own body position before super.kill runs.
		lastHit.set(node.getBody().getPosition().x, node.getBody().getPosition().y, 0);
		
		// Only a counter whose timer has reached zero loses its energyScale; one killed earlier
		// keeps whatever value it already had.
		if(destructTimer <= 0.0f)
		{
			energyScale = 0;
		}
		super.kill();
	}
}
