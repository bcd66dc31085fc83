package main.level.target.behavior;

import engine.math.Vector;

import java.util.ArrayList;

/*
 * A collection of waypoints to get through, so bees can follow pre-set patterns.
 */
public class Pattern {
	
	/*
	 * Waypoints in this Pattern
	 */
	public ArrayList<Vector> waypoints = new ArrayList<Vector>(); 
	
	/*
	 * Current waypoint for this Pattern
	 */
	public int curWaypoint = 0;
	
	/*
	 * Number of waypoints in this Pattern
	 */
	public int numWaypoints = 0;
	
	/*
	 * If the bee who has this Pattern should return to the beginning
	 * once all the waypoints are completed
	 */
	public boolean doesRepeat = false;

	/**
	 * Constructor
	 */
	public Pattern() {
		super();
	}
	
	/*
	 * Get the number of waypoint
	 */
	public int getNumWaypoints( ) {
		return numWaypoints;
	}
	
	/*
	 * Add a waypoint to this Pattern
	 */
	public void addWaypoint( Vector point ) {
		// Stores a copy, so later changes to the caller's vector do not move the waypoint.
		waypoints.add(new Vector(point));
		// numWaypoints matches waypoints.size() only while the list is changed through addWaypoint
		// and removeWaypoint.
		numWaypoints++;
	}
	
	/*
	 * Remove a waypoint to this Pattern
	 */
	public void removeWaypoint( int index ) {
		// curWaypoint is not adjusted, so it can point past the end after a removal.
		waypoints.remove(index);
		numWaypoints--;
	}
	
	/*
	 * Get the next waypoint
	 */
	public Vector getNextWaypoint( ){
		// Advances before reading and wraps after the last: with 3 waypoints the index goes 1, 2,
		// 0. Returns a copy, unlike getCurrentWaypoint.
		curWaypoint++;
		if( curWaypoint >= numWaypoints ) {
			curWaypoint = 0;
		}
		
		return new Vector(waypoints.get(curWaypoint));
	}

	/*
	 * Get the current waypoint
	 */
	public Vector getCurrentWaypoint( ){
		// Returns the stored vector itself; changing it changes the pattern.
		return waypoints.get(curWaypoint);
	}
}
