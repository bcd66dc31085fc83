/*
 * Boss built from rotating legs, each ending in a hittable tip, that spins faster as the tips are
 * hit and keeps releasing smaller enemies. loadResources registers textures for the enemy kinds
 * that spawnEnemy can pick at the current difficulty. initialize builds difficulty + 1 legs.
 * update reaches each leg's tip through a fixed nesting of components, speeds up the leg and the
 * boss, and spawns on a timer. Spawned enemies are tracked in targets, and numEnemies is kept in
 * step with its size.
 */
package main.level.target.type;

import engine.Engine;
import engine.math.Vector;
import engine.resourceManager.Resource;
import engine.scene.Prop;

import java.util.ArrayList;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;
import main.level.target.behavior.Behavior;

public class SpiderBoss extends Target
{
	/**
	 * Enemies released by spawnEnemy; update removes each one once it is dead and decrements
	 * numEnemies with it.
	 */
	public ArrayList<Target> targets = new ArrayList<Target>();
	int numLegs = 0;
	/**
	 * Seconds between spawns. spawnTime starts at 0.8, so the first spawn comes about 1.2 seconds
	 * into update calls.
	 */
	float spawnDelay = 2.0f;
	float spawnTime = 0.8f;
	int maxEnemies = 2;
	int numEnemies = 0;

	public SpiderBoss(Engine engine)
	{
		super(engine);
		this.type = TargetType.SPIDER_BOSS;
		this.flashSize = 2600;
	}

	@Override
	public void loadResources()
	{
		// Each branch registers textures for the enemy kinds spawnEnemy can create at that
		// difficulty, plus pelletlow. Difficulty 5 combines the other sets. Any other difficulty
		// registers none here, and spawnEnemy then creates PelletLow.
		if(this.difficulty==1){
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid2);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid3);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bomb1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bombring);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.baton);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.batonweak);
		}else if(this.difficulty==2){
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter2);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter3);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter4);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter5);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.chain1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up);
		}else if(this.difficulty == 3)
		{
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_big);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_medium);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_small);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.mine);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.multi);
			
		}else if(this.difficulty == 4)
		{
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.sizer);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.firefly);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ring);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringclose);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringopen);
		}else if(this.difficulty == 5)
		{
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid2);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pyramid3);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bomb1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.bombring);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.baton);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.batonweak);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter2);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter3);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter4);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.counter5);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.chain1);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_down);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.toggle_up);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_big);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_medium);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.divider_small);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.mine);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.minefin);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.multi);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.pelletlow);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.sizer);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.firefly);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ring);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringclose);
			engine.resourceManager.addResource(Resource.ResourceType.TEXTURE, R.drawable.ringopen);
		}
		
		this.damageSound = R.raw.sfx_bossdamage;
		this.killSound = R.raw.sfx_bosskill;
	}

	@Override
	public void initialize()
	{
		this.energyScale = 15;
		this.setAngularVelocity(80.0f);
		// One leg per difficulty step plus one, e.g. three legs at difficulty 2. update walks
		// exactly numLegs entries of the boss's own components, so the legs must be its first
		// components.
		this.numLegs = this.difficulty + 1;
		for(int i = 0; i < numLegs; i++)
		{
			Component component;
			Component component2;
			Prop prop;

			// bar
			component2 = this.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.baton));
			// The bar and both segments are drawn at 40% alpha and marked neither weak nor active.
			component2.isWeakPoint = false;
			// 360 / numLegs is integer division, and for 2 to 6 legs it divides evenly (180, 120,
			// 90, 72, 60 degrees).
			component2.node.getBody().setRotation(360/numLegs * i);
			component2.setDimensions(58, 184);
			prop = (Prop) component2.node.getSceneData();
			prop.getDiffuse().setAlpha(0.4f);
			component2.isActive = false;


			// first segment
			component = component2.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.baton));
			component.node.getBody().setPosition(new Vector(0, -110, 0));
			component.isWeakPoint = false;
			component.setDimensions(58, 184);
			prop = (Prop) component.node.getSceneData();
			prop.getDiffuse().setAlpha(0.4f);
			component.isActive = false;

			// second segment
			component = component.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.baton));
			component.node.getBody().setPosition(new Vector(0, -110, 0));
			component.isWeakPoint = false;
			// Only the second segment gets its own spin, and update overwrites this rate each
			// frame with 125 plus 30 per tip hit.
			component.setAngularVelocity(115.0f);
			component.setDimensions(58, 184);
			prop = (Prop) component.node.getSceneData();
			prop.getDiffuse().setAlpha(0.4f);
			component.isActive = false;

			// weak point
			component2 = component.addComponent((Texture2D) engine.resourceManager.getResourceByID(R.drawable.ringopen));
			component2.node.getBody().setPosition(new Vector(0, -130, 0));
			component2.setHits(4);
			component2.energyScale = 20;
			component2.setDimensions(162,  158);
		}
	}

	public void spawnEnemy()
	{
		// Picks one enemy kind from rand in [0, 1) using cumulative thresholds, so t is always
		// assigned. At difficulty 1 each of four kinds has 25%. At difficulty 4 the odds are
		// PelletLow 50%, Firefly 25%, Sizer 15% and Ring 10%. At difficulty 5, PelletLow takes
		// 40%, Baton 10% and each of the other ten kinds 5%.
		Target t = null;
		float rand = (float) Math.random();
		if(this.difficulty==1){
			if(rand < 0.25f) {t = new PelletLow(engine);}
			else if(rand < 0.5f && rand >= 0.25f) {t = new Pyramid(engine);}
			else if(rand < 0.75f && rand >= 0.5f) {t = new Baton(engine);}
			else if(rand < 1 && rand >= 0.75f) {t = new Bomb(engine);}
		}else if(this.difficulty == 2){
			if(rand < 0.3f) {t = new PelletLow(engine);}
			else if(rand < 0.6f && rand >= 0.3f) {t = new Chain(engine);}
			else if(rand < 0.9f && rand >= 0.6f) {t = new Toggle(engine);}
			else if(rand < 1 && rand >= 0.9f) {t = new Counter(engine);}
		}else if(this.difficulty == 3){
			if(rand < 0.3f) {t = new PelletLow(engine);}
			else if(rand < 0.6f && rand >= 0.3f) {t = new Divider(engine);}
			else if(rand < 0.9f && rand >= 0.6f) {t = new Multi(engine); t.difficulty=2;}
			else if(rand < 1 && rand >= 0.9f) {t = new Mine(engine);}
		}else if(this.difficulty == 4){
			if(rand < 0.5f) {t = new PelletLow(engine);}
			else if(rand < 0.75f && rand >= 0.5f) {t = new Firefly(engine);}
			else if(rand < 0.9f && rand >= 0.75f) {t = new Sizer(engine);}
			else if(rand < 1 && rand >= 0.9f) {t = new Ring(engine); t.timerDelay = 0.5f;}
		}else if(this.difficulty == 5)
		{
			if(rand < 0.4f) {t = new PelletLow(engine);}
			else if(rand < 0.45f && rand >= 0.4f) {t = new Firefly(engine);}
			else if(rand < 0.5f && rand >= 0.45f) {t = new Sizer(engine);}
			else if(rand < 0.55f && rand >= 0.5f) {t = new Ring(engine); t.timerDelay = 0.5f; t.difficulty=3;}
			else if(rand < 0.6f && rand >= 0.55f) {t = new Divider(engine);}
			else if(rand < 0.65f && rand >= 0.6f) {t = new Multi(engine); t.difficulty=2;}
			else if(rand < 0.7f && rand >= 0.65f) {t = new Mine(engine); t.difficulty=3;}
			else if(rand < 0.75f && rand >= 0.7f) {t = new Chain(engine); t.numLinks = 5;}
			else if(rand < 0.8f && rand >= 0.75f) {t = new Toggle(engine);}
			else if(rand < 0.85f && rand >= 0.8f) {t = new Counter(engine);}
			else if(rand < 0.9f && rand >= 0.85f) {t = new Pyramid(engine); t.difficulty=3;}
			else if(rand < 1 && rand >= 0.9f) {t = new Baton(engine); t.difficulty=3;}
		}else {t = new PelletLow(engine);}
		// The new target starts at the boss's position, gets a GOTO behavior and a random velocity
		// of up to 1200 in either direction on each axis. Any overrides set above are already in
		// place before addTarget.
		engine.level.addTarget(t, new Vector(this.getPosition()));
		t.addBehavior(Behavior.BehaviorType.GOTO);
		t.setVelocity(new Vector((float)(-1200 + Math.random() * 2400), (float)(-1200 + Math.random() * 2400), 0));
		targets.add(t);
		numEnemies++;
	}

	@Override
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);

		int nHits = 0;

		for(int i =0; i < numLegs; i++){
			// Reaches the tip through bar, first segment and second segment, the nesting built in
			// initialize.
			Component component = components.get(i).components.get(0).components.get(0).components.get(0);
			// The second segment spins at 125 plus 30 per tip hit, so two hits give 185.
			components.get(i).components.get(0).components.get(0).setAngularVelocity(125 + component.timesHit * 30);
			nHits += component.timesHit;

			// The tip's texture is chosen every frame from getHits(): 1 to 4 pick weak1 to weak4,
			// and any other value picks weak, replacing the ringopen texture set in initialize.
			if(component.getHits() == 1)
			{
				Prop prop = (Prop) component.getNode().getSceneData();
				prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.weak1));
			}else if(component.getHits() == 2)
			{
				Prop prop = (Prop) component.getNode().getSceneData();
				prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.weak2));
			}else if(component.getHits() == 3)
			{
				Prop prop = (Prop) component.getNode().getSceneData();
				prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.weak3));
			}else if(component.getHits() == 4)
			{
				Prop prop = (Prop) component.getNode().getSceneData();
				prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.weak4));
			}else
			{
				Prop prop = (Prop) component.getNode().getSceneData();
				prop.setTexture((Texture2D) engine.resourceManager.getResourceByID(R.drawable.weak));
			}
		}
		// Boss spin grows with all tip hits combined: 125 plus 10 per hit, e.g. 3 hits across the
		// legs give 155.
		this.setAngularVelocity(125 + nHits * 10);

		// numEnemies shrinks with each removal, so the loop bound follows the list's size.
		for(int i = 0; i < numEnemies; i++)
		{
			if(targets.get(i).isDead == true){targets.remove(targets.get(i)); numEnemies--;}
		}

		spawnTime += elapsedTime;
		// Spawns only while the level holds fewer than 4 targets. While it is full, spawnTime
		// keeps growing, so a spawn follows on the first frame after the count drops. Resetting to
		// 0 drops any time past spawnDelay.
		if(spawnTime >= spawnDelay && level.getNumTargets() < 4)
		{

			spawnTime = 0;
			spawnEnemy();
		}
	}
}
