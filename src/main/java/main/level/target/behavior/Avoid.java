package main.level.target.behavior;

import engine.Engine;
import engine.math.Vector;

import main.level.target.Target;

/**
 * Avoid
 * 
 * Makes a target avoid others by accelerating with an evasive action.
 * Designed to allow bees to not fly through each other in ways that
 * cause the camera to be inside of a bee
 */
public class Avoid extends Behavior {	
	
	/**
	 * Reused for every neighbour on every frame, so update allocates no vectors.
	 */
	Vector crossVec;
	
	/**
	 * Constructor
	 * 
	 * @param 		targ 		The target the behavior is applied to
	 * @param 		_engine 	The engine to get all the member values from
	 */
	public Avoid(Target targ, Engine _engine) {
		super();
		
		target = targ;
		engine = _engine;

		type = BehaviorType.AVOID;
		level = engine.level;
		
		crossVec = new Vector(0,0,0);
	}
	
	/**
	 * Update - Do the accelerations and movement needed to avoid targets
	 * 
	 * @param 		elapsedTime 	The time since the last frame
	 */
	@Override
	public void update( float elapsedTime ) {
		// Go through all the other targets and check if they are in the radius of the target
		for(int i=0; i < level.getNumTargets(); i++) {
			// Don't avoid yourself
			if(level.getTarget(i) == target) {
				continue;
			}
			
			// Copies the components so the subtract below changes only crossVec, not the target's
			// position.
			crossVec.set(target.getPosition().x, target.getPosition().y, target.getPosition().z);
			crossVec.subtract(level.getTarget(i).getPosition()); // Get the vector from the target to the bee they are checking against
			// Uses the other target's radius, and the push is always 4000 whatever the distance;
			// pushes from several neighbours add up in the acceleration.
			if(crossVec.getLength() < level.getTarget(i).getNode().calculateTotalRadius()) { // If skeeter is in the radius of the influence
				crossVec.normalize(); // Put it into a unit vector
				crossVec.scale(4000f); // Accelerate that vector
				target.getAcceleration().add(crossVec); // Add it to the current accelaration
			}
			
		}
	}
}
