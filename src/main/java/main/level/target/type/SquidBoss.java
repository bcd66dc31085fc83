/*
 * Builds a spinning boss target out of four two-segment baton arms set at quarter turns, each
 * ending in a four-link Chain. Each Chain is registered with the level as its own target while its
 * node hangs off the outer baton of its arm. All construction happens in initialize, and update
 * only defers to Target.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class SquidBoss extends Target {
	
	/**
	 * One chain per arm: tentacle hangs off the unrotated arm, tentacle2 off the arm at 180,
	 * tentacle3 at 90 and tentacle4 at 270 degrees.
	 */
	Chain tentacle;
	Chain tentacle2;
	Chain tentacle3;
	Chain tentacle4;
	
	Vector dir = new Vector(0,0,0);

	public SquidBoss(Engine e) {
		super(e);		
		type = TargetType.SQUID_BOSS;
	}

	@Override
	public void initialize() {
		energyScale = 15;
		getNode().getBody().setAngularVelocity(100);
		numLinks = 6;
		// First arm, unrotated; its inner baton is not a weak point, so hits count only on the
		// outer segment added below.
		Component c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
		c.isWeakPoint = false;
		{
			Component c2 = c.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			// The outer segment sits 180 units below the inner one, scaled by screenScaleDown so
			// the spacing follows screen size; the chain is then pushed the same distance again.
			c2.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
			// The only weak point on the boss, since the other three arms set both of their
			// segments to false.
			c2.isWeakPoint = true;
			{
				tentacle = new Chain(engine);
				tentacle.numLinks = 4;
				// The chain is first added to the level as a separate target at the origin, then
				// its node is attached under c2, and only after that is it given its offset.
				engine.level.addTarget(tentacle, new Vector(0,0,0));
				c2.node.attachChild(tentacle.node);
				tentacle.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
				tentacle.isTouchResponse = false;
			}
		}
		c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
		c.isWeakPoint = false;
		// The remaining arms repeat the first one rotated 180, 90 and 270 degrees, forming a cross
		// of four arms.
		c.node.getBody().setRotation(180);
		{
			Component c2 = c.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			c2.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
			c2.isWeakPoint = false;
			{
				tentacle2 = new Chain(engine);
				tentacle2.numLinks = 4;
				engine.level.addTarget(tentacle2, new Vector(0,0,0));
				c2.node.attachChild(tentacle2.node);
				tentacle2.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
				tentacle2.isTouchResponse = false;
			}
		}
		c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
		c.isWeakPoint = false;
		c.node.getBody().setRotation(90);
		{
			Component c2 = c.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			c2.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
			c2.isWeakPoint = false;
			{
				tentacle3 = new Chain(engine);
				tentacle3.numLinks = 4;
				engine.level.addTarget(tentacle3, new Vector(0,0,0));
				c2.node.attachChild(tentacle3.node);
				tentacle3.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
				tentacle3.isTouchResponse = false;
			}
		}
		c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
		c.isWeakPoint = false;
		c.node.getBody().setRotation(270);
		{
			Component c2 = c.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			c2.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
			c2.isWeakPoint = false;
			{
				tentacle4 = new Chain(engine);
				tentacle4.numLinks = 4;
				engine.level.addTarget(tentacle4, new Vector(0,0,0));
				c2.node.attachChild(tentacle4.node);
				tentacle4.node.getBody().setPosition(new Vector(0, engine.screenScaleDown*-180, 0));
				tentacle4.isTouchResponse = false;
			}
		}
	}

	@Override
	public void update(float timeDelta) {
		
		super.update(timeDelta);
	}

}
