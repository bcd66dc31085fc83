/*
 * Runs one level of a tap-to-hit game. load parses a whitespace-separated level resource into
 * movement patterns, waves and queued targets. update then advances background effects, live
 * targets, blasts and waves each frame, draining an energy bar that fails the level at zero. Waves
 * hand targets over through addTargetFromWave, which moves each one from the wave's queue into the
 * level's targets list and the scene. onInput walks every live target through the recursive
 * onTargetHit, which tests the tap against component bitmaps via circleBitmapIntersect; a miss
 * starts a screen-shake effect that update decays.
 */
package main.level;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import engine.Engine;
import engine.math.Vector;
import engine.resourceManager.Resource;
import engine.scene.Emitter;
import engine.scene.Node;
import engine.scene.Prop;
import engine.scene.Scene;
import engine.scene.SceneData;
import engine.sound.SoundManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Blast;
import main.level.target.Component;
import main.level.target.Target;
import main.level.target.Target.HitType;
import main.level.target.Target.TargetType;
import main.level.target.Wave;
import main.level.target.behavior.Behavior;
import main.level.target.behavior.Goto;
import main.level.target.behavior.Pattern;
import main.level.target.type.Combo;
import main.level.target.type.Combo.ButtonType;

// The manager class for levels.
public class Level
{
	/**
	 * Working reference used only by addBGEffect; it holds the last background effect that method
	 * created.
	 */
	Target target;
	// Enums.
	public enum LevelState 
	{
		/**
		 * LOADING, PAUSED and COMPLETED make update return at once. FAILED still updates but sets
		 * enableControls to false, and only IN_PLAY turns controls on.
		 */
		LOADING, 
		IN_PLAY, 
		PAUSED, 
		COMPLETED,
		FAILED
	}
	
	/**
	 * The constructor and setDifficulty map these, in order, to a difficultyScale of 0.75, 1.0,
	 * 1.25 and 1.5.
	 */
	public enum DifficultyType 
	{
		SLOW, 
		MEDIUM, 
		FAST,
		LIGHTNING
	}
	/**
	 * load only assigns the RANDOM_* values and POSITION; its POSITION_LEFT/RIGHT/TOP/BOTTOM
	 * tokens all become POSITION with a computed spawnPosition.
	 */
	public enum SpawnType 
	{
		RANDOM_OUT, 
		RANDOM_IN,
		RANDOM_LEFT, 
		RANDOM_RIGHT, 
		RANDOM_TOP, 
		RANDOM_BOTTOM,
		POSITION,
		POSITION_LEFT,
		POSITION_RIGHT,
		POSITION_TOP,
		POSITION_BOTTOM
	}
	
	// Engine object.
	private Engine engine =  null;
		
	// Targets.
	public ArrayList<Target> targets;
	/**
	 * Waves are kept in file order, and activateNextWave steps through them by index.
	 */
	private ArrayList<Wave> waves;
	/**
	 * Background effects are updated every frame but are not cleared by unload; only
	 * removeAllBGEffects clears them.
	 */
	private ArrayList<Target> bgEffects;
	private ArrayList<Blast> blasts;
	
	/**
	 * The constructor creates the spark, debris, bomb and flash emitters; bgEmitter is left null
	 * in this class.
	 */
	public Node sparkEmitter = null;
	public Node debrisEmitter = null;
	public Node bombEmitter = null;
	public Node flashEmitter = null;
	public Node bgEmitter = null;
	
	// Manage waves.
	private Wave currentWave = null;
	
	/**
	 * Cached from engine.scene in the constructor. Every target and background-effect node is
	 * added to and removed from this scene.
	 */
	private Scene scene = null;
	
	// Level Properties. 
	private float drainScale;
	/**
	 * Seconds since the last miss, counted only while no miss effect runs; onInput compares it
	 * with 0.35 to detect rapid misses.
	 */
	private float lastMiss;
	/**
	 * Energy stays between 0 and 115: update clamps it to 115 and fails the level when it reaches
	 * 0.
	 */
	private float energyBar = 115.0f;
	private float enemyDrain = 0.0f;
	private float drainSpeed = 13.0f;
	/**
	 * Energy lost per second while any target is live. onInput resets it to 15 after a tap that
	 * leaves no miss effect running.
	 */
	private float drain = 15.0f;
	public Vector bgColor = new Vector(1.0f, 1.0f, 1.0f);

	/**
	 * Hit radius in screen units, passed to circleBitmapIntersect for every target on each tap.
	 */
	private float tapRadius = 45.0f;
	
	private LevelState levelState = LevelState.LOADING;
	/**
	 * Stays 100 until update completes the level and recomputes it from contacts and taps.
	 */
	private float accuracy = 100.0f;
	
	/**
	 * True until the first target enters play. It blocks level completion before anything has
	 * spawned, and it makes the first added target reset the energy bar.
	 */
	private boolean isFirstTarget = true;
	
	/**
	 * Taps made outside a running miss effect; numContacts counts how many of those hit something.
	 */
	private int numTaps = 0;
	private int numContacts = 0;
	
	/**
	 * These mirror the sizes of targets, waves, bgEffects and blasts. Loops in this class run to
	 * these counts, so every add or remove here changes the list and its counter together.
	 */
	private int numTargets = 0;
	private int numWaves = 0;
	private int numBGEffects = 0;
	private int numBlasts = 0;
	
	private float difficultyScale = 1.0f;
	
	/**
	 * Strength of the miss effect, between 0 and 1. onInput raises it, and update lowers it by
	 * elapsed seconds, shaking the scene and fading missColor while it is above zero.
	 */
	public float missEffect = 0;
	public boolean enableControls = true;
	/**
	 * Set by removeTarget and never cleared in this class.
	 */
	public boolean targetHit = false;
	public int missColor = Color.RED;
	public int currentSound = 0;
	float missTime = 0;
	float gameTime = 0;
	
	// Utility.
	public int currentLevel = 1;
	
	// UI.
	public DifficultyType difficultyType = DifficultyType.MEDIUM;
	
	public Texture2D background = null;	
	public boolean isKillSound = false;
	
	private float lastMissAccumulator = 0;
	int numMisses = 0;
	
	float[] pos = new float[2];
	
	/**
	 * Preloads the shared textures, creates four emitters with their particle caps and sets
	 * difficultyScale. difficultyType still holds its initial MEDIUM at this point, so the chain
	 * below always yields 1.0; setDifficulty changes it later.
	 */
	public Level(Engine _engine)
	{
		// Create lists.
		targets = new ArrayList<Target>();
		waves = new ArrayList<Wave>();
		bgEffects = new ArrayList<Target>();
		blasts = new ArrayList<Blast>();
		
		// Save engine reference.
		engine = _engine;
		// The engine's scene must already exist, because emitters are added to it a few lines
		// below.
		scene = engine.scene;
		
		// Preload some stuff.
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.white);
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.whitespark);
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.tri);
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.flash);
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bombring);
		
		engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bg3);
		
		background = (Texture2D) engine.resourceManager.getResourceByID(R.drawable.bg3);
		
		// Create Emitters.
		sparkEmitter = scene.addEmitter((Texture2D) engine.resourceManager.getResourceByID(R.drawable.whitespark));
  		((Emitter) sparkEmitter.getSceneData()).maxParticles = 40;
  		
  		debrisEmitter = scene.addEmitter((Texture2D) engine.resourceManager.getResourceByID(R.drawable.tri));
  		((Emitter) debrisEmitter.getSceneData()).maxParticles = 30;
  		
  		bombEmitter = scene.addEmitter((Texture2D) engine.resourceManager.getResourceByID(R.drawable.bombring));
  		((Emitter) bombEmitter.getSceneData()).maxParticles = 8;
  		
  		flashEmitter = scene.addEmitter((Texture2D) engine.resourceManager.getResourceByID(R.drawable.flash));
  		((Emitter) flashEmitter.getSceneData()).maxParticles = 10;
  		
  		// Setup base level setting.
  		if (difficultyType.equals(DifficultyType.SLOW))
  		{
  			difficultyScale = 0.75f;
  		}
  		else if (difficultyType.equals(DifficultyType.MEDIUM))
  		{
  			difficultyScale = 1.0f;
  		}
  		else if (difficultyType.equals(DifficultyType.FAST))
  		{
  			difficultyScale = 1.25f;
  		}
  		else if (difficultyType.equals(DifficultyType.LIGHTNING))
  		{
  			difficultyScale = 1.5f;
  		}
	}
	
	public int getNumTargets()
	{
		return numTargets;
	}
	
	public Target getTarget(int index)
	{
		return targets.get(index);
	}
	
	public LevelState getLevelState()
	{
		return levelState;
	}
	
	public float getAccuracy()
	{
		return accuracy;
	}
	
	public float getEnergy()
	{
		return energyBar;
	}
	
	public float getDifficultyScale()
	{
		return difficultyScale;
	}
		
	public Wave getCurrentWave()
	{
		return currentWave;
	}
	
	public void setLevelState(LevelState _levelState)
	{
		levelState = _levelState;
	}
	
	public void addEnergy(float _energy)
	{
		energyBar += _energy;
	}
	
	public void drainEnergy(float _energy)
	{
		energyBar -= _energy;
	}
	
	// Update the level.
	public void update(float elapsedTime)
	{
		// FAILED falls through to the else branch, so a failed level keeps animating but ignores
		// taps.
		if (levelState.equals(LevelState.COMPLETED) || 
				levelState.equals(LevelState.PAUSED) || 
				levelState.equals(LevelState.LOADING))
		{
			return;
		}
		else if (levelState == LevelState.IN_PLAY)
		{
			enableControls = true;
		}
		else
		{
			enableControls = false;
		}
		
		gameTime += elapsedTime;
	
		// lastMiss grows only between miss effects, so a tap during an effect finds a small value.
		if (missEffect <= 0.0f)
		{
			lastMiss += elapsedTime;
		}
		
		
		if (missEffect > 0)
		{
			missEffect -= elapsedTime;
			
			// Shake and fade both follow the effect's strength. At missEffect 0.5, the root node
			// is offset by up to ±150 on x and y, and missColor's alpha becomes 255 - 100 = 155.
			float missScale = 300.0f * missEffect;
			
			missColor = Color.argb( 255 - (int)(200.0f*missEffect), 
					Color.red(missColor), 
					Color.green(missColor), 
					Color.blue(missColor));
			
			vector.set( -missScale + (float) ( Math.random() * missScale * 2.0f), 
					-missScale + (float) ( Math.random() * missScale * 2.0f), 0.0f);
			
			engine.scene.getRootNode().getBody().setPosition(vector);
			
			if (missEffect <= 0)
			{
				missEffect = 0.0f;
			}
		}
		else
		{
			// Once the effect has ended, the root node is put back at the origin on every frame.
			vector.set( 0,  0, 0);
			engine.scene.getRootNode().getBody().setPosition(vector);
		}
		
		
		int i, k;
		
		// Update targets.
		for (i = 0; i < numBGEffects; i++)
		{
			bgEffects.get(i).update(elapsedTime);
		}
		
		// A target with no hits left, or flagged dead, is killed and i is stepped back to recheck
		// the slot the next target shifts into. This relies on kill() taking the target out of
		// targets and lowering numTargets, as removeTarget does.
		for (i = 0; i < numTargets; i++)
		{
			targets.get(i).update(elapsedTime);
			if (targets.get(i).getNumHits() <= 0 || targets.get(i).isDead)
			{
				targets.get(i).kill();
				i--;
			}
		}
		
		// A finished blast is removed and k is stepped back so the blast that shifts into its slot
		// is not skipped. A live blast is applied to every current target.
		for (k = 0; k < numBlasts; k++)
		{
			blasts.get(k).update(elapsedTime);
			if (blasts.get(k).isDead())
			{
				removeBlast(blasts.get(k));
				k--;
			}
			else
			{
				for (i = 0; i < getNumTargets(); i++)
				{
					blasts.get(k).blastTarget(getTarget(i));
				}
			}
		}
		
		for (i = 0; i < numWaves; i++)
		{
			waves.get(i).update(elapsedTime);
		}
		
		// Drain energy.
		if (numTargets > 0)
		{
			// With drain 15 and 1/60 s frames, energy falls by 0.25 per frame, so a full bar of
			// 115 lasts about 7.7 s while targets are on screen.
			energyBar -= drain * elapsedTime;
		}
		
		if (energyBar >= 115)
		{
			energyBar = 115;
		}
		
		if (energyBar <= 0)
		{
			levelState = LevelState.FAILED;
			energyBar = 0;
		}
		
		// Check if level is complete.
		if (numTargets == 0 && currentWave.numTargets == 0 && !isFirstTarget && levelState == LevelState.IN_PLAY)
		{
			// Completion needs no live targets, none still queued in the current wave, and at
			// least one target spawned since load. Accuracy is the share of counted taps that hit:
			// 8 contacts in 10 taps gives 80, and with no taps 0/0.0f gives NaN.
			accuracy = (numContacts / (float)numTaps) * 100.0f;
			levelState = LevelState.COMPLETED;
		}
	}
	
	public String getSpeedString()
	{
		// Any value other than SLOW, MEDIUM or FAST falls through to "Lightning".
		return difficultyType.equals(DifficultyType.SLOW) ? 
				"Slow" : difficultyType.equals(DifficultyType.MEDIUM) ?
				"Medium" : difficultyType.equals(DifficultyType.FAST) ?
				"Fast" : "Lightning"; 
	}
	
	/**
	 * Only difficultyScale is recomputed; callers read it through getDifficultyScale.
	 */
	public void setDifficulty(DifficultyType difficulty)
	{	
		difficultyType = difficulty;
		
		if (difficultyType.equals(DifficultyType.SLOW))
		{
			difficultyScale = 0.75f;
		}
		else if (difficultyType.equals(DifficultyType.MEDIUM))
		{
			difficultyScale = 1.0f;
		}
		else if (difficultyType.equals(DifficultyType.FAST))
		{
			difficultyScale = 1.25f;
		}
		else if (difficultyType.equals(DifficultyType.LIGHTNING))
		{
			difficultyScale = 1.5f;
		}
	}
	// Add Background Effect.
	public Target addBGEffect(float red, float green, float blue, float alpha, Texture2D texture)
	{	
		// Builds a spinning target on its own scene node, with one texture component and a GOTO
		// behavior. The tint must come after addComponent, because the Prop is read from the first
		// component.
		target = new Target(engine);
		bgEffects.add(target);
		target.node = scene.addNode();
		target.level = this;
		target.node.getBody().setAngularVelocity(10.0f);
		target.initialize();
		target.addComponent(texture);
		target.addBehavior(Behavior.BehaviorType.GOTO);
		
		Prop prop = (Prop) target.components.get(0).getNode().getSceneData();
		
		prop.getDiffuse().setAlpha(alpha);
		prop.getDiffuse().setRed(red);
		prop.getDiffuse().setGreen(green);
		prop.getDiffuse().setBlue(blue);
		
		// Speed scalar for the GOTO movement of background effects; wave targets get theirs
		// elsewhere.
		target.setSpeedScalar(560.0f);
		
		// Keeps numBGEffects equal to bgEffects.size(), which update's loop depends on.
		numBGEffects += 1;
		
		return target;	
	}
	
	public void addBlast(float blastRadius, float currentRadius, float growthRate, Vector position)
	{
		// A new blast takes effect from the next update, which applies it to every live target
		// until it reports dead.
		Blast blast = new Blast(blastRadius, currentRadius, growthRate, position, engine);
		blasts.add(blast);
		numBlasts++;
	}
	
	public void removeBlast(Blast blast)
	{
		blasts.remove(blast);
		numBlasts--;
	}
	
	// Remove Background Effect.
	public void removeBGEffect(Target target)
	{	
		// The target is flagged dead before its node leaves the scene, so any code still holding
		// it can see it is gone.
		target.isDead = true;
		
		scene.removeNode(target.node);
		
		bgEffects.remove(target);
		
		numBGEffects -= 1;
	}
	
	public void removeAllBGEffects()
	{
		// Index 0 is always removed, because each removal shifts the list down and lowers the
		// counter toward zero.
		while (numBGEffects > 0)
		{
			this.removeBGEffect(bgEffects.get(0));
		}
	}
	
	// Activate the next current wave for targets to spawn.
	public void activateNextWave()
	{
		// Finds currentWave by position and activates the wave after it. When currentWave is the
		// last wave or is not in the list, nothing changes; earlier waves keep their isActive
		// flag.
		for (int i = 0; i < numWaves; i++)
		{
			if (waves.get(i).equals(currentWave))
			{
				if (i < numWaves - 1)
				{
					waves.get(i+1).isActive = true;
					currentWave = waves.get(i + 1);
					break;
				}
			}
		}
	}
	
	// Add Wave.
	public Wave addWave()
	{
		// Only the first wave added to an empty list becomes active and current at once; later
		// waves wait for activateNextWave.
		Wave wave = new Wave(engine);
		waves.add(wave);
		
		if (numWaves == 0)
		{
			wave.isActive = true;
			currentWave = wave;
		}
		
		numWaves += 1;
		
		
		return wave;
	}
	
	// Remove Wave.
	public void removeWave(Wave _wave)
	{
		waves.remove(_wave);
		
		numWaves -= 1;
	}
	
	// Add Target.
	public void addTargetFromWave(Target _target, Wave _wave)
	{
		// The first target after load resets energy to 105, overriding the 115 that load ends
		// with.
		if ( isFirstTarget )
		{
			isFirstTarget = false;
			energyBar = 105.0f;
		}
		
		targets.add(_target);
		
		_target.node = scene.addNode();
		_target.level = this;
		// The wave chooses the position from the target's spawnType, so spawnType must be set
		// before the wave hands the target over.
		_target.setPosition(_wave.getSpawnPosition(_target.spawnType, _target));
	
		_target.initialize();
		
		// The target leaves the wave's queue here, which is what lets currentWave.numTargets fall
		// to zero for the completion check in update.
		_wave.removeTarget(_target);
		
		numTargets += 1;
	}
	
	/**
	 * Scratch objects reused by update, onInput, addTarget and the hit tests instead of allocating
	 * on each call; they are not safe to hold between calls.
	 */
	Vector vec = new Vector(0,0,0);
	
	Vector vector = new Vector(0,0,0);
	
	Matrix nodeMatrix = new Matrix();
	
	// Add Target.
	public void addTarget(Target _target, Vector pos)
	{
		// Places a target at a given point without any wave. Unlike addTargetFromWave, the first
		// target sets energy to 100.
		if ( isFirstTarget )
		{
			isFirstTarget = false;
			energyBar = 100.0f;
		}
		
		targets.add(_target);
		
		_target.node = scene.addNode();
		_target.level = this;
		// pos is copied into the shared vector field, and that field is what setPosition receives.
		vector.set(pos.x, pos.y, pos.z);
		_target.setPosition(vector);
	
		_target.initialize();
		
		numTargets += 1;
	}
	
	// Remove Target.
	public void removeTarget(Target _target)
	{
		// Flags the target dead and sets targetHit, strips its components, then removes its node
		// and its list entry.
		_target.isDead = true;
		targetHit = true;
		
		// The first remaining component is removed each time until none are left.
		while (_target.getNumComponents() > 0)
		{
			_target.removeComponent(_target.components.get(0));
		}
		
		scene.removeNode(_target.node);
		
		targets.remove(_target);
		
		numTargets -= 1;
	}
	
	public void removeAllTargets()
	{
		// Index 0 is taken each time, since removeTarget shifts the list and lowers numTargets.
		while (numTargets > 0)
		{
			this.removeTarget(targets.get(0));
		}
	}
	
	public void removeAllBlasts()
	{
		while (numBlasts > 0)
		{
			this.removeBlast(blasts.get(0));
		}
	}
	
	public void removeAllWaves()
	{
		// currentWave still refers to the last current wave until addWave sets a new one on an
		// empty list.
		while (numWaves > 0)
		{
			this.removeWave(waves.get(0));
		}
	}
	
	// Check for hits on the target, and the the components.
	public HitType onTargetHit(Component target, float xpos, float ypos)
	{
		// Tests one component and then, recursively, all of its children, returning WEAK_POINT,
		// FRAME or NONE. A parent with hits left and a pixel under the tap either loses a hit
		// (weak point) or reports FRAME if active. An inactive frame reports NONE for itself.
		HitType hitType = HitType.NONE;
		
		target.getPan();
		
		// If target has hits left.
		if (target.getHits() > 0)
		{
			// A fresh array is needed for each component because circleBitmapIntersect maps the
			// point into node space in place.
			float []points = { xpos, ypos };
			
			// Hit outer frame.
			if ( circleBitmapIntersect ( target.getNode(), points, tapRadius ) )
			{
				SoundManager.vibrate(50);
				
				// Only weak points lose hits here; a frame hit just reports FRAME, and the
				// target's onHit decides the response.
				if (target.isWeakPoint)
				{
					target.subtractHits(1);
					hitType = HitType.WEAK_POINT;
					target.timesHit++;
				}
				else
				{
					if (target.isActive)
					{
						hitType = HitType.FRAME;
					}
				}
			}
		}
		
		// Check if any components have a weak point hit, or frame hit.
		// Components are checked even when the parent has no hits left. A weak point anywhere in
		// the tree outranks a frame hit.
		for (int n = 0; n < target.getNumComponents(); n++)
		{
			Component comp = target.components.get(n);
			
			HitType tempHitType = this.onTargetHit(comp, xpos, ypos);
			
			// A weak point anywhere in the tree overrides FRAME. For example, a parent reporting
			// FRAME with one child reporting WEAK_POINT returns WEAK_POINT.
			if (tempHitType.equals(HitType.WEAK_POINT))
			{
				hitType = HitType.WEAK_POINT;
			}
			else if (tempHitType.equals(HitType.FRAME) && !hitType.equals(HitType.WEAK_POINT))
			{
				hitType = HitType.FRAME;
			}
		}

		// Return the final word.
		return hitType;
	}
	
	// User has tapped the screen.
	public void onInput(float xHit, float yHit)
	{
		// Handles one tap. While a miss effect runs, the tap counts as another miss and is not
		// tested against targets or counted in numTaps. Otherwise every live target is tested,
		// each target hit reacts, and a tap that hits nothing starts a miss effect.
		if (this.enableControls == false)
		{
			return;
		}
		
		boolean isHit = false;
		
		// Tapping while the miss effect is still running counts as another miss.
		if (missEffect > 0)
		{
			// A tap during an effect adds 0.5 up to the cap of 1; for example, 0.3 left becomes
			// 0.8, and 0.7 left becomes 1.
			missColor = Color.argb(100, 255, 0, 0);
			
			missEffect += 0.5f;
			
			if (missEffect > 1)
			{
				missEffect = 1;
			}
			
			lastMiss = 0;
			
			SoundManager.playSound(R.raw.sfx_misseffect, 0.5f, 0.5f, 1, 0, 1.0f);
			
			lastMissAccumulator += lastMiss;
			
			lastMiss = 0;
			
			numMisses++;
			
			SoundManager.vibrate(500);
			return;
		}
		
		// Check all targets.
		for (int i = 0; i < numTargets; i++)
		{
			// Every live target is checked, so a single tap can hit several overlapping targets.
			Target target = targets.get(i);
			
			HitType hitType = this.onTargetHit(target, xHit, yHit);
			
			// If a hit has occurred, then flag it.
			if (!hitType.equals(HitType.NONE))
			{
				isHit = true;
			}
			else
			{
				continue;
			}
			
			// The tap position is stored on each target that was hit, before onHit runs.
			target.lastHit.x = xHit;
			target.lastHit.y = yHit;
			
			// onHit runs only while the target still has hits left.
			if (target.getNumHits() > 0)
			{
				target.onHit(hitType);
			}
			
			if (target.isTouchResponse)
			{
				// Each component is a difference of two randoms, between -1 and 1, giving a random
				// direction that is normalized and scaled to the target's maximum speed.
				vec.set((float)Math.random() - (float)Math.random(),
						(float)Math.random() - (float)Math.random(),
						0.0f);
				
				vec.normalize();
				
				vec.scale(target.getMaxSpeed());
				
				target.setVelocity(vec);
			}
		}
		
		
		// Respond to command based on state.
		if (!isHit)
		{
			// A plain miss starts from an effect of 0 or less, since a running effect returned
			// earlier, so missEffect becomes 0.5 here.
			missColor = Color.argb(100, 255, 0, 0);
			
			missEffect += 0.5f;
			
			if (missEffect > 1)
			{
				missEffect = 1;
			}
			
			// Misses in quick succession get a stronger effect.
			if (lastMiss <= 0.35f)
			{
				// Example: a miss whose 0.5 effect decayed over 0.5 s, followed by another miss
				// 0.2 s later, gives lastMiss 0.2 and an effect of 0.8 instead of 0.5.
				missEffect = 0.8f;
			}
			
			lastMiss = 0;
			
			SoundManager.playSound(R.raw.sfx_misseffect, 0.5f, 0.5f, 1, 0, 1.0f);
			
			lastMissAccumulator += lastMiss;

			lastMiss = 0;
			
			numMisses++;
	
			SoundManager.vibrate(500);
		}
		
		// Only taps made outside a running miss effect reach this point and count toward accuracy.
		numTaps += 1;
		numContacts += isHit ? 1 : 0;
		
		// After a hit, missEffect is still 0 or less, so drain is put back to 15.
		if (missEffect <= 0)
		{
			drain = 15.0f;
		}
		
	}
	
	// Check if the given screen coords are inside the target's bitmap.
	public boolean circleBitmapIntersect(Node node, float []point, float hitRadius )
	{
		 // Tests whether a square of side 2×hitRadius centred on the tap covers any
		 // non-transparent pixel of the node's texture. Nodes without a Prop, a texture or a
		 // bitmap never match. point is overwritten with node-space, then bitmap-space,
		 // coordinates.
		 if ( node.getSceneData() == null )
		 {
			 return false;
		 }
		 else if (!node.getSceneData().getType().equals(SceneData.SceneDataType.PROP))
		 {
			 return false;
		 }
		
		 // Get world position of bitmap and test for intersection.
		 Prop prop = (Prop)node.getSceneData();
		 
		 if (prop.getTexture() == null )
		 {
			 return false;
		 }
		 
		 if (prop.getTexture().mBitmap == null)
		 {
			 return false;
		 }
		 
		 Bitmap bitmap = prop.getTexture().mBitmap;
		 
		 // The scale factors convert node units to bitmap pixels; for a 128-pixel bitmap drawn 64
		 // wide, widthScale is 2.
		 float widthScale = bitmap.getWidth() / prop.width;
		 float heightScale = bitmap.getHeight() / prop.height;
		 
		 // Get inverse of world position to transform point into bitmap space.
		 node.getWorldTransform().invert(nodeMatrix);
		 // Inverting the world transform maps the screen tap into the node's local space, with the
		 // node origin at the bitmap centre.
		 nodeMatrix.mapPoints(point);
		 
		 // The radius is scaled by width only, so the sampled square stays square in bitmap pixels
		 // even if heightScale differs.
		 float hRadius = hitRadius*widthScale;
		
		 // Adjust center of circle as middle.
		 point[0] *= widthScale;
		 point[1] *= heightScale;
		 // Shifting by half the bitmap puts the origin at the top-left corner, and subtracting
		 // hRadius makes point the square's top-left corner. The four tests then reject a square
		 // lying wholly outside the bitmap.
		 point[0] += bitmap.getWidth()/2 - hRadius;
		 point[1] += bitmap.getHeight()/2 - hRadius;
				 
		 // If bounds are out of bitmap region.
		 if ( point[0] > bitmap.getWidth() )
		 {
			 return false;
		 }
		 if ( point[0] + 2.0f*hRadius < 0 )
		 {
			 return false;
		 }
		 if ( point[1] > bitmap.getHeight() )
		 {
			 return false;
		 }
		 if ( point[1] +  2.0f*hRadius < 0 )
		 {
			 return false;
		 }
		 
		 // Test within intersects.
		 int index_x, index_y;
		 
		 // Each loop adds 5 inside the body and 1 in the header, so offsets 5, 11, 17 and so on
		 // are sampled. With hRadius 45 that is offsets 5 to 89, giving 15×15 = 225 pixels tested.
		 for (int n = 0; n < 2.0f*hRadius; n++)
		 {
			 n += 5;
			 
			 index_x = (int)point[0] + n;
			 
			 for (int k = 0; k < 2.0f*hRadius; k++)
			 {
				 k += 5;
				 
				 index_y = (int)point[1] + k;
				 
				 // Row 0 and column 0 are never sampled, because the indices must be strictly
				 // greater than zero.
				 if (( index_x < bitmap.getWidth() && index_x > 0)  && ( index_y < bitmap.getHeight() && index_y > 0))
				 {
					 try
					 {
						 // The first sampled pixel with alpha above zero counts as a hit.
						 // Bitmap.getPixel throws IllegalArgumentException for coordinates outside
						 // the bitmap, and such a sample is skipped.
						 if (Color.alpha(bitmap.getPixel(index_x, index_y)) > 0) return true;
					 }
					 catch (IllegalArgumentException exception)
					 {
						 
					 }
				 }
				 
			 }
		 }
		 
		 return false;
	}
	
	// Check if the given screen coords are inside the target's bitmap bounding box.
	public boolean circleBitmapBBIntersect(Node node, float []point, float hitRadius )
	{
		 // Same transform as circleBitmapIntersect, but it reports any overlap of the tap square
		 // with the bitmap rectangle, ignoring transparency.
		 if ( node.getSceneData() == null )
		 {
			 return false;
		 }
		 else if (!node.getSceneData().getType().equals(SceneData.SceneDataType.PROP))
		 {
			 return false;
		 }
		
		 // Get world position of bitmap and test for intersection.
		 Prop prop = (Prop)node.getSceneData();
		 
		 if (prop.getTexture() == null )
		 {
			 return false;
		 }
		 
		 if (prop.getTexture().mBitmap == null)
		 {
			 return false;
		 }
		 
		 Bitmap bitmap = prop.getTexture().mBitmap;
		 
		 float widthScale = bitmap.getWidth() / prop.width;
		 float heightScale = bitmap.getHeight() / prop.height;
		 
		 // Get inverse of world position to transform point into bitmap space.
		 node.getWorldTransform().invert(nodeMatrix);
		 nodeMatrix.mapPoints(point);
		 
		 float hRadius = hitRadius*widthScale;
		
		 // Adjust center of circle as middle.
		 point[0] *= widthScale;
		 point[1] *= heightScale;
		 point[0] += bitmap.getWidth()/2 - hRadius;
		 point[1] += bitmap.getHeight()/2 - hRadius;
				 
		 // If bounds are out of bitmap region.
		 if ( point[0] >= bitmap.getWidth() )
		 {
			 // These tests use >= and <=, so a square that only touches the bitmap's edge does not
			 // count.
			 return false;
		 }
		 if ( point[0] + 2.0f*hRadius <= 0 )
		 {
			 return false;
		 }
		 if ( point[1] >= bitmap.getHeight() )
		 {
			 return false;
		 }
		 if ( point[1] +  2.0f*hRadius <= 0 )
		 {
			 return false;
		 }
		 
		 return true;
	}
	
	/**
	 * Resets play statistics, clears targets, waves and blasts, and parses the raw level resource
	 * token by token. Top-level tokens other than Pattern, Wave and EndFile are skipped. The file
	 * must end with EndFile, or Scanner.next throws NoSuchElementException once the input runs
	 * out.
	 */
	public void load(int levelFileId)
	{
		// LOADING makes update return at once while the level is being rebuilt.
		this.levelState = LevelState.LOADING;
		unload();
		gameTime = 0;
		missTime = 0;
		missEffect = 0;
		drainScale = 0;
		// Replaced by 115 when parsing finishes.
		energyBar = 105.0f;
		numMisses = 0;
		lastMiss = 0;
		lastMissAccumulator = 0;
		numTaps = 0;
		numContacts = 0;
		isFirstTarget = true;
		
		bgColor.set(0.0f, 0.6f, 0.6f);
		
		InputStream ins = engine.getResources().openRawResource(levelFileId);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(ins));
		ArrayList<Pattern> patterns = new ArrayList<Pattern>();
		
		Scanner scanner = new Scanner(bufferedReader);
		// The English locale makes nextFloat accept a dot as the decimal separator whatever the
		// device locale.
		scanner = scanner.useLocale(Locale.ENGLISH);
		
		while (true) 
		{
			String line = scanner.next();
			
			// String.matches needs the whole token to match, so a token such as POSITION_LEFT
			// never matches "POSITION".
			if ( line.matches("EndFile"))
			{
				break;
			}
			
			if (line.matches("Pattern"))
			{
				// Patterns are numbered from 0 in the order they appear. A target's PATTERN index
				// refers to this list, so the pattern must come earlier in the file.
				Pattern pat = new Pattern();
				patterns.add(pat);
				
				while (true) 
				{
					line = scanner.next();
					
					if ( line.matches("EndPattern"))
					{
						break;
					}
					else if (line.matches("Waypoint"))
					{
						// Each Waypoint is followed by x and y floats; z is always 0.
						pat.addWaypoint(new Vector(scanner.nextFloat(), scanner.nextFloat(), 0));
					}
				}
			}
			
			if (line.matches("Wave"))
			{
				// Each Wave block becomes a new wave; the first one in the file becomes current.
				Wave wave = addWave();
				
				while (true) 
				{
					line = scanner.next();
					
					if ( line.matches("EndWave"))
					{
						break;
					}
					
					if (line.matches("SpawnDelay"))
					{
						wave.spawnDelay = scanner.nextFloat();
					}
					
					if (line.matches("StartDelay"))
					{
						wave.startDelay = scanner.nextFloat();
					}
					
					if (line.matches("MinimumNextWave"))
					{
						wave.minimumNextWave = scanner.nextInt();
					}
					
					if (line.matches("AddTarget"))
					{
						// Defaults used when the type token takes no argument. An unrecognised
						// type token is consumed and leaves the type as PYRAMID, without loading
						// the pyramid textures.
						int numLinks = 1;
						float ringDelay = 0.5f;
						TargetType type = TargetType.PYRAMID;
						
						line = scanner.next();
						
						if (line.matches("PYRAMID"))
						{
							type = TargetType.PYRAMID;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid1);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid2);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid3);
						}
						else if (line.matches("RING"))
						{
							// RING is followed by a float delay, for example "AddTarget RING 0.8".
							ringDelay = scanner.nextFloat();
							type = TargetType.RING;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ring);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringclose);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringopen);
						}
						else if (line.matches("SIZER"))
						{
							type = TargetType.SIZER;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.sizer);
						}
						else if (line.matches("MULTI"))
						{
							type = TargetType.MULTI;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.multi);
						}
						else if (line.matches("CHAIN"))
						{
							// CHAIN is followed by an integer link count.
							numLinks = scanner.nextInt();
							type = TargetType.CHAIN;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.chain1);
						}
						else if (line.matches("DIVIDER"))
						{
							type = TargetType.DIVIDER;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_big);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_medium);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_small);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
						}
						else if (line.matches("COUNTER"))
						{
							type = TargetType.COUNTER;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter1);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter2);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter3);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter4);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter5);
						}
						else if (line.matches("TOGGLE"))
						{
							type = TargetType.TOGGLE;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down_rect);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up_rect);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down_l);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up_l);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down_tri);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up_tri);
						}
						else if (line.matches("FIREFLY"))
						{
							type = TargetType.FIREFLY;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.firefly);
						}
						else if (line.matches("BOMB"))
						{
							type = TargetType.BOMB;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bomb1);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bombring);
						}
						else if (line.matches("BATON"))
						{
							type = TargetType.BATON;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.baton);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.batonweak);
						}
						else if (line.matches("SPIDER_BOSS"))
						{
							type = TargetType.SPIDER_BOSS;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.baton);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringopen);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.weak);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.weak1);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.weak2);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.weak3);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.weak4);
						}
						else if (line.matches("SQUID_BOSS"))
						{
							type = TargetType.SQUID_BOSS;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.baton);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.batonweak);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.chain1);
						}
						else if (line.matches("MINE"))
						{
							type = TargetType.MINE;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.mine);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.minefin);
						}
						else if (line.matches("PELLET"))
						{
							type = TargetType.PELLET_LOW;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
						}
						else if (line.matches("COMBO"))
						{
							type = TargetType.COMBO;
							
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.button1);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.button2);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.button3);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.button4);
							engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.button5);
						}
						
						// Every parsed target starts as RANDOM_OUT with a GOTO behavior; the
						// detail tokens below can override the spawn settings.
						Target target = wave.addTarget(type, Level.SpawnType.RANDOM_OUT);
						target.addBehavior(Behavior.BehaviorType.GOTO);
						if (type.equals(TargetType.CHAIN)) target.numLinks = numLinks;
						if (type.equals(TargetType.RING)) target.delay = ringDelay;
						
						target.type = type;
						
						// Target details.
						while (true) 
						{
							line = scanner.next();
							
							if ( line.matches("EndTarget"))
							{
								// Textures for the target are loaded only when its EndTarget token
								// is reached.
								target.loadResources();
								break;
							}
							
							else if ( line.matches("RANDOM_OUT"))
							{
								target.spawnType = SpawnType.RANDOM_OUT;
								continue;
							}
							else if ( line.matches("RANDOM_IN"))
							{
								target.spawnType = SpawnType.RANDOM_IN;
								continue;
							}
							else if ( line.matches("RANDOM_LEFT"))
							{
								target.spawnType = SpawnType.RANDOM_LEFT;
								continue;
							}
							else if ( line.matches("RANDOM_RIGHT"))
							{
								target.spawnType = SpawnType.RANDOM_RIGHT;
								continue;
							}
							else if ( line.matches("RANDOM_TOP"))
							{
								target.spawnType = SpawnType.RANDOM_TOP;
								continue;
							}
							else if ( line.matches("RANDOM_BOTTOM"))
							{
								target.spawnType = SpawnType.RANDOM_BOTTOM;
								continue;
							}
							
							else if ( line.matches("POSITION"))
							{
								target.spawnType = SpawnType.POSITION;
								// POSITION takes three floats as an absolute spawn point.
								target.spawnPosition = new Vector (scanner.nextFloat(), scanner.nextFloat(), scanner.nextFloat());
								continue;
							}
							else if ( line.matches("POSITION_LEFT"))
							{
								target.spawnType = SpawnType.POSITION;
								// The side variants take a fraction of the screen size. For
								// example, POSITION_LEFT 0.5 on an 800-high screen spawns at (0,
								// 400, 0).
								target.spawnPosition = new Vector (0.0f, scanner.nextFloat() * engine.screenHeight, 0);
								continue;
							}
							else if ( line.matches("POSITION_RIGHT"))
							{
								target.spawnType = SpawnType.POSITION;
								target.spawnPosition = new Vector (engine.screenBounds_x, scanner.nextFloat() * engine.screenHeight, 0);
								continue;
							}
							else if ( line.matches("POSITION_TOP"))
							{
								target.spawnType = SpawnType.POSITION;
								target.spawnPosition = new Vector (scanner.nextFloat() * engine.screenWidth, 0.0f, 0);
								continue;
							}
							else if ( line.matches("POSITION_BOTTOM"))
							{
								target.spawnType = SpawnType.POSITION;
								target.spawnPosition = new Vector (scanner.nextFloat() * engine.screenWidth, engine.screenBounds_y, 0);
								continue;
							}
							
							else if ( line.matches("DIFFICULTY"))
							{
								target.difficulty = scanner.nextInt();
								continue;
							}
							else if ( line.matches("SELF_DESTRUCT"))
							{
								// SELF_DESTRUCT reads an integer timer and turns self-destruct on.
								target.destructTimer = scanner.nextInt();
								target.isSelfDestruct = true;
								continue;
							}
							else if ( line.matches("PATTERN"))
							{
								// Behavior 0 must be the GOTO behavior added when the target was
								// created, or the cast fails.
								Goto gotoBehavior = (Goto) target.GetBehavior(0);
								gotoBehavior.setPattern(patterns.get(scanner.nextInt()));
								continue;
							}
							
							else if ( line.matches("PAIRDIST"))
							{
								target.pairDistance = scanner.nextFloat();
								continue;
							}
							else if ( line.matches("ANGVEL"))
							{
								target.initialAngularVelocity = scanner.nextFloat();
								continue;
							}
							else if ( line.matches("ROT"))
							{
								target.initialRotation = scanner.nextFloat();
								continue;
							}
							
							else if ( line.matches("RED"))
							{
								// Colour tokens cast the target to Combo, so they are valid only
								// on COMBO targets; on any other type the cast throws
								// ClassCastException.
								Combo combo = (Combo)target;
								combo.addButton(ButtonType.RED);
								continue;
							}
							else if ( line.matches("GREEN") )
							{
								Combo combo = (Combo)target;
								combo.addButton(ButtonType.GREEN);
								continue;
							}
							else if ( line.matches("YELLOW") )
							{
								Combo combo = (Combo)target;
								combo.addButton(ButtonType.YELLOW);
								continue;
							}
							else if ( line.matches("BLUE") )
							{
								Combo combo = (Combo)target;
								combo.addButton(ButtonType.BLUE);
								continue;
							}
						}
					}
				}
			}
		}
		
		scanner.close();
		
		// Play starts as soon as parsing ends; targets enter the level later, through their waves.
		levelState = LevelState.IN_PLAY;
		
		energyBar = 115;
	}
	
	/**
	 * Clears targets (with their scene nodes), waves and blasts, in that order. Background effects
	 * and emitters are kept.
	 */
	public void unload()
	{
		this.removeAllTargets();
		this.removeAllWaves();
		this.removeAllBlasts();
	}
}
