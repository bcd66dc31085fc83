package main.level.target;

import engine.Engine;
import engine.math.Vector;

/**
 * An expanding circle that grows from its starting radius toward blastRadius at growthRate units
 * per second and is dead once it reaches blastRadius.
 */
public class Blast {
	
	private Vector position = new Vector(0,0,0);				//Blast position
	private float blastRadius = 3040.0f;						//Total blast radius
	private float currentRadius = 133.0f;						//Starting radius
	private float growthRate = 2248.0f;							//Blast growth rate (units/sec)
	private boolean isDead = false;
	
	private Engine engine = null;
	
	private float[] pos = new float[2];
	
	/**
	 * Blast constructor
	 * @param _blastRadius The max radius for this blast
	 * @param _currentRadius The starting radius for this blast
	 * @param _growthRate The growth rate for this blast (units per second)
	 * @param _position The absolute world position for the blast
	 * @param _engine The pointer to the main engine
	 */
	public Blast(float _blastRadius, float _currentRadius, float _growthRate, Vector _position, Engine _engine)
	{
		engine = _engine;
		
		//Set parameters from constructor
		blastRadius = _blastRadius;
		currentRadius = _currentRadius;
		growthRate = _growthRate;
		position.copyFrom(_position);
	}
	
	/**
	 * Is this blast dead?
	 * @return True if this blast is done
	 */
	public boolean isDead(){
		return isDead;
	}
	
	/**
	 * Update this blast
	 * @param elapsedTime Elapsed game loop time
	 */
	public void update(float elapsedTime){
		if(isDead == false){
			
			//Update blast radius
			currentRadius += growthRate * elapsedTime;
			
			// Clamping keeps the last frame's hit test at exactly blastRadius. For example, 133 +
			// 2248 * 0.5 s gives 1257, and frames keep adding until the radius passes 3040.
			if(currentRadius >= blastRadius){
				isDead = true;
				currentRadius = blastRadius;
			}
		}
	}
	
	/**
	 * Blast a target
	 * @param target Pointer to the target
	 */
	public void blastTarget(Target target){
		
		//Check each target component for collision
		for(int n = 0; n < target.getNumComponents(); ++n){
			// Only a hit on a top-level component counts toward timesHit. Subcomponent hits are
			// applied inside blastComponent, but their results are not returned here.
			if(blastComponent(target.components.get(n))){
				target.timesHit = target.timesHit + 1;
				// lastHit takes the target's body position, not the position of the component that
				// was struck.
				target.lastHit.x = target.getPosition().x;
				target.lastHit.y = target.getPosition().y;
			}
		}
	}
	
	/**
	 * Blast a target component
	 * @param component The component to test against the blast
	 * @return True if component was hit by blast
	 */
	public boolean blastComponent(Component component){
		
		boolean isHit = false;
		
		//Get bounds for component pixel bitmap
		pos[0] = position.x; pos[1] = position.y;
		// pos is filled on every call, so it always carries this blast's current centre.
		if(engine.level.circleBitmapBBIntersect(component.node, pos, currentRadius)){
			// blastedDelay limits a component to one blast hit per 0.5 s, even when a growing
			// blast covers it for many frames or several blasts overlap it.
			if(component.blastedDelay <= 0){
				
				//Collision occured 
				component.subtractHits(1);
				component.timesHit = component.timesHit + 1;
				component.blastedDelay = 0.5f;
				isHit = true;
			}
		}
		
		//Step through each subcomponent of this component
		for(int i = 0; i < component.getNumComponents(); ++i){
			// Children are tested whether or not this component was hit, because each child's
			// bitmap is checked on its own.
			blastComponent(component.components.get(i));
		}
		
		return isHit;
	}
	
}
