/*
 * Draws each frame of a 2D scene through OpenGL ES 1.x fixed-function calls, driven by
 * GLSurfaceView's renderer callbacks. onDrawFrame holds the engine lock while it updates the
 * engine and then calls renderScene. renderScene draws the level background, then every active,
 * textured, non-particle Prop in node order, then an optional full-screen tint, and finally the
 * particle Props through renderParticles. renderEmitter batches an emitter's particles into shared
 * direct buffers and draws them with one call, while renderSprite draws a single node the way the
 * scene loop does. Scene y grows downward, so every y is flipped against screenRes_y to fit the
 * y-up orthographic projection set in onSurfaceCreated.
 */
package engine.render;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import engine.Engine;
import engine.scene.Emitter;
import engine.scene.Node;
import engine.scene.Prop;
import engine.scene.SceneData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import main.StaticMotionDemo.R;
import main.StaticMotionDemo.Texture2D;
import main.level.Level;

public class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Sizes the batch buffers in bytes rather than floats, so each one holds MAX_VERTICES * 6 *
	 * components / 4 floats. For example, 1000 * 3 * 6 bytes gives mVertices 4500 floats, which is
	 * 250 particles of 18 floats each.
	 */
	final static int MAX_VERTICES = 1000;

	Engine gameEngine = null;

	/**
	 * Two triangles, (0,1,2) and (0,2,3), that share vertices 0 and 2 to form one quad.
	 */
	private short[] indices = { 0, 1, 2, 0, 2, 3 };

	/**
	 * Holds the GL handle from the latest surface callback.
	 */
	GL10 openGL;

	//render texture data separate?
	float[] vertices, coordinates, colors, values;

	/**
	 * Converts node world positions, including motion-blur trail translations, into screen pixels.
	 * Prop sizes and line endpoints use gameEngine.screenScaleDown instead.
	 */
	float scaleFactor = 1.0f;

	//batch rendering
	FloatBuffer mVertices;
	ShortBuffer indexBuffer;
	FloatBuffer colorArray;

	/**
	 * Four floats, which is exactly the two 2D endpoints of one line.
	 */
	FloatBuffer vVertices;

	FloatBuffer mCoordinates;
	FloatBuffer mColors;

	public GameRenderer(Context context, float _scaleFactor, Engine _engine)
	{
		// Scratch arrays reused on every call. vertices holds 6 vertices of x,y,z, coordinates
		// holds 6 texture u,v pairs, colors holds one RGBA value, and values receives the 9
		// entries of an android Matrix.
		vertices = new float[3 * 6];
		coordinates = new float[2 * 6];
		colors = new float[4];
		values = new float[9];

		 scaleFactor = _scaleFactor;

		 gameEngine = _engine;
		
		ByteBuffer byteBuf = ByteBuffer.allocateDirect( 6 * 2 * 4); // 4 = bytes for float
	   byteBuf.order(ByteOrder.nativeOrder());
	   mVertices = byteBuf.asFloatBuffer();
		
	   
	   ByteBuffer indexBuf = ByteBuffer.allocateDirect( 2 * 6);
	   indexBuf.order(ByteOrder.nativeOrder());
	   indexBuffer = indexBuf.asShortBuffer();
	   indexBuffer.put(indices);
	   indexBuffer.position(0);
	   
	   ByteBuffer colorBuf = ByteBuffer.allocateDirect( 16 * 4);
	   colorBuf.order(ByteOrder.nativeOrder());
	   colorArray = colorBuf.asFloatBuffer();
	   
	   ByteBuffer lineBuf = ByteBuffer.allocateDirect( 4 * 4);
	   lineBuf.order(ByteOrder.nativeOrder());
	   vVertices = lineBuf.asFloatBuffer();
	   
	   // Direct buffers in native byte order are needed so GL can read the client arrays. A put
	   // past the capacity (more than 250 particles in renderEmitter) throws
	   // BufferOverflowException.
	   ByteBuffer largeByteBuf = ByteBuffer.allocateDirect( MAX_VERTICES * 3 * 6);
	   largeByteBuf.order(ByteOrder.nativeOrder());
	   mVertices = largeByteBuf.asFloatBuffer();

	   ByteBuffer coordBuf = ByteBuffer.allocateDirect( MAX_VERTICES * 2 * 6);
	   coordBuf.order(ByteOrder.nativeOrder());
	   mCoordinates = coordBuf.asFloatBuffer();
	   
	   ByteBuffer colBuf = ByteBuffer.allocateDirect( MAX_VERTICES * 4 * 6);
	   colBuf.order(ByteOrder.nativeOrder());
	   mColors = colBuf.asFloatBuffer();	   
	   
	}
	
	/**
	 * Draw order alone decides what ends up on top, because depth testing is off: background
	 * first, then the non-particle props, the miss tint, and the particles last.
	 */
	public void renderScene(GL10 gl)
	{
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();	    	
	    
	    gl.glDisable(GL10.GL_BLEND);
	    
	    //render the background
	    gl.glColor4f(gameEngine.level.bgColor.x, gameEngine.level.bgColor.y, gameEngine.level.bgColor.z, 1);	    
	    // Blending is off here, so the background overwrites the frame with full opacity, tinted
	    // by the level's bgColor.
	    gameEngine.level.background.drawAtPoint(gl, 0, 0, gameEngine.screenRes_x, gameEngine.screenRes_y);
	    
	    gl.glEnable(GL10.GL_BLEND);
	    
	    //render scene graph on top
	    for(int i = 0; i < gameEngine.scene.getNumNodes(); i++)
	    {
	    	Node node = gameEngine.scene.nodes.get(i);
	    	// Every node with scene data is cast to Prop before its type is checked, so that data
	    	// must be a Prop.
	    	if((node.getSceneData() != null) && (node.isRenderable() == true))
	    	{
	    		if(((Prop)node.getSceneData()).getType() != SceneData.SceneDataType.PARTICLE)
	    		{
	    			Prop prop = (Prop)node.getSceneData();
	    			
	    			if((prop.isActive() == true) && (prop.getTexture() != null))
	    			{
		    			if(prop.isRenderLine == true)
		    			{
		    				gl.glDisable(GL10.GL_BLEND);
		    				gl.glDisable(GL10.GL_TEXTURE_2D);
	    					gl.glMatrixMode(GL10.GL_MODELVIEW);
	    					gl.glLoadIdentity();
		    				
		    				// Screen-space endpoints with y flipped. For example, with screenRes_y
		    				// 800, screenScaleDown 1 and point y 100, the GL y is 700.
		    				float[] vLines = new float[] {
						    		prop.linePoint1.x * gameEngine.screenScaleDown, gameEngine.screenRes_y - (prop.linePoint1.y * gameEngine.screenScaleDown),
						    		prop.linePoint2.x * gameEngine.screenScaleDown, gameEngine.screenRes_y - (prop.linePoint2.y * gameEngine.screenScaleDown)
						    };
		    				
		    				vVertices.put(vLines);
		    				// Rewinds the buffer so GL reads the two points from the start, and so
		    				// the next put overwrites them.
		    				vVertices.position(0);
		    				
		    				gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), 1.0f);
		    		    	gl.glLineWidth(3);
		    		    	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vVertices);
		    			    // Leaves the vertex array enabled, and turns blending and texturing
		    			    // back on whatever their previous state was.
		    			    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		    			    gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		    			    
		    			    gl.glEnable(GL10.GL_BLEND);
		    				gl.glEnable(GL10.GL_TEXTURE_2D); 
		    			}
		    			
	    				if(prop.getMotionBlur().isActive() == true)
	    				{
	    					// Trails are stored oldest first, so k runs from newest to oldest, and
	    					// each trail's alpha is scaled by (k+1)/(numTrails+2). For example,
	    					// with 3 trails the factors are 0.6, 0.4 and 0.2, so even the newest
	    					// trail stays below the prop's own alpha.
	    					for(int k = prop.getMotionBlur().getNumTrails() - 1; k > -1; k--)
	    					{
	    						Matrix mat = prop.getMotionBlur().getTrailTransform(k);    						
	    						mat.getValues(values);
	    						
	    						gl.glLoadIdentity();
	    						
	    						// Indices 2 and 5 of Matrix.getValues are the x and y translation.
	    						// Only the position comes from the trail, while rotation and scale
	    						// are taken from the node's current state.
	    						gl.glTranslatef(values[2] * scaleFactor, gameEngine.screenRes_y - (values[5] * scaleFactor), 0.0f);
	    						gl.glRotatef((gameEngine.scene.getNode(i).getWorldRotate()), 0.0f, 0.0f, -1.0f);
	    						gl.glScalef(gameEngine.scene.getNode(i).getZScale(), gameEngine.scene.getNode(i).getZScale(), 1.0f);
	    						
	    						gl.glBlendFunc(GL10. GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    						gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), prop.getDiffuse().getAlpha() * ((1.0f / (prop.getMotionBlur().getNumTrails() + 2)) * (k + 1)));

	    						
	    						Texture2D texture = prop.getTexture();	    		    			
	    						texture.drawAtPoint(gl, -prop.width * gameEngine.screenScaleDown / 2, -prop.height * gameEngine.screenScaleDown / 2, prop.width * gameEngine.screenScaleDown, prop.height * gameEngine.screenScaleDown);

	    					}
	    				}	
	    				
		    			//render each prop
		    			gl.glLoadIdentity();
		    			
		    			// In GL's fixed pipeline the last call applies first, so vertices are
		    			// scaled, then rotated, then moved to the flipped screen position.
		    			gl.glTranslatef(gameEngine.scene.getNode(i).getWorldPosition().x * scaleFactor, gameEngine.screenRes_y - (gameEngine.scene.getNode(i).getWorldPosition().y *scaleFactor), 0.0f);
	
		    			// Rotating about -z makes a positive angle turn clockwise on screen.
		    			gl.glRotatef((gameEngine.scene.getNode(i).getWorldRotate()), 0.0f, 0.0f, -1.0f);	    			
		    			gl.glScalef(gameEngine.scene.getNode(i).getZScale(), gameEngine.scene.getNode(i).getZScale(), 1.0f);
		    			
		    			gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), prop.getDiffuse().getAlpha());
		    				    				    			
		    			// Alpha below 1 uses the source alpha as the blend factor, and full alpha
		    			// uses GL_ONE. Any other blendType leaves in effect whatever blend
		    			// function the previous draw set.
		    			if(prop.blendType == Prop.BlendType.DEFAULT)
		    			{
		    				if(prop.getDiffuse().getAlpha() < 1.0f) 
		    				{
		    					gl.glBlendFunc(GL10. GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    				}
		    				else
		    				{
		    					gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    				}
		    			}
		    			else if(prop.blendType == Prop.BlendType.ADDITIVE)
		    			{
		    				if(prop.getDiffuse().getAlpha() < 1.0f)
		    				{
		    					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		    				}
		    				else
		    				{
		    					gl.glBlendFunc(GL10. GL_ONE, GL10.GL_ONE);
		    				}
		    			}
		    				
		    			Texture2D texture = prop.getTexture();
		    			
		    			// Passes minus half the scaled size as the origin, with the full scaled
		    			// size, so the quad lies symmetrically around the translated node
		    			// position.
		    			texture.drawAtPoint(gl, -prop.width * gameEngine.screenScaleDown / 2, -prop.height * gameEngine.screenScaleDown / 2, prop.width * gameEngine.screenScaleDown, prop.height * gameEngine.screenScaleDown);

		    		}
	    			
	    		}
	    	}
	    } 	
	    
	    // Overlays a full-screen quad tinted with missColor while a miss effect is counting or the
	    // level has failed.
	    if(gameEngine.level.missEffect > 0 || 
	    		gameEngine.level.getLevelState().equals(Level.LevelState.FAILED))
	    {
	    	gl.glLoadIdentity();
	    	
	    	gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    	// missColor is a packed ARGB int, and each 0..255 channel is divided by 255 to get
	    	// GL's 0..1 range.
	    	gl.glColor4f(Color.red(gameEngine.level.missColor) / 255f, 
	    			Color.green(gameEngine.level.missColor) / 255f, 
	    			Color.blue(gameEngine.level.missColor) / 255f, 
	    			Color.alpha(gameEngine.level.missColor) / 255f);
	    	
	    	Texture2D tex = (Texture2D) gameEngine.resourceManager.getResourceByID(R.drawable.white);
	    	
	    	tex.drawToRect(gl, 
	    			0, 0, 
	    			gameEngine.screenRes_x, gameEngine.screenRes_y);
	    }
	    
	    // Runs after the tint, so particles are drawn over it.
	    renderParticles(gl);
	}
	
	/**
	 * Repeats the scene loop but keeps only PARTICLE props, with the same lines, trails, transform
	 * and blend rules, and draws no background.
	 */
	public void renderParticles(GL10 gl)
	{
	    gl.glMatrixMode(GL10.GL_MODELVIEW);
	    gl.glLoadIdentity();	    	
	    
	    gl.glDisable(GL10.GL_BLEND);
	    
	    // Each prop sets its own colour before drawing, so this colour is replaced before anything
	    // uses it.
	    gl.glColor4f(gameEngine.level.bgColor.x, gameEngine.level.bgColor.y, gameEngine.level.bgColor.z, 1);	    
	  
	    gl.glEnable(GL10.GL_BLEND);
	    
	    //render scene graph on top
	    for(int i = 0; i < gameEngine.scene.getNumNodes(); i++)
	    {
	    	Node node = gameEngine.scene.nodes.get(i);
	    	if((node.getSceneData() != null) && (node.isRenderable() == true))
	    	{
	    		if(((Prop)node.getSceneData()).getType() == SceneData.SceneDataType.PARTICLE)
	    		{
	    			Prop prop = (Prop)node.getSceneData();
	    			
	    			if((prop.isActive() == true) && (prop.getTexture() != null))
	    			{
		    			if(prop.isRenderLine == true)
		    			{
		    				gl.glDisable(GL10.GL_BLEND);
		    				gl.glDisable(GL10.GL_TEXTURE_2D);
	    					gl.glMatrixMode(GL10.GL_MODELVIEW);
	    					gl.glLoadIdentity();
		    				
		    				float[] vLines = new float[] {
						    		prop.linePoint1.x * gameEngine.screenScaleDown, gameEngine.screenRes_y - (prop.linePoint1.y * gameEngine.screenScaleDown),
						    		prop.linePoint2.x * gameEngine.screenScaleDown, gameEngine.screenRes_y - (prop.linePoint2.y * gameEngine.screenScaleDown)
						    };
		    				
		    				vVertices.put(vLines);
		    				vVertices.position(0);
		    				
		    				gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), 1.0f);
		    		    	gl.glLineWidth(3);
		    		    	gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vVertices);
		    			    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		    			    gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		    			    
		    			    gl.glEnable(GL10.GL_BLEND);
		    				gl.glEnable(GL10.GL_TEXTURE_2D); 
		    			}
		    			
	    				if(prop.getMotionBlur().isActive() == true)
	    				{
	    					for(int k = prop.getMotionBlur().getNumTrails() - 1; k > -1; k--)
	    					{
	    						Matrix mat = prop.getMotionBlur().getTrailTransform(k);    						
	    						mat.getValues(values);
	    						
	    						gl.glLoadIdentity();
	    						
	    						gl.glTranslatef(values[2] * scaleFactor, gameEngine.screenRes_y - (values[5] * scaleFactor), 0.0f);
	    						gl.glRotatef((gameEngine.scene.getNode(i).getWorldRotate()), 0.0f, 0.0f, -1.0f);
	    						gl.glScalef(gameEngine.scene.getNode(i).getZScale(), gameEngine.scene.getNode(i).getZScale(), 1.0f);
	    						
	    						gl.glBlendFunc(GL10. GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    						gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), prop.getDiffuse().getAlpha() * ((1.0f / (prop.getMotionBlur().getNumTrails() + 2)) * (k + 1)));

	    						
	    						Texture2D texture = prop.getTexture();	    		    			
	    						texture.drawAtPoint(gl, -prop.width * gameEngine.screenScaleDown / 2, -prop.height * gameEngine.screenScaleDown / 2, prop.width * gameEngine.screenScaleDown, prop.height * gameEngine.screenScaleDown);

	    					}
	    				}	
	    				
		    			//render each prop
		    			gl.glLoadIdentity();
		    			
		    			gl.glTranslatef(gameEngine.scene.getNode(i).getWorldPosition().x * scaleFactor, gameEngine.screenRes_y - (gameEngine.scene.getNode(i).getWorldPosition().y *scaleFactor), 0.0f);
	
		    			gl.glRotatef((gameEngine.scene.getNode(i).getWorldRotate()), 0.0f, 0.0f, -1.0f);	    			
		    			gl.glScalef(gameEngine.scene.getNode(i).getZScale(), gameEngine.scene.getNode(i).getZScale(), 1.0f);
		    			
		    			gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), prop.getDiffuse().getAlpha());
		    				    				    			
		    			if(prop.blendType == Prop.BlendType.DEFAULT)
		    			{
		    				if(prop.getDiffuse().getAlpha() < 1.0f) 
		    				{
		    					gl.glBlendFunc(GL10. GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    				}
		    				else
		    				{
		    					gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		    				}
		    			}
		    			else if(prop.blendType == Prop.BlendType.ADDITIVE)
		    			{
		    				if(prop.getDiffuse().getAlpha() < 1.0f)
		    				{
		    					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		    				}
		    				else
		    				{
		    					gl.glBlendFunc(GL10. GL_ONE, GL10.GL_ONE);
		    				}
		    			}
		    				
		    			Texture2D texture = prop.getTexture();
		    			
		    			texture.drawAtPoint(gl, -prop.width * gameEngine.screenScaleDown / 2, -prop.height * gameEngine.screenScaleDown / 2, prop.width * gameEngine.screenScaleDown, prop.height * gameEngine.screenScaleDown);

		    		}
	    			
	    		}
	    	}
	    }
	}
		
	/**
	 * Draws every particle of an emitter as two triangles in one glDrawArrays call. Positions and
	 * sizes are baked into screen-space vertices, so there is no per-particle transform or
	 * rotation. The node's scene data must be an Emitter, and each particle's scene data must be a
	 * Prop.
	 */
	public void renderEmitter(GL10 gl, Node n)
	{
		Emitter emitter = (Emitter)n.getSceneData();
		
		// The UVs line up with the six vertices below: (0,0),(1,0),(0,1) for the first triangle
		// and (1,0),(1,1),(0,1) for the second.
		coordinates[0] =  0; coordinates[1] =  0;
		coordinates[2] =  1; coordinates[3] =  0;
		coordinates[4] =  0; coordinates[5] =  1;
		
		coordinates[6] =  1; coordinates[7] =  0;
		coordinates[8] =  1; coordinates[9] =  1;
		coordinates[10] = 0; coordinates[11] = 1;
		
		for(int i = 0; i < emitter.getNumParticles(); i++)
		{
			Node particle = emitter.particles.get(i);
			Prop prop = (Prop) particle.getSceneData();
			
			float posX = particle.getWorldPosition().x * scaleFactor;
			float posY = gameEngine.screenRes_y - (particle.getWorldPosition().y * scaleFactor);
			
			// The node's zScale is multiplied into the size here because no glScalef applies to
			// batched vertices.
			float width = prop.width * gameEngine.screenScaleDown * particle.getZScale();
			float height =  prop.height * gameEngine.screenScaleDown * particle.getZScale();
			
			// The quad is anchored at its corner, not centred like the props. With pos (10,20),
			// width 4 and height 2, the triangles are (10,20),(14,20),(10,22) and
			// (14,20),(14,22),(10,22).
			vertices[0] = posX;
			vertices[1] = posY;
			vertices[2] = 0;
			
			vertices[3] = (width + posX);
			vertices[4] = posY;
			vertices[5] = 0;
			
			vertices[6] = posX;
			vertices[7] = (height + posY);
			vertices[8] = 0;
			
			vertices[9] = (width + posX);
			vertices[10] = posY;
			vertices[11] = 0;
			
			vertices[12] = (width + posX);
			vertices[13] = (height + posY);
			vertices[14] = 0;
			
			vertices[15] = posX;
			vertices[16] = (height + posY);
			vertices[17] = 0;
			
			// Each put advances the buffer position, so the particles are appended one after
			// another: 18 vertex floats and 12 UV floats each.
			mVertices.put(vertices);
			mCoordinates.put(coordinates);			
			
			colors[0] = prop.getDiffuse().getRed();
			colors[1] = prop.getDiffuse().getGreen();
			colors[2] = prop.getDiffuse().getBlue();
			colors[3] = prop.getDiffuse().getAlpha();
			
			// GL colour arrays are per vertex, so the same RGBA is written once for each of the
			// six vertices.
			mColors.put(colors);
			mColors.put(colors);
			mColors.put(colors);
			mColors.put(colors);
			
			mColors.put(colors);
			mColors.put(colors);
		}
		
		int numToDraw = emitter.getNumParticles();
		
		// Rewinds all three buffers so GL reads from the first particle. The next call then
		// overwrites from index 0.
		mCoordinates.position(0);
		mVertices.position(0);
		mColors.position(0);
		
		// Identity, because the vertices are already in screen coordinates.
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D); 
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    
	    // Starts at 0, so the texture is bound whenever its name is non-zero.
	    int currentTexture = 0;
	    
	    // A name of -1 means the texture is not uploaded yet, so it is loaded lazily on first use.
	    if(emitter.texture._name == -1) { emitter.texture.loadTexture(gl); }   
	    
	    gl.glActiveTexture(GL10.GL_TEXTURE0);
	   
	    if(currentTexture != emitter.texture._name)
	    {
	    	gl.glBindTexture(GL10.GL_TEXTURE_2D, emitter.texture._name);
	    }
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
	    gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
	    
	    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertices);	
	    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mCoordinates);
	    gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColors);
	        
	    // Six vertices per particle. With zero particles, nothing is drawn.
	    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, numToDraw * 6);
	    
	    // Leaves the vertex, texture-coordinate and colour arrays, and 2D texturing, all disabled.
	    // Anything drawn afterwards must re-enable what it needs.
	    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);	    
	    
	    gl.glDisable(GL10.GL_TEXTURE_2D); 
	}
	
	/**
	 * Draws one node like the scene loop, but without lines, trails, or the active and texture
	 * checks. The data must be a Prop with a non-null texture.
	 */
	public void renderSprite(GL10 gl, Node n)
	{
		gl.glLoadIdentity();
		
		gl.glTranslatef(n.getWorldPosition().x * scaleFactor, gameEngine.screenRes_y - (n.getWorldPosition().y * scaleFactor), 0.0f);
		gl.glRotatef(n.getWorldRotate(), 0.0f, 0.0f, -1.0f);
		gl.glScalef(n.getZScale(), n.getZScale(), 1.0f);
		
		Prop prop = (Prop)n.getSceneData();
		gl.glColor4f(prop.getDiffuse().getRed(), prop.getDiffuse().getGreen(), prop.getDiffuse().getBlue(), prop.getDiffuse().getAlpha());
			
		if(prop.blendType == Prop.BlendType.DEFAULT)
		{
			if(prop.getDiffuse().getAlpha() < 1.0f) 
			{
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			else
			{
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		else if(prop.blendType == Prop.BlendType.ADDITIVE)
		{
			if(prop.getDiffuse().getAlpha() < 1.0f)
			{
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			}
			else
			{
				gl.glBlendFunc(GL10. GL_ONE, GL10.GL_ONE);
			}
		}
		
		Texture2D texture = prop.getTexture();
		
		texture.drawAtPoint(gl, -prop.width * gameEngine.screenScaleDown / 2, -prop.height * gameEngine.screenScaleDown / 2, prop.width * gameEngine.screenScaleDown, prop.height * gameEngine.screenScaleDown);
	}
	
	/**
	 * Uploads each entry in list order. Entries whose id is already set are skipped by
	 * loadTexture.
	 */
	public void loadTextures(GL10 gl, ArrayList<TextureData> textures)
	{
		int numTextures = textures.size();
		for(int i = 0; i < numTextures; i++)
		{
			loadTexture(gl, textures.get(i));
		}
	}
	
	/**
	 * Upload happens only while the texture's id is still -1. Without mipmaps, the min filter is
	 * set to linear so the texture is complete.
	 */
	public void loadTexture(GL10 gl, TextureData texture)
	{	
		if(texture.id == -1)
		{
			int[] buffer = new int[1];		
			// Needs the GL thread with a current context. The new texture stays bound after this
			// method returns.
			gl.glGenTextures(1, buffer, 0);
			texture.id = buffer[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture.bitmap, 0); 
		}
		
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		//update the engine and draw the scene
		if(gameEngine != null)
		{
			// Other code that locks the same object cannot change engine state between this update
			// and the draw, so each frame shows the state after this tick. No glClear is issued,
			// so the background draw starts each frame.
			synchronized(gameEngine.LOCK)
			{			
				gameEngine.update();
				
				renderScene(gl);
			}
		}
		

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// The projection was set up from the engine's screen resolution in onSurfaceCreated, and
		// the width and height given here are not used.
		openGL = gl;		
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		openGL = gl;

		// Opaque blue clear colour.
		gl.glClearColor(0.0f, 0.0f, 1.0f, 1.0f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glClearDepthf(1.0f);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		  // orthographic projection matching the screen resolution
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// Origin at the bottom-left with y pointing up. This is why the other methods flip scene y
		// against screenRes_y.
		gl.glOrthof(0.0f, gameEngine.screenRes_x, 0.0f, gameEngine.screenRes_y, -1.0f, 1.0f); 
		
		gl.glEnable(GL10.GL_TEXTURE_2D); 
	
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// These filters apply to whichever texture is bound at this point, not to textures created
		// later.
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		// With depth testing off, later draws always cover earlier ones.
		gl.glDisable(GL10.GL_DEPTH_TEST); //depth is not required for a 2D game
		
	}
}
