/*
 * Holds the state shared by all projectile kinds: map position and speed, launcher and team IDs,
 * end flags, and the wait counter before removal. Subclasses implement the per-step flight,
 * drawing and explosion. The base supplies the terrain alpha probe that raises special-area events
 * and the hook that stores a network explosion point.
 */
package lanbeto.breedz;

import net.phys2d.raw.Body;

import support.estructuras.ListaOrdenada;
import support.graphics.point;

import system.Punto;
import system.sprite.Sprite;

public abstract class Proyectil 
{
	
	public static boolean g_bLicense_ = true;
	public static final boolean bDebug = false;
	
	public double MapPosX, MapPosY;
	public double SpdX, SpdY;
	public int Tipo;
	public int Unique_ID;
	public int m_iLauncher_ID;
	public int m_iTotalDistance;
	/**
	 * Added to the vertical speed on every flight step by subclasses such as Misil.
	 */
	public static double g_dGravity = 2;
	boolean Ended;
	int MaxPupa;
	public int getTeam_ID() 
	{
		// Team IDs are launcher IDs divided by ten, so launcher 23 belongs to team 2.
		return m_iLauncher_ID/10;
	}
	public int getKeko_ID()
	{
		return m_iLauncher_ID;
	}
	public Punto m_pStartPos;
	
	public Body physicsBody = null;
	
	public int m_iSpecial_Helper = -1;
	
	boolean Local;
	boolean m_bNetwork = false;
	public boolean m_bExplosionNetworkSent = false;
	/**
	 * Counted down by subclasses after the projectile ends; Finished becomes true once it reaches
	 * zero.
	 */
	int TimeToWait = 24;
	
	public int getRealAlpha(Sprite sFase, int offX, int offY) 
	{
		int x = (int)(MapPosX+offX), y = (int)(MapPosY+offY);
		// Outside the terrain the method returns 0. Inside, it also records the sampled point in
		// Sprite.FramePoints.
		if ((x >= 0) && (x<sFase.Width))
			if ((y >= 0) && (y<sFase.Height))
			{
				Sprite.FramePoints.add(new point(x, y, -256));
				return (int)sFase.getRealAlpha(y*sFase.Width+x);
			}
		return 0;
	}
	
	
	Punto pNetExplosion = null;
	public void setNetExplode(Punto pPoint) 
	{
		pNetExplosion = pPoint;
	}
	public boolean isNetExplosion() {
		return pNetExplosion != null;
	}
	
	public void CheckEvents(Sprite sFase) 
	{
		if (Breedz.myBreedz.isGameListener()) {
			int a = getRealAlpha(sFase, 0, 0);
			// Only partial alpha values mark special areas; fully clear (0) and fully solid (255)
			// pixels raise nothing.
			if ((a != 0) && (a != 255)) {
				GameEvent e = new GameEvent(this, GameEvent.SPECIAL_AREA, a);
				Breedz.myBreedz.fireGameEvent(e);
			}
		}
	}
	
	public boolean Finished()
	{
		return TimeToWait <= 0;
	}
	public abstract boolean CalcularTrayectoria(Sprite sFase, ListaOrdenada Equipos);
	public abstract int Explotar(Sprite sFase, Sprite sFrame, int offX, int offY, ListaOrdenada Equipos);
	public abstract void Imprimir(Sprite sFase, int offX, int offY);
	public abstract Punto getCenter();
}
