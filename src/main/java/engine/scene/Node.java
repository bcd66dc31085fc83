/*
 * Scene-graph node joining a physics Body, optional SceneData and a list of child nodes. update
 * rebuilds the local transform from zScale and the body's rotation and position, composes it with
 * the parent's world transform, updates its SceneData, then recurses into the children, so within
 * a frame a parent is updated before its children. attachChild and removeChild keep parent and
 * child links in both directions, and numChildren must track the children list.
 */
package engine.scene;

import android.graphics.Matrix;

import engine.math.Vector;
import engine.physics.Body;

import java.util.ArrayList;

public class Node
{
	private Body body = null;
	private SceneData sceneData = null;
	private float radius = 0.0f;
	private float zScale = 1.0f;
	
	private Node parent = null;
	private ArrayList<Node> children = new ArrayList<Node>();
	private int numChildren = 0;
	
	private Matrix localTransform = new Matrix();
	private Matrix worldTransform = new Matrix();
	private float worldRotate = 0.0f;
	
	/**
	 * When false the node ignores its parent's transform and rotation and is placed by its own
	 * body alone.
	 */
	public boolean transformByParent = true;
	
	public Body getBody() { return body; }
	public SceneData getSceneData() { return sceneData; }
	
	public Node getChild(int index) { return children.get(index); }
	public Node getParent() { return parent; }
	public int getNumChildren() { return numChildren; }
	public float getRadius() { return radius; }
	public Matrix getWorldTransform() { return worldTransform; }
	public Matrix getLocalTransform() { return localTransform; }
	public float getZScale() { return zScale; }
	public float getWorldRotate() { return worldRotate; }
	public void setBody(Body newBody) { body = newBody; }
	public void setRadius(float _radius) { radius = _radius; }
	public void setZScale(float zscale) { zScale = zscale; }
	
	public void update(float elapsedTime)
	{
		// setScale resets the matrix, so the chain scale, rotate, translate is rebuilt from
		// scratch each frame.
		localTransform.setScale(zScale, zScale);
		localTransform.postRotate(getBody().getRotation());
		localTransform.postTranslate(getBody().getPosition().x, getBody().getPosition().y);

		worldTransform.set(localTransform);
		
		worldRotate = getBody().getRotation();
		
		if(parent != null && transformByParent == true)
		{
			// Parent first, local concatenated before it: points move by the local transform, then
			// by the parent's, which the parent computed earlier in this same frame.
			worldTransform.set(parent.getWorldTransform());
			worldTransform.preConcat(localTransform);
			worldRotate += parent.worldRotate;
		}
		
		if(getSceneData() != null)
			getSceneData().update(elapsedTime);
		
		for(int i = 0; i < numChildren; i++)
		{
			children.get(i).update(elapsedTime);
		}
	}
	
	public void attachChild(Node childNode)
	{
		if(childNode.equals(this)) return;
		if(childNode == null) return;
		
		if(children.add(childNode))
		{
			childNode.setParent(this);
			numChildren++;
		}
	}
	
	public void removeChild(Node childNode)
	{
		if(children.remove(childNode))
		{
			childNode.removeParent();
			numChildren--;
		}
	}
	
	public void setParent(Node parentNode)
	{
		if(parentNode.equals(this)) return;
		if(parentNode == null) return;
		
		parent = parentNode;
	}
	
	public void removeParent()
	{
		parent = null;
	}
	
	float[] values = new float[9];
	Vector tempVector = new Vector(0.0f, 0.0f, 0.0f);
	public Vector getWorldPosition()
	{
		// Reads the translation entries of the 3×3 world matrix, and the bottom-right entry, which
		// is 1 for affine transforms; the same vector is overwritten on every call, so callers
		// must copy it to keep it.
		worldTransform.getValues(values);
		tempVector.set(values[2], values[5], values[8]);
		return tempVector;
	}
	
	public void setSceneData(SceneData.SceneDataType _sceneDataType, Scene scene)
	{
		if(_sceneDataType == null || scene == null) return;
		
		// Any other type, such as NONE, keeps the current sceneData.
		if(_sceneDataType.equals(SceneData.SceneDataType.PROP))
			sceneData = new Prop();
		else
			if(_sceneDataType.equals(SceneData.SceneDataType.PARTICLE))
				sceneData = new Particle();
			else
				if(_sceneDataType.equals(SceneData.SceneDataType.EMITTER))
					sceneData = new Emitter();
		
		sceneData.setNode(this);
		sceneData.setScene(scene);
	}
	
	public boolean isRenderable()
	{
		if(getSceneData() == null)
			return false;
			
		return getSceneData().isRenderable();
	}
	
	public float calculateTotalRadius()
	{
		float totalRadius = radius;
		
		for(int i = 0; i < numChildren; i++)
		{
			// A child reaches as far as its offset from this node plus its own total radius:
			// radius 10 with a child 30 away whose total is 5 gives 35, and zScale 2 makes it 70.
			float tempRadius = getChild(i).getBody().getPosition().getLength() + getChild(i).calculateTotalRadius();
			
			if(tempRadius > totalRadius)
				totalRadius = tempRadius;
		}
		
		return totalRadius * zScale;
	}
}
