/*
 * Holds one RGBA colour as four floats, with a getter and setter for each channel.
 */
package engine.render;

public class Color 
{
	private float r = 0f;
	private float g = 0f;
	private float b = 0f;
	private float a = 0f;
	
	public float getRed(){return r;}
	public float getGreen(){return g;}
	public float getBlue(){return b;}
	public float getAlpha(){return a;}
	
	public void setRed(float _red){r = _red;}
	public void setGreen(float _green){g = _green;}
	public void setBlue(float _blue){b = _blue;}
	public void setAlpha(float _alpha){a = _alpha;}
	
	/**
	 * Copies the four channel values instead of keeping the reference, so later changes to _color
	 * leave this colour unchanged.
	 */
	public void set(Color _color)
	{
		r = _color.getRed();
		g = _color.getGreen();
		b = _color.getBlue();
		a = _color.getAlpha();
	}
	
	public Color(float _red, float _green, float _blue, float _alpha)
	{
		r = _red;
		g = _green;
		b = _blue;
		a = _alpha;
	}
}
