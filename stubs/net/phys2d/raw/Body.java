// Stands in for Phys2D (net.phys2d, the modified fork the game used): a body in pixels, y down.
// It keeps its own state until a World adds it; from then on JBox2D moves it, and every change
// goes through the world's lock.
package net.phys2d.raw;

import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;
import net.phys2d.raw.shapes.Shape;

public class Body
{
	// the fork's own fields, for the game
	public int m_iType = 0;
	public boolean m_bDraw = true;
	public boolean m_bKeko = false;
	public int m_iColor = 0;
	public int m_iValue = 0;
	public boolean m_bRescued = false;

	private final String name;
	final Shape shape;
	final float mass;
	final boolean isStatic;

	// centre for boxes and circles, origin for polygons and lines; kept up to date after each step
	final Vector2f position = new Vector2f();
	float rotation = 0;
	float restitution = 0;
	boolean rotatable = true;
	boolean gravityEffected = true;

	// set while in a world
	World world = null;
	org.jbox2d.dynamics.Body jbody = null;

	public Body(String name, Shape shape, float mass)
	{
		this(name, shape, mass, false);
	}

	Body(String name, Shape shape, float mass, boolean isStatic)
	{
		this.name = name;
		this.shape = shape;
		this.mass = mass;
		this.isStatic = isStatic;
	}

	public Shape getShape()
	{
		return shape;
	}

	public ROVector2f getPosition()
	{
		return position;
	}

	public float getRotation()
	{
		return rotation;
	}

	public void setPosition(float x, float y)
	{
		World w = world;
		if (w == null)
		{
			position.set(x, y);
			return;
		}
		synchronized (w)
		{
			position.set(x, y);
			w.moved(this);
		}
	}

	public void setRotation(float rotation)
	{
		World w = world;
		if (w == null)
		{
			this.rotation = rotation;
			return;
		}
		synchronized (w)
		{
			this.rotation = rotation;
			w.moved(this);
		}
	}

	// combined with the other body's by product, as the original did
	public void setRestitution(float restitution)
	{
		this.restitution = restitution;
	}

	public void setRotatable(boolean rotatable)
	{
		World w = world;
		if (w == null)
		{
			this.rotatable = rotatable;
			return;
		}
		synchronized (w)
		{
			this.rotatable = rotatable;
			if (world == w)
				jbody.setFixedRotation(!rotatable);
		}
	}

	public void setGravityEffected(boolean gravity)
	{
		World w = world;
		if (w == null)
		{
			gravityEffected = gravity;
			return;
		}
		synchronized (w)
		{
			gravityEffected = gravity;
			if (world == w)
				jbody.setGravityScale(gravity ? 1 : 0);
		}
	}

	// a resting (sleeping) body is left out of the steps until something wakes it
	public void setIsResting(boolean resting)
	{
		World w = world;
		if (w == null)
			return;
		synchronized (w)
		{
			if (world == w && !isStatic)
				jbody.setAwake(!resting);
		}
	}

	// replaces the force for the next step only; wakes the body. Outside a world there is no step to act on.
	public void setForce(float x, float y)
	{
		World w = world;
		if (w == null)
			return;
		synchronized (w)
		{
			if (world == w && !isStatic)
			{
				jbody.m_force.set(x * World.SCALE, y * World.SCALE);
				jbody.setAwake(true);
			}
		}
	}

	public String toString()
	{
		return name;
	}
}
