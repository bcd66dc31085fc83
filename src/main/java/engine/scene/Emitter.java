/*
 * Spawns particle nodes into the owning Scene and retires them once they outlive their lifespan.
 * Each update first removes dead particles, then, while isEmit is set, emits at most one particle
 * once the birth timer passes birthRate. emitParticle asks the scene for a particle node, places
 * it at the emitter body's position and gives it a velocity of particleDir times particleSpeed.
 * burst, burstFromProp, bomb and flash set those shared fields before each call and then tune the
 * returned particle. The particles list and numParticles must change together, as emitParticle and
 * removeParticle do.
 */
package engine.scene;

import android.graphics.Bitmap;
import android.graphics.Color;

import engine.math.Vector;

import java.util.ArrayList;

import main.StaticMotionDemo.Texture2D;

public class Emitter extends SceneData
{
	/**
	 * Oldest first: emitParticle appends, and index 0 is dropped when full.
	 */
	public ArrayList<Node> particles = new ArrayList<Node>();
	private float birthRate = 0.001f; // delay between birth in seconds
	private float timeSinceLastBirth = 0.0f; // to keep track of birth rate
	public int maxParticles = 50;
	private int numParticles = 0;
	
	public float scaleSpeed = 0.0f;
	public float particleSpeed = 500.0f;
	public Vector particleDir = new Vector(0.0f, 1.0f, 0.0f);
	
	public Texture2D texture = null;
	
	public boolean isEmit = false;
	
	/**
	 * Scratch vector reused by every emission to build the velocity.
	 */
	Vector vel = new Vector(0.0f, 0.0f, 0.0f);
	
	public int getNumParticles() { return numParticles; }
	public SceneDataType getType() { return SceneDataType.EMITTER; }
	
	public void update(float elapsedTime)
	{
		for(int i = 0; i < numParticles; i++)
		{
			Particle particle = (Particle)particles.get(i).getSceneData();
			
			if(particle.getAge() > particle.getLifespan())
			{
				removeParticle(i);
				// Step back so the element shifted into slot i is checked too; removeParticle
				// already lowered numParticles, so the loop bound shrinks with it.
				i--;
			}
		}
		
		if(isEmit)
		{
			timeSinceLastBirth += elapsedTime; // add up time
		
			if(timeSinceLastBirth > birthRate)
			{
				// Only one particle per call however much time piled up: with birthRate 0.001 and
				// a 0.016 s frame one particle is born, not sixteen, and the reset discards the
				// remainder.
				emitParticle(); // birth a particle
				timeSinceLastBirth = 0.0f; // reset timer
			}			
		}
	}
	
	public boolean isRenderable() { return true; }
	
	public Node emitParticle()
	{
		if(numParticles >= maxParticles)
		{
			// At the cap the oldest particle is dropped first, so a full emitter stays at
			// maxParticles.
			removeParticle(0);
		}
		
		// The scene attaches the new node under its root, not under this emitter, so particles do
		// not follow the emitter after birth.
		Node particle = getScene().addParticle(texture);
		particles.add(particle);
		numParticles++;
		
		// This is the emitter body's position, which is relative to its parent node, not its world
		// position.
		particle.getBody().setPosition(getNode().getBody().getPosition());
		vel.copyFrom(particleDir);
		vel.scale(particleSpeed);
		particle.getBody().setVelocity(vel);
		
		return particle;
	}
	
	public void removeParticle(int index)
	{
		getScene().removeNode(particles.get(index));
		particles.remove(index);
		numParticles--;
	}
	
	/* useful emitter commands */	
	public void burst(int numBurstParticles, float speed)
	{
		// Left set after the burst, so later timed emissions use this speed too.
		particleSpeed = speed;
		
		for(int i = 0; i < numBurstParticles; i++)
		{
			// The difference of two uniform draws puts x and y in (-1, 1), most often near zero,
			// and z lies in [0, 1); normalizing makes the direction unit length so particleSpeed
			// alone sets the speed.
			particleDir.x = (float) (Math.random() - Math.random());
			particleDir.y = (float) (Math.random() - Math.random());
			particleDir.z = (float)Math.random();
			particleDir.normalize();
			
			Node part = emitParticle();
			Particle prop = (Particle)part.getSceneData();
			prop.setDimensions(100.0f, 100.0f);
			prop.blendType = Prop.BlendType.ADDITIVE;
			prop.setLifespan((float) (0.3f + (Math.random() * 0.3f)));
		}
	}
	
	
	public void burstFromProp(Prop prop)
	{
		if(!prop.isActive()) return;
		
		Bitmap bitmap = prop.getTexture().mBitmap;
		// Samples a 6 by 6 grid, at most 36 points.
		int res = 6; // sample rate
		// Step in pixels, taken from the width and used for both axes: a 120-pixel-wide bitmap is
		// sampled at x and y of 0, 20, ..., 100.
		int amount = bitmap.getWidth()/res;
		
		Vector vec = new Vector(0.0f, 0.0f, 0.0f);
		vec.copyFrom(getNode().getBody().getPosition());
		// Shifted by half the bitmap so the grid is centred on the emitter's starting position;
		// vec is fixed before the loop starts moving the body.
		vec.add(new Vector(-bitmap.getWidth()/2, -bitmap.getHeight()/2, 0.0f));
		
		for(int i = 0; i < res; i++)
			for(int n = 0; n < res; n++)
			{
				int color = 0;
				try{
					// getPixel throws IllegalArgumentException for coordinates outside the bitmap,
					// so such samples are skipped.
					color = bitmap.getPixel(i*amount, n*amount);
				}catch(IllegalArgumentException e){ continue; }
				
				// Only fairly opaque pixels, alpha 100 of 255 or more, emit a particle.
				if(Color.alpha(color) >= 100)
				{
					// Moves the emitter itself so emitParticle spawns at the sample point; the
					// body stays at the last emitting point afterwards.
					getNode().getBody().setPosition(new Vector(vec.x + (i*amount), vec.y + (n*amount), 0.0f));

					particleSpeed = 500.0f;
					particleDir.x = (float) (Math.random() - Math.random());
					particleDir.y = (float) (Math.random() - Math.random());
					particleDir.z = (float)Math.random();
					particleDir.normalize();
					
					Node node = emitParticle();
					Particle part = (Particle)node.getSceneData();
					part.setDimensions(70.0f, 70.0f);
					part.setLifespan((float) (0.3f + (Math.random() * 0.2f)));
					// Tints the particle with the sampled pixel, scaling 0 to 255 channels down to
					// 0 to 1.
					part.getDiffuse().setRed((float)Color.red(color)/255.0f);
					part.getDiffuse().setGreen((float)Color.green(color)/255.0f);
					part.getDiffuse().setBlue((float)Color.blue(color)/255.0f);
					part.getNode().getBody().setAngularVelocity(700.0f);
					part.blendType = Prop.BlendType.ADDITIVE;
					// This later call sets the final lifespan, 0.4 to 0.8 seconds.
					part.setLifespan((float) (0.4f + (Math.random() * 0.4f)));
				}
			}	
	}
	
	public void bomb()
	{
		// Zero speed keeps the particle at the emitter; scale speed 18 grows its zScale from 1 to
		// about 1 + 18 × 0.45 = 9.1 before it dies.
		particleSpeed = 0.0f;
		
		Node part = emitParticle();
		Particle prop = (Particle)part.getSceneData();
		prop.setScaleSpeed(18.0f);
		prop.blendType = Prop.BlendType.ADDITIVE;
		prop.setDimensions(133, 133);
		prop.setLifespan(0.45f);
	}
	
	public void flash(float flashSize, float red, float green, float blue)
	{
		particleSpeed = 200.0f;
		
		for(int i = 0; i < 2; i++)
		{
			particleDir.x = (float) (Math.random() - Math.random());
			particleDir.y = (float) (Math.random() - Math.random());
			particleDir.z = (float)Math.random();
			particleDir.normalize();
			
			// This 250 replaces the 200 above, so both particles move at 250.
			particleSpeed = 250;
			
			Node part = emitParticle();
			Particle prop = (Particle)part.getSceneData();
			prop.setDimensions(flashSize, flashSize);
			prop.blendType = Prop.BlendType.ADDITIVE;
			prop.setLifespan((float) (0.3f + (Math.random() * 0.3f)));
			prop.blendType = Prop.BlendType.ADDITIVE;
			prop.fadeDelay = 0.1f;
			// With fadeDelay 0.1 and this final lifespan of 1.5, fading starts at 0.15 s and alpha
			// reaches zero at 1.5 s.
			prop.setLifespan(1.5f);
			prop.getDiffuse().setAlpha(0.99f);
			prop.getDiffuse().setRed(red);
			prop.getDiffuse().setGreen(green);
			prop.getDiffuse().setBlue(blue);
		}
	}
}
