// Stands in for Phys2D (net.phys2d, the modified fork the game used): a mutable 2D vector in pixels.
package net.phys2d.math;

public class Vector2f implements ROVector2f
{
	public float x;
	public float y;

	public Vector2f()
	{
	}

	public Vector2f(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	// the fork's allocation factory
	public static Vector2f getNew(float x, float y)
	{
		return new Vector2f(x, y);
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public void set(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	// in place
	public void add(ROVector2f v)
	{
		x += v.getX();
		y += v.getY();
	}
}
