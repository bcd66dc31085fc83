/*
 * Read-only record pairing a resource id with its type and loaded payload; ResourceManager creates
 * these and casts the payload according to the type.
 */
package engine.resourceManager;

public class Resource 
{
	private int id = 0;
	private ResourceType type = ResourceType.NONE;
	private Object data = null;
	
	public Resource(ResourceType _type, Object _data, int _id)
	{
		type = _type;
		data = _data;
		id = _id;
	}
	
	public int getID() { return id; }
	public ResourceType getType() { return type; }
	public Object getData() { return data; }
	
	public enum ResourceType
	{
		BITMAP,
		TEXTURE,
		SOUND,
		MUSIC,
		STRING,
		NONE,
	}
}
