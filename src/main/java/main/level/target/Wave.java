package main.level.target;

import engine.Engine;
import engine.math.Vector;

import java.util.ArrayList;

import main.level.Level;
import main.level.target.type.Baton;
import main.level.target.type.Bomb;
import main.level.target.type.Chain;
import main.level.target.type.Combo;
import main.level.target.type.Counter;
import main.level.target.type.Divider;
import main.level.target.type.Firefly;
import main.level.target.type.Mine;
import main.level.target.type.Multi;
import main.level.target.type.PelletLow;
import main.level.target.type.Pyramid;
import main.level.target.type.Ring;
import main.level.target.type.Sizer;
import main.level.target.type.SpiderBoss;
import main.level.target.type.SquidBoss;
import main.level.target.type.Toggle;

/**
 * Holds targets waiting to spawn. Spawning always hands targets.get(0) to the level, and
 * numTargets drops only through removeTarget.
 */
public class Wave {
	
	private ArrayList<Target> targets = new ArrayList<Target>();			//List of targets for this particular wave
	/**
	 * This must equal targets.size(), because update reads index 0 whenever it is positive.
	 */
	public int numTargets = 0;										//Number of targets for this particular wave
	public int minimumNextWave = 0;									//The lowest number of targets on the screen that will spawn the next wave
	public boolean isActive = false;								//Is this particular wave active?
	public boolean startNextWave = false;							//Is this wave set to turn the next wave on once the required number of targets for this wave are noticed on screen? ( spawn continuous waves )
	
	public float spawnDelay = 0.2f;									//Delay between target spawns
	public float startDelay = 0.0f;									//Delay before the wave starts
	/**
	 * This takes spawnDelay's value at construction. If spawnDelay is later set to 1.0, the first
	 * spawn comes 0.8 s after startDelay ends, not at once.
	 */
	float spawnTime = spawnDelay;
	
	Vector spawnPos = new Vector(0,0,0);		
	
	public Engine engine;

	public Wave(Engine _engine){
		
		engine = _engine;
	}
	
	/**
	 * Gets the selected target
	 * @param index The number of the target to retrieve
	 * @return The target requested
	 */
	public Target GetTarget(int index){
		return (targets.get(index));
	}
	
	/**
	 * Gets total number of targets for this wave
	 * @return The number of targets
	 */
	public int GetNumTargets(){
		return numTargets;
	}
	
	public void update(float elapsedTime){
		
		//If this is the current wave
		if(isActive){
			
			// Once the start delay has run out, it keeps going negative, which leaves the spawn
			// branch open.
			startDelay -= elapsedTime;
			
			//Spawn wave after a delay
			if(!(startDelay > 0)){
			
				spawnTime += elapsedTime;
				
				//Spawn targets in this wave if delay allows ( add one per update while delay time is passed )
				if(spawnTime >= spawnDelay){
					
					// At most one target spawns per update. Any time past spawnDelay is discarded,
					// so with a 0.2 s delay a 0.5 s frame still spawns only one.
					if(numTargets > 0){
						engine.level.addTargetFromWave(targets.get(0), this);
					}
					
					spawnTime = 0.0f;
				}
				
				//Check if the number of targets on this wave is enough to spawn next wave
				if(engine.level.getNumTargets() <= minimumNextWave && numTargets == 0 && this.equals(engine.level.getCurrentWave())){
					// The next wave starts only when every target in this wave has spawned, the
					// on-screen count is at or below minimumNextWave, and this is the level's
					// current wave.
					engine.level.activateNextWave();
				}
			}
		}
	}
	
	/**
	 * Types without a branch here, such as PELLET_HIGH, become a Pyramid.
	 */
	public Target addTarget(Target.TargetType targetType, Level.SpawnType spawnType){
		
		Target target;
		
		if(targetType.equals(Target.TargetType.PYRAMID)){
			target = new Pyramid(engine);
		}
		else if(targetType.equals(Target.TargetType.BOMB)){
			target = new Bomb(engine);
		}
		else if(targetType.equals(Target.TargetType.BATON)){
			target = new Baton(engine);
		}
		else if(targetType.equals(Target.TargetType.PELLET_LOW)){
			target = new PelletLow(engine);
		}
		else if(targetType.equals(Target.TargetType.COUNTER)){
			target = new Counter(engine);
		}
		else if(targetType.equals(Target.TargetType.MINE)){
			target = new Mine(engine);
		}
		else if(targetType.equals(Target.TargetType.CHAIN)){
			target = new Chain(engine);
		}
		else if(targetType.equals(Target.TargetType.TOGGLE)){
			target = new Toggle(engine);
		}
		else if(targetType.equals(Target.TargetType.DIVIDER)){
			target = new Divider(engine);
		}
		else if(targetType.equals(Target.TargetType.FIREFLY)){
			target = new Firefly(engine);
		}
		else if(targetType.equals(Target.TargetType.SIZER)){
			target = new Sizer(engine);
		}
		else if(targetType.equals(Target.TargetType.MULTI)){
			target = new Multi(engine);
		}
		else if(targetType.equals(Target.TargetType.COMBO)){
			target = new Combo(engine);
		}
		else if(targetType.equals(Target.TargetType.SPIDER_BOSS)){
			target = new SpiderBoss(engine);
		}
		else if(targetType.equals(Target.TargetType.SQUID_BOSS)){
			target = new SquidBoss(engine);
		}
		else if(targetType.equals(Target.TargetType.RING)){
			target = new Ring(engine);
		}
		else{
			target = new Pyramid(engine);
		}
		
		targets.add(target);
		
		target.spawnType = spawnType;

		numTargets++;
		
		return target;
	}
	
	//Removes a target from this wave and adjusts target count
	public void removeTarget(Target target){
		targets.remove(target);
		// The count drops even if the target was not in the list.
		numTargets--;
	}
	
	/**
	 * Returns one shared vector that the next call overwrites. A spawn type with no branch leaves
	 * the previous position in place.
	 */
	public Vector getSpawnPosition(Level.SpawnType spawnType, Target target){
		
		//Get target radius for positioning off screen
		float radius = target.calculateTotalRadius();
		
		//Randomly spawn off screen
		if(spawnType == Level.SpawnType.RANDOM_OUT){
			// Math.random() is below 1, so side is always 0 to 3. Off-screen positions are pushed
			// out by the target's total radius so the whole target starts beyond the edge.
			int side = (int)(Math.random()*4.0f);
			
			//Left side
			if(side == 0){
				spawnPos.set(-radius, (float)(Math.random()*engine.screenBounds_y), 0.0f);
			}
			
			//Right side
			else if(side == 1){
				spawnPos.set(engine.screenBounds_x + radius, (float)(Math.random()*engine.screenBounds_y), 0.0f);
			}
			
			//Top side
			else if(side == 2){
				spawnPos.set((float)(Math.random()*engine.screenBounds_x), -radius, 0.0f);
			}
			
			//Bottom side
			else if(side == 3 || side == 4){
				spawnPos.set((float)(Math.random()*engine.screenBounds_x), engine.screenBounds_y + radius, 0.0f);
			}
		}
		
		//Randomly spawn on screen
		else if(spawnType == Level.SpawnType.RANDOM_IN){
			spawnPos.set((float)(Math.random()*engine.screenBounds_x), (float)(Math.random()*engine.screenBounds_y), 0.0f);
		}
		
		//Left side spawn
		else if(spawnType == Level.SpawnType.RANDOM_LEFT){
			spawnPos.set(-radius, (float)(Math.random()*engine.screenBounds_y), 0.0f);
		}
		
		//Right side spawn
		else if(spawnType == Level.SpawnType.RANDOM_RIGHT){
			spawnPos.set(engine.screenBounds_x + radius, (float)(Math.random()*engine.screenBounds_y), 0.0f);
		}
		
		//Top side spawn
		else if(spawnType == Level.SpawnType.RANDOM_TOP){
			spawnPos.set((float)(Math.random()*engine.screenBounds_x), -radius, 0.0f);
		}
		
		//Bottom side spawn
		else if(spawnType == Level.SpawnType.RANDOM_BOTTOM){
			spawnPos.set((float)(Math.random()*engine.screenBounds_x), engine.screenBounds_y + radius, 0.0f);
		}
		
		//Specific position
		else if(spawnType == Level.SpawnType.POSITION){
			spawnPos.copyFrom(target.spawnPosition);
		}
		
		//Specific position off screen
		else if(spawnType == Level.SpawnType.POSITION_LEFT){
			// Only the y of spawnPosition is used here. Each edge variant keeps one coordinate and
			// places the other just past that edge.
			spawnPos.set(0-radius, target.spawnPosition.y, 0);
		}
		
		//Specific position off screen
		else if(spawnType == Level.SpawnType.POSITION_RIGHT){
			spawnPos.set(engine.screenBounds_x+radius, target.spawnPosition.y, 0);
		}
		
		//Specific position off screen
		else if(spawnType == Level.SpawnType.POSITION_TOP){
			spawnPos.set(target.spawnPosition.x, 0-radius, 0);
		}
		
		//Specific position off screen
		else if(spawnType == Level.SpawnType.POSITION_BOTTOM){
			spawnPos.set(target.spawnPosition.x, engine.screenBounds_y+radius, 0);
		}
		
		return spawnPos;
	}
}
