// Stands in for Phys2D (net.phys2d, the modified fork the game used): a contact point, filled by a collider.
package net.phys2d.raw;

import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;

public class Contact
{
	private final Vector2f position = new Vector2f();

	public ROVector2f getPosition()
	{
		return position;
	}

	public void setPosition(float x, float y)
	{
		position.set(x, y);
	}
}
