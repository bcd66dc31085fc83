package main.level.target;

import engine.Engine;
import engine.math.Vector;
import engine.physics.Body;
import engine.scene.Node;

import main.level.Level;

/**
 * Base for scene objects. Almost every accessor goes through node, and the max-value getters go
 * through level, so both must be set first.
 */
public class GameObj {

	//Node to link the graphics to the physics body
	public Node node = null;																			//Objects scene node
	
	//Stats and flags for GameObj
	protected int hits = 1;																			//The number of hits this object has. When this drops to zero, the object will die or activate a special event.
	/**
	 * setHits keeps hits at zero or above, so subtracting more than remain lands on 0.
	 */
	protected int maxHits = 1;																		//The maximum number of hits this object has
	public Engine engine = null;																	//A pointer back to the main engine
	public Level level = null;																		//A pointer to the main level
	protected float maxSpeed = 0.25f;																//The maximum values for speed, acceleration, and damping
	protected float maxAcceleration = 0.75f;
	protected float maxDamping = 1.0f;
	/**
	 * The max getters multiply by this and by difficulty. For example, 0.25 * 2400 * 1.0 gives a
	 * max speed of 600.
	 */
	protected float speedScalar = 2400.0f;															//Big scalar to make values small numbers
	public boolean isDead = false;																	//Once an object has run out of hits, it is marked as dead
	
	public Level.SpawnType spawnType = Level.SpawnType.RANDOM_OUT; 									//How this object is spawned
	public int timesHit = 0;																		//Used for spawning on extra parts when hit
	public Vector spawnPosition = new Vector(0,0,0);
	
	/**
	 * getPan returns this one vector, so each call overwrites the values held by the previous
	 * caller.
	 */
	Vector pan = new Vector(0,0,0);
	
	public Node getNode(){return node;}			//Gets node
	public Body getBody(){return node.getBody();}										//Gets physics body
	public boolean isDead(){return isDead;} 										//Is object dead?
	public int getHits(){return hits;}												//Gets the number of hits this object has
	public int getMaxHits(){return maxHits;}											//The maximum number of hits this object has		
	public Vector getPosition(){return node.getBody().getPosition();}					//Returns position vector for this object
	public Vector getVelocity(){return node.getBody().getVelocity();}					//Returns velocity vector for this object	
	public Vector getAcceleration(){return node.getBody().getAcceleration();}			//Returns acceleration vector for this object
	public Vector getOldPosition(){return node.getBody().getOldPosition();}				//Returns the previous position of this object
	public float getAngularVelocity(){return node.getBody().getAngularVelocity();}		//Returns angularVelocity for this object
	
	
	public void addHits(int numHits){setHits(hits+numHits);}						//Adds hits to this object (negative values subtract from hits)
	public void subtractHits(int numHits){setHits(hits-numHits);}					//Subtracts hits to this object (negative values add to hits)
	public void kill(){isDead = true;}												//Kills this object regardless of hits if remaining
	public void resurrect(){isDead = false;}											//Brings the object back from the dead
	
	public void setMaxSpeed(float _maxSpeed){maxSpeed = _maxSpeed;}					//Sets the maximum speed for this object
	public void setMaxAcceleration(float _maxAccel){maxAcceleration = _maxAccel;}	//Sets the maximum acceleration for this object
	public void setMaxDamping(float _maxDamping){maxDamping = _maxDamping;}			//Sets the maximum damping for this object
	public void setSpeedScalar(float _speedScalar){speedScalar = _speedScalar;}		//Sets the speed scalar for this object
	public void setPosition(Vector newPosition){node.getBody().setPosition(newPosition);}
	public void setVelocity(Vector newVelocity){node.getBody().setVelocity(newVelocity);}
	public void setAcceleration(Vector newAcceleration){node.getBody().setAcceleration(newAcceleration);}
	public void setOldPosition(Vector newOldPosition){node.getBody().setOldPosition(newOldPosition);}
	/**
	 * The stored angular velocity is already scaled by difficulty, so reading it back will not
	 * return the value passed in.
	 */
	public void setAngularVelocity(float newVelocity){node.getBody().setAngularVelocity(level.getDifficultyScale() * newVelocity);}
	public void setNode(Node newNode){node = newNode;}
	public float getMaxSpeed(){return maxSpeed*speedScalar*level.getDifficultyScale();}
	public float getMaxAcceleration(){return maxAcceleration*speedScalar*level.getDifficultyScale();}
	public float getMaxDamping(){return maxDamping*speedScalar*level.getDifficultyScale();}
	
	//Sets the number of hits for this object (negative values set to 0)
	public void setHits(int _hits){
		// Negative totals are clamped after assignment, so addHits(-n) and subtractHits(n) both
		// floor at zero.
		hits = _hits;		
		if(hits < 0){
			hits = 0;
		}
	}
	
	//Returns the pan for an object based on X position. 
	public Vector getPan(){
		
		float posx = node.getWorldPosition().x;
		
		//All the way right
		if(posx >= engine.screenBounds_x){
			pan.x = 0.0f;
			pan.y = 1.0f;
		}
		//All the way left
		else if(posx <= 0){
			pan.x = 1.0f;
			pan.y = 0.0f;
		}
		else{
			// Between the edges, pan.x is the fraction of the screen to the right of the object,
			// and pan.y is the remainder. On an 800-wide screen at x = 200, x = 0.75 and y = 0.25.
			pan.x = (engine.screenBounds_x-node.getWorldPosition().x)/engine.screenBounds_x;
			pan.y = 1.0f - (engine.screenBounds_x-node.getWorldPosition().x)/engine.screenBounds_x;
		}
			
		return pan;
	}
}
