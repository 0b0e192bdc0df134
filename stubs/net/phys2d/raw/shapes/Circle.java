// Stands in for Phys2D (net.phys2d, the modified fork the game used): a circle centred on its body's position.
package net.phys2d.raw.shapes;

import org.jbox2d.collision.shapes.CircleShape;

public class Circle extends Shape
{
	private final float radius;

	public Circle(float radius)
	{
		this.radius = radius;
	}

	public float getRadius()
	{
		return radius;
	}

	public void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass)
	{
		CircleShape c = new CircleShape();
		c.m_radius = radius * scale;
		addFixture(body, c, mass / ((float) Math.PI * c.m_radius * c.m_radius));
	}
}
