/*
 * Simulates a level in a single shared phys2d World: the level sprite's alpha mask is cut into
 * 300x300 tiles, and each tile is traced into static polygon bodies. These bodies are stored per
 * tile in a grid so a tile can be rebuilt by itself. physics_initEngine clears the world,
 * allocates the contact buffer and starts a background thread. physics_initWorld then builds the
 * grid. Once m_bRunPhysics is set, the thread steps the world each tick and rebuilds one queued
 * dirty rectangle per tick. Static helpers create bullet and character boxes, cast line tests
 * against Box bodies and draw debug outlines. Changes that may race the thread's step lock on the
 * world, and the dirty-rectangle queue locks on itself.
 */
package lanbeto.breedz;

import com.VallaLio.TaterMenu;

import java.util.LinkedList;
import java.util.Vector;

import net.phys2d.math.ROVector2f;
import net.phys2d.math.Vector2f;
import net.phys2d.raw.Body;
import net.phys2d.raw.BodyList;
import net.phys2d.raw.CollisionEvent;
import net.phys2d.raw.Contact;
import net.phys2d.raw.StaticBody;
import net.phys2d.raw.World;
import net.phys2d.raw.collide.LineBoxCollider;
import net.phys2d.raw.shapes.AABox;
import net.phys2d.raw.shapes.Box;
import net.phys2d.raw.shapes.Circle;
import net.phys2d.raw.shapes.ConvexPolygon;
import net.phys2d.raw.shapes.Line;
import net.phys2d.raw.shapes.Polygon;
import net.phys2d.raw.strategies.QuadSpaceStrategy;

import support.graphics.marching.MarchingSquares;
import support.graphics.marching.Path;
import support.graphics.point;
import support.graphics.rectangle;

import system.Punto;
import system.sprite.Sprite;

public class BreedzPhysics 
{
	public static final int CUBE_LINE			= 0;
	public static final int CUBE_WOOD			= 1;
	public static final int CUBE_COMPANION		= 2;
	public static final int CUBE_POTATO1		= 3;
	public static final int CUBE_POTATO2		= 4;
	public static final int CUBE_POTATO3		= 5;
	
	public static final int MAX_BOXES =			6;
	
	public static int g_iENERGY_GRANADA_EXPLOSION = 25000;
	public static int g_iENERGY_MISIL_EXPLOSION = 5000;

	public static int g_iENERGY_MISIL = 50;
	public static int g_iENERGY_GRANADA = 100;
	
	
	public static int g_iBULLET_MASS = 150;
	
	
	
	public static int g_FPSMax = 25;
	/**
	 * 1000 / 25 = 40 ms per frame.
	 */
	public static long g_MillisMax = 1000/g_FPSMax;
	
	/**
	 * Fixed simulation step handed to world.step on every tick, whatever the real elapsed time is.
	 */
	private final float timeStep = 0.116666675f;
	/**
	 * 40 / 2 = 20 ms, the shortest period of one physics loop pass.
	 */
	private final int iTimeStep = (int)g_MillisMax/2;
	
    
	public static boolean m_bUsePhysics = false;
	public static boolean m_bInvalidatePhysicsMap = false;

	/**
	 * The gravity given here is replaced with 20 in physics_initEngine.
	 */
	public static World world = new World(new Vector2f(0.0f, 10.0f), 5, new QuadSpaceStrategy(20,5));
	/**
	 * Filled by LineBoxCollider in physics_testLineBox and read back by physics_getLineContact;
	 * both entries stay null until physics_initEngine allocates them.
	 */
	static Contact[]  contacts = new Contact[2];
	/**
	 * Set only when a line test hits, so it describes the most recent hit.
	 */
	static int m_iNumContacts = 0;
	static Body collisionLine = null;
	static Vector2f start = new Vector2f();
	static Vector2f end = new Vector2f();
	static LineBoxCollider lbxc = new LineBoxCollider();
	static Punto lineContact = new Punto();

	
	/**
	 * Queue of dirty pixel rectangles, written by physics_Invalidate and drained one entry per
	 * physics tick.
	 */
	public static LinkedList<rectangle> m_rectInvalidateList = new LinkedList<rectangle>();
	
	public static int PhysicsFrames = 0;
	public boolean m_bRunPhysics = false;
  
	/**
	 * Indexed [row][column]; each cell holds the static terrain bodies built for one tile, so they
	 * can be removed from the world and rebuilt together.
	 */
	private static Body[][][] g_Grid = null;
	
	/**
	 * Tile rows below this index are never built and keep null entries.
	 */
	public static int g_iPhysics_SkipY = 0;

  
	/**
	 * Tile size in pixels on each axis.
	 */
	int MAX_GRID_X = 300;
	int MAX_GRID_Y=  300;
	int g_MaxGridX = 0;
	int g_MaxGridY = 0;
	public Physics g_physics = null;
	
	AABox[][] gAABox = null;
	public Sprite m_sFase = null;
	
	public BreedzPhysics()
	{
	}
	
	public static void physics_clearRestingState()
	{
		if(m_bUsePhysics)
			world.clearRestingState();
	}
	
	/**
	 * Returns the contact of the last successful line test, using the shared Punto instance. When
	 * two contacts exist, it keeps the one with the smaller y. With no new hit, the previous
	 * coordinates are returned unchanged.
	 */
	public static Punto physics_getLineContact()
	{
		if(!m_bUsePhysics)
			return lineContact;
		// check the first two contacts and keep the one with the smallest y
		if (contacts[0] != null)
		{
			if (m_iNumContacts > 0)
			{
				ROVector2f v = contacts[0].getPosition();
				lineContact.x = (int)v.getX();
				lineContact.y = (int)v.getY();
				if(Breedz.m_bDrawMapPhysics)
					Sprite.FramePoints.add(new point(lineContact.x, lineContact.y, 0xffffff00));
			}
		}

		if (contacts[1] != null)
		{
			if (m_iNumContacts > 1)
			{
				ROVector2f v = contacts[1].getPosition();
				// Example: contact 0 at y 40 and contact 1 at y 32 gives 32 < 40, so contact 1 is
				// reported.
				if (v.getY() < lineContact.y)
				{
					lineContact.x = (int)v.getX();
					lineContact.y = (int)v.getY();
				}
				if(Breedz.m_bDrawMapPhysics)
					Sprite.FramePoints.add(new point(lineContact.x, lineContact.y, 0xff0000ff));
			}
		}
		return lineContact;
	}

	/**
	 * Called from the physics thread. It rebuilds the tiles under at most one queued rectangle per
	 * call, so a burst of invalidations is spread over several ticks.
	 */
	public void physics_invalidate(Sprite sFase)
	{
		if(m_bInvalidatePhysicsMap)
			if(sFase != null)
			{
				if(sFase.Contenido == null)
					return;
				rectangle r;
				synchronized (m_rectInvalidateList) {
					 r = m_rectInvalidateList.poll();
					 if(r == null)
						 return;
					 // The flag stays true while rectangles remain, so the next tick keeps
					 // draining the queue.
					 m_bInvalidatePhysicsMap = !m_rectInvalidateList.isEmpty();
				}
				if(g_Grid != null)
				{
					
					// Example: left 250 and right 650 give columns 0 through 2, since 250/300
					// truncates to 0 and 650/300 to 2. Ends are then clamped to the last built
					// tile.
					int xStart = (int) ((float) r.left / (float) MAX_GRID_X);
					int yStart = (int) ((float) r.top / (float) MAX_GRID_Y);
					int xEnd = (int) ((float) r.right / (float) MAX_GRID_X);
					int yEnd = (int) ((float) r.bottom / (float) MAX_GRID_Y);
					
					if(xStart < 0)
						xStart = 0;
					if(yStart < 0)
						yStart = 0;
					if(xEnd >= g_MaxGridX)
						xEnd = g_MaxGridX - 1;
					if(yEnd>= g_MaxGridY)
						yEnd = g_MaxGridY - 1;
					// Removal and rebuild happen under the world lock, so a concurrent step never
					// sees a tile with its old bodies removed and its new ones missing.
					synchronized (world) 
					{
						
						for (int y = yStart; y <= yEnd; y++) 
						{
							for (int x = xStart; x<= xEnd; x++) 
							{
								Body[] list = getBodyList(x, y);
								// Tiles never built, such as rows above g_iPhysics_SkipY, yield
								// null and stay empty.
								if(list == null)
									continue;
								for (int t = 0; t < list.length; t++) 
								{
									world.remove(list[t]);
								}
								AABox rArea = gAABox[y][x];
								Body[] b = getPolygonMap(sFase, rArea);
								setBodyList(x, y, b);
							}
						}
					}
				}
			}
	}
	

	
	/**
	 * Only queues the rectangle, converting width and height into right and bottom edges; the
	 * physics thread does the rebuild.
	 */
	public static void physics_Invalidate(int OrgX, int OrgY, int Width, int Height)
	{
		if(m_bUsePhysics)
		{
			synchronized (m_rectInvalidateList) {
				m_bInvalidatePhysicsMap = true;
				m_rectInvalidateList.add(new rectangle(OrgX, OrgY, OrgX + Width, OrgY + Height, 0));
			}
		}
	}
	
	/**
	 * Casts a line from (OrgX,OrgY) to (EndX,EndY) against every Box body whose m_bKeko flag is
	 * unset, in world body order. It returns the first body hit, not the nearest body. The contact
	 * closest to the origin is optionally written to retCollision.
	 */
	public static Body physics_testLineBox(int OrgX, int OrgY, int EndX, int EndY, Punto retCollision)
	{
		if(!m_bUsePhysics)
			return null;
		synchronized (world)
		{
			BodyList bodies = world.getBodies();
			// The Line shape holds the end point relative to the origin, and the body is placed at
			// the origin.
			collisionLine = new StaticBody("Colosion", new Line(EndX - OrgX, EndY - OrgY));
			collisionLine.setPosition(OrgX, OrgY);
		
			Body b=null;
			for (int i=0;i<bodies.size();i++)
			{
				b = bodies.get(i);
				if(b.getShape() instanceof Box)
				{
					if(b.m_bKeko)
						continue;
					int ncols = lbxc.collide(contacts, collisionLine, b);
					if (ncols > 0)
					{
						if(retCollision != null)
						{
							int colision = 0;
							// With several contacts on one box, the loop picks the one nearest the
							// line's origin.
							if(ncols > 1)
							{
								float dist = Float.MAX_VALUE;
								for (int t = 0; t < ncols; t++) 
								{
									ROVector2f v = contacts[t].getPosition();
									float x = (OrgX-v.getX());
									float y = (OrgY-v.getY());
									x = x*x;
									// Squared distance avoids a sqrt. Example: origin (10,20) and
									// contact (13,24) give 9 + 16 = 25.
									float tDist = x + y*y;
								
									TaterMenu.println(t + " tdist=" + tDist);
									if(tDist < dist)
									{
										dist = tDist;
										TaterMenu.println(" dist=" + dist);
										colision = t;
									}
								}
								TaterMenu.println(" colision " + colision);
							}
							ROVector2f v = contacts[colision].getPosition();
							retCollision.x = (int)v.getX();
							retCollision.y = (int)v.getY();
						}
						// Wakes the hit body so resting detection does not leave it frozen after
						// being struck.
						b.setIsResting(false);
						m_iNumContacts = ncols;
						return b;
					}
				}
			}
		}
		
		return null;
	}
	


	public static boolean physics_testLine(int OrgX, int OrgY, int EndX, int EndY)
	{
		return physics_testLineBox(OrgX, OrgY, EndX, EndY, null) != null;
	}
	
	/**
	 * Must run before physics_initWorld and the other helpers. It sets m_bUsePhysics, which gates
	 * every other method and keeps the thread's loop alive.
	 */
	public void physics_initEngine(Breedz myBreedz) 
	{
		m_bUsePhysics = true;
		
		world.clear();
		
		world.setGravity(0.0f, 20.0f);
		world.enableRestingBodyDetection(1.0f, 2f, 2f);
		
		collisionLine = new StaticBody("Colosion", new Line(0.0f, 0.0f));
		collisionLine.setPosition(0, 0);

		// Allocates the two-slot buffer that LineBoxCollider writes into.
		for (int t = 0; t < 2; t++) 
		{
			contacts[t] = new Contact();
		}
		g_physics = new Physics(myBreedz);
		g_physics.start();
		System.out.println("Initialising engine");
	}
	
	/**
	 * Traces the alpha mask under one tile into static bodies, adds them to the world, and returns
	 * them so the tile can later remove them. It returns null when there is no sprite content,
	 * alpha data or perimeter.
	 */
	public Body[] getPolygonMap(Sprite sFase, AABox rArea)
	{
		if(!m_bUsePhysics)
			return null;
		if(sFase.Contenido == null)
			return null;
		
		Vector<Body> bodyList = new Vector<Body>(); 
		
		int x = (int)rArea.getOffsetX();
		int y = (int)rArea.getOffsetY();
		int w = (int)rArea.getWidth();
		int h = (int)rArea.getHeight();
		
		// Clips the tile to the sprite. Example: x 900, w 300 and Width 1000 give w = 1000 - 900 -
		// 1 = 99.
		if(x + w > sFase.Width)
			w = sFase.Width - x - 1;
		if(y + h > sFase.Height)
			h = sFase.Height - y - 1;
		
		byte[] pAlpha = sFase.getAlphaArray(x, y, w, h);
		if (pAlpha == null) 
		{
			return null;
		}
		MarchingSquares ms = new MarchingSquares(w, h, pAlpha);
		Vector<Path> myPath  = ms.identifyPerimeter();
		if(myPath == null)
		{
			return null;
		}
		int[] v = null;
		
		for (int n = 0; n < myPath.size(); n++) 
		{
			v = myPath.elementAt(n).getPolygon();
			if(v == null)
				continue;
			// Each pair of ints becomes one vertex, for example 8 ints give 4 vertices. The second
			// int of a pair is used as x and the first as y.
			Vector2f tc1[] = new Vector2f[v.length>>1];
			int vertexIndex = 0;
			for (int t = 0; t < v.length; t+=2) 
			{
				tc1[vertexIndex] = new Vector2f(v[t + 1], v[t + 0]);
				vertexIndex++;
			}
			Body bodyMap = null;
			// ConvexPolygon throws IllegalArgumentException for a non-convex outline, and that
			// outline falls back to the general Polygon shape.
			try
			{
				bodyMap = new StaticBody ("P"+n, new ConvexPolygon(tc1));
			}
			catch (IllegalArgumentException e) 
			{
				// not convex: fall back to a general polygon
				bodyMap = new StaticBody ("P"+n, new Polygon(tc1));
				bodyMap.m_iColor = 0xff00ff00;
			}

			// Vertices are relative to the tile, so the body is placed at the tile's pixel origin.
			bodyMap.setPosition(x, y);
			bodyMap.setRestitution(1.5f);
			world.add(bodyMap);
			bodyList.add(bodyMap);
		}
		
		Body[] mapBodies = new Body[bodyList.size()];
		bodyList.toArray(mapBodies);
		return mapBodies;
	}
	
	
	/**
	 * Background loop that steps the shared world until the game quits or m_bUsePhysics is
	 * cleared.
	 */
	class Physics extends Thread
	{
		Breedz myBreedz = null;
		public Physics(Breedz Breedz2Load) 
		{
			myBreedz = Breedz2Load;
			setName("Physics");
		}
		
		public void run()
		{
	        long currentFrameNanoTime = System.nanoTime();
	        System.out.println("   START Physics thread ");
            Breedz.g_iGameThreads++;
	        
	        // While m_bRunPhysics is false, the loop only sleeps, keeping the thread alive without
	        // simulating.
	        while(!Breedz.mQuitGame && m_bUsePhysics)
	        {
	        	
				try 
				{
					if(m_bRunPhysics)
					{
						physics_invalidate(m_sFase);
						synchronized (world)
						{
							world.step(timeStep);
						}
						PhysicsFrames++;
					}
					
				    try 
				    {
				    	// Elapsed time of this pass in milliseconds; the thread sleeps for the
				    	// rest of the 20 ms.
				    	long millis = (System.nanoTime() - currentFrameNanoTime) / 1000000;
				        if(millis < iTimeStep)
				        {
				        	long iSleep = iTimeStep - millis;
				        	Thread.sleep(iSleep);
				        }
				    }
				    catch (InterruptedException ie) {}
	        	}
	        	catch (Exception e) 
	        	{
					// An exception is reported and the loop keeps running rather than ending the
					// thread.
					if(Breedz.myBreedz != null)
						Breedz.myBreedz.postCrash(e);
				}

	            // Timing restarts after the sleep, so the next pass measures only its own work.
	            currentFrameNanoTime = System.nanoTime();
	        }
	        System.out.println("   END   Physics thread ");
			Breedz.g_iGameThreads--;
			// Clearing these on exit makes every static helper return early afterward.
			m_bUsePhysics = false;
			m_bRunPhysics = false;
	        myBreedz = null;
	        m_sFase = null;
		}
	}
	
	/**
	 * The bullet box ignores gravity and cannot rotate, so its position comes only from
	 * physics_updateBullet.
	 */
	public static Body physics_createBullet(int OrgX, int OrgY, int Width, int Height)
	{
		if(!m_bUsePhysics)
			return null;
		
		// Box takes full width and height, so the box is half as wide as requested.
		Body bulletBody = new Body("bullet", new Box(Width/2.0f,Height), g_iBULLET_MASS);
		bulletBody.setPosition(OrgX,OrgY);
		bulletBody.m_bDraw = false;
		bulletBody.m_bKeko = true;
		bulletBody.setRotatable(false);
		bulletBody.setGravityEffected(false);
		bulletBody.m_iType = 0;
		synchronized (world)
		{
			world.add(bulletBody);
		}
		return bulletBody;
	}
	
	
	public static void physics_removeBullet(Body bulletBody)
	{
		if(!m_bUsePhysics)
			return;
		if(bulletBody != null)
		{
			synchronized (world)
			{
				world.remove(bulletBody);
			}
		}
	}
	
	public static void physics_updateBullet(Body bulletBody, int OrgX, int OrgY)
	{
		if(!m_bUsePhysics)
			return;
		if(bulletBody != null)
		{
			bulletBody.setPosition(OrgX,OrgY);
		}
	}
	
	
	/**
	 * Returns the character box in slot 0 and a vertical line in slot 1. This method adds only the
	 * box to the world; the line exists only in the returned array.
	 */
	public static Body[] physics_createKeko(int OrgX, int OrgY, int Width, int Height)
	{
		if(!m_bUsePhysics)
			return null;
		
		Body[] body = new Body[2];
		Body kekoBody = new Body("keko", new Box(Width/2.0f,Height), 50);
		kekoBody.setPosition(OrgX,OrgY);
		kekoBody.m_bDraw = false;
		kekoBody.m_bKeko = true;
		kekoBody.setRotatable(false);
		kekoBody.setGravityEffected(false);
		kekoBody.m_iType = 0;
		world.add(kekoBody);

		Body kekoLine = new StaticBody("kekoLine", new Line(0.0f, Height));
		kekoLine.setPosition(OrgX,OrgY);
		kekoLine.m_bKeko = true;

		body[0] = kekoBody;
		body[1] = kekoLine;
		return body;
	}
	
	
	public static void physics_updateKeko(Body[] physics_Body, int OrgX, int OrgY)
	{
		if(!m_bUsePhysics)
			return;

		// The box is placed 2 pixels below the requested y.
		physics_Body[0].setPosition(OrgX,OrgY+2);
	}
	
	public static CollisionEvent[] physics_testKeko(Body[] physics_Body)
	{
		if(!m_bUsePhysics)
			return null;
		// m_bDraw mirrors whether the box currently has any contacts.
		CollisionEvent[] eventList =  world.getContacts(physics_Body[0]);
		if( eventList.length > 0)
		{
			physics_Body[0].m_bDraw = true;
		}
		else
			physics_Body[0].m_bDraw = false;
		return eventList;
	}
	
	/**
	 * Returns null while the grid has not been built, because the NullPointerException from a null
	 * g_Grid is swallowed.
	 */
	public static Body[] getBodyList(int x, int y)
	{
		Body[] bodys = null;
		try 
		{
			bodys = g_Grid[y][x];
		} 
		catch (NullPointerException e) 
		{
		}
		return bodys;
	}
	
	public static void setBodyList(int x, int y, Body[] b)
	{
		try 
		{
			g_Grid[y][x] = b;
		} 
		catch (NullPointerException e) 
		{
		}
	}

	/**
	 * Sets up the grid and builds every tile from row g_iPhysics_SkipY down. Example: Width 1000
	 * gives floor(1000/300 + 1) = 4 columns, covering pixels 0 to 1199.
	 */
	public void physics_initWorld(Sprite sFase) 
	{
		m_bUsePhysics = true;
		m_sFase = sFase;
		
		float fX = ((float)sFase.Width/ (float)MAX_GRID_X) + 1.0f;
		g_MaxGridX = (int)Math.floor(fX);
		
		float fY = ((float)sFase.Height/ (float)MAX_GRID_Y) + 1.0f;
		g_MaxGridY = (int)Math.floor(fY);

		// Arrays get one spare row and column beyond the built tiles.
		int size_y = g_MaxGridY+1;
		int size_x = g_MaxGridX+1;
		g_Grid = new Body[size_y][size_x][];
		
		gAABox = new AABox[size_y][size_x];
		
		for (int y = g_iPhysics_SkipY; y < g_MaxGridY; y++) 
		{
			for (int x = 0; x < g_MaxGridX; x++) 
			{
				gAABox[y][x] = new AABox(x*MAX_GRID_X, y*MAX_GRID_Y, MAX_GRID_X, MAX_GRID_Y);
				Body[] ret = getPolygonMap(sFase,gAABox[y][x]);
				setBodyList(x, y, ret);
			}
		}
	}

	 public void physics_addRandomBox()
	 {
			// Random test box 50 wide and 25 to 50 tall, placed at x 40 to 440 and y 50 to 100
			// with a rotation from 0 to pi.
			Body body = new Body("weight", new Box(50,(float)((Math.random()*25.0f) + 25.0f)), 30);
			body.setPosition(40 + (float)Math.random()*400,50 + (float)Math.random()*50);
			body.setRotation(((float)(Math.random()*Math.PI)));
			world.add(body);
	 }
	 
		/**
		 * Unlike the bullet and character boxes, these take full width, are affected by gravity
		 * and can rotate. m_iType records the caller's type code.
		 */
		public Body physics_addBox(int iType, String sName, int Weigth, int PosX, int PosY, int Width, int Height, float fRotation)
		{
			Body body = new Body(sName, new Box(Width,Height), Weigth);
			body.setPosition(PosX,PosY);
			body.setRotation(fRotation);
			body.m_iType = iType;

			world.add(body);
			return body;
		}

		public Body physics_addCircle(int iType, String sName, int Weigth, int PosX, int PosY, int radius, float fRotation)
		{
			Body body = new Body(sName, new Circle(radius), Weigth);
			body.setPosition(PosX,PosY);
			body.setRotation(fRotation);
			body.m_iType = iType;

			world.add(body);
			return body;
		}
	 
	 public void drawPolygonBody(Sprite sFase, Body body, Polygon poly, int PosX, int PosY)
	 {
	 }
	 
	 public void drawLineBody(Sprite sFase, Body body, Line line, int PosX, int PosY)
	 {
		    Vector2f[] verts = line.getVertices(body.getPosition(), body.getRotation());
		    sFase.drawLineAlpha((int)verts[0].getX() + PosX, 
		    				    (int)verts[0].getY() + PosY, 
		    				    (int)verts[1].getX() + PosX,
		    				    (int)verts[1].getY() + PosY, 
		    				    0xffffff00);
		    
	 }
	 public void drawCircleBody(Sprite sFase, Body body, Circle circle, int PosX, int PosY)
	 {
		 sFase.drawCircle(PosX, PosY, circle.getRadius(), 0xffff0000);
		 return;
	 }
	 
	 public void drawBoxBody(Sprite sFase, Body body, Box box, int PosX, int PosY)
	 {
		 // The corner points are shifted by the draw offset in place before the four edges are
		 // drawn.
		 Vector2f[] pts = box.getPoints(body.getPosition(), body.getRotation());
		    for (int t = 0; t < 4; t++) 
		    {
		    	pts[t].x += PosX;
		    	pts[t].y += PosY;
			}
		    
		    Vector2f v1 = pts[0];
			Vector2f v2 = pts[1];
			Vector2f v3 = pts[2];
			Vector2f v4 = pts[3];

			sFase.drawLineAlpha((int)v1.x, (int)v1.y, (int)v2.x, (int)v2.y, 0xffffff00);
			sFase.drawLineAlpha((int)v2.x, (int)v2.y, (int)v3.x, (int)v3.y, 0xffffff00);
			sFase.drawLineAlpha((int)v3.x, (int)v3.y, (int)v4.x, (int)v4.y, 0xffffff00);
			sFase.drawLineAlpha((int)v4.x, (int)v4.y, (int)v1.x, (int)v1.y, 0xffffff00);
			

	 }
	 
	 public BodyList getBodies()
	 {
		 return world.getBodies();
	 }
	 
	 /**
	  * Holds the world lock while walking the body list, so the physics thread cannot change it
	  * mid-draw.
	  */
	 public void physics_draw(Sprite sFase, int PosX, int PosY) 
	 {
		 if(!m_bUsePhysics)
			 return;
		 
		synchronized (world)
		{
			BodyList bodies = world.getBodies();

			 for (int i=0;i<bodies.size();i++)
			 {
			        Body body = bodies.get(i);
			        
			        if(body.getShape() instanceof Box)
			        	drawBoxBody(sFase, body, (Box)body.getShape(), PosX, PosY);

			        
			        if(body.getShape() instanceof Polygon)
			        	drawPolygonBody(sFase, body, (Polygon)body.getShape(), PosX, PosY);
			        
			        if(body.getShape() instanceof Line)
			        	drawLineBody(sFase, body, (Line)body.getShape(), PosX, PosY);
			  
			        if(body.getShape() instanceof Circle)
			        	drawCircleBody(sFase, body, (Circle)body.getShape(), PosX, PosY);
			 }
		}
	 }
}
