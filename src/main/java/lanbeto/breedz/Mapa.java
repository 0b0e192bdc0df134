/*
 * Holds a destructible terrain whose per-pixel alpha codes mark the material (destructible, steel,
 * water, platform, spring) and renders each game frame from it. Perfilar builds that terrain
 * either from a sprite or from a compressed byte profile of the kind CrearPerfil produces, binds a
 * skin to each material code, grows grass, and only then sets Ready. Until Ready is set, DameFrame
 * returns the canvas without drawing. Each later DameFrame call advances and draws, in order, the
 * parallax background, back snow, terrain, debris, tombs, teams, projectiles, particles, water and
 * front snow. It also drives turn handoff and the Busy flag on the owning Breedz. Projectiles
 * enter through ActivarProyectil, and explosions received from the network arrive through
 * ParseExplosion and are applied on the next frame.
 */
package lanbeto.breedz;

import java.util.Random;

import support.estructuras.ListaOrdenada;
import support.graphics.rectangle;
import support.zip.Zip;

import system.Punto;
import system.sprite.Sprite;

public class Mapa
{
	/**
	 * Set only at the end of either Perfilar overload, once sFase and its grass exist; DameFrame
	 * draws nothing while it is false.
	 */
	public boolean Ready = false;
	public int MapSizeX = 0;
	public int MapSizeY = 0;
	/**
	 * Material codes stored as the alpha value of each sFase pixel and compared against
	 * getAlphaNew results; setTile binds several of them to a skin sprite.
	 */
	public final static int DESTRUCTABLE = 255;
	public final static int RESPAWN		 = 48;
	public final static int SPECIAL_ACTION = 1;
	public final static int SPECIAL_ACTION_END = 16;
	public final static int SPECIAL_WALL	 = 224;
	public final static int SPECIAL_MUELLE = 250;
	public final static int SPECIAL_WATER  = 94;
	public final static int SPECIAL_PLATFORM = 239;
	public final static int SPECIAL_STEEL	 = 240;
	public final static int RESERVED = 68;
	public Sprite MySprite = null;
	public Sprite sBackground;
	public Sprite sFase = null;
	/**
	 * Ten animation frames of the water strip, cycled through by FaseAnim.
	 */
	Sprite sWater[];
	/**
	 * Parallax factors that scale the camera offset into a background offset; DameFrame recomputes
	 * them on every call.
	 */
	float Fac2PlanoX;
	float Fac2PlanoY;

	Sprite m_sSkinSteel;
	Sprite m_sSkinFase;
	Sprite m_sSkinMuelle;
	Sprite m_sSkinWater;

	int FaseAnim = 0;

	public Punto MapCenter = new Punto();
	public int Frame = 0;

	/**
	 * Center is the camera's top-left in map pixels, and negCenter is its negation, used as the
	 * draw offset for everything placed in map coordinates.
	 */
	Punto Center = new Punto();
	Punto negCenter = new Punto();

	Debris MyDebris;
	Smoke  MySmoke;
	Breedz Father;
	boolean MyTeleport;

	ListaOrdenada Teams;
	ListaOrdenada MisProyectiles;
	Proyectil MyProyectil_Turno;
 
	/**
	 * Prefix printed before every message from println.
	 */
	public static String sTime = "TATER - Mapa    * ";
	public void println(String cad)
	{
		System.out.println(sTime + " " + cad);
	}
	
	public final static int SNOW_MAX = 75;
	/**
	 * Number of live flakes in the back and front snow layers. They are static, so all Mapa
	 * instances share them, and an exception while drawing a layer sets its count to 0 for good.
	 */
	public static int iSnow1 = SNOW_MAX;
	public static int iSnow2 = SNOW_MAX;
	
	/**
	 * Creates a new instance of Mapa
	 */
	public Mapa(Sprite sSkinFase, Sprite sSkinWater, Sprite sSkinSteel, Sprite sSkinMuelle, Sprite sBackground_, int iWidth, int iHeight, Sprite sWaterCol, Sprite sWaterOp, Breedz MyBreedz) {
		sBackground = sBackground_;
		MapSizeX = iWidth;
		MapSizeY = iHeight;
		Father = MyBreedz;

		sWater = new Sprite[10];
		int a;
		// Each frame keeps the colour sprite but takes as its alpha mask the 50x50 slice of
		// sWaterOp starting at x = a*50, so frame 3 uses x 150..199.
		for (a=0; a<10; a++)
		{
			sWater[a] = new Sprite(sWaterCol, false);
			sWater[a].setAlpha(new Sprite(sWaterOp, a*50, 0, 50, 50), true);
			sWater[a].FreeContenido(true);
			sWater[a].m_bBackground = true;
		}
		// Both source sprites are freed after the ten frames are built, so the caller must not use
		// them afterwards.
		sWaterCol.free();
		sWaterOp.free();

		m_sSkinWater = sSkinWater;
		m_sSkinSteel = sSkinSteel;
		m_sSkinFase = sSkinFase;
		m_sSkinMuelle = sSkinMuelle;


		MyRandom = new Random();

		SnowMasa1 = new double[SNOW_MAX];
		SnowX1 = new double[SNOW_MAX];
		SnowY1 = new double[SNOW_MAX];

		SnowMasa2 = new double[SNOW_MAX];
		SnowX2 = new double[SNOW_MAX];
		SnowY2 = new double[SNOW_MAX];



		MisProyectiles = new ListaOrdenada();
	}

	public void Perfilar(Sprite sPerfil)
	{
		Breedz.LoadReport("Setting up Map");
		sFase = sPerfil;
		// The sprite serves as its own alpha source, so its existing alpha values become the
		// material codes.
		sFase.setAlphaFase(sPerfil);
		sFase.FreeContenido(false);

		sFase.setTile((char)DESTRUCTABLE, m_sSkinFase, false);
		sFase.setTile((char)SPECIAL_STEEL, m_sSkinSteel, false);
		sFase.setTile((char)SPECIAL_WATER, m_sSkinWater, false);
		sFase.setTile((char)SPECIAL_PLATFORM, m_sSkinFase, false);
		// Only the spring skin is registered with the flag set to true.
		sFase.setTile((char)SPECIAL_MUELLE, m_sSkinMuelle, true);

		Breedz.LoadReport("Grass");
		PonerHierba();
		
		Breedz.LoadReport("End Map");

		Ready = true;
		
	}

	public void Perfilar(byte[] Perfil)
	{
		//Descomprimimos el Perfil y lo cargamos
		int sFaseSize = MapSizeX * MapSizeY;

		// Decompression starts at index 1, which skips the header byte that CrearPerfil writes at
		// index 0, and expects exactly MapSizeX*MapSizeY bytes.
		byte[] bs = Zip.Descomprimir(Perfil, 1, sFaseSize);

		sFase = m_sSkinFase.TileNew(MapSizeX, MapSizeY);
		sFase.FreeContenido(false);

		sFase.setAlphaFase(bs);

		sFase.setTile((char)SPECIAL_STEEL, m_sSkinSteel, false);
		sFase.setTile((char)SPECIAL_WATER, m_sSkinWater, false);
		sFase.setTile((char)SPECIAL_PLATFORM, m_sSkinFase, false);
		sFase.setTile((char)SPECIAL_MUELLE, m_sSkinMuelle, true);

		PonerHierba();

		Ready = true;
	}

	/**
	 * Produces one byte per map pixel holding its real alpha code, compresses them, and returns a
	 * header byte followed by the compressed data; Perfilar(byte[]) reads the same layout.
	 */
	public byte[] CrearPerfil(byte Cabecera)
	{
		int sFaseSize = MapSizeX * MapSizeY;
		byte[] Tmp = new byte[sFaseSize];

		Tmp[0] = Cabecera;
		int a;
		for (a=0; a<sFaseSize; a++)
		{
			Tmp[a] = (byte)sFase.getRealAlpha(a);
		}

		Tmp = Zip.Comprimir(Tmp);

		byte[] toRet = new byte[Tmp.length+1];
		toRet[0] = Cabecera;
		for (a=0; a<Tmp.length; a++)
		{
			toRet[a+1] = Tmp[a];

		}
		

		return toRet;
	}

	Random MyRandom;


	/**
	 * Paints grass onto every surface pixel: for each column it scans down row by row, and
	 * wherever an empty pixel (alpha 0) sits above an opaque one, it fills a green strip downward
	 * from that pixel.
	 */
	private void PonerHierba()
	{
		boolean Fin = false;
		int c, offX, y, Length, nCol, l;

		// Crecia Horizontalmente
		y=0;

		for(offX=0;offX<sFase.Width;offX++)
		{

 			while(!Fin)
			{
				//Si esta libre y debajo ocupado
				if ( (sFase.Contenido[offX+y] & 0xFF000000) == 0 && (sFase.Contenido[offX+y+sFase.Width] & 0xFF000000) == 0xFF000000 )
				{

					// Strip length in rows is 12..15 (abs of nextInt % 4 is 0..3), kept as a count
					// of Width-sized steps because pixels are addressed linearly.
					Length = (Math.abs(MyRandom.nextInt() % 4) + 12) * sFase.Width;

					c=0;
					l=64;
					while(c < Length)
					{
						// Green starts at 80..127 on the first row, since l is 64, and rises by 5
						// per row as l shrinks; row 14 gets 150..197. The value is stored in the
						// green byte of an opaque pixel.
						nCol = Math.abs(MyRandom.nextInt() % 48) + 144  - l;
						sFase.Contenido[offX+y+c] = 0xFF000000 | ( nCol<<8);
						c+=sFase.Width;
						l-=5;
					}

					

				}

				y+=sFase.Width;
				// The scan stops 16 rows above the bottom, so even the longest strip (15 rows) and
				// the look-ahead one row down stay inside Contenido.
				if (y>=(sFase.Height-16) * sFase.Width)
					Fin = true;
			}
			y = 0;
			Fin = false;
			// Reports loading progress once per column.
			Breedz.LoadedMore();
		}

	}

	/**
	 * Turns a screen point into map coordinates in place by adding the current camera position.
	 */
	public void Convert2Map(Punto p)
	{
		p.x = MapCenter.x + p.x;
		p.y = MapCenter.y + p.y;
	}

	/**
	 * True only when the pixel under the screen point (x, y), shifted by the camera, holds the
	 * DESTRUCTABLE code.
	 */
	public boolean IsClickOnMap(int x, int y)
	{
		int pos = MapCenter.x+x + (MapCenter.y+y) * sFase.Width;
		return ( sFase.getAlphaNew(pos) == DESTRUCTABLE);
	}

	public boolean IsInside(int x, int y)
	{
		int pos =x + sFase.Width * y;
		return ( sFase.getAlphaNew(pos) == DESTRUCTABLE);
	}


	/**
	 * Used for explosions received over the network. It only affects projectiles flagged
	 * m_bNetwork: it moves the projectile to the impact point and marks it, and DameFrame then
	 * explodes it on its next pass.
	 */
	public void ParseExplosion(Punto nPosition, int IDProyectil)
	{
		Proyectil MyProyectil = (Proyectil)MisProyectiles.search(IDProyectil);
		if (MyProyectil != null && MyProyectil.m_bNetwork)
		{
			MyProyectil.MapPosX = nPosition.x;
			MyProyectil.MapPosY = nPosition.y;
			MyProyectil.setNetExplode(nPosition);
		}
	}

	double SnowMasa1[];
	double SnowX1[];
	double SnowY1[];

	double SnowMasa2[];
	double SnowX2[];
	double SnowY2[];

	/**
	 * Al estar en Modo NetWork:
	 * - En el equipo Local desaparece inmediatamente.
	 * - Cuando en un equipo Remoto siendo Host recibira un Shot, debe mandar un Explode.
	 * - En el equipo remoto se Recibira un explote y explotara el misil.
	 */
	public Sprite DameFrame(int PixSizeX, int PixSizeY, ListaOrdenada Tumbas, Punto nCenter)
	{
		// Parallax factor example: a 1000-pixel background, a 640-pixel view and a 2000-pixel map
		// give (1000-640)/2000 = 0.18, so a camera x of 1000 shifts the background by -180.
		Fac2PlanoX = (float)(sBackground.Width-PixSizeX) / (float)sFase.Width;
		Fac2PlanoY = (float)(sBackground.Height-PixSizeY) / (float)sFase.Height;

		//Si en el siguiente Frame llegaron ha terminar, prevenir un Salto.
		boolean StillFlyin = false;

		// On first use, creates the canvas at the view size and scatters both snow layers at
		// random map positions.
		if (MySprite == null)
		{
			MySprite = new Sprite("dMapa", 1, 1);
			MySprite.m_bUseAcceleration = true;
			MySprite.freeIfCanvas();
			MySprite.Width = PixSizeX;
			MySprite.Height = PixSizeY;


			int a;
			double vm;
			for (a=0; a<SNOW_MAX; a++)
			{
				// Back-layer flakes get a mass of 0.5..1.49; the front layer below uses 1.5..3.48.
				// Mass sets both fall speed and how strongly the wind pushes a flake.
				vm = 0.5 + ( Math.abs(Math.abs(MyRandom.nextInt() % 100)/100.0));
				SnowMasa1[a] = vm;
				SnowX1[a] = (Math.abs(MyRandom.nextInt() % MapSizeX));
				SnowY1[a] = (Math.abs(MyRandom.nextInt() % MapSizeY));
			}


			for (a=0; a<SNOW_MAX; a++)
			{
				vm = 1.5 + ( Math.abs(Math.abs(MyRandom.nextInt() % 100)/50.0));
				SnowMasa2[a] = vm;
				SnowX2[a] = (Math.abs(MyRandom.nextInt() % MapSizeX));
				SnowY2[a] = (Math.abs(MyRandom.nextInt() % MapSizeY));
			}
			
		}

		if (!Ready)
		{
			return MySprite;
		}

		
		int a=0;


		// Turn mode: the camera centres on the turn projectile while it flies. Once the projectile
		// has finished, a local one is cleared and the turn passes to the next player.
		if (!Breedz.m_bTiempoReal)
		{
			if (MyProyectil_Turno != null)
			{
				if (!MyProyectil_Turno.Finished())
				{
					// Determinar a donde apuntar
					nCenter.s(((int)MyProyectil_Turno.MapPosX - PixSizeX/2), ((int)MyProyectil_Turno.MapPosY - PixSizeY/2) );
				}
				else
				{
					if (MyProyectil_Turno.Local)
					{
						MyProyectil_Turno = null;
						Father.PasarTurno();
					}
				}
			}
		}

		MySprite.canvas_save();
		MySprite.canvas_scale();

		Center.set(nCenter);


		MapCenter.set(Center);
		negCenter.x = -Center.x;
		negCenter.y = -Center.y;

// Dibujar Fondo
		MySprite.setBackground(sBackground, (int)(-(float)Center.x * Fac2PlanoX), (int)(-(float)Center.y * Fac2PlanoY));

		int x;

		//Nieve Detras

		try { 
			// Each flake drifts by wind times mass and falls by its mass. Its screen x wraps
			// modulo MapSizeX, and a negative remainder is shifted back into range.
			for (a=0; a<iSnow1; a++)
			{
				SnowX1[a] = SnowX1[a] + (Breedz.Viento * SnowMasa1[a]);
				SnowY1[a] = SnowY1[a] + (SnowMasa1[a]);
				x = ((int)SnowX1[a]-Center.x) % MapSizeX;
				if (x<0) x=MapSizeX+x;
				MySprite.PutPixelBackground(x, ((int)SnowY1[a]-Center.y) % MapSizeY, -1);
			}
		} catch (Exception e) { iSnow1=0; }

		MySprite.setFase(sFase, negCenter.x, negCenter.y);

		//Draw Debris
		Father.physics_draw(sFase, negCenter.x, negCenter.y);

		//Tumbas
		Tumbas.reset();
		while (!Tumbas.end())
		{
			Tumba nTumba = (Tumba)Tumbas.next();

			// A tomb that throws is reported through postCrash without stopping the other tombs.
			try { nTumba.CalcularTrayectoria(sFase);
				  nTumba.Imprimir(MySprite, negCenter.x, negCenter.y);
			} catch (Exception e) { Father.postCrash(e); }
		}

		//Keko debajo
		Teams.reset();
		// This first pass only updates physics, so StillFlyin is known before the teleport and
		// Busy checks; drawing happens in the separate pass that follows. A team that throws is
		// reported and removed.
		while (!Teams.end())
		{
			Equipo eq = (Equipo) Teams.next();
			if (eq != null)
			{
				try {
					eq.CalcularTrayectoria(sFase, null);
					if (eq.stillFlyin()) StillFlyin = true;
				}
				catch (Exception e) { Father.postCrash(e); Teams.remove(eq.getID()); };
			}
		}

		//En Modo pelicula esperar al telporte
		if (MyTeleport && !StillFlyin)
		{
			MyTeleport = false;
			Father.PasarTurno();
		}

		Teams.reset();
		while (!Teams.end())
		{
			Equipo eq = (Equipo) Teams.next();
			if (eq != null)
			{
				eq.Imprimir(MySprite, negCenter.x, negCenter.y);
			}
		}


		// Busy clears when nothing is flying; in turn mode it also needs the turn projectile to
		// have Ended.
		if (!Breedz.m_bTiempoReal)
		{
			if (!StillFlyin)
				if (MyProyectil_Turno != null && MyProyectil_Turno.Ended)
					Father.Busy = false;
		}
		else
		{
			if (!StillFlyin)
			{
				Father.Busy = false;
			}
		}

		//Proyectiles
		Proyectil MyProyectil = MyProyectil_Turno;
		MisProyectiles.reset();
		try {
			// Each projectile either explodes or is drawn. A projectile received from the network
			// never explodes from its own trajectory; it waits for ParseExplosion.
			for ( MyProyectil = (Proyectil)MisProyectiles.next(); MyProyectil != null; MyProyectil = (Proyectil)MisProyectiles.next())
			{

				boolean bPintarExplosion = false;

				//Si es una explosion recibida por network el proyectil estara muerto
				if (MyProyectil.isNetExplosion())
				{
					MyProyectil.Explotar(sFase , MySprite, negCenter.x, negCenter.y, Teams);
					bPintarExplosion = true;
				}
				else if (MyProyectil.CalcularTrayectoria(sFase, Teams))
				{

					//Si no es un proyectil recibido por network, enviar la explosion para todos

					if (!MyProyectil.m_bNetwork)
					{
						int teamID = MyProyectil.getTeam_ID();

						Equipo eqTmp = (Equipo)Teams.search(teamID);

						if (Breedz.MiRedBreedz != null)
						{
							/**
							 * Enivar PUnto de explosion para Deformación del Mapa.
							 */
							Punto pExp = new Punto((int)MyProyectil.MapPosX, (int)MyProyectil.MapPosY);

							// The explosion is sent at most once per projectile, even if the
							// impact is detected again.
							if (!MyProyectil.m_bExplosionNetworkSent)
							{	
								Breedz.MiRedBreedz.EnviarExplosion(pExp, MyProyectil.Unique_ID);
								MyProyectil.m_bExplosionNetworkSent = true;
							}
							else
								println("!! m_bExplosionNetworkSent ");
						}

						// Local impact: deforms the terrain, and the score Explotar returns is
						// credited to the firing team if that team is still listed.
						int explotar = MyProyectil.Explotar(sFase , MySprite, negCenter.x, negCenter.y, Teams);

						if (eqTmp != null)
							eqTmp.SumarPuntos(explotar);

						bPintarExplosion = true;
					}
				}



				if (bPintarExplosion)
				{
					// A new explosion replaces any earlier debris and smoke, so only the latest
					// pair is drawn.
					MyDebris = new Debris(24, new Punto((int)MyProyectil.MapPosX, (int)MyProyectil.MapPosY));
					MySmoke = new Smoke(40, new Punto((int)MyProyectil.MapPosX, (int)MyProyectil.MapPosY), MyProyectil.MaxPupa);
					MisProyectiles.remove(MyProyectil.Unique_ID);
				}
				else
					MyProyectil.Imprimir(MySprite, negCenter.x, negCenter.y);
			}
		} catch (Exception e) { MisProyectiles.remove(MyProyectil.Unique_ID); Father.postCrash(e); }


		//Pintar las particulas encima si no terminaron
		if (MyDebris != null)
			MyDebris.Imprimir(MySprite, negCenter.x, negCenter.y);

		if (MySmoke != null)
			MySmoke.Imprimir(MySprite, negCenter.x, negCenter.y);




		//Dibujar Agua
		int WaterHeight = sFase.Height - (sWater[0].Height + Center.y);
		if (Breedz.g_bDrawWater)
		for (int c=0; c<MapSizeX; c+=sWater[0].Width)
		{
			MySprite.SobreImprimir(sWater[FaseAnim], c - Center.x, WaterHeight);
		}
		

		Father.FrameEvents(sFase, negCenter.x, negCenter.y);

		// The animation advances even when water drawing is off, cycling 0..9.
		FaseAnim++;
		FaseAnim %= 10;


		//Nieve Delante
		try {
			for (a=0; a<iSnow2; a++)
			{
				SnowX2[a] = SnowX2[a] + (Breedz.Viento * SnowMasa2[a]);
				SnowY2[a] = SnowY2[a] + (SnowMasa2[a]);
				x = ((int)SnowX2[a]-Center.x) % MapSizeX;
				if (x<0) x=MapSizeX+x;
				MySprite.PutPixelGordo(x, ((int)SnowY2[a]-Center.y) % MapSizeY, -1);
			}
		} catch (Exception e) { iSnow2 = 0; }

		

		return MySprite;
	}



	public void setTeams(ListaOrdenada Teams)
	{
		this.Teams = Teams;
	}


	/**
	 * In turn mode, the projectile becomes the one the camera follows and that ends the turn. In
	 * real-time mode, it is added to the list keyed by Unique_ID.
	 */
	public void ActivarProyectil(Proyectil nProyectil)
	{
		if (!Breedz.m_bTiempoReal)
		{
			MyProyectil_Turno = nProyectil;
		}
		else
		{
			MisProyectiles.add(nProyectil, nProyectil.Unique_ID);
		}
	}

	public boolean isProyectil(int nProyectilID)
	{
		Object proyectil = MisProyectiles.search(nProyectilID);
		return (proyectil != null);
	}

	public void ActivarTeleport()
	{
		MyTeleport = true;
	}

	/**
	 * Drops every reference and destroys the particle effects. After this, DameFrame would
	 * dereference the nulled fields, so it must not be called.
	 */
	public void destroy()
	{
		Father = null;

		SnowMasa1 = null;
		SnowX1 = null;
		SnowY1 = null;

		SnowMasa2 = null;
		SnowX2 = null;
		SnowY2 = null;

		MySprite = null;
		sBackground = null;
		sFase = null;
		sWater = null;
		Teams = null;
		MisProyectiles = null;
		MyProyectil_Turno = null;

		if (MyDebris != null)
			MyDebris.destroy();
		MyDebris = null;

		if (MySmoke != null)
			MySmoke.destroy();

		MySmoke = null;

		m_sSkinFase = null;
		m_sSkinWater = null;
		m_sSkinSteel = null;
		m_sSkinMuelle = null;

		Center = null;
		negCenter = null;
	}

	/**
	 * Drops a point at a random spot in the area. If the point starts inside terrain, it climbs
	 * until it is free; if it starts free, it falls until it touches terrain and then steps back
	 * one pixel. Returns false if it reaches the top or bottom edge, leaving p at that edge. maxX
	 * and maxY must be positive.
	 */
	public boolean getFreePosBottomUp(Keko nKeko, Punto p, rectangle rArea, int maxX, int maxY)
	{

		p.x = rArea.left + Math.abs(MyRandom.nextInt() % maxX);
		p.y = rArea.top + Math.abs(MyRandom.nextInt() % maxY);

		if (nKeko.Collide(sFase, p.x, p.y))
		{
			while(p.y > rArea.top)
			{
				if (!nKeko.Collide(sFase, p.x, p.y))
				{
					return true;
				}
				p.y--;
			}
		}
		else
		{
			while(p.y < rArea.bottom)
			{
				p.y++;
				if (nKeko.Collide(sFase, p.x, p.y))
				{
					p.y--;
					return true;
				}
			}
		}
		return false;
	}

	public Punto getFreePos(Keko nKeko, int NetID )
	{
		boolean bAreaPosition = false;
		rectangle rArea;
		// Ten respawn slots: NetID 23 uses slot 3. A slot is used only if its rectangle exists and
		// has more than one point; otherwise the whole map, inset by one pixel, is used.
		int iSpawnPos = NetID % 10;


		if (Sprite.FaseRespawn != null && Sprite.FaseRespawn[iSpawnPos] != null && Sprite.FaseRespawn[iSpawnPos].points > 1)
		{
			rArea = Sprite.FaseRespawn[iSpawnPos];
			bAreaPosition = true;
		}
		else
		{
			rArea = new rectangle(1, 1, sFase.Width-1, sFase.Height-1, 0);
		}
		

		int newX = 0;
		int newY = 0;
		int maxX = rArea.right - rArea.left;
		int maxY = rArea.bottom - rArea.top;
		// Clamped to 1 so the modulo in the random picks never divides by zero.
		if (maxX <= 0) maxX = 1;
		if (maxY <= 0) maxY = 1;


		Punto p;

		if (bAreaPosition)
		{

			while (newY==0)
			{
				
				// Picks random points until one is free, then lets it fall to the first colliding
				// row or to bottom-1. Unlike getFreePosBottomUp, it does not step back.
				do
				{
					newX = rArea.left + Math.abs(MyRandom.nextInt() % maxX);
					newY = rArea.top + Math.abs(MyRandom.nextInt() % maxY);
				} while ( nKeko.Collide(sFase, newX, newY) );

				while (!nKeko.Collide(sFase, newX, newY) && newY < rArea.bottom-1)
				{
					newY++;
				}

			}

			p = new Punto(newX, newY);

			//si no es buena posicion ir al centro
			if (!rArea.isInside(newX, newY))
			{
				// If the landing point falls outside the respawn rectangle, the rectangle's middle
				// point is used instead.
				p = rArea.middlePoint();
			}

			p.println(" Respawn ");
		}
		else
		{
			Punto p1 = new Punto();

			// Up to ten bottom-up drops. If all of them fail, p1 still holds the last attempt,
			// which sits on an area edge, and that point is returned.
			int nAttempts = 10;
			boolean bpos = false;

			while (!bpos && nAttempts > 0)
			{
				bpos = getFreePosBottomUp(nKeko, p1, rArea, maxX, maxY);
				nAttempts--;
			}

			p = new Punto(p1.x, p1.y);
		}

		return p;
	}

}
