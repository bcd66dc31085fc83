/*
 * A mutable three-float vector whose operations overwrite this instance through set and allocate
 * nothing. cross computes all three components from a and b before writing, which is why either
 * argument may be this vector.
 */
package engine.math;

/**
 * A 3D vector of floats. The operations change this vector in place, so callers reuse scratch
 * vectors instead of allocating per frame.
 */
public class Vector
{
	public float x;
	public float y;
	public float z;
	
	public Vector(float _x, float _y, float _z)
	{
		set(_x, _y, _z);
	}
	
	public Vector(Vector other)
	{
		copyFrom(other);
	}
	
	public void set(float _x, float _y, float _z)
	{
		x = _x;
		y = _y;
		z = _z;
	}
	
	public void copyFrom(Vector other)
	{
		set(other.x, other.y, other.z);
	}
	
	public void add(Vector other)
	{
		set(x + other.x, y + other.y, z + other.z);
	}
	
	public void subtract(Vector other)
	{
		set(x - other.x, y - other.y, z - other.z);
	}
	
	public void scale(float factor)
	{
		set(x * factor, y * factor, z * factor);
	}
	
	public float getLength()
	{
		return (float)Math.sqrt(dot(this));
	}
	
	/**
	 * Makes this a unit vector; a zero vector has no direction and stays as it is.
	 */
	public void normalize()
	{
		float length = getLength();
		if(length > 0)
		{
			scale(1.0f / length);
		}
	}
	
	public float dot(Vector other)
	{
		return x * other.x + y * other.y + z * other.z;
	}
	
	/**
	 * Sets this to a x b. Either argument may be this vector itself.
	 */
	public void cross(Vector a, Vector b)
	{
		set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}
	
	/**
	 * The angle between this vector and the other, in radians from 0 to pi.
	 */
	public float getAngle(Vector other)
	{
		// Rounding can push the cosine just past 1 or -1, where acos gives NaN, so it is clamped.
		// For 1,0,0 and 0,2,0 the cosine is 0 and the angle is pi/2. A zero-length vector still
		// yields NaN.
		float cos = dot(other) / (getLength() * other.getLength());
		return (float)Math.acos(Math.max(-1.0f, Math.min(1.0f, cos)));
	}
}
