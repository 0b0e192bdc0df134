// Stands in for Phys2D (net.phys2d, the modified fork the game used): vector helpers.
package net.phys2d.math;

public final class MathUtil
{
	private MathUtil()
	{
	}

	// matrix times vector, as a new vector
	public static Vector2f mul(Matrix2f m, ROVector2f v)
	{
		float x = v.getX();
		float y = v.getY();
		return new Vector2f(m.m00 * x + m.m01 * y, m.m10 * x + m.m11 * y);
	}
}
