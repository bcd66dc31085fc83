/*
 * A paired target: two plain Target ends, each with a multi sprite and a very large hit count,
 * joined by a line drawn through this target's own transparent spark component. At difficulty 1
 * both ends are attached as children at pairDistance while this node moves and spins. At
 * difficulty 2 the two ends move on their own, starting 400 units apart. All three die together
 * only when both ends show a positive hitDelay in the same update. A color picked once in
 * initialize is copied every frame onto the line, both ends and their flashes.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;
import main.level.target.behavior.Behavior;

public class Multi extends Target
{
	Target target1 = null;
	Target target2 = null;
	public float color_r = 1.0f;
	public float color_g = 1.0f;
	public float color_b = 1.0f;
	
	public Multi(Engine _engine)
	{
		super(_engine);
	}

	@Override
	public void initialize()
	{
		addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.whitespark)).setHits(99999);
		Prop prop = (Prop) components.get(0).node.getSceneData();
		prop.getDiffuse().setAlpha(0.0f);
		
		if(Math.random() > 0.5)
			color_r = 1.0f;
		else
			color_r = 0.5f;
		if(Math.random() > 0.5)
			color_g = 1.0f;
		else
			color_g = 0.5f;
		// Red and green are each 1 or 0.5 at random, and blue is forced to 1 when both are 0.5, so
		// the color is never a uniform 0.5 grey.
		if(color_r == 0.5f && color_g == 0.5f)
			color_b = 1.0f;
		else if(Math.random() > 0.5)
			color_b = 1.0f;
		else
			color_b = 0.5f;
		
		target1 = new Target(engine);
		// Both ends are added to the level at this target's position before difficulty decides
		// where they go.
		engine.level.addTarget(target1, node.getBody().getPosition());
		Component comp = target1.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.multi));
		target1.components.get(0).setHits(99999);
		
		comp.setDimensions(205.0f, 205.0f);
		
		target2 = new Target(engine);
		engine.level.addTarget(target2, node.getBody().getPosition());
		comp = target2.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.multi));
		target2.components.get(0).setHits(99999);
		
		comp.setDimensions(205.0f, 205.0f);
		
		if(difficulty == 1)
		{
			this.addBehavior(Behavior.BehaviorType.GOTO);
			getNode().attachChild(target1.getNode());
			target1.getNode().getBody().setPosition(new Vector(pairDistance, 0.0f, 0.0f));
			target1.isTouchResponse = false;
			
			getNode().attachChild(target2.getNode());
			target2.getNode().getBody().setPosition(new Vector(-pairDistance, 0.0f, 0.0f));
			target2.isTouchResponse = false;
			
			// The ends' positions were set relative to this node after attaching, so this node's
			// rotation carries them around it.
			this.setAngularVelocity(initialAngularVelocity);
			node.getBody().setRotation(initialRotation);
		}
		else if(difficulty == 2)
		{
			target1.addBehavior(Behavior.BehaviorType.GOTO);
			target2.getNode().getBody().setPosition(new Vector(getPosition().x + 400.0f, getPosition().y, getPosition().z));
			target2.addBehavior(Behavior.BehaviorType.GOTO);
		}
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		// Requiring both hitDelay values at once means hitting a single end does not kill the
		// pair.
		if(target1.hitDelay > 0.0f && target2.hitDelay > 0.0f)
		{
			isDead = true;
			target1.isDead = true;
			target2.isDead = true;
		}
		
		if(target1 != null && target2 != null)
		{
			Prop prop = (Prop) components.get(0).node.getSceneData();
			prop.linePoint1 = new Vector(target1.getNode().getWorldPosition().x, target1.getNode().getWorldPosition().y, 0.0f);
			prop.linePoint2 = new Vector(target2.getNode().getWorldPosition().x, target2.getNode().getWorldPosition().y, 0.0f);
			prop.getDiffuse().setRed(color_r);
			prop.getDiffuse().setGreen(color_g);
			prop.getDiffuse().setBlue(color_b);
			prop.isRenderLine = true;
			
			Prop prop1 = (Prop) target1.components.get(0).getNode().getSceneData();
			prop1.getDiffuse().setRed(color_r);
			prop1.getDiffuse().setGreen(color_g);
			prop1.getDiffuse().setBlue(color_b);
			Prop prop2 = (Prop) target2.components.get(0).getNode().getSceneData();
			prop2.getDiffuse().setRed(color_r);
			prop2.getDiffuse().setGreen(color_g);
			prop2.getDiffuse().setBlue(color_b);
			
			target1.flashColor.set(color_r, color_g, color_b);
			target1.flashSize = 800.0f;
			target2.flashColor.set(color_r, color_g, color_b);
			target2.flashSize = 800.0f;
			this.flashColor.set(color_r, color_g, color_b);
			// Only the two ends flash; this target's own flash size is 0.
			this.flashSize = 0.0f;
			
			// lastHit follows each end's world position every frame, so whenever the pair dies,
			// each lastHit already holds that target's current position.
			target1.lastHit.set(target1.getNode().getWorldPosition().x, target1.getNode().getWorldPosition().y, 0.0f);
			target2.lastHit.set(target2.getNode().getWorldPosition().x, target2.getNode().getWorldPosition().y, 0.0f);
			lastHit.set(this.getNode().getWorldPosition().x, this.getNode().getWorldPosition().y, 0.0f);
		}
	}
}
