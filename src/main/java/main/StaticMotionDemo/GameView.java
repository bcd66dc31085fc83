/*
 * OpenGL view that wires an Input, an Engine built from it and the display metrics, and a
 * GameRenderer drawing on this surface.
 */
package main.StaticMotionDemo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import engine.Engine;
import engine.input.Input;
import engine.render.GameRenderer;

public class GameView extends GLSurfaceView
{
	Engine engine;
	Input input;
	GameRenderer renderer;
		
	public GameView(Context context, DisplayMetrics dm)
	{
		super(context);
		
		input = new Input();
		
		engine = new Engine(context, input, dm);
		
		input.engine = engine;
		
		// Scale is screen height over 768, so a 480-pixel-high screen gives 0.625.
		renderer = new GameRenderer(context, dm.heightPixels / 768f, engine);
		setRenderer(renderer);
	}
}
