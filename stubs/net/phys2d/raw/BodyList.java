// Stands in for Phys2D (net.phys2d, the modified fork the game used): the bodies of a world.
// A list never changes once made (the world swaps in a new one on add and remove), so another
// thread can walk it by index while the world steps.
package net.phys2d.raw;

public class BodyList
{
	private final Body[] bodies;

	BodyList(Body[] bodies)
	{
		this.bodies = bodies;
	}

	public int size()
	{
		return bodies.length;
	}

	public Body get(int i)
	{
		return bodies[i];
	}

	BodyList with(Body b)
	{
		Body[] l = new Body[bodies.length + 1];
		System.arraycopy(bodies, 0, l, 0, bodies.length);
		l[bodies.length] = b;
		return new BodyList(l);
	}

	BodyList without(Body b)
	{
		for (int i = 0; i < bodies.length; i++)
		{
			if (bodies[i] == b)
			{
				Body[] l = new Body[bodies.length - 1];
				System.arraycopy(bodies, 0, l, 0, i);
				System.arraycopy(bodies, i + 1, l, i, l.length - i);
				return new BodyList(l);
			}
		}
		return this;
	}
}
