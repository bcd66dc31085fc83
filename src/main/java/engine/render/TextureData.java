package engine.render;

import android.graphics.Bitmap;

public class TextureData
{
	/**
	 * Static, so every instance shares one id; -1 means nothing has been uploaded yet.
	 */
	public static int id = -1;
	
	public Bitmap bitmap = null;
	
	public TextureData(Bitmap image)
	{
		bitmap = image;
	}
}
