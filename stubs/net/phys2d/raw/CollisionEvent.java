// Stands in for Phys2D (net.phys2d, the modified fork the game used): one touching point between two bodies.
package net.phys2d.raw;

import net.phys2d.math.ROVector2f;

public class CollisionEvent
{
	private final Body bodyA;
	private final Body bodyB;
	private final ROVector2f point;

	public CollisionEvent(Body bodyA, Body bodyB, ROVector2f point)
	{
		this.bodyA = bodyA;
		this.bodyB = bodyB;
		this.point = point;
	}

	public Body getBodyA()
	{
		return bodyA;
	}

	public Body getBodyB()
	{
		return bodyB;
	}

	public ROVector2f getPoint()
	{
		return point;
	}
}
