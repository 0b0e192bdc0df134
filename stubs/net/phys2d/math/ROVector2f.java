// Stands in for Phys2D (net.phys2d, the modified fork the game used): read-only view of a 2D vector.
package net.phys2d.math;

public interface ROVector2f
{
	public float getX();

	public float getY();
}
