/*
 * Manages one team of Keko characters: it cuts and tints the team's sprite sets, creates the Kekos
 * locally or from a network message, tracks which one is active, and forwards movement, aim, jump,
 * fire and teleport commands to that one. The first Preparar must run before any Kekos are built;
 * a placement message that arrives earlier is buffered in MensGenerador and replayed at the end of
 * the message-driven Preparar. Most per-Keko methods do nothing until Ready is set, which happens
 * only after MisKekos is filled. The bar, energy and hotspot sprites are static, so they are built
 * once and shared by every team. CrearMensaje writes the same byte layout that ColocarKekos reads,
 * and the two must be kept in step.
 */
package lanbeto.breedz;

import java.util.Random;

import support.font.Fuente;
import support.graphics.point;
import support.process.Network;

import system.Punto;
import system.sprite.Sprite;

/**
 * The status constants below double as indexes into Animaciones, which has 26 slots (0 to 25);
 * OTHER has no animation slot.
 */
public class Equipo
{	public static final int SIZE = 30,QUIETO_E = 0,QUIETO_W = 1,
							SALTANDO_E = 2, SALTANDO_W = 3,
							VOLANDO_N = 4, VOLANDO_NE = 5,VOLANDO_E = 6,
							VOLANDO_SE = 7, VOLANDO_S = 8,VOLANDO_SW = 9,
							VOLANDO_W = 10, VOLANDO_NW = 11, ANDANDO_E = 12,ANDANDO_W = 13,
							APUNTANDO_NNE = 14, APUNTANDO_NE = 15,APUNTANDO_E = 16,
							APUNTANDO_SE = 17, APUNTANDO_SW = 18,APUNTANDO_W = 19,
							APUNTANDO_NNW = 20,APUNTANDO_NW = 21,RESBALANDO_E = 22,
							RESBALANDO_W = 23, CLAVADO = 24,MUERTO = 25,OTHER = 99;//El valor 26 está libre
	
	/**
	 * NRGSIZE_X works out to 100*6/5 = 120, so sNRG holds 120 energy-bar sprites, indexed 0 to
	 * 119.
	 */
	public static final int MaxNRG = 100,BARSIZE_X = 40,BARSIZE_Y = 6, 							
							NRGSIZE_X = (MaxNRG*6)/5,NRGSIZE_Y = 8;

	/**
	 * Added to the gravity passed to the physics variant of CrearKekos before it is stored on each
	 * Keko.
	 */
	public static double LICENSE_GRAVITY = 0d; 
	public boolean m_bAI = false; 
	/**
	 * Prefix that println puts in front of every log line from this class.
	 */
	public static String sTime = "TATER - Equipo  : ";
	/**
	 * NumKekos is the fixed size of MisKekos, while KekosVivos counts the Kekos still alive and is
	 * decremented by MatarKeko.
	 */
	public int m_ID = 0,iColor = 0, NumKekos,KekosVivos;
	/**
	 * ActKeko indexes MisKekos and selects the Keko that receives all movement, aim and fire
	 * commands.
	 */
	int ActKeko = 0,m_iDamageScore = 0;
	public int m_iDeaths = 0, m_iFrags = 0;	
	/**
	 * Holds the last energy total computed by DameNRG, so the bar sprite is only chosen again when
	 * the total changes; it starts at -1 so the first call with a different total picks a sprite.
	 */
	int NRG = -1; 
	/**
	 * m_iLives stays -1 until Preparar runs; DameNRG and getLivesLeft treat negative values as
	 * zero.
	 */
	public byte KekoType,m_iMaxLives = 0, m_iLives = -1;
	public boolean Local = false, Ready = false;
	/**
	 * CanChange is cleared by every move, aim, jump, shot and teleport, which stops CambiarKeko
	 * from switching Kekos in turn mode; MustDie is set once the last Keko is removed.
	 */
	boolean Active = false, CanChange = true, KekosCargados = false,MustDie = false;
	public boolean m_bNRG = true;
	/**
	 * Placement message received before the sprites were loaded, kept here so it can be replayed
	 * later.
	 */
	byte[] MensGenerador;
	/**
	 * dameCenter reuses this object, so every caller receives the same instance and sees it change
	 * on the next call.
	 */
	Punto pCenter = new Punto();

	/**
	 * Slot index equals the Keko number (ID % 10); slots become null when MatarKeko removes a
	 * Keko.
	 */
	Keko MisKekos [];
	Breedz Father;

	Sprite sArrow[], Animaciones[][];
	static Sprite sBarra[],sNRG[], sHotSpot;
	Sprite sNick, sPuntos,spNRG;
	Fuente MiFuente;
	String Nick;

	public void println( String cad )
	{	System.out.println( sTime + cad );
	}

	public Equipo( String Nick, Breedz Padre )
	{	this.Nick = Nick;
		Father = Padre;
	}
	
	public void setID( int id )
	{	m_ID = id;
	}

	public int getID( )
	{	return m_ID;
	}
	
	/**
	 * Reads a team-description message: byte 1 is the Keko type, bytes 2-4 are the RGB color, byte
	 * 5 is lives, byte 6 is the Keko count, and ints at offsets 7 and 11 hold frags and deaths.
	 */
	public void Preparar( Sprite sKeko, Fuente nFuente, Sprite sHotSpot, Sprite sTumbas, Sprite sArrow, byte[] msg, int ID )
	{	int nColor = 0xff000000 | (msg[ 2 ] << 16) & 0x00ff0000 | (msg[ 3 ] << 8) & 0x00ff00 | msg[ 4 ] & 0xff;
		byte nKekoType = msg[ 1 ] , lives = msg[ 5 ], NumKekos = msg[ 6 ];
		m_iFrags = Network.bytes2int( msg, 7 );
		m_iDeaths = Network.bytes2int( msg, 11 );		

		// mismo tipo de Keko que mi equipo y sin color propio
		Equipo t = Father.getMyTeam( );
		// If this team uses the same Keko type as the local team and came with no color (pure
		// 0xff000000), it gets a random color so that the two can be told apart.
		if ( t != null )
			if ( t.KekoType == nKekoType )
				if ( nColor == 0xff000000 )
					nColor = Breedz.getRandomColor( );		
		
		// The int overload fills the fields and the sprites and sets KekosCargados, so the replay
		// below can build the Kekos.
		Preparar( NumKekos, sKeko, nKekoType, nFuente, sHotSpot, sTumbas, sArrow, nColor, lives, ID );
		
		// Replays a placement message that ColocarKekos buffered because it arrived before the
		// sprites existed.
		if ( MensGenerador != null )
            ColocarKekos( MensGenerador );
		
	}

	/**
	 * Stores the team settings and builds every sprite; ColocarKekos and CrearKekos depend on what
	 * this leaves behind.
	 */
	public void Preparar( int NumKekos, Sprite sKeko, byte nKeko, Fuente MiFuente, Sprite sHotSpot, Sprite sTumbas, Sprite sArrow, int nColor, 
            byte lives, int ID )
	{	m_iMaxLives = lives; 
		m_iLives = lives; 
		this.NumKekos = NumKekos;
		KekosVivos = NumKekos;
		// iColor must be set before ParseSprites, because ParseSprites decides whether to tint by
		// testing the field, not its parameter.
		iColor = nColor;
		KekoType = nKeko;
		setID( ID );
		// MiFuente has to be set before the CrearCartel calls below; ParseSprites assigns it again
		// with the same value.
		this.MiFuente = MiFuente;
		ParseSprites( sKeko,sHotSpot,sTumbas,sArrow,MiFuente, iColor );
		sPuntos = MiFuente.CrearCartel( Nick + "::" + m_iDamageScore );
		sNick = MiFuente.CrearCartel( Nick + " " );
		// Set last, so that ColocarKekos only builds Kekos once the sprites and font are in place.
		KekosCargados = true;
	}

	/**
	 * Message layout: byte 1 is the Keko count, bytes 2-5 are the big-endian damage score, and
	 * then come 6 bytes per Keko (id, energy, x high, x low, y high, y low), matching
	 * CrearMensaje.
	 */
	public void ColocarKekos( byte[] msg )
	{	if ( KekosCargados == false )//Si aun no se ha cargado Keko, guardar los datos para luego...
			MensGenerador = msg;
		else//Podemos cargar los Kekos...
		{	MisKekos = new Keko[ NumKekos ];
			m_iDamageScore = 0;
			m_iDamageScore |= (msg[ 2 ] << 24) & 0xff000000;
			m_iDamageScore |= (msg[ 3 ] << 16) & 0x00ff0000;
			m_iDamageScore |= (msg[ 4 ] << 8) & 0x00ff00;
			m_iDamageScore |= msg[ 5 ] & 0xff;
			sPuntos = MiFuente.CrearCartel( Nick + "::" + m_iDamageScore );

			// Each coordinate is rebuilt as an unsigned 16-bit value; for example bytes 0x01 and
			// 0x2C give 256 + 44 = 300.
			for ( int a = 0; a < msg[ 1 ]; a++ )
			{	int KekoID = msg[ 6 + (a*6) ], KekoNRG = msg[ 6 + (a*6) + 1];
				int MapPosX = 0;
				MapPosX |= (msg[ 6+(a*6) + 2 ] << 8 ) & 0xff00;
				MapPosX |= msg[ 6+(a*6) + 3 ] & 0xff;
				int MapPosY = 0;
				MapPosY |= (msg[ 6+(a*6) + 4 ] << 8 ) & 0xff00;
				MapPosY |= msg[ 6+(a*6) + 5 ] & 0xff;

				String n = "";
				// Keko 0 keeps the plain nick and the others get "-id" appended, but only when the
				// team has more than one Keko.
				if ( NumKekos > 1 && KekoID > 0 )
					n = Nick + "-" + KekoID;
				else
					n = Nick;
					
				Father.ClickEffect( new point( MapPosX,MapPosY, 0xFFFFFF00 ) );
				// The global ID is teamID*10 + index, so ID % 10 recovers the slot; search and
				// NetworkDamageInflicted rely on this, which holds only while a team has fewer
				// than 10 Kekos.
				MisKekos[ KekoID ] = new Keko( Father,n,getID( ) * 10 + KekoID, MiFuente, sArrow,sBarra,sHotSpot,Animaciones,new Punto( MapPosX,MapPosY ), KekoNRG,true );
			}
			// The energy bar is recomputed before Ready is set, so per-frame code never sees a
			// half-filled array.
			DameNRG( true );
			Ready = true;
		}
	}

	public void Imprimir( Sprite sFase, int offX, int offY )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					MisKekos[ a ].Imprimir( sFase,offX,offY );
	}

	/**
	 * Returns the active Keko's map position through the shared pCenter; before Ready, or when the
	 * active slot is empty, it returns a fresh (0,0).
	 */
	public Punto dameCenter( )
	{	if ( Ready )
			if ( MisKekos[ ActKeko ] != null )
				return pCenter.set( MisKekos[ ActKeko ].MapPos );
		return ( new Punto( 0,0 ));
	}

	/**
	 * True only when the point lies on a living Keko other than the active one.
	 */
	public boolean isDifferentKekoArea( int x, int y )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					if ( ActKeko != a )
						if ( MisKekos[ a ].isArea( x,y ) == true )
							return true;
		return false;
	}

	public Keko getKekoPosition( int x, int y )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null && MisKekos[ a ].isArea( x,y ) ) 
									return MisKekos[ a ];
		return null;
	}

	/**
	 * Clicking a different Keko makes it active, and in turn mode the choice is sent over the
	 * network; clicking the active one returns true only when bClickAct asks for ClickSelected.
	 */
	public boolean SelectKeko( int x, int y, boolean bClickAct )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					if ( MisKekos[ a ].isArea( x,y ))
					{	if ( ActKeko == a )
						{	if ( bClickAct )
							{	MisKekos[ ActKeko ].ClickSelected( );
								return true;
							}
							return false;
						}
						MisKekos[ ActKeko ].setActive( false );
						ActKeko = a;
						MisKekos[ ActKeko ].setActive( true );
						if (Breedz.m_bTiempoReal == false)
							Father.EnviarKekoActivo( ActKeko );
						return true;
					}
		return false;
	}

	/**
	 * Local creation: with zero Kekos the team is Ready at once and MisKekos stays null; otherwise
	 * each Keko starts at MaxNRG on a free map position.
	 */
	public void CrearKekos( Mapa nMapa, int NetID )
	{	if ( NumKekos == 0 )
			Ready = true;
		else
		{	MisKekos = new Keko[ NumKekos ];
			for ( int a = 0; a < NumKekos; a++ )
			{	String n = "";
				// The first Keko keeps the plain nick and later ones get " a" appended, which uses
				// a space where ColocarKekos uses "-".
				if ( NumKekos > 1 && a > 0 ) 
							n = Nick + " " + a;
				else
					n = Nick;

				MisKekos[ a ] = new Keko( Father,n,getID( ) * 10 + a, MiFuente, sArrow,sBarra,sHotSpot, Animaciones, null, Equipo.MaxNRG,false );
				MisKekos[ a ].MapPos = nMapa.getFreePos( MisKekos[ a ], NetID );
				// A color of -1 is an int with all bits set.
				Father.ClickEffect( new point( MisKekos[ a ].MapPos, -1 ) );
			}

			DameNRG( true );
			Ready = true;
		}
	}

	/**
	 * Physics variant: each Keko gets a blank name, the given mass, and gravity equal to
	 * LICENSE_GRAVITY plus Gravity, and starts Floating so that it drops onto the map.
	 */
	public void CrearKekos( Mapa nMapa, int NetID, double Masa, double Gravity, boolean NRG )
	{	if ( NumKekos == 0 )
			Ready = true;
		else
		{	MisKekos = new Keko[ NumKekos ];
			for ( int a = 0; a < NumKekos; a++ )
			{	String n = " ";
				
				MisKekos[ a ] = new Keko( Father,n,getID( ) * 10 + a, MiFuente, sArrow,sBarra,sHotSpot, Animaciones, null, Equipo.MaxNRG,false );
				MisKekos[ a ].setName( "" );
				MisKekos[ a ].m_Masa = Masa;
				MisKekos[ a ].g_dGravity = Equipo.LICENSE_GRAVITY + Gravity;
				MisKekos[ a ].Floating = true;
				MisKekos[ a ].MapPos = nMapa.getFreePos( MisKekos[ a ], NetID );
				Father.ClickEffect( new point( MisKekos[ a ].MapPos, 0xFF0000FF ));
			}

			// When NRG is false, DameNRG selects the zero-index bar instead of summing energy.
			DameNRG( NRG );
			Ready = true;
		}
	}

	/**
	 * Has no Ready or null checks, so every slot must still hold a Keko when this is called.
	 */
	public void RePosKekos( Mapa nMapa )
	{	for ( int a = 0; a < NumKekos; a++ )
			MisKekos[ a ].RePos( nMapa );
	}

	/**
	 * Forwards the per-frame trajectory step to each living Keko, passing all teams along.
	 */
	public void CalcularTrayectoria( Sprite sFase, Equipo[] Equipos )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					MisKekos[ a ].CalcularTrayectoria( sFase, Equipos );
	}

	/**
	 * Marks every living Keko to die and creates a tombstone at each one; unlike most methods it
	 * does not check Ready.
	 */
	public void NetworkKill( )
	{	for ( int a = 0; a < NumKekos; a++ )
			if ( MisKekos[ a ] != null )
			{	MisKekos[ a ].MustDie = true;
				Father.createTumba( MisKekos[ a ], MisKekos[ a ].ID );
			}
	}

	/**
	 * Returns true while the team is not Ready, so anyone waiting for the team to settle keeps
	 * waiting; otherwise it returns true only if some Keko is still Floating.
	 */
	public boolean stillFlyin( )
	{	if ( Ready )
		{	for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null && MisKekos[ a ].Floating == true )
					return true;
			return false;
		}
		return true;
	}

	/**
	 * Returns the first Keko in array order that the segment hits, and copies the hit point into
	 * ret; ret is left unchanged on a miss.
	 */
	public Keko testProyectil( int OrgX, int OrgY, int EndX, int EndY, Punto ret )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
				{	Punto p = MisKekos[ a ].testProyectil( OrgX, OrgY, EndX, EndY );
					if ( p != null )
					{	ret.set( p );
						return MisKekos[ a ];
					}
				}
		return null;
	}

	/**
	 * Applies remote damage only to the Keko whose slot number equals kekoID, shows a red "- n"
	 * popup for positive damage, and returns the total.
	 */
	public int NetworkDamageInflicted( Punto MapPos, int PosX, int PosY, int Pupa, byte kekoID, int LauncherID )
	{	int damage,toRet = 0;
		if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					if ( MisKekos[ a ].ID % 10 == kekoID )
					{	damage = MisKekos[ a ].NetworkDamageInflicted( MapPos, PosX, PosY, Pupa, LauncherID );
						if ( damage > 0 )
							Father.PointsEffect( new point( MisKekos[ a ].MapPos.x, MisKekos[ a ].MapPos.y, 0xffff0000 ), "- " + damage );
						toRet += damage;
					}
		return toRet;
	}
	
	public void showTeam( )
	{	Keko k;
		for ( int a = 0; a < NumKekos; a++ )
			 k = MisKekos[ a ];			 		
	}
	
	/**
	 * Local damage is tested against every living Keko, and the sum is returned so that the caller
	 * can score it.
	 */
	public int DamageInflicted( int PosX, int PosY, int Pupa, int LauncherID )
	{	int damage,toRet = 0;
		if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
				{	damage = MisKekos[ a ].DamageInflicted( PosX, PosY, Pupa, true, LauncherID );
					if ( damage > 0 )
						Father.PointsEffect( new point( MisKekos[ a ].MapPos.x, MisKekos[ a ].MapPos.y, 0xffff0000 ), "- " + damage );
					toRet += damage;
				}
		return toRet;
	}
	
	/**
	 * A zero change is skipped so that the score label is not rebuilt for nothing.
	 */
	public void SumarPuntos( int nPuntos )
	{	if ( nPuntos != 0 )
		{	m_iDamageScore += nPuntos;
			sPuntos = MiFuente.CrearCartel( Nick + "::" + m_iDamageScore );
		}
	}
	
	/**
	 * Counts the spare lives plus the Kekos that are present and not disabled; for example
	 * m_iLives = 2 with three Kekos, one of them disabled, gives 4.
	 */
	public int getLivesLeft( )
	{	int iLives = 0;
		if ( m_iLives > 0 )
			iLives += m_iLives;
		for ( int a = 0; a < NumKekos; a++ )
			if ( MisKekos[ a ] != null && !MisKekos[ a ].m_bDisabled )
				iLives++;
		return iLives;
	}

	/**
	 * Picks the bar sprite for the fraction of the team's total energy that remains: the Kekos'
	 * energy plus spare lives times MaxNRG, out of (NumKekos + m_iMaxLives) * MaxNRG.
	 */
	public Sprite DameNRG( boolean locNRG )
	{	int nNRG = 0,a;
		// With no Kekos, or when energy display is off, sNRG[0] is used and the NRG cache is left
		// as it was.
		if ( NumKekos == 0 || locNRG == false )
		{	spNRG = sNRG[ 0 ];
			return spNRG;
		}

		for ( a = 0; a < NumKekos; a++ )
			if ( MisKekos[ a ] != null )
				nNRG += MisKekos[ a ].NRG;

		int iLives = m_iLives; 
		if ( iLives < 0 )
			iLives = 0;

		nNRG += iLives * Equipo.MaxNRG;				
		
		if ( nNRG != NRG )
		{	NRG = nNRG;
			final int max = (NumKekos + m_iMaxLives) * Equipo.MaxNRG;
			// Worked example: 2 Kekos, m_iMaxLives = 1, energies 50 and 100, and 1 life left give
			// max = 300 and a total of 250, so the index is 250*120/300 - 1 = 99; a full 300 gives
			// 119, the last entry.
			a = (((nNRG * Equipo.NRGSIZE_X )/max) - 1);
			// A total of zero would give -1, so the index is clamped to 0.
			if ( a < 0 )
				a = 0;
			spNRG = sNRG[ a ];
		}
		return spNRG;
	}

	/**
	 * Moves to the next Keko that is present and not disabled, wrapping around. This is always
	 * allowed in real-time mode; in turn mode it is allowed only while the team is Active and has
	 * not acted yet (CanChange).
	 */
	public void CambiarKeko( )
	{	if ( (Breedz.m_bTiempoReal || CanChange == true ) && KekosVivos >= 1 )
		{	if ( Breedz.m_bTiempoReal || Active == true )
			{	if ( MisKekos[ ActKeko ] != null )
					MisKekos[ ActKeko ].setActive( false );

				// At most NumKekos steps are taken; for example with 3 Kekos, ActKeko = 2 and slot
				// 0 empty, the steps go to 0 (skipped) and then to 1. If no Keko qualifies,
				// NumKekos increments bring ActKeko back to where it started.
				for ( int t = 0; t < NumKekos; t++ )
				{	ActKeko = (ActKeko + 1 ) % NumKekos;
					if ( MisKekos[ ActKeko ] != null )
					if ( !MisKekos[ ActKeko ].m_bDisabled )
					{	MisKekos[ ActKeko ].setActive( true );
						if (Breedz.m_bTiempoReal == false)
							Father.EnviarKekoActivo( ActKeko );
						return ;
					}
				}
			}
		}
	}

	/**
	 * Finds the Keko by identity, empties its slot and decrements KekosVivos, setting MustDie when
	 * none are left; returns who, or null when it is not on this team or the team is not Ready.
	 */
	public Keko MatarKeko( Keko who )
	{	println( "MatarKeko..." + who.ID );
		if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] == who )
				{	KekosVivos--;
					if ( KekosVivos == 0 )
						MustDie = true;
					MisKekos[ a ] = null;
					return who;
				}
		return null;
	}

	/**
	 * Runs the AI and draws its overlay only for Kekos that are present, not marked to die, not
	 * Floating and not in the MUERTO state; it does nothing unless setupAI has been called.
	 */
	public void CalculateAI( Sprite Frame, int Xpos, int Ypos )
	{	if ( m_bAI == true )
		if (MisKekos != null )
		{	for ( int t = 0; t < MisKekos.length; t++ )
			if ( MisKekos[ t ] != null )
			if ( MisKekos[ t ].MustDie == false )
			if ( MisKekos[ t ].Floating == false )
			if ( MisKekos[ t ].Status != MUERTO )
			{	MisKekos[ t ].m_AI.Calculate( );
				MisKekos[ t ].m_AI.draw( Frame, Xpos, Ypos );
			}
		}
	}

	/**
	 * Gives every Keko its own AI instance from the builder, in the order setState, Init,
	 * SetTeamKeko, and then renames the Keko with the name the AI supplies; MisKekos must already
	 * be filled with no empty slots.
	 */
	public void setupAI( AI AI_builder, int State )
	{	m_bAI = true;
		if (MisKekos != null )
		for ( int t = 0; t < MisKekos.length; t++ )
		{	MisKekos[ t ].m_AI = AI_builder.getNew( );
			MisKekos[ t ].m_AI.setState( State );
			MisKekos[ t ].m_AI.Init( );
			MisKekos[ t ].m_AI.SetTeamKeko( this, t );
			MisKekos[ t ].setName( MisKekos[ t ].m_AI.getNameKeko( ) );
		}
	}

	/**
	 * Sets a per-Keko flag on every slot, so it must be called while no slot is null.
	 */
	public void disableNames( )
	{	if (MisKekos != null )
			for ( int t = 0; t < MisKekos.length; t++ )
				MisKekos[ t ].m_bDisableName = true;
	}
	
	/**
	 * Advances every Keko that is currently walking, without a Ready check, so MisKekos must
	 * already exist.
	 */
	public void MoverAutomatico( Sprite sFase )
	{	for ( int t = 0; t < MisKekos.length; t++ )
			if ( MisKekos[ t ] != null )
				if ( MisKekos[ t ].isWalking( ))
					MisKekos[ t ].walkAutomatic( sFase );
	}

	/**
	 * Clearing CanChange locks the team onto the current Keko for the rest of the turn; the aim,
	 * jump, fire and teleport commands below do the same.
	 */
	public void Mover( int Sentido, Sprite sFase )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Mover( Sentido, sFase, true );
		}
	}

	public void Apuntar( int Angulo )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Apuntar( Angulo );
		}
	}

	public void Apuntar( int Sentido, int Angulo )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Apuntar( Sentido, Angulo );
		}
	}

	/**
	 * Stopping does not clear CanChange, so a Keko that only stops can still be swapped.
	 */
	public void Parar( )
	{	if ( Ready )
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Parar( );
	}

	public void Saltar( )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Saltar( true );
		}
	}

	/**
	 * Replays a remote jump: Floating is cleared, and position and status are overwritten before
	 * Parar and Saltar run, passing false where the local Saltar passes true. nKeko indexes the
	 * array directly.
	 */
	public void Saltar( Punto nPos, byte Status, byte nKeko )
	{	if ( Ready )
			if ( MisKekos[ nKeko ] != null )
			{	MisKekos[ nKeko ].Floating = false;
				MisKekos[ nKeko ].MapPos  = nPos;
				MisKekos[ nKeko ].Status = Status;
				MisKekos[ nKeko ].Parar( );
				MisKekos[ nKeko ].Saltar( false );
			}
	}

	/**
	 * Applies a selection coming from elsewhere: the old active Keko is deactivated, and the new
	 * slot must not be null.
	 */
	public void setActiveKeko( byte nKeko )
	{	if ( Ready )
		{	Active = true;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].setActive( false );
			ActKeko = nKeko;
			MisKekos[ ActKeko ].setActive( true );
		}
	}

	/**
	 * May return null after the active Keko has been removed.
	 */
	public Keko getActiveKeko( )
	{	return MisKekos[ ActKeko ];
	}

	/**
	 * Called at the start and end of a turn; CanChange follows Active, so a team gets its one
	 * chance to switch when its turn begins.
	 */
	public void setActive( boolean flag )
	{	if ( Ready )
		{	CanChange = flag;
			Active = flag;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].setActive( flag );
		}
	}

	public void Disparar( boolean flag )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Disparar( flag );
		}
	}

	public void Disparar( boolean flag, double fuerzaDisparo )
	{	if ( Ready )
		{	CanChange = false;
			if ( MisKekos[ ActKeko ] != null )
				MisKekos[ ActKeko ].Disparar( flag, fuerzaDisparo );
		}
	}

	/**
	 * Returns -1 when there is no active Keko, which the cooldown check in Teletransporte compares
	 * against TELEPORT_MIN_TIME.
	 */
	public int getTeleportElapsed( )
	{	return ((MisKekos[ ActKeko ] == null) ?  -1 : MisKekos[ ActKeko ].getTeleportElapsed( ));
	}

	/**
	 * Returns -1 when the team is not Ready, when there is no active Keko, or while the cooldown
	 * since the last teleport has not passed; otherwise it returns the Keko's result, and only a
	 * result of 0 restarts the cooldown timer.
	 */
	public int Teletransporte( boolean flag, Sprite sFase, int NewKekoPosX, int NewKekoPosY )
	{	
		if ( !Ready )
		{	println( " Not ready " );
			return -1;
		}

		if ( MisKekos[ ActKeko ] == null )
			return -1;

		// CanChange is cleared before the cooldown test, so even a refused teleport locks the
		// current Keko.
		CanChange = false;

		if ( MisKekos[ ActKeko ].getTeleportElapsed( ) < Father.TELEPORT_MIN_TIME )
			return -1;

		int res = MisKekos[ ActKeko ].Teletransporte( flag, sFase, NewKekoPosX, NewKekoPosY );
		if ( res ==  0 )
			MisKekos[ ActKeko ].setTeleportStart( );

		return res;
	}

	/**
	 * Looks a Keko up by its slot number (ID % 10) rather than by its global ID.
	 */
	public Keko search( byte nKeko )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					if ( (MisKekos[ a ].ID % 10) == nKeko )
						return MisKekos[ a ];
		return null;
	}

	/**
	 * Stops every Keko except the active one; the active one is stopped too while the team is not
	 * Active.
	 */
	public void Quietos( )
	{	if ( Ready )
			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
					if ( a != ActKeko )
						MisKekos[ a ].Parar( );
					else
						if ( Active == false )
							MisKekos[ a ].Parar( );
	}

	/**
	 * Builds the placement message that ColocarKekos parses: 6 header bytes plus 6 per living
	 * Keko, so 3 alive gives 24 bytes. Returns null when no Kekos were created.
	 */
	public byte[] CrearMensaje( byte Cab )
	{	byte msg[] = null;
		if ( MisKekos == null )
			println( " Kekos vacios! " );
		else
		{	msg = new byte[ (KekosVivos * 6) + 6 ];
			msg[ 0 ] = Cab;
			msg[ 1 ] = (byte)KekosVivos;
			// The damage score is written big-endian; the x and y coordinates below keep only
			// their low 16 bits, and energy keeps only its low byte.
			msg[ 2 ] = (byte)(m_iDamageScore >> 24);
			msg[ 3 ] = (byte)(m_iDamageScore >> 16);
			msg[ 4 ] = (byte)(m_iDamageScore >> 8);
			msg[ 5 ] = (byte)(m_iDamageScore);
			int b = 0;

			for ( int a = 0; a < NumKekos; a++ )
				if ( MisKekos[ a ] != null )
				if ( MisKekos[ a ].MustDie == false )
				{	msg[ (b*6) + 6 ] = (byte)(MisKekos[ a ].ID % 10);
					msg[ (b*6) + 7 ] = (byte)MisKekos[ a ].NRG;
					msg[ (b*6) + 8 ] = (byte)(MisKekos[ a ].MapPos.x >> 8);
					msg[ (b*6) + 9 ] = (byte)MisKekos[ a ].MapPos.x;
					msg[ (b*6) + 10 ] = (byte)(MisKekos[ a ].MapPos.y >> 8);
					msg[ (b*6) + 11 ] = (byte)MisKekos[ a ].MapPos.y;
					b++;
				}
		}

		return msg;
	}

	/**
	 * Applies a remote position to nKeko and makes it active; unlike setActiveKeko, it does not
	 * deactivate the previous slot.
	 */
	public void ParsePosicion( Punto nPos, byte nKeko )
	{	if ( Ready )
		{	Active = true;
			ActKeko = nKeko;
			MisKekos[ nKeko ].setActive( true );
			MisKekos[ nKeko ].ParsePosicion( nPos );
			ActKeko = nKeko;
		}
	}

	public void TeleportPosicion( Punto nPos, byte nKeko )
	{	if ( Ready )
		{	Active = true;
			ActKeko = nKeko;
			MisKekos[ nKeko ].setActive( true );
			MisKekos[ nKeko ].TeleportPosicion( nPos );
			ActKeko = nKeko;
		}
	}

	/**
	 * Prefixes chat text with the nick, in the same "Nick::" form used for the score label.
	 */
	public String ParseMensajeString( String sTexto )
	{	return( Nick + "::" + sTexto );
	}

	public Sprite ParseMensaje( String sTexto )
	{	return MiFuente.CrearCartel( Nick + "::" + sTexto );
	}

	/**
	 * Builds the arrow frames, the shared bar, energy and hotspot sprites, and the 26 animation
	 * sets. Every sheet keeps an image region with its alpha mask directly below it.
	 */
	private void ParseSprites( Sprite sGrafico, Sprite sHotSpot_Outside, 
                Sprite sTumbas, Sprite sTmpArrow, Fuente nFont, int nColor  )
	{	int a,b;
		MiFuente = nFont;
		Sprite sTmp = sTmpArrow.Tint( nColor );
		// Each arrow frame is SIZE (30) pixels wide; the top half of the sheet is the image and
		// the bottom half is the mask. The sheet must hold at least two frames, or the array below
		// has no room.
		int NumArrows = sTmp.Width / Equipo.SIZE;
		int TotalArrows = NumArrows*2-2;
		sArrow = new Sprite[ TotalArrows ];

		a = 0; b = 0;
		while ( a < NumArrows )
		{	sArrow[ a ] = new Sprite( sTmp, b, 0, Equipo.SIZE, sTmp.Height / 2 );
			sArrow[ a ].setAlpha( new Sprite( sTmp, b, sTmp.Height / 2, Equipo.SIZE, sTmp.Height / 2 ), true );
			sArrow[ a ].FreeContenido( true );
			a++;
			b += Equipo.SIZE;
		}

		// Appends frames N-2 down to 1; for example with N = 5 the order is 0,1,2,3,4,3,2,1 (8
		// entries).
		for ( a = 0; a < TotalArrows-NumArrows; a++ )
			sArrow[ NumArrows + a ] = sArrow[ NumArrows - ( a + 2) ];

		// Built only once, for the first team to load. Interior pixels have full red and green =
		// (40-a)*6, which runs from 234 at column 1 down to 12 at column 38.
		if ( sBarra == null )
		{	Sprite Tmp = new Sprite( Equipo.BARSIZE_X, Equipo.BARSIZE_Y, '@' );
			for ( a = 1; a < Equipo.BARSIZE_X-1; a++ )
				for ( int b1 = 1; b1 < Equipo.BARSIZE_Y-1; b1++ )
					Tmp.Contenido[ a + (b1 * Equipo.BARSIZE_X)] = 
                                            0xff0000 | ((Equipo.BARSIZE_X-a) * 6) << 8;
			sBarra = new Sprite[ Equipo.BARSIZE_X ];

			// Entry 0 sets column 0 to 255 in every row, and each later entry copies the one
			// before it and also sets its own column, so entry a has columns 0 to a set.
			sBarra[ 0 ] = new Sprite( Tmp, true );
			for ( int b1 = 0; b1 < Equipo.BARSIZE_Y; b1++ )
				sBarra[ 0 ].setAlphaPos( b1 * Equipo.BARSIZE_X, 255 );

			for ( a = 1; a < Equipo.BARSIZE_X; a++ )
			{	sBarra[ a ] = new Sprite( sBarra[ a-1 ], false );
				for ( int b1 = 0; b1 < Equipo.BARSIZE_Y; b1++ )
					sBarra[ a ].setAlphaPos( b1 * Equipo.BARSIZE_X + a, 255 );
			}
		}

		// Energy gradient: rows 2-5 of the left half (columns 2-59) are red with green = a*4.25,
		// for example 8 at a=2 and 250 at a=59; the right half (columns 60-117) is green with red
		// = 255 - a*4.25, dropping from 255 to 13.
		if ( sNRG == null )
		{	Sprite Tmp = new Sprite( Equipo.NRGSIZE_X, Equipo.NRGSIZE_Y, '\u00ff' );

			double incColor = 4.25, half = (double)Equipo.NRGSIZE_X / 2d;
			for ( a = 2; a < half; a++ )
				for ( int b1 = 2; b1 < Equipo.NRGSIZE_Y-2; b1++ )
					Tmp.Contenido[ a + (b1 * Equipo.NRGSIZE_X)] = (int)(0xffff0000 | (((int)((a) * incColor)) & 0xff) << 8);

			for ( a = 0; a < half-2; a++ )
				for ( int b1 = 2; b1 < Equipo.NRGSIZE_Y-2; b1++ )
					Tmp.Contenido[ a + (int)half + (b1 * Equipo.NRGSIZE_X)] = (int)(0xff00ff00 | (0xff-(((int)((a) * incColor)) & 0xff)) << 16);

			sNRG = new Sprite[ Equipo.NRGSIZE_X ];

			// Entry a is created with a as its size argument, and the full gradient is then drawn
			// into it at the origin.
			for ( a = 0; a < Equipo.NRGSIZE_X; a++ )
			{	sNRG[ a ] = new Sprite( "Equipo", a, Equipo.NRGSIZE_Y );
				sNRG[ a ].Poner( Tmp,0,0 );
			}
		}

		// Hotspot: a 25x25 image with its mask in the 25 rows below; it is static and built once.
		if (sHotSpot == null )
		{	sHotSpot = new Sprite( sHotSpot_Outside, 0, 0, 25, 25 );
			sHotSpot.setAlpha( new Sprite( sHotSpot_Outside, 0, 25, 25, 25 ), true );
			sHotSpot.FreeContenido( true );
		}

		// The Keko sheet is six frames wide. Image rows 0, 2, 4 and 6 each take their mask from
		// the row directly below.
		int mSize = sGrafico.Width/6;//El tamaño de Keko

		// Slot numbers match the status constants 0 to 25.
		Animaciones = new Sprite[26][];//Crear los 26 tipos de animación del Keko

		Animaciones[ QUIETO_E ] = new Sprite[2];//Parado mirando a la der
		Animaciones[ QUIETO_E ][ 0 ] = new Sprite( sGrafico, 0, 0, mSize, mSize );//Parado
		Animaciones[ QUIETO_E ][ 1 ] = new Sprite( sGrafico, mSize, 0, mSize, mSize );//Parado Vivo

		// Tinting is skipped only when iColor is 0; a color built by the message-driven Preparar
		// always has alpha 0xff and so is never 0.
		if (iColor != 0 )
		{	Animaciones[ QUIETO_E ][ 0 ] = Animaciones[ QUIETO_E ][ 0 ].Tint( nColor );
			Animaciones[ QUIETO_E ][ 1 ] = Animaciones[ QUIETO_E ][ 1 ].Tint( nColor );
		}

		Animaciones[ QUIETO_E ][ 0 ].setAlpha( new Sprite( sGrafico, 0, mSize, mSize, mSize ), true );
		Animaciones[ QUIETO_E ][ 1 ].setAlpha( new Sprite( sGrafico, mSize, mSize, mSize, mSize ), true );

		Animaciones[ QUIETO_W ] = new Sprite[2];//Parado mirando a la izq
		// West-facing frames are mirrored copies of the east-facing ones, which keeps the two
		// directions in step.
		Animaciones[ QUIETO_W ][ 0 ] = Animaciones[ QUIETO_E ][ 0 ].SimVert( );//Parado
		Animaciones[ QUIETO_W ][ 1 ] = Animaciones[ QUIETO_E ][ 1 ].SimVert( );//Parado Vivo

		Animaciones[ VOLANDO_N ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_N ][ 0 ] = new Sprite( sGrafico, mSize*2, 0, mSize, mSize );
		Animaciones[ VOLANDO_N ][ 1 ] = new Sprite( sGrafico, mSize*3, 0, mSize, mSize );
		if (iColor != 0 )
		{	Animaciones[ VOLANDO_N ][ 0 ] = Animaciones[ VOLANDO_N ][ 0 ].Tint( nColor );
			Animaciones[ VOLANDO_N ][ 1 ] = Animaciones[ VOLANDO_N ][ 1 ].Tint( nColor );
		}

		Animaciones[ VOLANDO_N ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*2, mSize, mSize, mSize ), true );
		Animaciones[ VOLANDO_N ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*3, mSize, mSize, mSize ), true );

		Animaciones[ VOLANDO_NE ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_NE ][ 0 ] = new Sprite( sGrafico, mSize*4, 0, mSize, mSize );
		Animaciones[ VOLANDO_NE ][ 1 ] = new Sprite( sGrafico, mSize*5, 0, mSize, mSize );
		if (iColor != 0 )
		{	Animaciones[ VOLANDO_NE ][ 0 ] = Animaciones[ VOLANDO_NE ][ 0 ].Tint( nColor );
			Animaciones[ VOLANDO_NE ][ 1 ] = Animaciones[ VOLANDO_NE ][ 1 ].Tint( nColor );
		}

		Animaciones[ VOLANDO_NE ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*4, mSize, mSize, mSize ), true );
		Animaciones[ VOLANDO_NE ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*5, mSize, mSize, mSize ), true );

		Animaciones[ VOLANDO_E ] = new Sprite[2];//Volando
		// Only N and NE come from the sheet; each later direction is RotarDer applied to the
		// direction two compass points before it (N to E to S to W, and NE to SE to SW to NW).
		Animaciones[ VOLANDO_E ][ 0 ] = Animaciones[ VOLANDO_N ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_E ][ 1 ] = Animaciones[ VOLANDO_N ][ 1 ].RotarDer( );

		Animaciones[ VOLANDO_SE ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_SE ][ 0 ] = Animaciones[ VOLANDO_NE ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_SE ][ 1 ] = Animaciones[ VOLANDO_NE ][ 1 ].RotarDer( );

		Animaciones[ VOLANDO_S ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_S ][ 0 ] = Animaciones[ VOLANDO_E ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_S ][ 1 ] = Animaciones[ VOLANDO_E ][ 1 ].RotarDer( );

		Animaciones[ VOLANDO_SW ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_SW ][ 0 ] = Animaciones[ VOLANDO_SE ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_SW ][ 1 ] = Animaciones[ VOLANDO_SE ][ 1 ].RotarDer( );

		Animaciones[ VOLANDO_W ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_W ][ 0 ] = Animaciones[ VOLANDO_S ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_W ][ 1 ] = Animaciones[ VOLANDO_S ][ 1 ].RotarDer( );

		Animaciones[ VOLANDO_NW ] = new Sprite[2];//Volando
		Animaciones[ VOLANDO_NW ][ 0 ] = Animaciones[ VOLANDO_SW ][ 0 ].RotarDer( );
		Animaciones[ VOLANDO_NW ][ 1 ] = Animaciones[ VOLANDO_SW ][ 1 ].RotarDer( );

		Animaciones[ ANDANDO_E ] = new Sprite[4];//Andando mirando a la derecha
		Animaciones[ ANDANDO_E ][ 0 ] = new Sprite( sGrafico, 0, mSize*2, mSize, mSize );//Andar
		Animaciones[ ANDANDO_E ][ 1 ] = new Sprite( sGrafico, mSize, mSize*2, mSize, mSize );
		Animaciones[ ANDANDO_E ][ 2 ] = new Sprite( sGrafico, mSize*2, mSize*2, mSize, mSize );
		Animaciones[ ANDANDO_E ][ 3 ] = new Sprite( sGrafico, mSize*3, mSize*2, mSize, mSize );

		if (iColor != 0 )
			for ( int t = 0; t < 4; t++ )
				Animaciones[ ANDANDO_E ][ t ] = Animaciones[ ANDANDO_E ][ t ].Tint( nColor );

		Animaciones[ ANDANDO_E ][ 0 ].setAlpha( new Sprite( sGrafico, 0, mSize*3, mSize, mSize ), true );
		Animaciones[ ANDANDO_E ][ 1 ].setAlpha( new Sprite( sGrafico, mSize, mSize*3, mSize, mSize ), true );
		Animaciones[ ANDANDO_E ][ 2 ].setAlpha( new Sprite( sGrafico, mSize*2, mSize*3, mSize, mSize ), true );
		Animaciones[ ANDANDO_E ][ 3 ].setAlpha( new Sprite( sGrafico, mSize*3, mSize*3, mSize, mSize ), true );

		Animaciones[ ANDANDO_W ] = new Sprite[4];//Andando mirando a la izquierda
		Animaciones[ ANDANDO_W ][ 0 ] = Animaciones[ ANDANDO_E ][ 0 ].SimVert( );//Andar
		Animaciones[ ANDANDO_W ][ 1 ] = Animaciones[ ANDANDO_E ][ 1 ].SimVert( );
		Animaciones[ ANDANDO_W ][ 2 ] = Animaciones[ ANDANDO_E ][ 2 ].SimVert( );
		Animaciones[ ANDANDO_W ][ 3 ] = Animaciones[ ANDANDO_E ][ 3 ].SimVert( );

		Animaciones[ SALTANDO_E ] = new Sprite[2];//Saltando mirando a la derecha
		Animaciones[ SALTANDO_E ][ 0 ] = new Sprite( sGrafico, mSize*4, mSize*2, mSize, mSize );//Saltar
		Animaciones[ SALTANDO_E ][ 1 ] = new Sprite( sGrafico, mSize*5, mSize*2, mSize, mSize );

		if (iColor != 0 )
			for ( int t = 0; t < 2; t++ )
				Animaciones[ SALTANDO_E ][ t ] = Animaciones[ SALTANDO_E ][ t ].Tint(nColor);

		Animaciones[ SALTANDO_E ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*4, mSize*3, mSize, mSize ), true );
		Animaciones[ SALTANDO_E ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*5, mSize*3, mSize, mSize ), true );

		Animaciones[ SALTANDO_W ] = new Sprite[2];//Saltando mirando a la izquierda
		Animaciones[ SALTANDO_W ][ 0 ] = Animaciones[ SALTANDO_E ][ 0 ].SimVert( );//Saltar
		Animaciones[ SALTANDO_W ][ 1 ] = Animaciones[ SALTANDO_E ][ 1 ].SimVert( );

		// Aiming frame 0 comes from image row 4 and frame 1 from image row 6, in the same column.
		Animaciones[ APUNTANDO_NNE ] = new Sprite[2];//Apuntando mirando a la derecha
		Animaciones[ APUNTANDO_NNE ][ 0 ] = new Sprite( sGrafico, mSize*2, mSize*4, mSize, mSize );
		Animaciones[ APUNTANDO_NNE ][ 1 ] = new Sprite( sGrafico, mSize*2, mSize*6, mSize, mSize );

		if (iColor != 0 )//Son dos sprites a la derecha y dos a la izquierda
			for ( int t = 0; t < 2; t++ )
				Animaciones[ APUNTANDO_NNE ][ t ] = Animaciones[ APUNTANDO_NNE ][ t ].Tint( nColor );

		Animaciones[ APUNTANDO_NNE ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*2, mSize*5, mSize, mSize ), true );
		Animaciones[ APUNTANDO_NNE ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*2, mSize*7, mSize, mSize ), true );

		Animaciones[ APUNTANDO_NE ] = new Sprite[2];//Apuntando mirando a la derecha
		Animaciones[ APUNTANDO_NE ][ 0 ] = new Sprite( sGrafico, mSize*3, mSize*4, mSize, mSize );
		Animaciones[ APUNTANDO_NE ][ 1 ] = new Sprite( sGrafico, mSize*3, mSize*6, mSize, mSize );

		if (iColor != 0 )//Son dos sprites a la derecha y dos a la izquierda
			for ( int t = 0; t < 2; t++ )
				Animaciones[ APUNTANDO_NE ][ t ] = Animaciones[ APUNTANDO_NE ][ t ].Tint( nColor );

		Animaciones[ APUNTANDO_NE ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*3, mSize*5, mSize, mSize ), true );
		Animaciones[ APUNTANDO_NE ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*3, mSize*7, mSize, mSize ), true );

		Animaciones[ APUNTANDO_E ] = new Sprite[2];//Apuntando mirando a la derecha
		Animaciones[ APUNTANDO_E ][ 0 ] = new Sprite( sGrafico, mSize*4, mSize*4, mSize, mSize );
		Animaciones[ APUNTANDO_E ][ 1 ] = new Sprite( sGrafico, mSize*4, mSize*6, mSize, mSize );

		if (iColor != 0 )//Son dos sprites a la derecha y dos a la izquierda
			for ( int t = 0; t < 2; t++ )
				Animaciones[ APUNTANDO_E ][ t ] = Animaciones[ APUNTANDO_E ][ t ].Tint( nColor );

		Animaciones[ APUNTANDO_E ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*4, mSize*5, mSize, mSize ), true );
		Animaciones[ APUNTANDO_E ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*4, mSize*7, mSize, mSize ), true );

		Animaciones[ APUNTANDO_SE ] = new Sprite[2];//Apuntando mirando a la derecha
		Animaciones[ APUNTANDO_SE ][ 0 ] = new Sprite( sGrafico, mSize*5, mSize*4, mSize, mSize );
		Animaciones[ APUNTANDO_SE ][ 1 ] = new Sprite( sGrafico, mSize*5, mSize*6, mSize, mSize );

		if (iColor != 0 )//Son dos sprites a la derecha y dos a la izquierda
			for ( int t = 0; t < 2; t++ )
				Animaciones[ APUNTANDO_SE ][ t ] = Animaciones[ APUNTANDO_SE ][ t ].Tint( nColor );

		Animaciones[ APUNTANDO_SE ][ 0 ].setAlpha( new Sprite( sGrafico, mSize*5, mSize*5, mSize, mSize ), true );
		Animaciones[ APUNTANDO_SE ][ 1 ].setAlpha( new Sprite( sGrafico, mSize*5, mSize*7, mSize, mSize ), true );

		Animaciones[ APUNTANDO_SW ] = new Sprite[2];//Apuntando mirando a la izquierda
		Animaciones[ APUNTANDO_SW ][ 0 ] = Animaciones[ APUNTANDO_SE ][ 0 ].SimVert( );
		Animaciones[ APUNTANDO_SW ][ 1 ] = Animaciones[ APUNTANDO_SE ][ 1 ].SimVert( );

		Animaciones[ APUNTANDO_W ] = new Sprite[2];//Apuntando mirando a la izquierda
		Animaciones[ APUNTANDO_W ][ 0 ] = Animaciones[ APUNTANDO_E ][ 0 ].SimVert( );
		Animaciones[ APUNTANDO_W ][ 1 ] = Animaciones[ APUNTANDO_E ][ 1 ].SimVert( );

		Animaciones[ APUNTANDO_NW ] = new Sprite[2];//Apuntando mirando a la izquierda
		Animaciones[ APUNTANDO_NW ][ 0 ] = Animaciones[ APUNTANDO_NE ][ 0 ].SimVert( );
		Animaciones[ APUNTANDO_NW ][ 1 ] = Animaciones[ APUNTANDO_NE ][ 1 ].SimVert( );

		Animaciones[ APUNTANDO_NNW ] = new Sprite[2];//Apuntando mirando a la izquierda
		Animaciones[ APUNTANDO_NNW ][ 0 ] = Animaciones[ APUNTANDO_NNE ][ 0 ].SimVert( );
		Animaciones[ APUNTANDO_NNW ][ 1 ] = Animaciones[ APUNTANDO_NNE ][ 1 ].SimVert( );

		Animaciones[ RESBALANDO_E ] = new Sprite[1];//Resbalando mirando a la derecha
		Animaciones[ RESBALANDO_E ][ 0 ] = new Sprite( sGrafico, 0, mSize*6, mSize, mSize );
		Animaciones[ RESBALANDO_E ][ 0 ].setAlpha( new Sprite( sGrafico, 0, mSize*7, mSize, mSize ), true );

		if (iColor != 0 )
			Animaciones[ RESBALANDO_E ][ 0 ] = Animaciones[ RESBALANDO_E ][ 0 ].Tint( nColor );

		Animaciones[ RESBALANDO_W ] = new Sprite[1];//Resbalando mirando a la izquierda
		Animaciones[ RESBALANDO_W ][ 0 ] = Animaciones[ RESBALANDO_E ][ 0 ].SimVert( );

		Animaciones[ CLAVADO ] = new Sprite[1];
		Animaciones[ CLAVADO ][ 0 ] = new Sprite( sGrafico, mSize, mSize * 6, mSize, mSize );
		Animaciones[ CLAVADO ][ 0 ].setAlpha( new Sprite( sGrafico, mSize, mSize * 7, mSize, mSize ), true );
		if (iColor != 0 )
			Animaciones[ CLAVADO ][ 0 ] = Animaciones[ CLAVADO ][ 0 ].Tint(nColor);

		// Three frames: two from the sheet, plus the tombstone added below as the last one.
		Animaciones[ MUERTO ] = new Sprite[3];
		Animaciones[ MUERTO ][ 0 ] = new Sprite( sGrafico, 0, mSize * 4, mSize, mSize );
		Animaciones[ MUERTO ][ 1 ] = new Sprite( sGrafico, mSize, mSize * 4, mSize, mSize );

		if (iColor != 0 )
			for ( int t = 0; t < 2; t++ )
				Animaciones[ MUERTO ][ t ] = Animaciones[ MUERTO ][ t ].Tint( nColor );

		Animaciones[ MUERTO ][ 0 ].setAlpha( new Sprite( sGrafico, 0, mSize * 5, mSize, mSize ), true );
		Animaciones[ MUERTO ][ 1 ].setAlpha( new Sprite( sGrafico, mSize, mSize * 5, mSize, mSize ), true );

		// tumba elegida al azar
		int qTumba = Math.abs( new Random( ).nextInt( ) % (sTumbas.Width / 30) );
		Animaciones[ MUERTO ][ 2 ] = new Sprite( sTumbas, qTumba * 30, 0, 30, 30 );
		Animaciones[ MUERTO ][ 2 ].setAlpha( new Sprite( sTumbas, qTumba * 30, 30, 30, 30 ), true );

		// Asks the JVM to collect the many temporary sprites created above; the JVM is free to
		// ignore the request.
		System.gc( ); 
	}

	/**
	 * Releases references and destroys each remaining Keko. The static bar, energy and hotspot
	 * sprites are also set to null, so the next ParseSprites call rebuilds them.
	 */
	public void destroy( )
	{	Nick = null;
		Father = null;
		MiFuente = null;
		if ( MisKekos != null )
			for (int t=0; t < MisKekos.length; t++ )
				if ( MisKekos[ t ] != null)
					MisKekos[ t ].destroy( );
		MensGenerador = null;
		sArrow = null;
		sBarra = null;
		sNRG = null;
		sHotSpot = null;
		Animaciones = null;
		sNick = null;
		sPuntos = null;
		spNRG = null;
	}
}
