package engine.physics;

import engine.math.Vector;

import java.util.ArrayList;

//Handles physics system for all bodies in the scene
public class PhysicsSystem 
{
	public ArrayList<Body> bodies = new ArrayList<Body>();			//list of bodies being simulated	
	/**
	 * Kept equal to bodies.size() by addBody and the remove methods; update iterates only this
	 * many.
	 */
	private int numBodies = 0;										//number of bodies in the physics system being simulated

	public int getNumBodies(){return numBodies;}
	
	/* METHODS */
	public void update(float elapsedTime)							//updates the physics system with this frame
	{
		for(int i = 0; i < numBodies; i++)
		{
			integrateEuler(bodies.get(i), elapsedTime);
		}
	}
	
	public Body addBody()							//add a body into the physics system
	{
		Body result;
		
		result = new Body();
		bodies.add(result);
		
		numBodies++;
		return result;
	}
	
	public void removeBody(Body body)				//removes a body from the physics system
	{
		// Unknown bodies leave the list and the count unchanged.
		if(bodies.remove(body))
		{
			numBodies--;
		}
	}
	
	public void removeAllBodies()					//removes all bodies from the phyics system
	{
		// On an already empty list this returns false and the count is already 0.
		if(bodies.removeAll(bodies))
		{
			numBodies = 0;
		}
	}
	
	/**
	 * Scratch vector reused by every integrateEuler call to avoid allocating per frame.
	 */
	Vector dist = new Vector(0,0,0);
	/**
	 * Velocity is updated before position, so position uses the new velocity.
	 */
	public void integrateEuler(Body body, float t)
	{
		body.setOldPosition(body.getPosition());
		
		body.getVelocity().x += body.getAcceleration().x * t;
		body.getVelocity().y += body.getAcceleration().y * t;
		body.getVelocity().z += body.getAcceleration().z * t;
		
        body.getPosition().x += body.getVelocity().x * t;
        body.getPosition().y += body.getVelocity().y * t;
        body.getPosition().z += body.getVelocity().z * t;
        
        body.setRotation(body.getRotation() + (body.getAngularVelocity() * t));
		
        //pull the body back to within radius of the constraint point
        if(body.isConstrained())
        {
        	dist.copyFrom(body.getConstraint());
        	dist.subtract(body.getPosition());
        	float distLength = dist.getLength();
        	if(distLength > body.radius)
        	{
        		// Moves the body back onto the radius, e.g. radius 100 and distance 150 give 1/3,
        		// moving it 50 toward the point.
        		float correction = 1f - (body.radius / distLength);
        		dist.scale(correction);
        		body.getPosition().add(dist);
        	}
        }
	}
}
