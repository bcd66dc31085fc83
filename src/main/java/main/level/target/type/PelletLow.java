/*
 * A fast-spinning target worth energyScale 30, spawned among others by a big Divider's kill, with
 * its own flash color and the power-up kill sound.
 */
package main.level.target.type;

import engine.Engine;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class PelletLow extends Target
{
	public PelletLow(Engine _engine)
	{
		super(_engine);
		
		type = TargetType.PELLET_LOW;
		flashColor.set(0.2f, 0.2f, 0.75f);
		flashSize = 1500.0f;
	}

	@Override
	public void initialize()
	{
		Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.pelletlow));
		energyScale = 30;
		getNode().getBody().setAngularVelocity(195.0f);
		setSpeedScalar(3120.0f);
		comp.setDimensions(180.0f, 180.0f);
		killSound = R.raw.sfx_powerup;
	}
	
	@Override
	public void kill()
	{
		super.kill();
	}
}
