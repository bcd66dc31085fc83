package main.level.target.behavior;

import engine.Engine;

import main.level.Level;
import main.level.target.Target;

/*
 * Behaviors are components that are applied to Targets to give them
 * AI properties.
 */

public class Behavior {
	/*
	 * Type of the behaviors, can be switched.
	 */
	public enum BehaviorType {
		GOTO,
		FOLLOW,
		AVOID,
		DEFAULT
	};

	/**
	 * Subclass constructors fill these in; Goto sets target and engine but leaves level null.
	 */
	protected Target target = null;
	protected Engine engine;
	protected Level level = null;
	
	/**
	 * Subclasses overwrite this in their constructors, so only a plain Behavior reports DEFAULT.
	 */
	protected BehaviorType type = BehaviorType.DEFAULT;
	
	/**
	 * Constructor
	 * 
	 */
	public Behavior( ) {
		super();
	}
	
	/**
	 * Update
	 * 
	 * @param 		elapsedTime 	Time since the last frame
	 */
	public void update( float elapsedTime ) {
		
	}
		
	/**
	 * Get the behavior type
	 * 
	 * @return 		behaviorType 	Enum value of the type of behavior
	 */
	public BehaviorType GetType( ) {
		return type;
	}	
}
