// Stands in for Phys2D (net.phys2d, the modified fork the game used): the world, in pixels with y down,
// handed to JBox2D at SCALE metres per pixel. The world itself is the one lock: stepping, adding,
// removing, moving and pushing bodies all hold it, so the Physics thread and the game thread take turns.
package net.phys2d.raw;

import net.phys2d.math.Vector2f;
import net.phys2d.raw.strategies.QuadSpaceStrategy;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.contacts.ContactEdge;

public class World
{
	// boxes of 25..300 px become 0.8..10 m, the sizes JBox2D is tuned for
	static final float SCALE = 1.0f / 30.0f;
	private static final int POSITION_ITERATIONS = 3;
	private static final CollisionEvent[] NO_EVENTS = new CollisionEvent[0];

	private org.jbox2d.dynamics.World jworld;
	private final Vec2 gravity = new Vec2();
	private final int iterations;
	private boolean resting = false;
	private volatile BodyList bodies = new BodyList(new Body[0]);

	// restitution of a contact is the product of both bodies' (JBox2D would take the larger)
	private final ContactListener restitution = new ContactListener()
	{
		public void preSolve(org.jbox2d.dynamics.contacts.Contact c, Manifold old)
		{
			Body a = (Body) c.getFixtureA().getBody().getUserData();
			Body b = (Body) c.getFixtureB().getBody().getUserData();
			c.setRestitution(a.restitution * b.restitution);
		}

		public void beginContact(org.jbox2d.dynamics.contacts.Contact c)
		{
		}

		public void endContact(org.jbox2d.dynamics.contacts.Contact c)
		{
		}

		public void postSolve(org.jbox2d.dynamics.contacts.Contact c, ContactImpulse impulse)
		{
		}
	};

	public World(Vector2f gravity, int iterations, QuadSpaceStrategy strategy)
	{
		this.gravity.set(gravity.x * SCALE, gravity.y * SCALE);
		this.iterations = iterations;
		jworld = newWorld();
	}

	private org.jbox2d.dynamics.World newWorld()
	{
		org.jbox2d.dynamics.World w = new org.jbox2d.dynamics.World(new Vec2(gravity));
		w.setAllowSleep(resting);
		w.setContactListener(restitution);
		return w;
	}

	// drops every body and starts an empty world with the same settings
	public synchronized void clear()
	{
		BodyList l = bodies;
		for (int i = 0; i < l.size(); i++)
		{
			l.get(i).world = null;
			l.get(i).jbody = null;
		}
		bodies = new BodyList(new Body[0]);
		jworld = newWorld();
	}

	public synchronized void setGravity(float x, float y)
	{
		gravity.set(x * SCALE, y * SCALE);
		jworld.setGravity(new Vec2(gravity));
	}

	// bodies that stay still rest (sleep) until something wakes them. JBox2D's own thresholds
	// apply: its tolerances are fixed, so the three given here are not used.
	public synchronized void enableRestingBodyDetection(float hitTolerance, float rotationTolerance, float positionTolerance)
	{
		resting = true;
		jworld.setAllowSleep(true);
	}

	public synchronized void clearRestingState()
	{
		BodyList l = bodies;
		for (int i = 0; i < l.size(); i++)
		{
			Body b = l.get(i);
			if (!b.isStatic)
				b.jbody.setAwake(true);
		}
	}

	public synchronized void add(Body b)
	{
		if (b.world != null)
			return;
		BodyDef def = new BodyDef();
		def.type = b.isStatic ? BodyType.STATIC : BodyType.DYNAMIC;
		def.position.set(b.position.x * SCALE, b.position.y * SCALE);
		def.angle = b.rotation;
		def.fixedRotation = !b.rotatable;
		def.gravityScale = b.gravityEffected ? 1 : 0;
		def.userData = b;
		b.jbody = jworld.createBody(def);
		b.shape.createFixtures(b.jbody, SCALE, b.isStatic ? 0 : b.mass);
		b.world = this;
		bodies = bodies.with(b);
	}

	// bodies the removed one touched wake up: nothing holds them where they rested any more
	public synchronized void remove(Body b)
	{
		if (b.world != this)
			return;
		for (ContactEdge e = b.jbody.getContactList(); e != null; e = e.next)
		{
			if (e.other.getType() == BodyType.DYNAMIC)
				e.other.setAwake(true);
		}
		jworld.destroyBody(b.jbody);
		b.jbody = null;
		b.world = null;
		bodies = bodies.without(b);
	}

	// safe to walk by index from another thread: see BodyList
	public BodyList getBodies()
	{
		return bodies;
	}

	public synchronized void step(float dt)
	{
		jworld.step(dt, iterations, POSITION_ITERATIONS);
		BodyList l = bodies;
		for (int i = 0; i < l.size(); i++)
		{
			Body b = l.get(i);
			if (b.isStatic)
				continue;
			Vec2 p = b.jbody.getPosition();
			b.position.set(p.x / SCALE, p.y / SCALE);
			b.rotation = b.jbody.getAngle();
		}
	}

	// one event per touching point of the body, from the last step; empty outside a world
	public synchronized CollisionEvent[] getContacts(Body b)
	{
		if (b.world != this)
			return NO_EVENTS;
		int n = 0;
		for (ContactEdge e = b.jbody.getContactList(); e != null; e = e.next)
		{
			if (e.contact.isTouching())
				n += e.contact.getManifold().pointCount;
		}
		if (n == 0)
			return NO_EVENTS;
		CollisionEvent[] events = new CollisionEvent[n];
		for (int t = 0; t < n; t++)
			events[t] = new CollisionEvent();
		return events;
	}

	// a body the game moves by hand: no velocity of its own, and awake so its contacts follow it
	void moved(Body b)
	{
		if (b.world != this)
			return;
		b.jbody.setTransform(new Vec2(b.position.x * SCALE, b.position.y * SCALE), b.rotation);
		if (b.isStatic)
			return;
		b.jbody.setLinearVelocity(new Vec2());
		b.jbody.setAngularVelocity(0);
		b.jbody.setSleepingAllowed(false);
	}
}
