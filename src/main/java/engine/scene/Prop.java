/*
 * Renderable scene data carrying a texture, diffuse colour, blend mode and size. Each update,
 * while active and textured, it builds renderTransform for drawing from the node's world
 * transform, then advances the motion blur, which receives this prop only after that transform is
 * ready.
 */
package engine.scene;

import android.graphics.ColorFilter;
import android.graphics.Matrix;

import engine.math.Vector;
import engine.render.Color;
import engine.render.MotionBlur;

import main.StaticMotionDemo.Texture2D;

public class Prop extends SceneData
{
	private Texture2D texture = null;
	private int alpha = 255;
	private MotionBlur motionBlur = new MotionBlur();
	private Matrix renderTransform = new Matrix();
	private ColorFilter colorFilter = null; 
	private Color diffuse = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	
	public Vector linePoint1 = new Vector(0.0f, 0.0f, 0.0f); // TODO don't have bunch of variables hanging around that are only needed as some flags
	public Vector linePoint2 = new Vector(0.0f, 0.0f, 0.0f);
	public boolean isRenderLine = false;
	
	public BlendType blendType = BlendType.DEFAULT;
	
	public float width = 100.0f;
	public float height = 100.0f;
	
	public SceneDataType getType() { return SceneDataType.PROP; }
	
	public Matrix getRenderTransform() { return renderTransform; }
	public ColorFilter getColorFilter() { return colorFilter; }
	public Texture2D getTexture() { return texture; }
	public Color getDiffuse() { return diffuse; }
	public MotionBlur getMotionBlur() { return motionBlur; }
	
	public void setDimensions(float _width, float _height) { width = _width; height = _height; }
	public void setTexture(Texture2D _texture) { texture = _texture; }
	
	public boolean isRenderable() { return true; }
	
	Matrix mat = new Matrix();
	public void update(float elapsedTime)
	{
		super.update(elapsedTime);
		
		if(isActive())
		{
			if(texture != null)
			{
				// The centring shift applies first, then the world transform, then a shift of
				// -0.375 times the world translation, so a node at world x 400 is drawn with its
				// texture centred at 250.
				renderTransform.setTranslate(-getNode().getWorldPosition().x*0.375f, -getNode().getWorldPosition().y*0.375f);
				
				renderTransform.preConcat(getNode().getWorldTransform());
				
				// center the texture
				mat.setTranslate(-texture.getWidth()/2.0f, -texture.getHeight()/2.0f);
				// mat is a reused scratch matrix; postConcat places renderTransform after the
				// centring shift.
				mat.postConcat(renderTransform);
				renderTransform.set(mat);
				
				if(motionBlur.isActive())
				{
					motionBlur.update(elapsedTime, this);
				}
			}
		}
	}
	
	public enum BlendType
	{
		DEFAULT,
		ADDITIVE,
	}
}
