package main.level.target.type;

import engine.Engine;
import engine.scene.Emitter;
import engine.sound.SoundManager;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

/*
 * The bomb target! 
 * 
 * Weak Point - Hit the weakpoint to kill.
 * Audio - Bomb sound on kill.
 */


public class Bomb extends Target {
	public Bomb( Engine _engine ) {
		super( _engine );
		type = TargetType.BOMB;
		
		flashColor.set(1f,.5f,.1f);
		flashSize = 1400;
	}
	
	@Override
	public void initialize( ) {
		Component comp = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.bomb1));

		setAngularVelocity(225);
		setSpeedScalar(3360);
		blastRadius = 240;
		startRadius = 20;
		growthRate = 533;
		
		energyScale = 15;
			
		comp.setDimensions(178,178);
		
		killSound = R.raw.sfx_bomb;
	}
	
	/*
	 * Kill the Bomb.
	 * 
	 * Explode it as well.
	 */
	@Override
	public void kill() {
		// The emitter is moved to the bomb's world position before bomb() fires it. Both happen
		// before super.kill().
		SoundManager.vibrate(250L);
		getPan();
		Emitter emit = (Emitter)engine.level.bombEmitter.getSceneData();
		engine.level.bombEmitter.getBody().setPosition(node.getWorldPosition());
		emit.bomb();
		super.kill();
	}
};
