// Stands in for Phys2D (net.phys2d, the modified fork the game used): a strictly convex polygon, its
// vertices relative to its body's position; solid in JBox2D. The constructor refuses any other outline
// with IllegalArgumentException (the game then falls back to Polygon).
package net.phys2d.raw.shapes;

import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;

public class ConvexPolygon extends Polygon
{
	public ConvexPolygon(ROVector2f[] verts)
	{
		super(verts);
		if (!isConvex(vertices))
			throw new IllegalArgumentException("Only convex polygons are supported");
	}

	// every turn the same way, none straight: (z-x) x (y-x) < 0 for each x, y, z in a row
	static boolean isConvex(Vector2f[] v)
	{
		int n = v.length;
		if (n < 3)
			return false;
		for (int i = 0; i < n; i++)
		{
			Vector2f x = v[i];
			Vector2f y = v[(i + 1) % n];
			Vector2f z = v[(i + 2) % n];
			if ((z.x - x.x) * (y.y - x.y) - (y.x - x.x) * (z.y - x.y) >= 0)
				return false;
		}
		return true;
	}

	// one JBox2D polygon, or a fan of them from vertex 0 past its vertex limit
	public void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass)
	{
		int n = vertices.length;
		Vec2[] v = new Vec2[n];
		for (int t = 0; t < n; t++)
			v[t] = new Vec2(vertices[t].x * scale, vertices[t].y * scale);
		for (int k = 1; k < n - 1; k += Settings.maxPolygonVertices - 2)
		{
			int end = Math.min(k + Settings.maxPolygonVertices - 2, n - 1);
			Vec2[] piece = new Vec2[end - k + 2];
			piece[0] = v[0];
			System.arraycopy(v, k, piece, 1, end - k + 1);
			PolygonShape p = new PolygonShape();
			p.set(piece, piece.length);
			addFixture(body, p, 0);
		}
	}
}
