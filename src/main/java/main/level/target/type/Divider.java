/*
 * A splitting target in three sizes chosen by difficulty: 1 is big, 2 is medium, and anything else
 * is small. Killing a big one spawns two medium dividers and a PelletLow, killing a medium one
 * spawns two small dividers, and killing a small one spawns nothing. Only the small size carries
 * energy (energyScale 12), while the larger sizes set 0. Each child starts at this divider's
 * position with GOTO behavior and a random velocity.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;
import main.level.target.behavior.Behavior;

public class Divider extends Target
{		
	public Divider(Engine _engine)
	{
		super(_engine);
		
		flashColor.set(0.75f, 0.15f, 0.5f);
		flashSize = 800.0f;
	}

	@Override
	public void initialize()
	{
		// Each smaller size moves and spins faster: speed 2400, 2900 and 3400, angular velocity
		// 200, 250 and 300; the small size sets no killSound here.
		if(difficulty == 1)
		{
			Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.divider_big));
			setAngularVelocity(200.0f);
			setSpeedScalar(2400.0f);
			energyScale = 0;
			comp.setDimensions(246.0f, 288.0f);
			killSound = R.raw.sfx_divide;
		}
		else if(difficulty == 2)
		{
			Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.divider_medium));
			setAngularVelocity(250.0f);
			setSpeedScalar(2900.0f);
			energyScale = 0;
			comp.setDimensions(195.0f, 226.0f);
			killSound = R.raw.sfx_divide;
		}
		else
		{
			Component comp = addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.divider_small));
			setAngularVelocity(300.0f);
			setSpeedScalar(3400.0f);
			energyScale = 12;
			comp.setDimensions(139.0f, 163.0f);
		}
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
	}
	
	@Override
	public void kill()
	{		
		if(difficulty == 1)
		{
			Target target = new Divider(engine);
			// The child's difficulty must be set before it is initialized, since initialize picks
			// its size from it.
			target.difficulty = 2;
			engine.level.addTarget(target, new Vector(getPosition()));
			target.addBehavior(Behavior.BehaviorType.GOTO);
			// Each velocity component is drawn uniformly from -1200 to 1200; for example, a draw
			// of 0.75 gives 0.75 * 2400 - 1200 = 600, so the pieces scatter in random directions.
			target.setVelocity(new Vector(((float)(Math.random() * 2400 - 1200)), ((float)(Math.random() * 2400 - 1200)), 0.0f));
			
			Target target2 = new Divider(engine);
			target2.difficulty = 2;
			engine.level.addTarget(target2, new Vector(getPosition()));
			target2.addBehavior(Behavior.BehaviorType.GOTO);
			target2.setVelocity(new Vector(((float)(Math.random() * 2400 - 1200)), ((float)(Math.random() * 2400 - 1200)), 0.0f));
			
			Target target3 = new PelletLow(engine);
			engine.level.addTarget(target3, new Vector(getPosition()));
			target3.addBehavior(Behavior.BehaviorType.GOTO);
			target3.setVelocity(new Vector(((float)(Math.random() * 2400 - 1200)), ((float)(Math.random() * 2400 - 1200)), 0.0f));
		}
		else if(difficulty == 2)
		{
			Target target = new Divider(engine);
			target.difficulty = 3;
			engine.level.addTarget(target, new Vector(getPosition()));
			target.addBehavior(Behavior.BehaviorType.GOTO);
			target.setVelocity(new Vector(((float)(Math.random() * 2400 - 1200)), ((float)(Math.random() * 2400 - 1200)), 0.0f));
			
			Target target2 = new Divider(engine);
			target2.difficulty = 3;
			engine.level.addTarget(target2, new Vector(getPosition()));
			target2.addBehavior(Behavior.BehaviorType.GOTO);
			target2.setVelocity(new Vector(((float)(Math.random() * 2400 - 1200)), ((float)(Math.random() * 2400 - 1200)), 0.0f));
		}

		super.kill();
	}
}
