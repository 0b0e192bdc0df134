// Stands in for Phys2D (net.phys2d, the modified fork the game used): where a Line body's segment meets a
// Box body. Pure geometry, no JBox2D: the line bodies the game tests with are never in a world.
package net.phys2d.raw.collide;

import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;
import net.phys2d.raw.Body;
import net.phys2d.raw.Contact;
import net.phys2d.raw.shapes.Box;
import net.phys2d.raw.shapes.Line;

public class LineBoxCollider
{
	private float t0, t1;

	// fills contacts with the point where the segment enters the box (its start when that lies inside),
	// then its end when that lies inside; returns how many (0..2)
	public int collide(Contact[] contacts, Body lineBody, Body boxBody)
	{
		Vector2f[] ends = ((Line) lineBody.getShape()).getVertices(lineBody.getPosition(), lineBody.getRotation());
		ROVector2f size = ((Box) boxBody.getShape()).getSize();
		ROVector2f pos = boxBody.getPosition();
		float cx = pos.getX();
		float cy = pos.getY();
		float rot = boxBody.getRotation();
		float cos = (float) Math.cos(rot);
		float sin = (float) Math.sin(rot);

		// the segment in the box's own frame
		float ax = cos * (ends[0].x - cx) + sin * (ends[0].y - cy);
		float ay = -sin * (ends[0].x - cx) + cos * (ends[0].y - cy);
		float bx = cos * (ends[1].x - cx) + sin * (ends[1].y - cy);
		float by = -sin * (ends[1].x - cx) + cos * (ends[1].y - cy);
		float dx = bx - ax;
		float dy = by - ay;
		float hx = size.getX() / 2.0f;
		float hy = size.getY() / 2.0f;

		// Liang-Barsky: the part t0..t1 of the segment inside the box
		t0 = 0;
		t1 = 1;
		if (!clip(-dx, ax + hx) || !clip(dx, hx - ax) || !clip(-dy, ay + hy) || !clip(dy, hy - ay))
			return 0;

		int n = 0;
		n = put(contacts, n, ends[0].x + t0 * (ends[1].x - ends[0].x), ends[0].y + t0 * (ends[1].y - ends[0].y));
		if (t1 >= 1 && t0 < 1 && (dx != 0 || dy != 0))
			n = put(contacts, n, ends[1].x, ends[1].y);
		return n;
	}

	private boolean clip(float p, float q)
	{
		if (p == 0)
			return q >= 0;
		float r = q / p;
		if (p < 0)
		{
			if (r > t1)
				return false;
			if (r > t0)
				t0 = r;
		}
		else
		{
			if (r < t0)
				return false;
			if (r < t1)
				t1 = r;
		}
		return true;
	}

	private static int put(Contact[] contacts, int n, float x, float y)
	{
		if (contacts[n] == null)
			contacts[n] = new Contact();
		contacts[n].setPosition(x, y);
		return n + 1;
	}
}
