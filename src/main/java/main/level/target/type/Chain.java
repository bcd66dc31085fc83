/*
 * Builds a chain target: the first component moves with the target body and each later link is
 * pulled after the link before it. Initialize creates the links and sets the lead link's hits by
 * difficulty. Update turns every link to face its motion, drives each trailing link toward its
 * predecessor, and raises the speed with each hit.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

/*
 * The chain target! 
 * 
 * Health - The lead link takes 1, 2 or 3 hits depending on difficulty.
 * The other links trail behind the one before them.
 */
public class Chain extends Target {
	public Chain( Engine _engine ) {
		super( _engine );
		type = TargetType.CHAIN;
		flashColor.set(.15f,.75f,.75f);
		flashSize = 1100;	
	}
	
	@Override
	public void initialize( ) {
		Component comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.chain1));
		comp.setDimensions(150,154);
		for( int i = 0; i < numLinks-1; i++ ) {
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.chain1));
			// Trailing links start far off and ignore the parent transform. Their body positions
			// are therefore world positions, moved only by the constraint and acceleration set in
			// update.
			comp.getBody().setPosition(new Vector(99990,99990,99990));
			comp.getNode().transformByParent = false;
			comp.setDimensions(150,154);
		}
		
		setSpeedScalar(3000);

		if( difficulty <= 1 ) {
			components.get(0).setHits(1);
		} else if ( difficulty == 2 ) {
			components.get(0).setHits(2);
		} else {
			components.get(0).setHits(3);
		}
	}
	
	@Override
	public void update( float elapsedTime ) {
		super.update(elapsedTime);
		
		Vector dir = new Vector(getNode().getBody().getVelocity());
		dir.normalize();
		// The angle to (0,-1,0) is converted from radians to degrees. A negative x mirrors it to
		// 360 minus the angle, so leftward motion lands past 180: direction (-1,0,0) gives 90,
		// which becomes 270.
		if( dir.x < 0 ) {
			getNode().getBody().setRotation( 360 - (dir.getAngle(new Vector(0,-1,0))*180/(float)Math.PI) );
		} else {
			getNode().getBody().setRotation( dir.getAngle(new Vector(0,-1,0))*180/(float)Math.PI );
		}
		
		// Each link is pulled toward the link before it
		for( int i = 1; i < getNumComponents(); i++ ) {
	       	Component comp = components.get(i);
	       	// Each frame, the link is constrained to a copy of the previous link's current world
	       	// position.
	       	comp.getNode().getBody().setConstraint(new Vector(components.get(i-1).getNode().getWorldPosition()));

			Vector dir1 = new Vector(components.get(i-1).getNode().getWorldPosition());
			dir1.subtract(comp.getNode().getBody().getPosition());
			dir1.normalize();
			if( dir1.x < 0 ) {
				comp.getNode().getBody().setRotation( 360 - (dir1.getAngle(new Vector(0,-1,0))*180/(float)Math.PI) );
			} else {
				comp.getNode().getBody().setRotation( dir1.getAngle(new Vector(0,-1,0))*180/(float)Math.PI );				
			}
			
			// The pull toward the previous link is 30% of the target's max acceleration.
			dir1.scale(getMaxAcceleration()*.3f);
			comp.getNode().getBody().setAcceleration(dir1);
	    }
						
		// Speed is 3000 plus 600 per hit: 3000, 3600, 4200, then 4800 at three hits and held at
		// that value beyond.
		if( timesHit >= 3 ) {
			setSpeedScalar(4800);	
		} else {
			setSpeedScalar(timesHit*600 + 3000);	
		}
	}
	
	@Override
	public void kill( ) {
		super.kill();
	}
};
