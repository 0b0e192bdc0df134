// Stands in for Phys2D (net.phys2d, the modified fork the game used): a 2x2 matrix, here a rotation.
package net.phys2d.math;

public class Matrix2f
{
	float m00, m01;
	float m10, m11;

	// the fork's factory: rotation by angle radians, [[cos,-sin],[sin,cos]]
	public static Matrix2f getNewMatrix(float angle)
	{
		Matrix2f m = new Matrix2f();
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		m.m00 = c;
		m.m01 = -s;
		m.m10 = s;
		m.m11 = c;
		return m;
	}
}
