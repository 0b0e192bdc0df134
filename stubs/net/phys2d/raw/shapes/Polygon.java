// Stands in for Phys2D (net.phys2d, the modified fork the game used): a polygon of any outline, its
// vertices relative to its body's position. Like the original it collides by its edges only: in JBox2D
// it becomes a closed chain of walls.
package net.phys2d.raw.shapes;

import java.util.ArrayList;

import net.phys2d.math.MathUtil;
import net.phys2d.math.Matrix2f;
import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;

import org.jbox2d.collision.shapes.ChainShape;
import org.jbox2d.common.Vec2;

public class Polygon extends Shape
{
	// points closer than this (pixels) are merged before JBox2D sees them
	static final float MIN_EDGE = 0.5f;

	protected final Vector2f[] vertices;

	public Polygon(ROVector2f[] verts)
	{
		vertices = new Vector2f[verts.length];
		for (int t = 0; t < verts.length; t++)
			vertices[t] = new Vector2f(verts[t].getX(), verts[t].getY());
	}

	// the vertices as new vectors, rotated and moved to pos
	public Vector2f[] getVertices(ROVector2f pos, float rotation)
	{
		Matrix2f R = Matrix2f.getNewMatrix(rotation);
		Vector2f[] v = new Vector2f[vertices.length];
		for (int t = 0; t < v.length; t++)
		{
			v[t] = MathUtil.mul(R, vertices[t]);
			v[t].add(pos);
		}
		return v;
	}

	public void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass)
	{
		Vec2[] v = cleanOutline(scale);
		if (v == null)
			return;
		ChainShape c = new ChainShape();
		c.createLoop(v, v.length);
		addFixture(body, c, 0);
	}

	// the outline without repeated, too close or collinear points, scaled; null below 3 points
	Vec2[] cleanOutline(float scale)
	{
		ArrayList<Vector2f> p = new ArrayList<Vector2f>();
		for (int t = 0; t < vertices.length; t++)
			p.add(vertices[t]);
		boolean changed = true;
		while (changed && p.size() >= 3)
		{
			changed = false;
			for (int i = 0; i < p.size() && p.size() >= 3; i++)
			{
				Vector2f a = p.get((i + p.size() - 1) % p.size());
				Vector2f b = p.get(i);
				Vector2f c = p.get((i + 1) % p.size());
				float cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x);
				if (Math.hypot(b.x - a.x, b.y - a.y) < MIN_EDGE || Math.abs(cross) < 0.01f)
				{
					p.remove(i);
					i--;
					changed = true;
				}
			}
		}
		if (p.size() < 3)
			return null;
		Vec2[] v = new Vec2[p.size()];
		for (int t = 0; t < v.length; t++)
			v[t] = new Vec2(p.get(t).x * scale, p.get(t).y * scale);
		return v;
	}
}
