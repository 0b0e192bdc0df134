// Stands in for Phys2D (net.phys2d, the modified fork the game used): a body that never moves.
package net.phys2d.raw;

import net.phys2d.raw.shapes.Shape;

public class StaticBody extends Body
{
	public StaticBody(String name, Shape shape)
	{
		super(name, shape, 0, true);
	}
}
