/*
 * Owns the physics system and the node tree: each node made here gets a fresh physics body, hangs
 * under the single root node and is listed in the flat nodes list counted by numNodes. update
 * steps the physics before walking the tree, so nodes build their transforms from this frame's
 * body positions. addProp, addEmitter and addParticle create a node and give it matching
 * SceneData, while removeNode tears down a whole subtree.
 */
package engine.scene;

import engine.physics.PhysicsSystem;

import java.util.ArrayList;

import main.StaticMotionDemo.Texture2D;

public class Scene
{
	public ArrayList<Node> nodes = new ArrayList<Node>();
	private int numNodes = 0;
	
	public PhysicsSystem physicsSystem = new PhysicsSystem();
	
	private Node rootNode = new Node();
	
	public Scene()
	{
		rootNode.setBody(physicsSystem.addBody());
		nodes.add(rootNode);
		numNodes++;
	}
	
	public Node getNode(int index) { return nodes.get(index); }
	public int getNumNodes() { return numNodes; }
	public Node getRootNode() { return rootNode; }
	
	public void update(float elapsedTime)
	{
		physicsSystem.update(elapsedTime);
		rootNode.update(elapsedTime);
	}
	
	public Node addNode()
	{
		Node node = new Node();
		node.setBody(physicsSystem.addBody());
		rootNode.attachChild(node);
		
		if(nodes.add(node))
			numNodes++;
		
		return node;
	}
	
	public void removeNode(Node node)
	{
		// walk backwards since each removal detaches the child from this node
		for(int i = node.getNumChildren() - 1; i >= 0; i--)
		{
			removeNode(node.getChild(i));
		}
		
		// Unlinks the node from its parent so later tree updates no longer reach it.
		if(node.getParent() != null)
			node.getParent().removeChild(node);
		
		physicsSystem.removeBody(node.getBody());
		
		if(nodes.remove(node))
		{
			numNodes--;
		}
	}
	
	public void removeAllNodes()
	{
		// Clears only the flat list; bodies and the root's child links are left, so cleanup pairs
		// it with removeAllBodies and a new root.
		nodes.removeAll(nodes);
		
		numNodes = 0;
	}

	public Node addProp(Texture2D texture)
	{
		Node node = addNode();
		node.setSceneData(SceneData.SceneDataType.PROP, this);
		Prop prop = (Prop)node.getSceneData();
		prop.setTexture(texture);
		
		// calculate the radius of the node based off our texture
		float width = texture.getWidth() * 0.5f;
		float height = texture.getHeight() * 0.5f;
		// A 100 by 100 texture gives half sizes 50 and 50, a half-diagonal of about 70.7 and a
		// radius of about 116.7 before the fixed value replaces it.
		node.setRadius((float)Math.sqrt(width*width + height*height) * 1.65f); // 1.65 is fudge factor
		node.setRadius((200.0f)); // fixed radius overrides the computed one
		
		return node;
	}
	
	public Node addEmitter(Texture2D texture)
	{
		Node node = addNode();
		node.setSceneData(SceneData.SceneDataType.EMITTER, this);
		Emitter emitter = (Emitter)node.getSceneData();
		emitter.texture = texture;
		
		return node;
	}
	
	public Node addParticle(Texture2D texture)
	{
		Node node = addNode();
		node.setSceneData(SceneData.SceneDataType.PARTICLE, this);
		Particle particle = (Particle)node.getSceneData();
		particle.setTexture(texture);
		
		return node;
	}
	
	public void cleanup()
	{
		// Bodies are cleared before the new root is made so its fresh body survives.
		physicsSystem.removeAllBodies();
		removeAllNodes();
		rootNode = null;
		rootNode = new Node();
		rootNode.setBody(physicsSystem.addBody());
		nodes.add(rootNode);
		// removeAllNodes left numNodes at zero, so the new root brings it to one.
		numNodes++;
	}
}
