/*
 * Simulates a grenade projectile that falls under gravity, spins through eight sprite frames
 * according to its horizontal speed, and bounces off team kekos, physics bodies and stage terrain,
 * leaving a smoke trail in its last ticks. CalcularTrayectoria advances one tick and returns true
 * once the grenade ends. Explotar then cuts the explosion sprite out of the stage, invalidates
 * physics in that box, fires an event, sound and vibration, and sums damage over the teams.
 * ParseSprites must run before any constructor, because the constructor reads Animacion; destroy
 * drops the shared sprites again.
 */
package lanbeto.breedz;

import java.util.Random;

import net.phys2d.raw.Body;

import support.estructuras.ListaOrdenada;
import support.graphics.line;
import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public class Granada extends Proyectil {
	static Sprite []Animacion;
	
	static Random MiRandom;
	static Sprite sExplosion;
	
	/**
	 * Frame edge in pixels; drawing at MapPos minus SIZE / 2 centres the frame on the grenade
	 * position.
	 */
	private static int SIZE = 16;
	int iSmoke = 0;
	/**
	 * MiSmoke is a ring of TrailLength slots and iSmoke counts every puff, so the 49th puff lands
	 * in slot 0 and replaces the oldest.
	 */
	int TrailLength = 48;
	/**
	 * The trail is recorded and drawn only while TTL is below this value, that is, in the last
	 * ticks before the fuse runs out.
	 */
	int TimeSmoke = 10;

	int Status = 0;
	int Frames = 0;
	/**
	 * Counts consecutive ticks for which isInside is true at the grenade position; after more than
	 * 3 such ticks each tick returns before moving.
	 */
	public int m_iInside = 0;
	Punto pTemp = new Punto();
	public int TTL;
	public int Bounce;
	
	GlowPart[] MiSmoke;
	
	Sprite MiSprite;
	
	public Granada(Punto nPos, double[] Vector, Keko Launcher, int kekoID, int UniqueID, int TTL, int Bounce, boolean bNetwork) {
		m_iTotalDistance = 0;
		m_bNetwork = bNetwork;
		m_iLauncher_ID = kekoID;
	    // Outside limit-one and network mode the passed UniqueID is ignored and the current
	    // milliseconds, truncated to int, are used instead.
	    if(!Breedz.g_bLIMIT_ONE_MISSILE && !bNetwork)
			Unique_ID = (int)System.currentTimeMillis();
	    else
	    	Unique_ID = UniqueID;
		m_pStartPos = nPos;
		Tipo = 1;
		Ended = false;
		MaxPupa = 75;
		this.TTL = TTL;
		this.Bounce = Bounce;
		Local = (Launcher != null);
		MiSmoke = new GlowPart[TrailLength];
		
		MapPosX = nPos.x;
		MapPosY = nPos.y;
		
		// Truncates toward zero to three decimals, so 1.23456 becomes 1.234; the Y component is
		// also negated.
		SpdX = ((double)(int)(Vector[0] * 1000)) / 1000;
		SpdY = -((double)(int)(Vector[1] * 1000)) / 1000;

		// Unit direction of the initial velocity, scaled to 30-pixel steps for pushing the grenade
		// clear of the launcher.
		double[] vec = Punto.NormalizedVector(new Punto((int)MapPosX, (int)MapPosY), new Punto((int)(MapPosX + SpdX), (int)(MapPosY + SpdY)));
		vec[0] *= 30;
		vec[1] *= 30;
		
		MiSprite = Animacion[Status];
		if(Launcher != null) {
			// Avanza la granada hasta que deja de tocar al lanzador
				for(int c = 0; (Launcher.testProyectil((int)MapPosX, (int)MapPosY, (int)(MapPosX + vec[0]), (int)(MapPosY + vec[1])) != null); c++) {
					MapPosX += vec[0];
					MapPosY += vec[1];
				}
		}
	}

	public static void destroy() {
		Animacion = null;
		sExplosion = null;
	}
	
	/**
	 * Smoke is drawn in two passes: even slots go before the grenade sprite and odd slots after
	 * it. Once Ended is set, the sprite is skipped and TimeToWait drops by one per call.
	 */
	public void Imprimir(Sprite sFase, int offX, int offY) {	
		if(TTL < TimeSmoke && MiSmoke != null) {
			for(int a = 0; a < TrailLength; a+=2) {
				if(MiSmoke[a] != null)
					MiSmoke[a].Imprimir(sFase, offX, offY);
			}
		}
		if(!Ended)
			sFase.SobreImprimir(MiSprite, (int)MapPosX + offX - SIZE / 2, (int)MapPosY + offY - SIZE / 2);
		else
			TimeToWait--;
		if(TTL < TimeSmoke && MiSmoke != null) {
			for(int a = 1; a < TrailLength; a+=2) {
				if(MiSmoke[a] != null)
					MiSmoke[a].Imprimir(sFase, offX, offY);
			}
		}
	}
	
	public Punto getCenter() {
		// Returns the top-left corner that centres the explosion sprite on the grenade, not the
		// centre point itself.
		return new Punto((int)MapPosX - sExplosion.Width / 2, (int)MapPosY - sExplosion.Height / 2);
	}
	
	public int Explotar(Sprite sFase, Sprite sFrame, int offX, int offY, ListaOrdenada Equipos) {
		int toRet = 0;
		
		// A networked grenade returns 0 until isNetExplosion reports a point, then explodes at
		// pNetExplosion and never runs the damage loop.
		if(m_bNetwork) {
			if(!isNetExplosion()) return 0;
			Punto pExp = new Punto(pNetExplosion.x - sExplosion.Width / 2, pNetExplosion.y - sExplosion.Height / 2);
			sFase.Restar(sExplosion, pExp.x, pExp.y);
			sFrame.SobreImprimir(sExplosion, pExp.x + offX, pExp.y + offY);
			BreedzPhysics.physics_Invalidate(pExp.x, pExp.y, sExplosion.Width, sExplosion.Height);
			if(Breedz.myBreedz.isGameListener()) {
				GameEvent e = new GameEvent(this, GameEvent.EXPLOSION, Unique_ID);
				Breedz.myBreedz.fireGameEvent(e);
			}
			Breedz.SoundPlay(2);
			Breedz.myBreedz.Vibrate(150, GameEvent.EXPLOSION);
			return 0;
		}else {
			BreedzPhysics.physics_removeBullet(physicsBody);
		}
		// Below the stage there is no crater and no damage.
		if(MapPosY > sFase.Height) {
			return 0;
		}

		int xPos = (int)MapPosX - sExplosion.Width / 2;
		int yPos = (int)MapPosY - sExplosion.Height / 2;

		sFase.Restar(sExplosion, xPos, yPos);
		sFrame.SobreImprimir(sExplosion, xPos + offX, yPos + offY);
		
		BreedzPhysics.physics_Invalidate(xPos, yPos, sExplosion.Width, sExplosion.Height);
		if(Breedz.myBreedz.isGameListener()) {
			GameEvent e = new GameEvent(this, GameEvent.EXPLOSION, Unique_ID);
			Breedz.myBreedz.fireGameEvent(e);
		}
		Breedz.SoundPlay(2);
		Breedz.myBreedz.Vibrate(150, GameEvent.EXPLOSION);
		int Fuerza;
		Equipos.reset();
		while(!Equipos.end()) {
			Equipo eqTmp = (Equipo)Equipos.next();
			Fuerza = eqTmp.DamageInflicted((int)MapPosX, (int)MapPosY, MaxPupa, getKeko_ID());
	        // Damage to the thrower's own team counts against the total: 40 to an enemy and 15 to
	        // the own team returns 25.
	        if(eqTmp.getID() == getTeam_ID())
	        	Fuerza = -Fuerza;
	        toRet += Fuerza;
		}
		return toRet;
	}
	
	/**
	 * Returns true only on the tick the grenade ends, whether by falling below the stage or by the
	 * fuse running out; every other call returns false, including calls made after it has ended.
	 */
	public boolean CalcularTrayectoria(Sprite sFase, ListaOrdenada Equipos) {
		if(Ended) return false;
	    if(TTL < TimeSmoke && MiSmoke != null) {
	    	MiSmoke[iSmoke % TrailLength] = new GlowPart(8, new Punto((int)MapPosX, (int)MapPosY), 6);
	    	iSmoke++;
	    }		
		if(MapPosY > sFase.Height) {
			Ended = true;
			return true;
		}
		TTL--;
		if(TTL <= 0) {
			{
			    // On fuse expiry, the first body found along each of four 40-pixel diagonals gets
			    // half the explosion energy, with signs pointing away from the grenade.
			    float fx = 0.5F * BreedzPhysics.g_iENERGY_GRANADA_EXPLOSION;
			    float fy = 0.5F * BreedzPhysics.g_iENERGY_GRANADA_EXPLOSION;
			    Body b = null;
			    b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX - 40, (int)MapPosY - 40, null);
			    if(b != null) b.setForce(-fx, -fy);
			    b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX + 40, (int)MapPosY - 40, null);
			    if(b != null) b.setForce(fx, -fy);
			    b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX + 40, (int)MapPosY + 40, null);
			    if(b != null) b.setForce(fx, fy);
			    b = BreedzPhysics.physics_testLineBox((int)MapPosX, (int)MapPosY, (int)MapPosX - 40, (int)MapPosY + 40, null);
			    if(b != null) b.setForce(-fx, fy);
			}

		    Ended = true;
		    return true;		    
		}
		SpdY += Proyectil.g_dGravity;
		// Above 2 the frame steps forward and below -2 it steps back; adding 8 keeps the index in
		// 0..7, so frame 0 steps back to 7.
		if(SpdX > 2)
			Status = (Status + 1) % 8;
		else if(SpdX < -2)
			Status = (Status - 1 + 8) % 8;
		MiSprite = Animacion[Status];
		//Proyectil Colisión con los límites del mapa
		if(sFase.isInside((int)MapPosX, (int)MapPosY)) {
			if(m_iInside > 3) {
			    return false;
			}
			m_iInside++;
		}else
			m_iInside = 0;
			
		//Proyectil Colisión granada con kekos físico
	    if(Frames > 0) {
	    	Equipos.reset();
	    	while(!Equipos.end()) {
	    		Equipo eTmp = (Equipo)Equipos.next();
	    		Keko k = eTmp.testProyectil((int)MapPosX, (int)MapPosY, (int)(MapPosX + SpdX), (int)(MapPosY + SpdY), pTemp);
			    if(k != null) {
					MapPosX = pTemp.x;
					MapPosY = pTemp.y - 2;
					SpdX = -SpdX * Bounce / 10;
					SpdY = -SpdY * Bounce / 10;
			    	return false;
			    }
	    	}
	    }
		Frames++;

		//Proyectil Colisión granada con objetos físico
		int x0 = (int)MapPosX, y0 = (int)MapPosY;
		int x1 = (int)(MapPosX + SpdX), y1 = (int)(MapPosY + SpdY);
		Body b = BreedzPhysics.physics_testLineBox(x0, y0, x1, y1, pTemp);
		if(b != null) {
		    if(Sprite.QUALITY == 2)
		    	Breedz.myBreedz.LineEffects(new line(x0, y0, pTemp.x, pTemp.y, -1711276033));
		    // The body gets a push proportional to the grenade velocity, and the grenade reverses
		    // without changing position.
		    b.setForce((float)SpdX * BreedzPhysics.g_iENERGY_GRANADA, (float)SpdY * BreedzPhysics.g_iENERGY_GRANADA);
			SpdX = -SpdX * Bounce / 10;
			SpdY = -SpdY * Bounce / 10;
			if(Sprite.QUALITY == 2)
				Breedz.myBreedz.ClickEffect(new point(pTemp, -256));
		}else {
			BreedzPhysics.physics_updateBullet(physicsBody, x1, y1);
		}		

		// Terrain hit: entries 0 and 1 feed Rebotar, and entries 4 and 5 give the contact position
		// the grenade jumps to.
		int nP2[] = sFase.TestLine(x0, y0, x1, y1, 8);
		char c = sFase.getSpecialValue();
		if(c > 0 && Breedz.myBreedz.isGameListener()) {
			GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA, c);
			Breedz.myBreedz.fireGameEvent(e);
		}

		if(nP2 != null) {
			double[] nFly = sFase.Rebotar(nP2[0], nP2[1], SpdX, SpdY);
			Breedz.getEnergyPlatformGrenade(nFly, c);
			SpdX = nFly[0] * Bounce / 10;
			SpdY = nFly[1] * Bounce / 10;
	        MapPosX = nP2[4];
	        MapPosY = nP2[5];
			if(Sprite.QUALITY == 2)
				Breedz.myBreedz.LineEffects(new line(x0, y0, (int)MapPosX, (int)MapPosY, -1711341568));
			return false;
		}
		// The grenade moves only when the destination fails the isInside test; otherwise it stays
		// put this tick while gravity keeps adding to SpdY.
		if(!sFase.isInside((int)(MapPosX + SpdX), (int)(MapPosY + SpdY))) {
		    MapPosX += SpdX;
		    MapPosY += SpdY;
		    m_iTotalDistance += Math.sqrt(SpdX * SpdX + SpdY * SpdY);
		}
		if(Sprite.QUALITY == 2)
			Breedz.myBreedz.LineEffects(new line(x0, y0, (int)MapPosX, (int)MapPosY, -1711276288));
		return false;
	}

	/**
	 * sGrafico holds two frames in its top row with their alpha masks directly below. Frames 2 to
	 * 7 are successive right rotations, so even indexes derive from frame 0 and odd indexes from
	 * frame 1.
	 */
	public static void ParseSprites(Sprite sGrafico, Sprite sTemp) {
		sExplosion = new Sprite("Explosion1",sTemp.Width, sTemp.Height, -1);
		sExplosion.setAlpha(sTemp, false);
		Animacion = new Sprite[8];
		Animacion[0] = new Sprite(sGrafico, 0, 0, SIZE, SIZE);
		Animacion[0].setAlpha(new Sprite(sGrafico, 0, SIZE, SIZE,SIZE), true);
		Animacion[1] = new Sprite(sGrafico,SIZE,0,SIZE,SIZE);
		Animacion[1].setAlpha(new Sprite(sGrafico, SIZE, SIZE, SIZE,SIZE), true);
	
		Animacion[2] = Animacion[0].RotarDer();
		Animacion[3] = Animacion[1].RotarDer();
		Animacion[4] = Animacion[2].RotarDer();
		Animacion[5] = Animacion[3].RotarDer();
		Animacion[6] = Animacion[4].RotarDer();
		Animacion[7] = Animacion[5].RotarDer();

		for(int t = 0; t < 8; t++)
			Animacion[t].FreeContenido(true);
		sGrafico.free();
	}
}
