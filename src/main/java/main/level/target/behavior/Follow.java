package main.level.target.behavior;

import engine.Engine;
import engine.math.Vector;

import main.level.target.Target;

/**
 * Following behavior
 */
public class Follow extends Behavior {	
	public float maxSpeed = 600f;
	public float maxAcceleration = 3600f;
	public float maxDamping = 400f;
	
	public Target leader = null;

	public boolean isAttached = false;
	
	public float attachDistance = 50f;
		
	Vector tempVec;
	Vector tempVec2;
	
	/**
	 * Constructor
	 */
	public Follow(Target targ, Engine _engine) {
		super();
		
		target = targ;
		engine = _engine;
		type = BehaviorType.FOLLOW;
		level = engine.level;
		
		tempVec = new Vector(0,0,0);
		tempVec2 = new Vector(0,0,0);
	}

	/**
	 * Update the acceleration of the target
	 * 
	 * @param 		elapsedTime 	Time since the last frame
	 */
	@Override
	public void update( float elapsedTime ) {		
		// leader must be set through setLeader before the first update. When it dies the target
		// switches to GOTO and returns before reading the dead leader's position.
		if( leader.isDead() ) {
			target.addBehavior(BehaviorType.GOTO);
			target.removeBehavior(BehaviorType.FOLLOW);
			return;
		}
		// Get the vector from the leader to the follower
		tempVec.set( target.getPosition().x, target.getPosition().y, target.getPosition().z );
		tempVec.subtract( leader.getPosition() );
		
		// Once the skeeter comes within attach range, attach it to the leader
		// and switch to the slower attached movement values.
		if(tempVec.getLength() < attachDistance) {
			// Attaching is one-way: nothing in this class clears isAttached or restores the faster
			// limits.
			isAttached = true;
			maxSpeed = 300;
			maxAcceleration = 800;
			maxDamping = 200;
		}
		// tempVec points from leader to follower, so negating it steers toward the leader.
		tempVec.scale(-1); // Get vector from target to leader
		tempVec.normalize(); // Get the unit vector
		// The pull has a fixed size whatever the distance: 3600 before attaching and 800 after.
		tempVec.scale(maxAcceleration); // Scale the vector by the max acceleration to get the acceleration

		// Apply the acceleration to the bee
		target.setAcceleration( tempVec );
		
		// Calculate the damping by making an offset vector perpendicular to acceleration
		tempVec.normalize(); // Get the unit vector of the acceleration
		// Crossing with the z axis gives a perpendicular in the xy plane.
		tempVec2.set(0,0,1); // Now we want a vector perpendicular to that one
		tempVec.cross(tempVec2,tempVec); // Cross to get perpendicular
		
		// Since crossing is CCW and we don't know if accleration was CW or CCW of velocity,
		// we want to check the dot product of the cross (which could be CW or CCW)
		// against the velocity. If it's the same sign, we'll be trying to move in the same direction, so
		// we need to negate the result.
		if(tempVec.dot(target.getVelocity()) > 0) tempVec.scale(-1);
		
		tempVec.scale( maxDamping ); // Scale the damping to the vector
		// The side push is maxDamping times the frame time, e.g. 400 * 0.02 = 8 speed units in one
		// frame.
		tempVec.scale( elapsedTime ); // Multiply by elapsed time
		tempVec.add(target.getVelocity()); // Apply dampening force to current velocity
		target.setVelocity(tempVec); // Assign the velocity
		
		// If the velocity has exceeded the max sped, reduce it back down
		if(target.getVelocity().getLength() > maxSpeed) {
			tempVec.copyFrom(target.getVelocity());
			tempVec.normalize();
			tempVec.scale(maxSpeed);
			target.setVelocity(tempVec);
		}
		
		// Once attached, keep the target within attachDistance of the leader
		tempVec.set( target.getPosition().x, target.getPosition().y, target.getPosition().z );
		tempVec.subtract( leader.getPosition() );
		if(isAttached) {
			// Snaps the follower back onto the attachDistance circle around the leader, keeping
			// its direction: at 80 away it is moved to 50 away along the same line.
			if(tempVec.getLength() > attachDistance) {
				tempVec.normalize();
				tempVec.scale(attachDistance);// scale it vector to skeeter's distance left before need to correct
				tempVec.add(leader.getPosition());
				
				target.setPosition(tempVec);
			}
		}
	}

	/**
	 * Set leader
	 */
	public void setLeader( Target _leader ) {
		leader = _leader;
		// The link is two-way: the leader is also told about its follower.
		leader.setFollower( target );
	}
}
