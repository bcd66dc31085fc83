/*
 * A target that points along its direction of travel and blinks. It stays visible for one second,
 * then invisible for a random 1 to 2 seconds. Its alpha fades at one unit per second in each
 * direction. Alpha starts at 0 with isVisible true, so it fades in over its first second.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Target;

public class Firefly extends Target
{
	public float visibleTime = 1.0f;
	public float invisibleTime = 2.0f;
	public float time = 0.0f;
	public boolean isVisible = true;
	
	public Firefly(Engine _engine)
	{
		super(_engine);
		
		flashColor.set(0.75f, 0.75f, 0.1f);
		flashSize = 800.0f;
	}

	@Override
	public void initialize()
	{
		addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.firefly)).setDimensions(139.0f, 211.0f);
		
		Prop prop = (Prop) components.get(0).getNode().getSceneData();
		prop.getDiffuse().setAlpha(0.0f);
		
		energyScale = 17;
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		Vector dir = new Vector(getNode().getBody().getVelocity());
		dir.normalize();
		
		// The angle to straight down is mirrored for leftward motion so left and right headings
		// differ; for example, a velocity of (1, 0) gives 90 degrees and (-1, 0) gives 270.
		if(dir.x < 0)
		{
			getNode().getBody().setRotation(360.0f - (dir.getAngle(new Vector(0.0f, -1.0f, 0.0f)) * 180.0f / (float) Math.PI));
		}
		else
		{
			getNode().getBody().setRotation(dir.getAngle(new Vector(0.0f, -1.0f, 0.0f)) * 180.0f / (float) Math.PI);
		}
		
		time += elapsedTime;
		if(isVisible && time >= visibleTime)
		{
			// Change to invisible
			isVisible = false;
			// A fresh invisible span from 1 up to 2 seconds is drawn each time the firefly goes
			// dark.
			invisibleTime = (float)(Math.random() * 1.0f + 1.0f);
			time = 0.0f;
		}
		else if (!isVisible && time >= invisibleTime)
		{
			// Change to visible
			isVisible = true;
			time = 0.0f;
		}
		
		if(isVisible)
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.getDiffuse().setAlpha(prop.getDiffuse().getAlpha() + 1.0f * elapsedTime);
			if(prop.getDiffuse().getAlpha() > 1.0f)
				prop.getDiffuse().setAlpha(1.0f);
		}
		else
		{
			Prop prop = (Prop) components.get(0).getNode().getSceneData();
			prop.getDiffuse().setAlpha(prop.getDiffuse().getAlpha() - 1.0f * elapsedTime);
			if(prop.getDiffuse().getAlpha() < 0.0f)
				prop.getDiffuse().setAlpha(0.0f);
		}
		
		// The speed scalar is reapplied every frame after super.update has run.
		this.setSpeedScalar(4000.0f);
	}
}
