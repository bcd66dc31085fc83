package engine.render;

import android.graphics.Bitmap;

public class TextureData
{
	/**
	 * The GL texture name; -1 means nothing has been uploaded yet.
	 */
	public int id = -1;
	
	public Bitmap bitmap = null;
	
	public TextureData(Bitmap image)
	{
		bitmap = image;
	}
}
