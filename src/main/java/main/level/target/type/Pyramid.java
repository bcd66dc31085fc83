/*
 * A spinning target that takes one, two or three hits depending on difficulty, shows its remaining
 * hits through its sprite, and speeds up with each hit taken.
 */
package main.level.target.type;

import engine.Engine;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Pyramid extends Target
{	
	public Pyramid(Engine _engine)
	{
		super(_engine);
		
		flashColor.set(0.36f, 0.51f, 0.72f);
	}

	@Override
	public void initialize()
	{
		Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.pyramid1));
		setAngularVelocity(265.0f);
		comp.setDimensions(150.0f, 150.0f);
		
		if(difficulty <= 1)
		{
			components.get(0).setHits(1);
		}
		else if(difficulty == 2)
		{
			components.get(0).setHits(2);
		}
		else
		{
			components.get(0).setHits(3);
		}
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		// The texture tracks remaining hits: counts of 1 and 2 have their own sprites, and any
		// other count, including 3, shows pyramid3.
		if(components.get(0).getHits() == 1)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.pyramid1));
		}
		else if(components.get(0).getHits() == 2)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.pyramid2));
		}
		else
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.pyramid3));
		}
		
		if(timesHit == 1)
		{
			getNode().getBody().setAngularVelocity(365.0f);
		}
		if(timesHit == 2)
		{
			getNode().getBody().setAngularVelocity(465.0f);
		}
		
		// Speed and spin are recomputed every frame from timesHit; for example, after two hits the
		// speed scalar is 2 * 600 + 2400 = 3600 and the angular velocity is 2 * 50 + 265 = 365.
		setSpeedScalar(timesHit * 600 + 2400);
		setAngularVelocity(timesHit * 50 + 265);
	}
}
