package engine;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import engine.input.Input;
import engine.resourceManager.ResourceManager;
import engine.scene.Scene;

import main.level.Level;

//Manages the general engine systems - input, scene, resource etc.
public class Engine 
{
	public Input input = null;
	public Scene scene = null;
	public Level level = null;
	public Context context = null;
	private Resources resources = null;
	
	public ResourceManager resourceManager;
	
	public float screenWidth = 1366;																										//reference width of the screen in game units
	public float screenHeight = 768;																										//reference height of the screen in game units
	public float screenBounds_x = screenWidth;																								//the width in game units (defined by the engine programmer)
	public float screenBounds_y = screenHeight;																								//the height in game units (defined by the engine programmer)
	public float screenRes_x = 800;																											//the device screen's resolution's x	
	public float screenRes_y = 480;																											//the device screen's resolution's y
	public float screenScaleUp = 1;
	public float screenScaleDown = 1;
	public float scaleFactor = 1;
	
	//Timer variables	
	public long currentTime = System.nanoTime();
	public long oldTime = System.nanoTime();	
	public float elapsedTime = 0f;
	public float elapsedTimeAvg = 1f / (float)60;
	public float updateTime = 0;
	public boolean isFirstFrame = true;
	
	//Lock variable
	public Object LOCK = new Object();
	
	//Timer variables
	private float accumulator = 0;
	private int index = 0;
	
	public Resources getResources(){return resources;}
	
	public Engine		//CONSTRUCTOR
	(
		Context _context,
		Input _input,
		DisplayMetrics dm
	)
	{
		//store context
		context = _context;
		resources = context.getResources();
		
		//instantiate resource manager
		resourceManager = new ResourceManager(_context.getResources());
		
		//grab reference of input callback
		input = _input;
		
		//grab screen dimensions
		screenRes_x = dm.widthPixels;
		screenRes_y = dm.heightPixels;
		// Height stays fixed at 768 game units and width follows the device aspect ratio, e.g.
		// 800x480 px gives (768 / 480) * 800 = 1280 game units wide.
		screenBounds_x = (screenHeight / screenRes_y) * screenRes_x;
		
		// Both factors come from height alone: for 480 px tall, down = 480 / 768 = 0.625 (game
		// units to pixels) and up = 768 / 480 = 1.6 (pixels to game units).
		screenScaleDown = screenRes_y / screenHeight;
		screenScaleUp = screenHeight / screenRes_y;
		
		//instantiate scene
		scene = new Scene();
		
		//instantiate level
		level = new Level(this);
		
		//initialise timer variables
		currentTime = System.nanoTime();
		oldTime = System.nanoTime();	
		elapsedTime = 0f;
		elapsedTimeAvg = 1f / (float)60;
		updateTime = 0;
	}
	
	
	/**
	 * Does nothing while the level is LOADING, so load time never reaches the timers.
	 */
	public void update()
	{
		if(level.getLevelState() != Level.LevelState.LOADING)
		{
			// The first frame after loading only restarts the clock, so the time spent before it
			// is not fed in as one huge frame.
			if(isFirstFrame)
			{
				currentTime = System.nanoTime();
				oldTime = System.nanoTime();	
				elapsedTime = 0f;
				elapsedTimeAvg = 1f / (float)60;
				updateTime = 0;
				accumulator = 0;
				index = 0;

				isFirstFrame = false;
			}
			else
			{
				//Update timers
				currentTime = System.nanoTime();
				// nanoTime is in nanoseconds; dividing gives seconds.
				elapsedTime = (currentTime - oldTime) / 1000000000f;
	
				oldTime = currentTime;
				
				updateTime += elapsedTime;
				
				accumulator += elapsedTime;
				index++;
				

				// While paused the timers restart every frame, so resuming does not produce one
				// long step, and level and scene are not updated.
				if(level.getLevelState() == Level.LevelState.PAUSED)
				{
					//reinitialise timer variables
					currentTime = System.nanoTime();	
					elapsedTime = 0f;
					oldTime = currentTime;	
					updateTime = 0;
					accumulator = 0;
					index = 0;
				}
				else
				{
					// Only these states advance level and scene; in any other non-loading state
					// time still accumulates without an update.
					if(level.getLevelState() == Level.LevelState.IN_PLAY || level.getLevelState() == Level.LevelState.FAILED || level.getLevelState() == Level.LevelState.COMPLETED)
					{
						//average the frame time over every 3 frames
						if(index >= 3)
						{
							// Level and scene get this smoothed step, not the raw frame time;
							// until three frames have accumulated the previous average (initially
							// 1/60 s) is reused.
							elapsedTimeAvg = accumulator / 3f;
							accumulator = 0;
							index = 0;
						}
						
						// Other code that synchronizes on LOCK cannot run while level and scene
						// are updating.
						synchronized (LOCK) 
						{
							//Update current level
							level.update(elapsedTimeAvg);
							
							//Update scene
							scene.update(elapsedTimeAvg);
							
							updateTime = 0;
						}

					}
				}
			}
			
		}
		
	}

	
	
	/**
	 * Timers restart after loading so the load duration is not counted as frame time.
	 */
	public void loadLevel(int levelFileId)
	{
		//load level
		level.load(levelFileId);
		
		//reinitialise timer variables
		currentTime = System.nanoTime();
		oldTime = System.nanoTime();	
		elapsedTime = 0f;
		elapsedTimeAvg = 1f / (float)60;
		updateTime = 0;	
		accumulator = 0;
		index = 0;
		
	}
	
	
	
	public void cleanup()
	{
		//cleanup resources
		resourceManager.cleanup();
		
		//cleanup level
		level.unload();
		
		//cleanup scene
		scene.cleanup();
	}
}
