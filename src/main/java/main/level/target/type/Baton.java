/*
 * Builds a spinning baton target out of arm components whose layout depends on difficulty, then
 * changes its spin as it is hit. The constructor sets the flash look. Initialize attaches arms
 * made of baton segments, each arm ending in a batonweak tip, and sets the root and segment spin
 * rates. Update runs the base Target update, reapplies the batonweak texture to flagged components
 * and, on the easiest levels, changes spin after the first and second hit. Difficulty must already
 * be set when initialize runs, since it picks the layout.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

/*
 * The baton target!
 * 
 * Health - Has health to kill depending on difficulty
 * Weak Point - Hit the weakpoint to kill or reduce health
 * Audio - None.
 */


public class Baton extends Target {
	public Baton( Engine _engine ) {
		super( _engine );
		type = TargetType.BATON;
		
		// Tint and size of the flash; isFlash starts off for this target.
		flashColor.set(.3f,.7f,.05f);
		flashSize = 1000;
		isFlash = false;
	}
	
	@Override
	public void initialize( ) {
		Component comp;
		Component comp2;
			
		energyScale = 15;

		// Default spin for the root. Difficulty 3 and 5 override it with 0, and difficulty 4 with
		// 250.
		setAngularVelocity(165);
		
		// Two single-segment arms facing opposite ways (rotation 0 and 180 degrees). Each carries
		// a batonweak tip offset 135 along its local -y axis, so the tip turns with its arm.
		if( difficulty == 1 ) {
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			// The tip is placed relative to its parent arm's body, not the target root.
			comp2.node.getBody().setPosition(new Vector(0,-135,0));
			comp2.setDimensions(173,158);
			
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.node.getBody().setRotation(180);
			comp.setDimensions(58, 184);

			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp2.node.getBody().setPosition(new Vector(0,-135,0));			
			comp2.setDimensions(173,158);
			
		} else if (difficulty == 2) {
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp2.node.getBody().setPosition(new Vector(0,-135,0));			
			comp2.setDimensions(173,158);
			
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.node.getBody().setRotation(120);
			comp.setDimensions(58, 184);			
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp2.node.getBody().setPosition(new Vector(0,-135,0));			
			comp2.setDimensions(173,158);
			
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.node.getBody().setRotation(240);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp2.node.getBody().setPosition(new Vector(0,-135,0));			
			comp2.setDimensions(173,158);
		} else if( difficulty == 3 ) {
			// First baton arm
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);

			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.setDimensions(58, 184);
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			// The negative rate makes this outer segment turn opposite to the other arm's +365
			// segment.
			comp2.setAngularVelocity(-365);
			
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);
			// Second baton arm
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.node.getBody().setRotation(180);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.setDimensions(58, 184);			
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			comp2.node.getBody().setRotation(-180);
			comp2.setAngularVelocity(365);
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);

			// Center stop
			getNode().getBody().setRotation(90);
			// With the root spin at zero, only the outer segments move in this layout.
			setAngularVelocity(0);
		} else if( difficulty == 4 ) {
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			comp2.setAngularVelocity(265);
			comp2.setDimensions(58, 184);
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);

			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.node.getBody().setRotation(180);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.setDimensions(58, 184);
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			comp2.node.getBody().setRotation(-180);
			comp2.setAngularVelocity(265);
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);
			
			// Center stop
			getNode().getBody().setRotation(90);
			setAngularVelocity(250);
		} else if( difficulty == 5 ) { // Rotating, two stacked "X's"
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.setAngularVelocity(350);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));			
			comp2.node.getBody().setPosition(new Vector(0,-135,0));
			comp2.setDimensions(173,158);
			
			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.setAngularVelocity(-300);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.setDimensions(58, 184);
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);

			comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setAngularVelocity(250);
			comp.setDimensions(58, 184);
			comp2 = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp2.isWeakPoint = false;
			comp2.node.getBody().setPosition(new Vector(0,-110,0));
			comp2.setDimensions(58, 184);
			comp = comp2.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.baton));
			comp.isWeakPoint = false;
			comp.setDimensions(58, 184);
			comp.node.getBody().setPosition(new Vector(0,-110,0));
			comp = comp.addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			comp.node.getBody().setPosition(new Vector(0,-135,0));			
			comp.setDimensions(173,158);
			
			// The root stays still, so all motion here comes from the per-arm rates.
			setAngularVelocity(0);
		}
	}
	
	@Override
	public void update( float elapsedTime ) {
		// The base update runs first; the texture refresh and spin changes below are applied after
		// it.
		super.update(elapsedTime);

		for( int i = 0; i < getNumComponents(); i++ ) {
			// Arm segments built in initialize clear isWeakPoint, so only components that keep the
			// flag get the batonweak texture reapplied each frame.
			if( components.get(i).isWeakPoint ) {
				Prop prop = (Prop)components.get(i).getNode().getSceneData();
				prop.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.batonweak));
			}
		}
		
		// On difficulty 2 or lower the spin follows timesHit. It is 165 at the start, becomes -245
		// after the first hit (reversing direction) and 345 after the second. Higher counts keep
		// 345, because neither branch matches.
		if( difficulty <= 2 ) {
			if( timesHit == 1 ) {
				setAngularVelocity(-245);
			} else if ( timesHit == 2 ) {
				setAngularVelocity(345);
			}
		}
	}
};
