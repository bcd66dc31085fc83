package main.level.target;

import engine.scene.Emitter;
import engine.scene.Prop;

import java.util.ArrayList;

import main.StaticMotionDemo.Texture2D;

/**
 * A node in a component tree. Each component owns a scene node attached under its parent's node,
 * and numComponents is the loop bound used in place of components.size().
 */
public class Component extends GameObj{

	public ArrayList<Component> components = new ArrayList<Component>();						//List of subcomponents for this component
	/**
	 * This count must move in step with the components list, since every loop over subcomponents
	 * uses it as the bound.
	 */
	private int numComponents = 0;											//Number of subcomponents for this component
	public boolean isWeakPoint = true;										//Is this a weak point?
	public boolean isActive = true;											//Is this component active and hittable?
	public boolean isTouchResponse = true;									//Are touches enabled for this component?
	public float currentTimer = 0.0f;										//Timer for various countdown events
	public float timerDelay = 0.7f;											//Delay time for various countdown events (flashing, etc)
	public int energyScale = 0;												//Amount of energy this component has associated with it
	/**
	 * Seconds left before a blast can hit this component again. update lowers it every frame
	 * without a floor, which is harmless because the test is <= 0.
	 */
	public float blastedDelay = 0;
	
	/**
	 * Gets number of subcomponents for this component
	 * @return The number of components
	 */
	public int getNumComponents(){
		return numComponents;
	}
	
	/**
	 * Adds a new component to this component
	 * @param texture The texture for this component's prop
	 * @return The new component
	 */
	public Component addComponent(Texture2D texture){

		//Create a new component
		Component component = new Component();
		// The child borrows this component's engine and level, so both must already be set, and
		// this.node must exist before attachChild below.
		component.engine = engine;
		
		//Add component to component list
		components.add(component);
		
		//Add components node to this components node
		component.node = engine.scene.addProp(texture);
		
		//Set pointer to main level
		component.level = engine.level;
		
		//Attach component node to this component's master node
		node.attachChild(component.node);
		
		//Update subcomponent list count
		numComponents++;
		
		return component;
	}
	
	//Sets the width and height for this components prop
	public void setDimensions(float _width, float _height){
		Prop prop = (Prop)node.getSceneData();
		prop.setDimensions(_width, _height);
	}
	
	//Removes this component from this component parent
	public void removeComponent(Component component){

		//Recursively delete subcomponents, walking backwards since each removal shrinks the list
		for(int i = component.getNumComponents() - 1; i >= 0; --i){
			// Subcomponents are removed first, each from its own parent, before this child's node
			// leaves the scene.
			component.removeComponent(component.components.get(i));
		}
		
		//Remove node from scene
		engine.scene.removeNode(component.node);
				
		//Remove from component list
		components.remove(component);
		
		//Decrease component count
		numComponents--;
	}
	
	//Update the component (time passed since last update in seconds)
	public void update(float elapsedTime){
		
		//Decrease blasted delay timer
		blastedDelay -= elapsedTime;

		//If component is a weak point and is dead, turn off texture and launch a spark burst
		if(getHits() <= 0 && isWeakPoint && isActive){
			// A dead weak point is only dimmed to 0.2 alpha, not removed, so the debris pass in
			// Target.kill can restore it.
			Prop prop = (Prop)node.getSceneData();
			prop.getDiffuse().setAlpha(0.2f);
			
			//Set spark emitter to this components world position
			level.sparkEmitter.getBody().setPosition(getNode().getWorldPosition());
			((Emitter)engine.level.sparkEmitter.getSceneData()).burst(8, 1700.0f);
			
			// Clearing isActive makes the burst, dimming and energy award happen once, not on
			// every frame while hits stay at zero.
			isActive = false;
			
			//Increase energy for this hit
			level.addEnergy(energyScale);
			
			//Add flash for this component
			if(energyScale > 0){
				// The flash only fires for components that award energy.
				Emitter emit = ((Emitter)engine.level.flashEmitter.getSceneData());
				engine.level.flashEmitter.getBody().setPosition(node.getWorldPosition());
				emit.flash(1400.0f, 0.75f, 0.1f, 0.1f);
			}
		}
		
		//Update subcomponents
		for(int i = 0; i < numComponents; ++i){
			components.get(i).update(elapsedTime);
		}
	}
	
	/**
	 * Get total number of hits for this component (this + subcomponents)
	 * @return The total number of hits
	 */
	public int getNumHits(){
		
		int _numHits = 0;
		
		// A component that is not a weak point adds nothing of its own, but its children are still
		// counted.
		if(isWeakPoint){
			_numHits = getHits();
		}
		
		//Step through all subcomponents and get the number of hits for that component and it's children
		for(int i = 0; i < getNumComponents(); ++i){
			_numHits += components.get(i).getNumHits();
		}
		
		return _numHits;
	}
	
	//Calculates the total radius of this component, based on this node in the the root node of the scene tree
	public float calculateTotalRadius(){
		
		// Radius is half the larger prop side. Each child adds the length of its body offset plus
		// its own total radius, and the largest result wins. For a 100x60 prop (50) with a child
		// at offset 80 and radius 30 (110), under a Z scale of 2, the result is 220.
		Prop prop = (Prop)node.getSceneData();
		
		float tempRadius;
		float totalRadius = 0.0f;
		
		//If we have a prop, start with its dimensions
		if(prop != null){
			if(prop.width >= prop.height){
				totalRadius = prop.width/2.0f;
			}
			else{
				totalRadius = prop.height/2.0f;
			}
		}
		
		//For each sub component, find the total dimentions, not just this components
		if(numComponents != 0){
			for(int i = 0; i < numComponents; ++i){
				
				//Get this components to the end of the tail, then see how far out that is from this node
				tempRadius = components.get(i).node.getBody().getPosition().getLength();
				
				//Add in total radius of this components kids
				tempRadius += components.get(i).calculateTotalRadius();
				
				//If this is the largest object we've found, set it to our total radius
				if(tempRadius > totalRadius){
					totalRadius = tempRadius;
				}
			}
			
			//Scale the radius by this node's scale
			totalRadius = node.getZScale() * totalRadius;
			
			// The Z scale is applied only when children exist. A leaf returns half its prop
			// dimension unscaled.
			return totalRadius;
		}

		//No subcomponents, just return dimension size
		return totalRadius;
	}
	
}
