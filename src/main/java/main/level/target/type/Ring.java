/*
 * Builds a spinning ring target whose one open slot moves around it, and shows miss feedback for
 * any hit it takes. initialize puts the ring body at index 0, the open slot at index 1 and the
 * closed slots after it. update relies on that order: it moves the opening through indices 1 to
 * n-1 and wraps back to 1.
 */
package main.level.target.type;

import android.graphics.Color;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Prop;
import engine.sound.SoundManager;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Ring extends Target
{
	public Ring(Engine engine)
	{
		super(engine);
		
		this.flashColor.set(0.75f, 0.75f, 0.75f);
		this.flashSize = 1000;
	}
	
	@Override
	public void initialize()
	{
		this.energyScale = 20;
		// MAIN
		Component component = this.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ring));
		component.isWeakPoint = false;
		this.setAngularVelocity(this.initialAngularVelocity);
		component.setDimensions(360, 362);
		
		component = this.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringopen));
		component.node.getBody().setPosition(new Vector(250 * engine.screenScaleDown, 0, 0));
		component.timerDelay = this.delay;
		component.setDimensions(162, 158);
		
		// Closed slots are spread evenly around the ring.
		float ang = (float)(2*Math.PI) / (this.difficulty + 1);
		
		// With difficulty 3, ang is a quarter turn, so the closed slots sit at 90, 180 and 270
		// degrees and the open slot at 0 degrees fills the fourth place.
		for(int i = 0; i < this.difficulty; i++)
		{
			component = this.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringclose));
			component.node.getBody().setPosition(new Vector( (float)(Math.cos((i + 1) * ang) * 150), (float)(Math.sin((i + 1) * ang) * 150), 0));
			component.isWeakPoint = false;
			component.timerDelay = this.delay;
			component.setDimensions(162, 158);
		}
	}
	
	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		// Starts at 1 to skip the ring body. Only the first weak point found is advanced, and
		// break keeps the slot just opened from advancing again in the same frame.
		for(int i =1; i < this.getNumComponents(); i++)
		{
			Component comp = this.components.get(i);
			
			if(comp.isWeakPoint)
			{
				comp.currentTimer += elapsedTime;
				if(comp.currentTimer >= comp.timerDelay)
				{
					comp.isWeakPoint = false;
					comp.currentTimer = 0;
					Prop prop = (Prop) comp.getNode().getSceneData();
					prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringclose));
					
					// From the last slot the opening wraps to index 1; with difficulty 2 it runs
					// 1, 2, 3, 1.
					if(i == this.getNumComponents() - 1)
					{
						comp = this.components.get(1);
						comp.isWeakPoint = true;
						prop = (Prop) comp.getNode().getSceneData();
						prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringopen));
						prop.getDiffuse().setAlpha(1.f);
						comp.isActive = true;
						break;
					}
					
					comp = this.components.get(i + 1);
					comp.isWeakPoint = true;
					prop = (Prop) comp.getNode().getSceneData();
					prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringopen));
					prop.getDiffuse().setAlpha(1.f);
					comp.isActive = true;
					break;
				}
			}
		}
		// Any hit counted since the last frame shows miss feedback, and resetting timesHit makes
		// each hit trigger it once. The sound is pitched between 1.4 and 1.5.
		if(this.timesHit > 0)
		{
			//SHOW PLAYER MISS
			level.missColor = Color.argb(100, 255, 255, 255);
			engine.level.missEffect = 0.5f;
			this.timesHit = 0;
			
			// Missed shot SFX.
			SoundManager.playSound(R.raw.sfx_misseffect, this.getPan().x + 0.5f, this.getPan().y + 0.5f, 1, 0, 1.4f + (float)Math.random() * 0.1f);
		}
	}
}
