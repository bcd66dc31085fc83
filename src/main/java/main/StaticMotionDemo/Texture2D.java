/*
 * Draws a bitmap as a textured quad with OpenGL ES 1.x client-side arrays. drawToRect uploads
 * through loadTexture when _name is -1, then binds the texture. It rewrites the shared vertex
 * buffer with the rectangle's corners and draws a four-vertex triangle strip. The texture
 * coordinates are set once, in the constructor.
 */
package main.StaticMotionDemo;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap and the OpenGL ES texture made from it. The texture is uploaded on the GL thread the
 * first time it is drawn, and again after _name is set back to -1 when the GL context is lost.
 */
public class Texture2D
{
	public Bitmap mBitmap;
	/**
	 * The GL texture name, or -1 while the bitmap is not uploaded.
	 */
	public int _name = -1;
	
	// Four corners as a triangle strip: bottom-left, bottom-right, top-left, top-right.
	private FloatBuffer vertices = newFloatBuffer(8);
	private FloatBuffer coordinates = newFloatBuffer(8);
	
	public Texture2D(Bitmap bitmap)
	{
		mBitmap = bitmap;
		
		// The bitmap's first row is its top, so the top corners take t = 0.
		coordinates.put(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
		// Rewinds after put so GL reads from the first coordinate.
		coordinates.position(0);
	}
	
	private static FloatBuffer newFloatBuffer(int numFloats)
	{
		// A direct buffer in native byte order, because GL reads client arrays from native memory;
		// at 4 bytes per float, 8 floats take 32 bytes.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(numFloats * 4);
		byteBuf.order(ByteOrder.nativeOrder());
		return byteBuf.asFloatBuffer();
	}
	
	public int getWidth() { return mBitmap.getWidth(); }
	public int getHeight() { return mBitmap.getHeight(); }
	
	public void loadTexture(GL10 gl)
	{
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		_name = names[0];
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Only level 0 is uploaded; the linear minifying filter needs no mipmaps.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}
	
	/**
	 * Draws the whole texture as a width x height quad with its corner at x, y in the current
	 * modelview.
	 */
	public void drawAtPoint(GL10 gl, float x, float y, float width, float height)
	{
		drawToRect(gl, x, y, width, height);
	}
	
	public void drawToRect(GL10 gl, float x, float y, float width, float height)
	{
		if(_name == -1)
		{
			loadTexture(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, _name);
		
		// For x -5, y -10, width 30, height 40 the corners are -5,-10; 25,-10; -5,30; 25,30.
		vertices.put(new float[] { x, y, x + width, y, x, y + height, x + width, y + height });
		vertices.position(0);
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinates);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
