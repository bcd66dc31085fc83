/*
 * Caches Android resources decoded by id in a list, so each asset is loaded once and can later be
 * looked up, removed or released together. addResource calls getResourceByID to spot a repeated id
 * before decoding, getResourceByID casts the stored payload by its type, and cleanup recycles the
 * bitmaps behind the entries before emptying the list. numResources is kept beside the list and
 * bounds each loop here, so it must change together with every add or remove.
 */
package engine.resourceManager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import java.util.ArrayList;

import engine.resourceManager.Resource.ResourceType;
import main.StaticMotionDemo.Texture2D;

public class ResourceManager 
{
	/**
	 * Public, but entries added to it directly are not counted in numResources and so are never
	 * reached by the lookups below.
	 */
	public ArrayList<Resource> resources = new ArrayList<Resource>();
	private int numResources = 0;
	
	public Resources androidResources = null;
	
	public ResourceManager(Resources andResources)
	{
		androidResources = andResources;
	}
	
	public Resource getResourceByIndex(int index) { return resources.get(index); }
	public int getNumResources() { return numResources; }

	/**
	 * A repeated id is ignored, so each id is decoded at most once. Only TEXTURE builds data here;
	 * any other type stores nothing.
	 */
	public void addResource(ResourceType type, int id)
	{
		if(getResourceByID(id) != null)
			return;
		
		Resource newResource = null;
		if(type.equals(ResourceType.TEXTURE))
		{			
			newResource = new Resource(type, new Texture2D(BitmapFactory.decodeResource(androidResources, id)), id);
		}
		
		// The count grows only when the list accepted the entry, keeping numResources equal to the
		// list size.
		if(newResource != null && resources.add(newResource))
			numResources++;
	}
	
	public void removeResource(int id)
	{
		for(int i = 0; i < numResources; i++)
		{
			if(id == resources.get(i).getID())
			{
				if(resources.remove(i) != null)
					numResources--;
				// Stop at the first match, because removal shifts later entries left; ids are
				// unique since addResource skips repeats.
				break;
			}
		}
	}
	
	public Object getResourceByID(int id)
	{
		for(int i = 0; i < numResources; i++)
		{
			if(id == resources.get(i).getID())
			{
				// Types other than BITMAP, TEXTURE and SOUND fall through and yield null even when
				// the id is present.
				if(resources.get(i).getType().equals(ResourceType.BITMAP))
				{
					return ((Bitmap)resources.get(i).getData());
				}
				else
					if(resources.get(i).getType().equals(ResourceType.TEXTURE))
					{
						return ((Texture2D)resources.get(i).getData());
					}
					else
						if(resources.get(i).getType().equals(ResourceType.SOUND))
							return ((MediaPlayer)resources.get(i).getData());
			}
		}
		return null;
	}
	
	public void cleanup()
	{
		for(int i = 0; i < numResources; i++)
		{
			if(resources.get(i).getType().equals(ResourceType.BITMAP))
			{
				Bitmap bitmap = (Bitmap)resources.get(i).getData();
				bitmap.recycle();
			}
			else
				if(resources.get(i).getType().equals(ResourceType.TEXTURE))
				{
					Texture2D texture = (Texture2D)resources.get(i).getData();
					// The reference is nulled after recycling so the texture no longer points at a
					// released bitmap.
					texture.mBitmap.recycle();
					texture.mBitmap = null;
				}
		}
		
		// Removing the list from itself empties it; on an empty list removeAll returns false, but
		// numResources is then already zero.
		if(resources.removeAll(resources))
			numResources = 0;
	}
}
