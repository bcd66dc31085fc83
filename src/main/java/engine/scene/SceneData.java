/*
 * Base for the per-node payloads Prop, Particle and Emitter, holding back-links to the owning Node
 * and Scene, which Node.setSceneData fills in, plus an active flag.
 */
package engine.scene;

public class SceneData
{
	private Node node = null;
	private Scene scene = null;
	
	private boolean isActive = true;
	
	public boolean isActive() { return isActive; }
	public boolean isRenderable() { return false; }
	public Scene getScene() { return scene; }
	public Node getNode() { return node; }
	
	public void activate() { isActive = true; }
	public void deactivate() { isActive = false; }
	public void setNode(Node _node) { node = _node; }
	public void setScene(Scene _scene) { scene = _scene;}
	
	public SceneDataType getType() { return SceneDataType.NONE; }
	/**
	 * Does nothing itself; subclasses call it first and test isActive() for their own work.
	 */
	public void update(float elapsedTime) { if(!isActive) return; }
	
	public enum SceneDataType
	{
		PROP,
		PARTICLE,
		EMITTER,
		NONE,
	}
}
