// Stands in for Phys2D (net.phys2d, the modified fork the game used): a segment from its body's
// position to (x,y) further on.
package net.phys2d.raw.shapes;

import net.phys2d.math.MathUtil;
import net.phys2d.math.Matrix2f;
import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;

import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;

public class Line extends Shape
{
	private final Vector2f end;

	public Line(float x, float y)
	{
		end = new Vector2f(x, y);
	}

	// both ends as new vectors, rotated and moved to pos
	public Vector2f[] getVertices(ROVector2f pos, float rotation)
	{
		Vector2f[] v = new Vector2f[2];
		v[0] = new Vector2f(pos.getX(), pos.getY());
		v[1] = MathUtil.mul(Matrix2f.getNewMatrix(rotation), end);
		v[1].add(pos);
		return v;
	}

	public void createFixtures(org.jbox2d.dynamics.Body body, float scale, float mass)
	{
		if (Math.hypot(end.x, end.y) * scale <= Settings.linearSlop)
			return;
		EdgeShape e = new EdgeShape();
		e.set(new Vec2(), new Vec2(end.x * scale, end.y * scale));
		addFixture(body, e, 0);
	}
}
