/*
 * A Prop with a finite life that fades and grows over time. After the Prop update it ages, fades
 * alpha linearly from fadeDelay × lifespan to lifespan, grows the node's zScale by scaleSpeed per
 * second, and once age passes lifespan hides and deactivates itself.
 */
package engine.scene;

public class Particle extends Prop
{
	private float lifespan = 0.3f;
	private float age = 0.0f;
	public float fadeDelay = 0.5f; // when should we start fading out (fraction of lifespan)?
	private float scaleSpeed = 0.0f;
	
	private boolean isActive = true;
	
	public float getLifespan() { return lifespan; }
	public float getAge() { return age; }
	public float getScaleSpeed() { return scaleSpeed; }
	public void setScaleSpeed(float _scaleSpeed) { scaleSpeed = _scaleSpeed; }
	
	public void kill() { isActive = false; }
	public boolean isActive() { return isActive; }
	
	public SceneDataType getType() { return SceneDataType.PARTICLE; }
	
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		if(isActive)
		{			
			age += elapsedTime;
			
			// With lifespan 0.3 and fadeDelay 0.5 the fade starts at 0.15 s; at age 0.225 alpha is
			// 1 - 0.075/0.15 = 0.5.
			float fadeAmount = fadeDelay*lifespan;
			
			if(age > fadeAmount)
				if(fadeDelay != 0.0f)
					getDiffuse().setAlpha(1.0f - ((age - fadeAmount)/(lifespan - fadeAmount)));
			
			getNode().setZScale(getNode().getZScale() + (scaleSpeed * elapsedTime));
			
			if(age > lifespan)
			{
				deactivate();
				kill();
			}
			
			if(!isActive)
				getDiffuse().setAlpha(0.0f);
		}
	}
	
	public void setLifespan(float _lifespan)
	{
		if(_lifespan < 0.0f)
		{
			lifespan = 0.0f;
			return;
		}
		
		lifespan = _lifespan;
	}
}
