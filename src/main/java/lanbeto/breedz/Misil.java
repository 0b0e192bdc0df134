/*
 * Simulates and draws a missile that flies under gravity and wind, leaving a smoke trail, until it
 * hits a character, the terrain or a physics body. The game loop calls CalcularTrayectoria once
 * per step until it returns true, and Imprimir each frame; after that, Explotar carves the crater
 * and totals the damage. ParseSprites must run first, because the constructor, getCenter and
 * Explotar read the static sprites it builds. Networked missiles do not simulate damage: Explotar
 * waits for the point set through setNetExplode.
 */
package lanbeto.breedz;

import java.util.Random;

import net.phys2d.raw.Body;

import support.estructuras.ListaOrdenada;
import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public class Misil extends Proyectil
{
	static Sprite[]Animacion;
	static Random MiRandom;
	int m_iFrames = 0;
	/**
	 * Explosion sprite, used both to draw the blast and as the shape removed from the terrain.
	 */
	static Sprite sExplosion;
	int iSmoke = 0;
	/**
	 * Number of smoke slots in the ring buffer, 48.
	 */
	int TrailLength = 3*16;
	/**
	 * Reused scratch point that receives the hit position from the character and physics-body
	 * tests.
	 */
	Punto pTemp = new Punto();
	GlowPart[] MiSmoke;
	/**
	 * Wind is copied at launch, so a later change to Breedz.Viento does not bend a missile already
	 * in flight.
	 */
	double Viento;
	/**
	 * Drawn width and height of the missile, and the distance it backs off from a physics body it
	 * hits.
	 */
	private static int SIZE = 16;
	
	Sprite MiSprite;
	
	public static void destroy()
	{
		Animacion = null;
		sExplosion = null;
	}
	/**
	 * Animacion must already be filled by ParseSprites, or the last line throws
	 * NullPointerException.
	 */
	public Misil(Punto nPos, double[] Vector, Keko Launcher, int KekoID, int UniqueID, boolean bNetwork)
	{
		super();
		m_iTotalDistance = 0;
		m_bNetwork = bNetwork;
		m_iLauncher_ID = KekoID;
		// Local shots get a time-based ID unless only one missile is allowed; network copies and
		// limited shots keep the ID passed in.
		if (!bNetwork && !Breedz.g_bLIMIT_ONE_MISSILE){
			Unique_ID = (int)System.currentTimeMillis();
		}else
			Unique_ID = UniqueID;
		Viento = Breedz.Viento;
		Tipo = 0;
		Ended = false;
		MaxPupa = 75;
		Local = Launcher != null;
		
		MiSmoke = new GlowPart[TrailLength];
		MapPosX = nPos.x;
		MapPosY = nPos.y;
		m_pStartPos = nPos;
		// Speeds are truncated to three decimals, and Y is negated so a positive input Y climbs on
		// the downward-growing map.
		SpdX = (double)(int)((Vector[0])*1000)/1000;
		SpdY = -(double)(int)((Vector[1])*1000)/1000;
		double[] vec = Punto.NormalizedVector(new Punto((int)MapPosX, (int)MapPosY), new Punto((int)(MapPosX+SpdX), (int)(MapPosY+SpdY)));
		vec[0] = vec[0]*7;
		vec[1] = vec[1]*7;
		MiSprite = Animacion[0];
	}
	
	public Punto getCenter()
	{
		// Returns the top-left corner at which the explosion sprite is centred on the missile, not
		// the missile centre itself.
		return new Punto((int)MapPosX-sExplosion.Width/2, (int)MapPosY-sExplosion.Height/2);
	}
	public void Imprimir(Sprite sFase, int offX, int offY)
	{
		// Even trail slots are drawn before the missile and odd slots after it, so half the smoke
		// sits behind the missile and half over it.
		if (MiSmoke != null)
			for (int a=0; a<TrailLength; a+=2)
			{
				if (MiSmoke[a] != null)
					MiSmoke[a].Imprimir(sFase, offX, offY);
			}
				
		if (!Ended)
			sFase.SobreImprimir(MiSprite, (int)MapPosX+offX-SIZE/2, (int)MapPosY+offY-SIZE/2, SIZE, SIZE);
		else
			TimeToWait--;
		
		if (MiSmoke != null)
			for (int a=1; a<TrailLength; a+=2)
			{
				if (MiSmoke[a] != null)
					MiSmoke[a].Imprimir(sFase, offX, offY);
			}
	}
	
	public int Explotar(Sprite sFase, Sprite sFrame, int offX, int offY, ListaOrdenada Equipos) 
	{
		Punto pExp;
		if (m_bNetwork) {
			// Returns 0 on every call until the remote explosion point has arrived.
			if (!isNetExplosion())
				return 0;
			pExp = new Punto(pNetExplosion.x-sExplosion.Width/2, pNetExplosion.y-sExplosion.Height/2);
			sFase.Restar(sExplosion, pExp.x, pExp.y);
			sFrame.SobreImprimir(sExplosion, pExp.x+offX, pExp.y+offY);
			BreedzPhysics.physics_Invalidate(pExp.x, pExp.y, sExplosion.Width, sExplosion.Height);
			if (Breedz.myBreedz.isGameListener()) {
				GameEvent e = new GameEvent(this, GameEvent.EXPLOSION, Unique_ID);
				Breedz.myBreedz.fireGameEvent(e);
			}
			
			Breedz.SoundPlay(2);
			Breedz.myBreedz.Vibrate(150, GameEvent.EXPLOSION);
		
			// The network copy only shows the crater, so it reports no damage.
			return 0;
		} else {
		
			// A missile that fell below the map makes no crater and does no damage.
			if (MapPosY>sFase.Height) {
				return 0;
			}
			pExp = new Punto((int)MapPosX-sExplosion.Width/2, (int)MapPosY-sExplosion.Height/2);
			sFase.Restar(sExplosion, pExp.x, pExp.y);
			sFrame.SobreImprimir(sExplosion, pExp.x+offX, pExp.y+offY);
			BreedzPhysics.physics_Invalidate(pExp.x, pExp.y, sExplosion.Width, sExplosion.Height);
		
			if (Breedz.myBreedz.isGameListener()) {
				GameEvent e = new GameEvent(this, GameEvent.EXPLOSION, Unique_ID);
				Breedz.myBreedz.fireGameEvent(e);
			}
			
			Breedz.SoundPlay(2);
			Breedz.myBreedz.Vibrate(150, GameEvent.EXPLOSION);
		
			int Pupa = 0;
			// Sums each team's damage, negating the launcher's own team. For example, 30 to an
			// enemy and 10 to its own team returns 20.
			Equipos.reset();
			while (!Equipos.end())
			{
				Equipo eqTmp = (Equipo)Equipos.next();
				int Fuerza = eqTmp.DamageInflicted((int)MapPosX, (int)MapPosY, MaxPupa, getTeam_ID());
				if (Fuerza>0)
				{
					eqTmp.showTeam();
				}
				// damage to the launcher's own team counts against it
				if (eqTmp.getID() == getTeam_ID())
					Fuerza = - Fuerza;
				Pupa += Fuerza;
			}
			return Pupa;
		}
	}
	
	/**
	 * Casts four 40-pixel diagonals from the missile and pushes the first body found on each one
	 * away along that diagonal, with half the grenade explosion energy on each axis.
	 */
	public void Physics_explode() {
		float fx = 0.5f * BreedzPhysics.g_iENERGY_GRANADA_EXPLOSION;
		float fy = 0.5f * BreedzPhysics.g_iENERGY_GRANADA_EXPLOSION;
		Body b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX - 40, (int)MapPosY - 40, null);
		if (b != null)
			b.setForce(-fx, -fy);
		b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX + 40, (int)MapPosY - 40, null);
		if (b != null)
			b.setForce(fx, -fy);
		b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX + 40, (int)MapPosY + 40, null);
		if (b != null)
			b.setForce(fx, fy);
		b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX - 40, (int)MapPosY + 40, null);
		if (b != null)
			b.setForce(-fx, fy);
	}
	
	/**
	 * Advances one step and returns true when the flight is over. A character hit, terrain hit or
	 * physics-body hit sets Ended; leaving the map sideways returns true without setting it.
	 */
	public boolean CalcularTrayectoria(Sprite sFase, ListaOrdenada Equipos) 
	{
		if (Ended)
			return false;
		if (MapPosY>sFase.Height)
		{
			System.out.println(" Out of map ");
			Ended = true;
			return true;
		}
		// Gravity and wind are applied before the direction is read, so the sprite matches the
		// velocity about to be used.
		SpdY+=g_dGravity;
		SpdX+=Viento;
		// pick one of the 8 rotated sprites from the direction of travel
		int Ar = Punto.Argumento(SpdX, SpdY);
		int Status;
		// Each bin is 45 wide and centred on a multiple of 45, so angles from 338 up and below 23
		// share sprite 2. For example, 90 falls in the third bin and picks sprite 0.
		if (Ar<23)
			Status = 2;
		else if (Ar<68)
			Status = 1;
		else if (Ar<113)
			Status = 0;
		else if (Ar<158)
			Status = 7;
		else if (Ar<203)
			Status = 6;
		else if (Ar<248)
			Status = 5;
		else if (Ar<293)
			Status = 4;
		else if (Ar<338)
			Status = 3;
		else
			Status = 2;
		
		MiSprite = Animacion[Status];
		
		Equipos.reset();
		while (!Equipos.end())
		{
			Equipo next = (Equipo)Equipos.next();
			// Tests the segment to the next position. A hit on the launcher itself is ignored, and
			// the loop goes on to the other teams.
			Keko k = next.testProyectil((int)MapPosX, (int)MapPosY, (int)(MapPosX + SpdX), (int)(MapPosY + SpdY), pTemp);
			if (k != null)
			{
				if (k.getID() != m_iLauncher_ID)
				{
					MapPosX = pTemp.x;
					MapPosY = pTemp.y;
					System.out.println(" collision ");
					Ended = true;
					return true;
				} else {
					System.out.println(" Selfinflicted damaged ignored ");
				}
			}
		}
		
		m_iFrames++;
		
		int[] nP2 = sFase.TestLine((int)MapPosX, (int)MapPosY, (int)(MapPosX + SpdX), (int)(MapPosY+SpdY), 8);
		char c = sFase.getSpecialValue();
		// A non-zero special value from the terrain test raises a SPECIAL_AREA event, whether or
		// not the line hit anything.
		if (c > 0) {
			if (Breedz.myBreedz.isGameListener()) {
				GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA, c);
				Breedz.myBreedz.fireGameEvent(e);
			}
		}
		if (nP2 != null)
		{
			MapPosX = nP2[0];
			MapPosY = nP2[1];
			Ended = true;
			
			Physics_explode();
			
			return true;
		}
		
		if (MiSmoke != null)
		{
			
			// Ring buffer: iSmoke only advances after a completed move, and each new puff
			// overwrites the slot 48 steps old.
			MiSmoke[iSmoke%TrailLength] = new GlowPart(8,
									 new Punto((int)MapPosX, (int)MapPosY), 6);
		}
		
		{
			int x0 = (int)MapPosX,
				y0 = (int)MapPosY, 
				x1 = (int)(MapPosX + SpdX),
				y1 = (int)(MapPosY + SpdY);
			Body b = BreedzPhysics.physics_testLineBox(x0, y0, x1, y1, pTemp);
			if (b != null)
			{
				Ended = true;
				double[] v = Punto.NormalizeVector(SpdX, SpdY);
				pTemp.println(" COLLISION ");
				// Moves the hit point back by SIZE along the direction of travel, so the blast
				// lands in front of the body instead of inside it.
				pTemp.x -= v[0]*SIZE;
				pTemp.y -= v[1]*SIZE;
				MapPosX = pTemp.x;
				MapPosY = pTemp.y;
				Breedz.myBreedz.ClickEffect(new point(pTemp, 0xffff0000));
				// The body gets the explosion energy along the unit direction plus a share scaled
				// by the current speed.
				b.setForce((float)(v[0] * BreedzPhysics.g_iENERGY_MISIL_EXPLOSION + SpdX * BreedzPhysics.g_iENERGY_MISIL),
						   (float)(v[1] * BreedzPhysics.g_iENERGY_MISIL_EXPLOSION + SpdY * BreedzPhysics.g_iENERGY_MISIL));
				Physics_explode();
				return true;
			}
		}
		
		// The int field truncates each step's length. For example, a speed of (3, 4) adds 5.
		m_iTotalDistance += Math.sqrt(SpdX*SpdX+SpdY*SpdY);
		
		MapPosX+=SpdX;
		MapPosY+=SpdY;
		
		if ((MapPosX<-100)||(MapPosX>sFase.Width+100)) {
			return true;
		}
		
		iSmoke++;
		
		return false;
	}
	
	/**
	 * The sheet is a 2×2 grid of squares half its width: the top row holds two colour frames and
	 * the bottom row their alpha masks.
	 */
	public static void ParseSprites(Sprite sGrafico, Sprite sTemp) {
		
		sExplosion = new Sprite("ExplosionMisil", sTemp.Width, sTemp.Height, 0xffffffff);
		sExplosion.setAlpha(sTemp, false);
		
		Animacion = new Sprite[8];
		
		int mSize = sGrafico.Width/2;
		
		Animacion[0] = new Sprite(sGrafico, 0, 0, mSize, mSize);
		Animacion[0].setAlpha(new Sprite(sGrafico, 0, mSize, mSize, mSize), true);
		Animacion[1] = new Sprite(sGrafico, mSize, 0, mSize, mSize);
		Animacion[1].setAlpha(new Sprite(sGrafico, mSize, mSize, mSize, mSize), true);
		// Each entry is the one two places earlier rotated right, so even indexes derive from
		// frame 0 and odd indexes from frame 1.
		Animacion[2] = Animacion[0].RotarDer();
		Animacion[3] = Animacion[1].RotarDer();
		Animacion[4] = Animacion[2].RotarDer();
		Animacion[5] = Animacion[3].RotarDer();
		Animacion[6] = Animacion[4].RotarDer();
		Animacion[7] = Animacion[5].RotarDer();
		
		for (int t=0; t<8; t++)
			Animacion[t].FreeContenido(true);
		
		// The source sheet is freed, so callers must not use sGrafico afterwards.
		sGrafico.free();
	}
}
