package engine.physics;

import engine.math.Vector;

//Defines a physical 2D body being simulated in the system
public class Body 
{
	
	/* ATTRIBUTES */
	//physical properties
	private Vector position = new Vector(0, 0.00001f, 0);						//position coordinates x, y, z
	private Vector velocity = new Vector(0, 0.00001f, 0);						//velocity in x and y (horizontal and vertical) <how fast is it moving and in what direction?>
	private Vector acceleration = new Vector(0, 0, 0);							//acceleration (x, y and z)
	private Vector oldPosition = new Vector(0, 0, 0);						//position from the previous frame
	private float rotation = 0.0f;												//rotational angle
	private float angularVelocity = 0.0f;										//angular velocity
	
	private boolean isConstrained = false;										//whether the body is kept within radius of the constraint point
	private Vector constraint = new Vector(0, 0, 0);
	
	private float mass;															//mass
	private float invMass;														//inverse mass
	
 	/**
 	 * Maximum distance from the constraint point while constrained.
 	 */
 	public float radius = 100;
 	
 	/* GETTERS */
	public Vector getPosition(){return position;}
	public Vector getVelocity(){return velocity;}
	public Vector getAcceleration(){return acceleration;}
	public Vector getOldPosition(){return oldPosition;}
	public float getRotation(){return rotation;}
	public float getAngularVelocity(){return angularVelocity;}
	public float getMass(){return mass;}
	public float getInvMass(){return invMass;}
	
	public boolean isConstrained(){return isConstrained;}
	public Vector getConstraint(){return constraint;}
	
	/* SETTERS */
	public void setPosition(Vector newPosition){position.copyFrom(newPosition);}
	public void setVelocity(Vector newVelocity){velocity.copyFrom(newVelocity);}
	public void setAcceleration(Vector newAcceleration){acceleration.copyFrom(newAcceleration);}
	public void setOldPosition(Vector newOldPosition){oldPosition.copyFrom(newOldPosition);}
	public void setRotation(float newRotation){rotation = newRotation;}
	public void setAngularVelocity(float newAngularVel){angularVelocity = newAngularVel;}
	
	/**
	 * Keeps the passed reference, so later changes to that vector move the constraint point;
	 * removeConstraints leaves the point stored.
	 */
	public void setConstraint(Vector _constraint){isConstrained = true; constraint = _constraint;}
	public void removeConstraints(){isConstrained = false;}
	
	/**
	 * invMass is cached here; both stay 0 until this is called, and a mass of 0 gives an infinite
	 * invMass rather than an exception.
	 */
	public void setMass(float newMass){mass = newMass; invMass = 1 / mass;}
}
