// Stands in for Phys2D (net.phys2d, the modified fork the game used): a box of full width and height,
// centred on its body's position.
package net.phys2d.raw.shapes;

import net.phys2d.math.MathUtil;
import net.phys2d.math.Matrix2f;
import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;

import org.jbox2d.collision.shapes.PolygonShape;

public class Box extends Shape
{
	private final Vector2f size;

	public Box(float width, float height)
	{
		size = new Vector2f(width, height);
	}

	public ROVector2f getSize()
	{
		return size;
	}

	// the four corners as new vectors: (-x,-y), (x,-y), (x,y), (-x,y), rotated and moved to pos
	public Vector2f[] getPoints(ROVector2f pos, float rotation)
	{
		Matrix2f R = Matrix2f.getNewMatrix(rotation);
		float hx = size.x / 2.0f;
		float hy = size.y / 2.0f;
		Vector2f[] pts = new Vector2f[4];
		pts[0] = MathUtil.mul(R, new Vector2f(-hx, -hy));
		pts[1] = MathUtil.mul(R, new Vector2f(hx, -hy));
		pts[2] = MathUtil.mul(R, new Vector2f(hx, hy));
		pts[3] = MathUtil.mul(R, new Vector2f(-hx, hy));
		for (int t = 0; t < 4; t++)
			pts[t].add(pos);
		return pts;
	}

	public void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass)
	{
		PolygonShape p = new PolygonShape();
		p.setAsBox(size.x / 2.0f * scale, size.y / 2.0f * scale);
		addFixture(body, p, mass / (size.x * size.y * scale * scale));
	}
}
