package main.level.target;

import android.graphics.Color;

import engine.Engine;
import engine.math.Vector;
import engine.scene.Emitter;
import engine.scene.Node;
import engine.scene.Prop;
import engine.sound.SoundManager;

import java.util.ArrayList;

import main.StaticMotionDemo.R;
import main.level.target.behavior.Avoid;
import main.level.target.behavior.Behavior;
import main.level.target.behavior.Follow;
import main.level.target.behavior.Goto;

/**
 * The root of a component tree. It has no hits of its own, since getNumHits counts only its
 * subcomponents.
 */
public class Target extends Component {
	
	//Vectors/Dynamics
	private ArrayList<Behavior> behaviors = new ArrayList<Behavior>();												//List of behaviors for this target
	private int numBehaviors = 0;																					//Number of behaviors for this target
	
	//Level variables
	public TargetType type = TargetType.PYRAMID;
	
	public float blastRadius = 0.0f;
	public float startRadius = 0.0f;
	public float growthRate = 0.0f;
	public int blastStrength = 1;
	
	/**
	 * This is refreshed from the component tree at the start of each update, before the components
	 * update.
	 */
	public int targetHits = 0;																			//Cached target hit count (recalculated on each update)
	public int energyDecrease = 0;																		//Penalty for missing this target
	
	//Self Destruct Variables
	public boolean isSelfDestruct = false;
	/**
	 * Seconds until self-destruct. It counts down only while isSelfDestruct is set.
	 */
	public float destructTimer = 5.0f;
	
	//Bomb 
	public int difficulty = 1;
	
	//Chain
	public int numLinks = 4;		//Number of chain links spawned
	public boolean badTouch = false;
	
	//Toggle
	public boolean moreClones = true;
	public Target mate = null;
	public float initialRotation = 0.0f;
	public float initialAngularVelocity = 0.0f;
	public float pairDistance = 200.0f;
		
	//Firefly
	public float delay = 0.4f;
	public float radius = 100.0f;
	
	//Sounds
	public float hitDelay = 0.0f;
	public int killSound = R.raw.sfx_targetshatter1;
	public int damageSound = R.raw.sfx_targetdamage;
	public int blastSound = R.raw.sfx_bomb;
	public int frameSound = R.raw.sfx_deflect;
	public int selfDestructSound = R.raw.sfx_mine;
	
	public boolean isBlownUp = false;
	
	public Vector flashColor = new Vector(0.5f,0.5f,0.5f);
	public float flashSize = 1000.0f;
	public boolean isFlash = true;
	public Vector lastHit = new Vector(0,0,0);
	
	public enum TargetType{
		PYRAMID,
		BOMB,
		BATON,
		MINE,
		PELLET_LOW,
		PELLET_HIGH,
		COUNTER,
		CHAIN,
		TOGGLE,
		DIVIDER,
		FIREFLY,
		SIZER,
		MULTI,
		COMBO,
		RING,
		SPIDER_BOSS,
		SQUID_BOSS
	}
	
	public enum HitType{
		WEAK_POINT,
		FRAME,
		KILL,
		BLAST,
		SELF_DESTRUCT,
		NONE
	}
	
	private Target follower = null;
	
	//Temporary variables used in engine calculations
	float[] pos = new float[2];
	
	/**
	 * Target constructor
	 */
	public Target(){
		
	}
	
	/**
	 * The no-argument constructor leaves engine and level null. They must be assigned before
	 * update, onHit or kill run.
	 */
	public Target(Engine _engine){
		engine = _engine;
		level = engine.level;
		// kill awards timesHit * energyScale, so with the default of 12 a target killed on its
		// third hit gives 36 energy.
		energyScale = 12;		//Gives 12 points of energy by default when destroyed
	}
	
	public Target(Engine _engine, Node _node){
		engine = _engine;
		level = engine.level;
		node = _node;
		energyScale = 12;		//Gives 12 points of energy by default when destroyed
	}
	
	/**
	 * Gets the selected behavior
	 * @param index The number of the behavior to retrieve
	 * @return The behavior requested
	 */
	public Behavior GetBehavior(int index){
		return (behaviors.get(index));
	}
	
	/**
	 * Gets the follower
	 * @return The follower for this behavior
	 */
	public Target GetFollower(){
		return follower;
	}
	
	/**
	 * Gets the number of behaviors this target has
	 * @return The number of behaviors
	 */
	public int GetNumBehaviors(){
		return numBehaviors;
	}
	
	/**
	 * Sets the follower
	 * @param _follower The follower
	 */
	public void setFollower(Target _follower){
		follower = _follower;
	}
	
	/**
	 * Override this method
	 */
	public void initialize(){
		
		//Initialize target here
		
	}
	
	/**
	 * Override this method
	 */
	public void loadResources(){
		//Initialize resources here
	}
	
	public void onHit(HitType hitType){
		
		Vector pan = getPan();
		
		if(hitType.equals(HitType.WEAK_POINT)){
			// Adding 0.5 puts each channel's volume between 0.5 and 1.5. Hit sounds play at a rate
			// of 1.4 to 1.5, and the kill sound at 0.9 to 1.0.
			SoundManager.playSound(damageSound, pan.x + 0.5f, pan.y + 0.5f, 1, 0, (float)Math.random()*0.1f + 1.4f);
			
			//Set spark emitter to last hit position
			Emitter emit = ((Emitter)engine.level.sparkEmitter.getSceneData());
			// The spark emitter is shared by the whole level, so it is moved to lastHit before
			// every burst.
			engine.level.sparkEmitter.getBody().setPosition(lastHit);
			emit.burst(6, 600.0f);
		}
		else if(hitType.equals(HitType.FRAME)){
			SoundManager.playSound(frameSound, pan.x + 0.5f, pan.y + 0.5f, 1, 0, (float)Math.random()*0.1f + 1.4f);
		}
		else if(hitType.equals(HitType.BLAST)){
			
			//Set last hit to this targets world position
			lastHit.set(getPosition().x, getPosition().y, 0);
		}
		else if(hitType.equals(HitType.SELF_DESTRUCT)){
			SoundManager.playSound(selfDestructSound, pan.x + 0.5f, pan.y + 0.5f, 1, 0, (float)Math.random()*0.1f + 1.4f);
		}
		else if(hitType.equals(HitType.KILL)){
			SoundManager.playSound(killSound, pan.x + 0.5f, pan.y + 0.5f, 1, 0, 0.9f + (float)Math.random()*0.1f);
		}
		
		// Every hit type, KILL included, raises timesHit. Because kill calls onHit before awarding
		// energy, the killing hit is counted in the reward.
		timesHit++;
		hitDelay = 0.15f;
	}
	
	/**
	 * Override this method
	 * @param elapsedTime Elapsed game loop time
	 */
	@Override
	public void update(float elapsedTime){
		
		//Update each behavior for this target
		for(int i = 0; i < numBehaviors; ++i){
			// Behaviors move the target before hit counts are read and subcomponents update in the
			// same frame.
			behaviors.get(i).update(elapsedTime);
		}
		
		//Update hit delay timer
		hitDelay -= elapsedTime;
		
		//Update component hit counts
		targetHits = getNumHits();
		
		//Update subcomponents
		for(int i = 0; i < getNumComponents(); ++i){
			components.get(i).update(elapsedTime);
		}
		
		//Update self destruct timer
		if(isSelfDestruct){
			destructTimer -= elapsedTime;
			
			// Expiry only marks the target dead and shows the miss effect. kill is not called
			// here, so no energy is awarded.
			if(destructTimer <= 0){
				targetHits = 0;
				level.missColor = Color.argb(100, 255, 0, 255);
				isDead = true;
				level.missEffect = 1.0f;
			}
		}
	}

	/**
	 * Get total number of hits left in this target's components
	 * @return The total number of hits
	 */
	@Override
	public int getNumHits(){
		
		int _numHits = 0;
		
		//Step through all subcomponents and get the number of hits for that component and it's children
		for(int i = 0; i < getNumComponents(); ++i){
			_numHits += components.get(i).getNumHits();
		}
		
		return _numHits;
	}
	
	
	/**
	 * Adds a new behavior to this target
	 * @param behaviorType The type of behavior to add
	 * @return A pointer to the new behavior
	 */
	public Behavior addBehavior(Behavior.BehaviorType behaviorType){
		
		Behavior behavior = new Behavior();
	
		//Create specific behavior type
		if(behaviorType == Behavior.BehaviorType.GOTO){
			behavior = new Goto(this, engine);
			behaviors.add(behavior);
		}
		else if(behaviorType == Behavior.BehaviorType.AVOID){
			behavior = new Avoid(this, engine);
			behaviors.add(behavior);
		}
		else if(behaviorType == Behavior.BehaviorType.FOLLOW){
			behavior = new Follow(this, engine);
			behaviors.add(behavior);
		}
		
		numBehaviors++;
		
		return behavior;
	}
	
	/**
	 * Removes a specific behavior
	 * @param behaviorType The type of behavior to remove
	 */
	public void removeBehavior(Behavior.BehaviorType behaviorType){
		
		for(int i = 0; i < numBehaviors; ++i){
			if(behaviors.get(i).GetType() == behaviorType){
				behaviors.remove(i);
				--numBehaviors;
				// The next behavior has moved into this slot, so it is checked next.
				--i;
			}
		}
		
	}
	
	/**
	 * Returns the specified behavior
	 * @param behaviorType The type of behavior to return
	 * @return Pointer to behavior requested or null if behavior was not found
	 */
	public Behavior getBehavior(Behavior.BehaviorType behaviorType){
		
		// Returns the first behavior of the matching type. Later duplicates are never reached.
		for(int i = 0; i < numBehaviors; i++){
			if(behaviors.get(i).GetType() == behaviorType){
				
				if(behaviorType == Behavior.BehaviorType.GOTO){
					return ((Goto)behaviors.get(i));
				}
				else if(behaviorType == Behavior.BehaviorType.AVOID){
					return ((Avoid)behaviors.get(i));
				}
				else if(behaviorType == Behavior.BehaviorType.FOLLOW){
					return ((Follow)behaviors.get(i));
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Order matters. onHit plays the sound and counts the hit, then debris, sparks and flash fire
	 * at lastHit, energy is awarded, an optional blast spawns, and removal comes last because
	 * every earlier step reads node and level.
	 */
	@Override
	public void kill(){

		// The self-destruct sound plays only when the kill comes from an expired timer. Any other
		// kill uses the kill sound.
		if(isSelfDestruct && destructTimer <= 0){
			onHit(HitType.SELF_DESTRUCT);
		}
		else{
			onHit(HitType.KILL);
		}
		
		Emitter emit = ((Emitter)engine.level.debrisEmitter.getSceneData());
		engine.level.debrisEmitter.getBody().setPosition(lastHit);		
		
		for(int i = 0; i < getNumComponents(); ++i){
			Prop prop = (Prop)components.get(i).getNode().getSceneData();
			// Weak points were dimmed to 0.2 alpha when destroyed, so full alpha is restored
			// before debris is cut from the prop.
			prop.getDiffuse().setAlpha(1.0f);
			prop.activate();
			engine.level.debrisEmitter.getBody().setPosition(lastHit);	
			emit.burstFromProp((Prop)components.get(i).getNode().getSceneData());			
			
			for(int n = 0; n < components.get(i).getNumComponents(); ++n){
				Prop prop1 = (Prop)components.get(i).components.get(n).getNode().getSceneData();
				prop1.getDiffuse().setAlpha(1.0f);
				prop1.activate();
				// Grandchildren burst from their own world position, while direct children burst
				// from lastHit. Deeper levels get no debris.
				engine.level.debrisEmitter.getBody().setPosition(components.get(i).components.get(n).getNode().getWorldPosition());	
				emit.burstFromProp(prop1);			
			}
		}

		//Spawn a burst of sparks
		Emitter emit1 = ((Emitter)engine.level.sparkEmitter.getSceneData());
		engine.level.sparkEmitter.getBody().setPosition(lastHit);
		emit1.burst(10, 700.0f);
		
		//Spawn burst of light
		Emitter emit2 = ((Emitter)engine.level.flashEmitter.getSceneData());
		engine.level.flashEmitter.getBody().setPosition(lastHit);
		emit2.flash(flashSize, flashColor.x, flashColor.y, flashColor.z);
		
		//Award points for the kill
		level.addEnergy(timesHit * energyScale);
		
		//Spawn blast if any
		if(blastRadius > 0){
			// A chained blast is added only for targets with a positive blastRadius, centred on
			// the node's world position.
			engine.level.addBlast(blastRadius, startRadius, growthRate, getNode().getWorldPosition());
		}

		engine.level.removeTarget(this);	
	}
}
