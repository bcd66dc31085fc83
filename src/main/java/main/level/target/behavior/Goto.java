package main.level.target.behavior;

import android.graphics.Path;

import engine.Engine;
import engine.math.Vector;

import main.level.target.Target;

/**
 * Goto behavior
 */
public class Goto extends Behavior {	
	/**
	 * An x of -1 means no destination has been chosen, so update picks a random one.
	 */
	private Vector destination = new Vector(-1,0,0);
	public Vector tempVec = new Vector(0,0,0);
	private Vector vecTemp2 = new Vector(0,0,1);
	/**
	 * Any point within 200 units of the destination counts as reached.
	 */
	private float destAccuracy = 200f;
	
	public float curDistance = 0f;
	
	Path path = new Path();
	
	public boolean isTrajectory = true;
	public Pattern pattern = new Pattern();
	public boolean isPattern = false;
	
	/**
	 * Constructor
	 * 
	 * @param 		targ 		The target the behavior is applied to
	 * @param 		_engine 	Engine to take member variables from
	 */
	public Goto(Target targ, Engine _engine) {
		super();
		
		target = targ;
		engine = _engine;
		type = BehaviorType.GOTO;
	}

	/**
	 * Update function
	 * 
	 * @param 		elapsedTime 	Time since the last frame
	 */
	@Override
	public void update( float elapsedTime ) {		
		if(destination.x == -1) {
			setRandomDestination();
		}
		
		tempVec.copyFrom(destination);
		tempVec.subtract(target.getPosition()); // Get a vector from the target to the destination
		if(tempVec.getLength() < destAccuracy) {
			if(isPattern) {
				setPatternDestination();
			} else {
				setRandomDestination();
			}
			// Recomputed so this frame already steers toward the new destination.
			tempVec.copyFrom(destination);
			tempVec.subtract(target.getPosition());
		}
		float distance = tempVec.getLength();
		// Reduce damping force as the bee gets closer to the target, so it doesn't pass it and just sit on it
		target.setMaxDamping(1-((distance/engine.screenWidth))+1);
		
		tempVec.normalize(); // Normalize the vector
		tempVec.scale( target.getMaxAcceleration() ); // Scale acceleration

		target.setAcceleration( tempVec ); // Assign the acceleration to the target
		
		tempVec.normalize(); // Put acceleration into unit vector form
		vecTemp2.copyFrom(target.getVelocity()); 
		vecTemp2.normalize();
		float velAccDot = tempVec.dot(vecTemp2);
		// Absolute value, so velocity along or against the acceleration both count as aligned.
		if(velAccDot < 0) velAccDot *= -1;
		
		// CALCULATE DAMPING
		// Targets always have a little velocity even at rest, so a damping force
		// scaled by elapsed time is applied to slow them down.
		
		// Use the z axis as a pivot to get an offset vector
		// At rest, the velocity will be near 0 compared to the accel
		// so the dot product will be near 0 and the damp force will be high to slow it down
		// In motion, the velocity will be near 1 compared to the accel
		// so the dot product will be near 1, and the damp force will be low
		vecTemp2.x = 0;
		vecTemp2.y = 0;
		vecTemp2.z = 1;
		tempVec.cross(vecTemp2,tempVec); // Cross makes a vector perpendicular to the normalized vector

		// The size is (1 - |dot|) * maxDamping * elapsedTime squared, e.g. dot 0.5, damping 1.5
		// and a 0.02 frame give 0.0003; halving the frame time quarters it.
		tempVec.scale( (1-velAccDot)*target.getMaxDamping() * (elapsedTime * elapsedTime) ); // Scale the damping to the vector
		
		// Since crossing is CCW and we don't know if accleration was CW or CCW of velocity,
		// we want to check the dot product of the cross (which could be CW or CCW)
		// against the velocity. If it's the same sign, we'll be trying to move in the same direction, so
		// we need to negate the result.
		if(tempVec.dot(target.getVelocity()) > 0) tempVec.scale(-1);
		tempVec.add(target.getVelocity()); // Apply dampening force to current velocity
		target.setVelocity(tempVec); // Assign the velocity
		
		// If the velocity has exceeded the max sped, reduce it back down
		if(target.getVelocity().getLength() > target.getMaxSpeed()) {
			tempVec.copyFrom(target.getVelocity());
			tempVec.normalize();
			tempVec.scale(target.getMaxSpeed());
			target.setVelocity(tempVec);
		}
	}
	
	/**
	 * Set the destination.
	 */
	public void setDestination( Vector vecDest ) {
		destination.copyFrom( vecDest );
	}
	
	/**
	 * Set the destination to the next waypoint if it's a pattern.
	 */
	public void setPatternDestination() {
		// Advances only while the last waypoint has not been reached, so a pattern is walked once
		// and then random destinations follow; doesRepeat is not read here.
		if( pattern.getNumWaypoints() > 0 && pattern.curWaypoint < pattern.numWaypoints - 1 ) {
			setDestination( pattern.getNextWaypoint() );
		} else {
			setRandomDestination();
		}
	}

	/**
	* Set random destination for bee to go to
	*/
	public void setRandomDestination() {
		float radius = 80;
		// Now get a random point on the screen		
		destination.x = ((float)Math.random()*(engine.screenBounds_x-(radius*2)))+radius;
		// Keeps an 80 unit margin from each edge, x in [80, screenBounds_x - 80). z is left
		// unchanged.
		destination.y = ((float)Math.random()*(engine.screenBounds_y-(radius*2)))+radius;
	}
	
	/**
	 * Set to a pattern
	 */
	public void setPattern( Pattern _pattern ) {
		// Shares the caller's waypoint list rather than copying it. curWaypoint is not copied, and
		// an empty list makes getCurrentWaypoint throw.
		pattern.numWaypoints = _pattern.numWaypoints;
		pattern.waypoints = _pattern.waypoints;
		setDestination( pattern.getCurrentWaypoint() );
		isPattern = true;
	}
}
