/*
 * Keeps a limited history of copied world transforms for a Prop so that faded copies can be drawn
 * behind it. Each update adds time until the delay is passed, then appends the node's current
 * transform. Once the count exceeds maxTrails, the oldest entries are dropped. Update records
 * trails whether or not the effect is active.
 */
package engine.render;

import android.graphics.Matrix;

import engine.scene.Prop;

import java.util.ArrayList;

public class MotionBlur
{
	private ArrayList<Matrix> trails;
	
	private boolean isActive;
	private int maxTrails;
	private int numTrails;
	private float delay;
	private float time;
	
	public MotionBlur()
	{
		trails = new ArrayList<Matrix>();
		isActive = false;
		maxTrails = 10;
		numTrails = 0;
		delay = 0.1f;
		time = 0.0f;
	}
	
	public boolean isActive(){	return isActive; }
	
	public int getNumTrails(){ return numTrails; }
	
	/**
	 * Index 0 is the oldest trail and numTrails - 1 is the newest.
	 */
	public Matrix getTrailTransform(int index) { return trails.get(index); }
		
	public void activate(){ isActive = true; }
	
	public void deactivate() { isActive = false; }
	
	public void setMaxTrails(int _maxTrails) 
	{ 
		// Negative values clamp to 0. The limit only takes effect at the next addTrail.
		maxTrails = _maxTrails < 0 ? 0 : _maxTrails; 
	}
	
	public void setTrailDelay(float trailDelay)
	{
		delay = trailDelay < 0.0f ? 0.0f : trailDelay;
	}
	
	public void addTrail(Matrix trail)
	{
		// Copies the matrix so later changes to the node's transform leave the trail unchanged.
		if(trails.add(new Matrix(trail)) == true)
			numTrails++;
		
		// drop the oldest trails beyond the limit
		while((numTrails > maxTrails) && (trails.remove(0) != null))
		{
			numTrails--;
		}
		
	}
	
	/**
	 * For example, with delay 0.1 and et 0.016, time reaches 0.112 after 7 calls and a trail is
	 * added. Resetting to 0 discards the 0.012 overshoot.
	 */
	public void update(float et, Prop parent)
	{
		time += et;
		
		if(time > delay)
		{
			
			addTrail(parent.getNode().getWorldTransform());
			time = 0;
		}
	}
	
}
