/*
 * Makes a spinning switch target that flips between an up and a down texture each time it is hit,
 * choosing the shape by difficulty 2, 3 or 4, or a default. Hits never destroy it on their own.
 * Instead, each toggle's update scans the level, and once every toggle is down it marks them all
 * dead together. damageSound follows the state, so a hit that presses plays the correct sound and
 * one that releases plays the incorrect one.
 */
package main.level.target.type;

import engine.Engine;
import engine.scene.Prop;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.target.Component;
import main.level.target.Target;

public class Toggle extends Target {
	
	/**
	 * Copy of timesHit from the last update; a difference means new hits arrived, and several hits
	 * between two updates still flip the toggle only once.
	 */
	int lastTimesHit = 0;	
	/**
	 * True while the down texture is shown; the level-wide check reads this field on every toggle.
	 */
	boolean isPressed = false;

	public Toggle(Engine e) {
		super(e);		
		type = TargetType.TOGGLE;
		
		flashColor.set(0.4f,0.7f,0.2f);
		flashSize = 700;
	}

	@Override
	public void initialize() {
		// The toggle starts unpressed, so the first hit plays the correct sound.
		damageSound = R.raw.sfx_correct;
		Component c;
		if(difficulty == 2){
			c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_rect));
			// Sizes differ by shape: for example, difficulty 2 uses a tall 105.6 by 512 rectangle,
			// while the fallback texture is 139 by 134.
			c.setDimensions(105.6f, 512.0f);
		}
		else if(difficulty == 3){
			c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_l));
			c.setDimensions(512.0f, 512.0f);
		}
		else if(difficulty == 4){
			c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_tri));
			c.setDimensions(512.0f, 512.0f);
		}
		else{
			c = addComponent((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up));
			c.setDimensions(139, 134);
		}
		// toggles are never destroyed by hits alone
		c.addHits(9999999);
		// Random starting angle in [0, 360) degrees before the constant spin.
		node.getBody().setRotation((float) (Math.random()*360));
		setAngularVelocity(165);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void update(float timeDelta) {
		super.update(timeDelta);
		if(lastTimesHit != timesHit){			
			// The texture lives on the Prop of the first component, the one built in initialize.
			Prop p = ((Prop)components.get(0).getNode().getSceneData());
			if(isPressed){				
				if(difficulty == 2){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_rect));
				}
				else if(difficulty == 3){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_l));
				}
				else if(difficulty == 4){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up_tri));
				}
				else{
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_up));
				}								
				isPressed = false;
				// Releasing sets the correct sound for the next hit, which will press again;
				// pressing, below, sets the incorrect sound for the hit that would undo it.
				damageSound = R.raw.sfx_correct;
			}
			else{
				if(difficulty == 2){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_down_rect));
				}
				else if(difficulty == 3){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_down_l));
				}
				else if(difficulty == 4){
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_down_tri));
				}
				else{
					p.setTexture((Texture2D)engine.resourceManager.getResourceByID(R.drawable.toggle_down));
				}								
				isPressed = true;
				damageSound = R.raw.sfx_incorrect;
			}
			lastTimesHit = timesHit;
		}
		// once every toggle in the level is pressed, all of them are killed
		boolean allSwitchedOkay = true;
		// Only TOGGLE targets are checked, and the loop stops at the first one still up.
		for(int i = 0; i < engine.level.getNumTargets(); i++){
			Target t = engine.level.getTarget(i);
			if(t.type.equals(TargetType.TOGGLE)){
				Toggle toggle = (Toggle) engine.level.getTarget(i);
				if(!toggle.isPressed){
					allSwitchedOkay = false;
					break;
				}
			}
		}
		if(allSwitchedOkay){
			for(int i = 0; i < engine.level.getNumTargets(); i++){
				Target t = engine.level.getTarget(i);
				if(t.type.equals(TargetType.TOGGLE)){
					// Each toggle is killed with timesHit 1 and its lastHit at its own position;
					// this runs from whichever toggle's update first finds them all pressed.
					t.isDead = true;
					t.timesHit = 1;
					t.lastHit.set(t.getPosition().x, t.getPosition().y, 0);
				}
			}
		}
	}

}
