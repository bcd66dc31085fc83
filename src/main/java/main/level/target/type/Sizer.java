/*
 * Target that grows toward a maximum scale each frame, shrinks with each hit and is marked dead
 * once small enough; a smaller size also means a higher speed. update finds new hits by comparing
 * timesHit with currentHits, so currentHits must keep the last value it saw.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Node;
import engine.sound.SoundManager;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

/******************************************************************************
 * Enemy grows over time; each hit shrinks it, and it dies once it is
 * small enough.
 ******************************************************************************/

public class Sizer extends Target
{
	int currentHits = 0;

	public Sizer(Engine engine)
	{
		super(engine);

		this.flashColor.set(0.1f, 0.75f, 0.45f);
		this.flashSize = 700;
	}

	@Override
	public void initialize()
	{
		Component component = this.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.sizer));

		this.getNode().getBody().setAngularVelocity(265);

		this.node.setZScale(1);

		this.energyScale = 30;
		components.get(0).setHits(99999999);
		damageSound = R.raw.sfx_sizerhit;
		killSound = R.raw.sfx_sizerpop; 
		
		component.setDimensions(310, 304);
		
		if(this.difficulty == 1)
		{
			this.energyScale = 30;
		}else {
			components.get(0).node.setZScale(2);
			this.energyScale = 50;
		}
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		Node node = components.get(0).node;
		// Grows 0.25 per second, capped at 1 on difficulty 1 and at 2 otherwise.
		node.setZScale(node.getZScale() + (elapsedTime) * 0.25f);
		if(this.difficulty == 1)
		{
			if(node.getZScale() > 1)
			{
				node.setZScale(1);
			}
		}else {
			if(node.getZScale() > 2)
			{
				node.setZScale(2);
			}
		}
		

		// Each new hit removes 0.3. From scale 1, three quick hits reach 0.1 and kill it, while
		// two leave 0.4. From 2, it takes six.
		node.setZScale(node.getZScale() - (timesHit - currentHits) * 0.3f);
		currentHits = timesHit;

		// The speed is 2600 at scale 1, 3600 at 0.5 and 600 at 2.
		setSpeedScalar(2600 + (1 - node.getZScale()) * 2000);

		if(node.getZScale() < 0.35)
		{
			this.isDead = true;
			timesHit = 1;
		}
	}

	@Override
	public void kill()
	{
		Vector pan = this.getPan();
		// Enemy kill SFX.
		SoundManager.playSound(R.raw.sfx_sizerpop, pan.x, pan.y, 1, 0, 0.75f + (float)Math.random() * 0.1f);

		super.kill();
	}
}
