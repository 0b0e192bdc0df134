// Stands in for Phys2D (net.phys2d, the modified fork the game used): a body's shape, in pixels.
// The simulation is JBox2D's: each shape builds its JBox2D fixtures.
package net.phys2d.raw.shapes;

import org.jbox2d.dynamics.FixtureDef;

public abstract class Shape
{
	static final float FRICTION = 0.2f;

	// adds this shape's fixtures to body; scale is metres per pixel, mass 0 on static bodies
	public abstract void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass);

	static void addFixture(org.jbox2d.dynamics.Body body, org.jbox2d.collision.shapes.Shape s, float density)
	{
		FixtureDef fd = new FixtureDef();
		fd.shape = s;
		fd.density = density;
		fd.friction = FRICTION;
		body.createFixture(fd);
	}
}
