/*
 * Encodes and decodes the game's network messages and drives the handshake a client goes through
 * to join a match. Each outgoing action becomes a byte array: the first byte is a message type,
 * and integers are written big-endian by int2bytes. That array is handed to the ClienteRed held in
 * MiCliente. Incoming arrays reach Procesar, which dispatches on the first byte to helpers that
 * unpack fields with bytes2int and forward them to Father. Nothing is sent or handled until
 * Conectar has created the client and setup has supplied Father (see isReady); users announced
 * before setup are buffered and replayed later. The leader queues joining client IDs, sends them
 * the map size and map, and counts their replies, while each peer counts waiting players and
 * loaded teams until ComprobarTodosCargados can report ready to the leader.
 */
package support.process;

import com.VallaLio.R;

import lanbeto.breedz.Breedz;
import lanbeto.breedz.Equipo;
import lanbeto.breedz.GameEvent;
import lanbeto.breedz.Granada;
import lanbeto.breedz.Misil;
import lanbeto.breedz.Proyectil;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import support.estructuras.Cola;
import support.estructuras.ListaOrdenada;

import system.Punto;

public class Network
{
    // tipos de mensaje (primer byte de cada mensaje)
    private static final byte LEAD_ENVIAR_POS = 102;
    private static final byte LEAD_MAPA = 101;
    private static final byte LEAD_VIENTO = 82;
    private static final byte LEAD_YOUR_TURN = 81;
    private static final byte MSG_APUNTAR = 116;
    private static final byte MSG_DAMAGE = 115;
    private static final byte MSG_ESTOY_MUERTO = 112;
    private static final byte MSG_EXPLOSION = 114;
    private static final byte MSG_GRANADA = 52;
    private static final byte MSG_KEKO_ACTIVO = 49;
    private static final byte MSG_KEKO_DIE = 117;
    private static final byte MSG_KEKO_LISTO = 98;
    private static final byte MSG_MAPSIZE = 113;
    private static final byte MSG_MISIL = 51;
    private static final byte MSG_MIS_POSICIONES = 100;
    private static final byte MSG_MI_KEKO = 97;
    private static final byte MSG_PASAR_TURNO = 80;
    private static final byte MSG_POSICION = 48;
    private static final byte MSG_READY_TO_PLAY = 99;
    private static final byte MSG_SALTO = 50;
    private static final byte MSG_TELETRANSPORTE = 53;
    private static final byte MSG_TEXTO = 64;
    private static final byte MSG_WANNA_PLAY = 96;

    /**
     * Stores the text as the latest debug string; println calls it so the last logged line is
     * always kept here.
     */
    public void setDebug( String cad ) { g_strDebug = cad;}
    public void println( String cad )
    {
        // Every line carries the same prefix, because sTime is built once when the class loads,
        // with the millisecond time of that moment.
        System.out.println( sTime + " " + cad );
        setDebug( cad );
    }
    public static String g_strDebug = "";
    public static String sTime = "TATER - NET Red : " + new Date().getTime() + " ";

    /**
     * Owning game object; almost every handler forwards to it, and isReady refuses to work while
     * it is null.
     */
    Breedz Father;
    Random MiRandom;
    String IP = "192.168.1.100";
    int Port = 8090;
    String Nick;
    /**
     * Incremented in addUser only when Father accepts the user, and decremented in remUser;
     * ComprobarTodosCargados compares it with m_iLoadedTeams.
     */
    int NumPlayers = 0;
    /**
     * Reset to NumPlayers when a leader is set or a join starts, raised by addUser, lowered by
     * each MSG_KEKO_LISTO; it must reach zero before this peer reports ready.
     */
    int WaitinPlayers;
    /**
     * -1 means no leader is known yet; BeLeader and ChangeLeader use that value to decide whether
     * to start the map/join sequence, and READY_TO_PLAY and PASAR_TURNO are sent to this ID.
     */
    int LeaderID = -1;
    boolean Leader = false;
    boolean MapaCargado = false; //definir si el mapa está cargado o no.
    boolean WannaPlay = false;   //Me han metido en un server en partida y lo sé por no estar en leader

    
    /**
     * Shared with Father through setup; ActualizarPosiciones searches it by the sender's network
     * ID.
     */
    ListaOrdenada m_Teams;
    int m_iLoadedTeams; // teams that called me to say theyre ready with new positions
    Cola m_TeamsWaitinMap; // Teams pending of Map Send
    /**
     * EnviarMapa adds one per map sent and Procesar subtracts one per MSG_READY_TO_PLAY; in this
     * class it is otherwise only logged.
     */
    int m_TeamsFaltaSignal; // teams that still didnt respond with a MSG_READY_TO_PLAY

    public ClienteRed MiCliente = null;
    /**
     * Set as soon as a connection attempt starts and cleared only by ConnectionFailed, so repeated
     * Connect calls do not open a second client.
     */
    boolean m_bConnect = false;

    public boolean bChangeLeader = false;

    /**
     * Used only to log projectile velocities with two decimals.
     */
    DecimalFormat myFormat = new DecimalFormat( "0.00" );

    // funciones de red

    public Network()
    {
        g_strDebug = "";
    }


    /**
     * Returns true without doing anything when an attempt is already marked; otherwise records the
     * target and returns the result of Conectar. A failed attempt clears the mark through
     * ConnectionFailed, which lets a later call retry.
     */
    public boolean Connect( String IP, int Port, String Nick )
    {       
        boolean bRetVal;
        
        if( m_bConnect )
        {
            bRetVal = true;
        }
        else
        {
            m_bConnect = true;
            MiCliente = null; // one whose connection failed: a new one connects again
            this.IP = IP;
            this.Port = Port;
            this.Nick = Nick;
            bRetVal = Conectar();			
        }

        return bRetVal;
    }


    /**
     * Must run before incoming traffic is handled; until Father is set, addUser buffers users and
     * Procesar ignores every message.
     */
    public void setup( Breedz Father, ListaOrdenada m_Teams )
    {
        g_strDebug = "";
        this.m_Teams = m_Teams;
        this.Father = Father;
        MiRandom = new Random();
    }

    /**
     * Returns true when a client already exists; otherwise it creates one, asks it for the server
     * list, registers this object for callbacks, and reports success unless ClienteRed.Connect
     * returns -1.
     */
    public boolean Conectar()
    {
        //Conectar con el servidor
        boolean bRetVal;
        
        // The queue is replaced on every call, even when the client already exists, so any IDs
        // still waiting for a map are dropped.
        m_TeamsWaitinMap = new Cola();
		
        if( MiCliente != null )
        {
            bRetVal = true;
        }
        else
        {
            System.out.println( " Conectar " + IP + ":" + Port );
	    
            MiCliente = new ClienteRed();
            MiCliente.m_bAskServerList = true;//ask for server list
            MiCliente.setNetwork( this );

            setDebug( "Connect " + IP + ":" + Port + " " );
            bRetVal = ( MiCliente.Connect( IP, Port, Nick ) != -1 );
	    
            
        }
        
        return bRetVal;
    }

    /** ConnectionClosed
    * no hay nadie del otro lado
    */
    public void ConnectionClosed()
    {
        if( Father != null ) Father.setEvent( GameEvent.NETWORK_CLOSED );
    }

    /** ConnectionFailed
    * no se consiguió abrir la conexión con el servidor
    */
    public void ConnectionFailed()
    {
        setDebug( " Failed Connection " );
        m_bConnect = false; // a later Connect tries again
        if( Father != null ) Father.NetworkFailed();
    }


    /** Procesar
    *   Procesa el mensaje recibido
    */
    public void Procesar( int ID, byte[] Mensaje )
    {
        // Until both MiCliente and Father exist the whole switch is skipped and the message is
        // lost; type codes not listed fall to default and are ignored. Mensaje must hold at least
        // the type byte.
        if( isReady() )
        switch( Mensaje[ 0 ] )
        {
            case LEAD_MAPA:
                println( "Recibido::LEAD_MAPA" );
                CargarMapa( Mensaje );
            break;
            
            case MSG_POSICION:
                ParsePosicion( ID, Mensaje );
            break;

            case MSG_SALTO:
                println( "Recibido::MSG_SALTO" );
		ParseSalto( ID, Mensaje );
            break;
            
            case MSG_MISIL:
                ActivarMisil( ID, Mensaje );
            break;

            case MSG_GRANADA:
                ActivarGranada( ID, Mensaje );
            break;

            case MSG_KEKO_ACTIVO: //a single byte to change active keko
                println( "Recibido::MSG_KEKO_ACTIVO" );
				// The second byte is the index of the sender's newly active keko.
				Father.CambiarKekoActivo( ID, Mensaje[ 1 ] );
            break;

            case MSG_MI_KEKO:
                println( "Recibido::MSG_MI_KEKO" );
                CargarEquipo( ID, Mensaje, false );
            break;

            case MSG_EXPLOSION:
                ExplotarProyectil( ID, Mensaje );
            break;

            case MSG_KEKO_DIE:
                ParseDeath( ID, Mensaje );
            break;

            case MSG_ESTOY_MUERTO:
                println( "Recibido::MSG_ESTOY_MUERTO" );
                MatarEquipo( ID );
            break;

            case LEAD_ENVIAR_POS:
                // The leader broadcasts this request after sending the map; answering it makes
                // every peer publish its own team positions.
                EnviarMisPosiciones();
            break;

            case MSG_MIS_POSICIONES:
                println( "Recibido::MSG_MIS_POSICIONES" );
                ActualizarPosiciones( ID, Mensaje );
            break;

            case LEAD_YOUR_TURN:
                Father.TomarTurno();
            break;

            case MSG_PASAR_TURNO:
                CambiarTurno( ID );
            break;

            case MSG_READY_TO_PLAY:
                println( "Recibido::MSG_READY_TO_PLAY" );
                // Counts down the replies that EnviarMapa counted up, one per client that was sent
                // the map.
                m_TeamsFaltaSignal--;
                println( "m_TeamsFaltaSignal::" + m_TeamsFaltaSignal );
            break;

            case MSG_MAPSIZE:
                println( "Recibido::MSG_MAPSIZE" );
                ParseMapSize( ID, Mensaje );
            break;

            case MSG_DAMAGE:
            	DamageInflicted( ID, Mensaje );
            break;

            case MSG_WANNA_PLAY:
				println( "Recibido::MSG_WANNA_PLAY" );

            	CargarEquipo(  ID, Mensaje, true );
            break;

            case MSG_KEKO_LISTO:
				println( "Recibido::MSG_KEKO_LISTO" );
                EquipoListo();
            break;

            case MSG_TEXTO: // One shooted network messages
                println( "Recibido::MSG_TEXTO" );
                RecibirMensaje( ID, Mensaje );
            break;

            case MSG_TELETRANSPORTE:
                println( "Recibido::MSG_TELETRANSPORTE" );
                TeleportPosicion( ID, Mensaje );
            break;

            case LEAD_VIENTO:
                // The wind value travels as one signed byte, so only -128..127 can be sent.
                if( Father != null )
                    Father.setViento( Mensaje[ 1 ] );
            break;

            case MSG_APUNTAR:
                RecibidoApuntar( ID, Mensaje );
            break;
            
            default:
            break;
        }
    }

    /**
     * The text is every byte after the type byte, decoded with the platform default charset, which
     * matches EnviarTexto's getBytes(); for example "hi" arrives as a 3-byte message.
     */
    private void RecibirMensaje( int ID, byte[] Mensaje )
    {
        String sMsg = new String( Mensaje, 1, Array.getLength( Mensaje ) - 1 );
        Father.WriteNetworkMessage( ID, sMsg );
    }

    /** CargarEquipo
    *   Carga un equipo externo
    */
    private void CargarEquipo( int ID, byte[] Mensaje, boolean MustSend )
    {
	println("Team Load");
		if( Leader )
		{
			m_TeamsWaitinMap.Encolar( new Integer( ID ) );
		}
			

        if( isReady() )
		{
			//cargando un nuevo equipo
			if( MustSend )
			{
		    	if( Leader )
		    	{
		    		EnviarMapa();
		    	}

		    	println( "Sending my team " + ID );
		    	MiCliente.Send_message( ID, TeamParameters( MSG_MI_KEKO, Father.getMyTeam() ) );
			}

			Father.CrearEquipo( ID, Mensaje );
		}

    }

    /**
     * The map can be the last of the three ready conditions to arrive, so after Father loads it
     * the flag is set and the check in ComprobarTodosCargados is run again.
     */
    public void CargarMapa( byte[] Mapa  )
    {
        if( isReady() )
        {
			Father.CargarMapa( Mapa );
			println( "Map Loaded" );

			MapaCargado = true;
			ComprobarTodosCargados();
        }
        
    }

    /**
     * Each MSG_KEKO_LISTO lowers the waiting count by one, and only a peer that is still joining
     * (WannaPlay) rechecks whether everything is ready.
     */
    public void EquipoListo()
    {
    	if( isReady() )
        {
            println( " Team ready " );

			WaitinPlayers--; // todavía faltan jugadores
            if( WannaPlay )
            {

                ComprobarTodosCargados();
            }
            
		}
    }

    // El jugador leader ha cambiado de cliente
    public void SetChangeLeader( int leaderID )
    {
        bChangeLeader = true;
        LeaderID = leaderID;
        WannaPlay = true;
    }

    /**
     * Keyed by nick, so a second user with the same nick replaces the first one's ID before being
     * replayed.
     */
    HashMap<String, Integer > m_hashUsers = null;
    /**
     * Replays each buffered user through addUser, which reaches Father once setup has run, then
     * drops the map; it does nothing when nothing was buffered.
     */
    public void Add_waitingUsers()
    {
        if( m_hashUsers != null )
        {
            Iterator<Map.Entry<String, Integer>> it = m_hashUsers.entrySet().iterator();
            while( it.hasNext() )
            {
                Map.Entry<String, Integer> e = it.next();
                addUser( e.getValue(), e.getKey() );
            }

            m_hashUsers.clear();
            m_hashUsers = null;
        }
    }
    public void Send_ReadyToLoadMap()
    {
        println( " Send_Ready2LoadMap " );
        // Silently does nothing if no client exists yet.
        if( MiCliente != null ) MiCliente.Send_ReadyToLoadMap();
    }

    /**
     * Called by the leader once its map is computed. It tells the server, registers buffered users
     * with Father, and only then sends the map to queued teams.
     */
    public void Send_LeaderMapReady()
    {
        if( MiCliente == null )
        {
            println( " Client not ready?" );
            return;
        }

        MiCliente.Send_LeaderReady(); // Tengo el mapa calculado y ya le puedes enviar mensajes
		Add_waitingUsers();

        EnviarMapa();
    }

    /**
     * Counts one more loaded team. A joining peer rechecks readiness; any other peer answers that
     * team with MSG_KEKO_LISTO, which lowers the joiner's WaitinPlayers. The leader also sends the
     * map to any teams queued meanwhile.
     */
    public void EquipoCargado( int nID )
    {
		if( isReady() )
		{
            println( " EquipoCargado " + nID + "!!!" );
            m_iLoadedTeams ++; // contabilizo que ha cargado
            if( WannaPlay )
			{
        		ComprobarTodosCargados(); // teams count that are loaded
			}
            else
            {
				byte[] Mensaje = { MSG_KEKO_LISTO };
				MiCliente.Send_message( nID, Mensaje ); // no delay
            }

		    if( Leader )
		    {
		    	EnviarMapa();
		    }
		}
    }

    /**
     * Ready means WaitinPlayers is 0 and m_iLoadedTeams equals NumPlayers. For example, with
     * NumPlayers 2 and WaitinPlayers reset to 2, a peer needs two EquipoCargado calls and two
     * MSG_KEKO_LISTO messages. Only if the map is also loaded does it send READY_TO_PLAY to the
     * leader and call Father.Sincronizar.
     */
    public void ComprobarTodosCargados()
    {
        println( " ------------------------------------ " );
        println( " ComprobarTodosCargados " + Leader );
        println( " WaitinPlayers::" + WaitinPlayers );
        println( " m_iLoadedTeams::" + m_iLoadedTeams );
		println( " NumPlayers::" + NumPlayers );
        println( " Mapacargado::"+MapaCargado );
        println( " ------------------------------------");
		if( isReady() )
		{
            // todos los jugadores listos y todos los equipos cargados
            if( (WaitinPlayers == 0 ) && ( m_iLoadedTeams == NumPlayers ) )
            {
                if( MapaCargado )
                {
                    WannaPlay = false; // dejo de querer jugar, ahora ya juego se supone

                    byte[] Mensaje = { MSG_READY_TO_PLAY };
                    MiCliente.Send_message( LeaderID, Mensaje ); // enviar al socket LEADER

					Father.Sincronizar();
                    println( "Enviado READY_TO_PLAY a Leader::" + LeaderID );
                }

				// In real-time mode the turn is passed once the counts match, whether or not the
				// map is loaded.
				if( Breedz.m_bTiempoReal )
				{
                    println( " Forzando el pasar turno ? " + Breedz.m_bTiempoReal );
                    PasarTurno(); // turn now to clients
				}
            }
		}
    }

    public void EnviarPuntos(){}
    /** EnviarTeletransporte
    *   Envía el teletransporte de un keko a una posición
    */
    public void EnviarTeletransporte( Punto nPos, byte nKeko )
    {
        if( MiCliente != null )
        {
            byte[] msg = new byte[ 10 ];
            msg[ 0 ] = MSG_TELETRANSPORTE;
            int2bytes( msg, 1, nPos.x );
            int2bytes( msg, 5, nPos.y );
            msg[ 9 ] = nKeko;
            MiCliente.Send_message( msg );
        }
    }

    /**
     * Copies the default-charset bytes of the text after a type byte; nothing checks MiCliente
     * first, so a client must exist when this runs.
     */
    public void EnviarTexto( String toSend )
    {
        byte[] bToSend = toSend.getBytes();
        byte[] msg = new byte[ Array.getLength( bToSend )+1 ];
        msg[ 0 ] = MSG_TEXTO;
        for( int a = 0; a < Array.getLength( bToSend ); a++ )
        {
            msg[ a+1 ] = bToSend[ a ];
        }
        MiCliente.Send_message( msg );
    }

    /**
     * Returns -1 when there is no client, otherwise the client's Id as a long.
     */
    public long getID()
	{
		return ( MiCliente == null ? -1 : MiCliente.Id );
	}

    /** EnviarProyectil
    *   Envia un proyectil nuevo (sea misil o granada)
    */
    public void EnviarProyectil( Proyectil nProyectil )
    {
        if( isReady() )
        {
            byte[] msg = null;
            if( nProyectil.Tipo == 0 ) // misil
            {
                msg = new byte[ 25 ];
                msg[ 0 ] = MSG_MISIL;
            }
            else
            if( nProyectil.Tipo == 1 ) // granada
            {
                msg = new byte[ 27 ];
                msg[ 0 ] = MSG_GRANADA;
                msg[ 25 ] = (byte)( (Granada) nProyectil ).TTL;
                msg[ 26 ] = (byte)( (Granada) nProyectil ).Bounce;
            }

            int2bytes( msg, 1, (int)nProyectil.MapPosX );
            int2bytes( msg, 5, (int)nProyectil.MapPosY );
            int2bytes( msg, 9, (int)( nProyectil.SpdX * 1000.0 ) );
            int2bytes( msg, 13, (int)( nProyectil.SpdY * 1000.0 ) );
            int2bytes( msg, 17, nProyectil.Unique_ID );
            int2bytes( msg, 21, nProyectil.getKeko_ID() );

            MiCliente.Send_message( msg );
        }
    }

    /**
     * Reads EnviarExplosion's 13-byte layout and passes the sender's ID with the point and
     * projectile ID.
     */
    public void ExplotarProyectil( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            int IDProyectil = bytes2int( msg, 9 );
            Father.ParseExplosion( ID,  nPoint, IDProyectil );
        }
    }

    /**
     * Both the client and Father must exist; almost every sender and parser is gated on this.
     */
    private boolean isReady()
    {
        return( ( MiCliente != null ) && ( Father != null ) );
    }

    /** ActivarMisil
    *   Ejecuta en este cliente el disparo de misil recibido por la red
    */
    private void ActivarMisil( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            double[] nVec = new double[ 2 ];
            nVec[ 0 ] = (float)bytes2int( msg, 9 ) / 1000.0f;
            nVec[ 1 ] = - (float)bytes2int( msg, 13 ) / 1000.0f;

            int Unique_ID = bytes2int( msg, 17 );
            int Launcher_ID = bytes2int( msg, 21 );

            println( "Misil " + ID + " Launcher_ID:" + Launcher_ID + " Unique_ID:" + Unique_ID + ":: (" + nPoint.x + "," + nPoint.y + ")  (" + myFormat.format( nVec[ 0 ] ) + "," + myFormat.format( nVec[ 1 ] ) + ")" );

            Misil p;

            p = new Misil( nPoint, nVec, null, Launcher_ID, Unique_ID, true );

            Father.ActivarProyectil( p );
        }
    }

    /**
     * Same decoding as ActivarMisil, plus the grenade's TTL and Bounce taken as signed bytes from
     * 25 and 26.
     */
    private void ActivarGranada( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            double[] nVec = new double[ 2 ];
            nVec[ 0 ] = (float)bytes2int( msg, 9 ) / 1000.0f;
            nVec[ 1 ] = - (float)bytes2int( msg, 13 ) / 1000.0f;

            int Unique_ID = bytes2int( msg, 17 );
            int Launcher_ID = bytes2int( msg, 21 );

            println( "Granada " + ID + " Launcher_ID:" + Launcher_ID + " Unique_ID:" + Unique_ID + ":: (" + nPoint.x + "," + nPoint.y + ")  (" + myFormat.format( nVec[ 0 ] ) + "," + myFormat.format( nVec[ 1 ] ) + ")" );

            Granada g;

            g = new Granada( nPoint, nVec, null, Launcher_ID, Unique_ID, msg[ 25 ], msg[ 26 ], true );
            if( Father != null )
            {
                Father.ActivarProyectil( g );
                println( " After ActivarProyectil " + g.Unique_ID );
            }
        }
    }

    /** EnviarKekoActivo
    *   Envía qué keko está activo
    */
    public void EnviarKekoActivo( int nKeko )
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 2 ];
            msg[ 0 ] = MSG_KEKO_ACTIVO;
            msg[ 1 ] = (byte)nKeko;

            MiCliente.Send_message( msg );
        }
    }


    /**
     * Reads EnviarApuntar's layout: position at 1..8, angle at 9..12, keko at 14; byte 13 is
     * neither written nor read.
     */
    private void RecibidoApuntar( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto pMapPosition = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            int iAngle = bytes2int( msg, 9 );
            byte nKeko = msg[ 14 ];
            Father.RecibidoApuntar( pMapPosition, iAngle, ID, nKeko );
        }
    }

    /**
     * The 15-byte message leaves byte 13 at zero and puts the keko at 14, which is where
     * RecibidoApuntar expects it.
     */
    public void EnviarApuntar( Punto MapPos, int iAngle, byte nKeko )
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 15 ];
            msg[ 0 ] = MSG_APUNTAR;

            int2bytes( msg, 1, MapPos.x );
            int2bytes( msg, 5, MapPos.y );

            int2bytes( msg, 9, iAngle );
            msg[ 14 ] = nKeko;

            MiCliente.Send_message( msg );
        }
    }


    /**
     * Layout: type, map position at 1..8, iPosX/iPosY at 9..16, MaxPupa at 17, TeamID at 21, keko
     * at 25, and this client's ID at 26. Receivers use that last field as the damage owner; the
     * long ID is cast to int.
     */
    public void SendDamage( Punto MapPos, int iPosX, int iPosY, int MaxPupa, int TeamID, byte KekoID )
    {
        //hay que enviar el area del caeteo mas la potencia
        // tambien podemos enviar la lista de los kekos + el teamID afectado

        if( isReady() )
        {



	        byte[] msg = new byte[ 30 ];
	        msg[ 0 ] = MSG_DAMAGE;
	        int2bytes( msg, 1, MapPos.x );
	        int2bytes( msg, 5, MapPos.y );

	        int2bytes( msg, 9, iPosX );
	        int2bytes( msg, 13, iPosY );
	        int2bytes( msg, 17, MaxPupa );
	        int2bytes( msg, 21, TeamID );

	        msg[ 25 ] = KekoID;
            int2bytes( msg, 26, (int)getID() );

            println( "MSG_DAMAGE -> " + TeamID );

	        MiCliente.Send_message( msg );
        }

    }

    /**
     * The dead keko gets a combined ID of keko + sender ID * 10; for example, keko 2 of client 3
     * becomes 32. These IDs stay distinct only while keko indexes are 0..9.
     */
    private void ParseDeath( int ID, byte[] msg )
    { // this gives frags/deaths
        if( isReady() )
        {
            byte KekoMuerto = msg[ 1 ];
            int iKillerID = bytes2int( msg, 2 );

            // Mensaje que viene del server da estadisticas
            int kekoDeathID = KekoMuerto + ( ID * 10 );

            println( "//////////////////////////////" );
            println( "MSG_KEKO_DIE " + kekoDeathID + " Killed by " + iKillerID );
            // Breedz Se encargará de informar de la muerte de los equipos (fuera del juego)
            Father.MatarKekoNetwork_( kekoDeathID, iKillerID ); // ID del keko muerto
        }
    }

    /**
     * Layout: type, dead keko index at 1, killer ID at 2..5, as ParseDeath reads it.
     */
    public void EnviarMatarKeko( byte nKeko, int killerID )
    {
	if( isReady() )
	{
	    byte[] msg = new byte[ 6 ];
	    msg[ 0 ] = MSG_KEKO_DIE;
	    msg[ 1 ] = nKeko; // keko muerto
	    int2bytes( msg, 2, killerID ); // keko asesino

	    println( "Sending MSG_KEKO_DIE - I died " + getID() + " MyKiller " + killerID );

	    MiCliente.Send_message( msg );
	}
    }


    /**
     * Layout: type, x at 1..4, y at 5..8, keko index at 9, read by ParsePosicion.
     */
    public void EnviarPosicion( Punto nPos, byte nKeko )
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 10 ];
            msg[ 0 ] = MSG_POSICION;
            int2bytes( msg, 1, nPos.x );
            int2bytes( msg, 5, nPos.y );
            msg[ 9 ] = nKeko;
            MiCliente.Send_message( msg );
        }
    }

    /**
     * Layout: type, x at 1, y at 5, projectile ID at 9; 13 bytes in total.
     */
    public void EnviarExplosion( Punto nPos, int nProyectilID )
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 13 ];
            msg[ 0 ] = MSG_EXPLOSION;

            int2bytes( msg, 1, nPos.x );
            int2bytes( msg, 5, nPos.y );
            int2bytes( msg, 9, nProyectilID );

            MiCliente.Send_message( msg );
        }
    }

    /**
     * Only the type byte is sent; receivers identify the team to remove from the sender ID.
     */
    public void EnviarEstoyMuerto()
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 1 ];
            msg[ 0 ] = MSG_ESTOY_MUERTO;
			MiCliente.Send_message( msg );
        }
    }

    // Saltar
    public void EnviarSalto( Punto nPos, byte Status, byte nKeko )
    {
        if( isReady() )
        {
            byte[] msg = new byte[ 11 ];
            msg[ 0 ] = MSG_SALTO;
            int2bytes( msg, 1, nPos.x );
            int2bytes( msg, 5, nPos.y );
            msg[ 9 ] = Status;
            msg[ 10 ] = nKeko;

            MiCliente.Send_message( msg );
        }
    }

    /**
     * Mirrors SendDamage's layout field by field and forwards everything, including the ID of the
     * client that caused the damage.
     */
    private void DamageInflicted( int ID, byte[] msg )
    {
	    if( isReady() )
	    {
		    Punto pMapPosition = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );

		    int iPosX = bytes2int( msg, 9 );
		    int iPosY = bytes2int( msg, 13 );
		    int MaxPupa = bytes2int( msg, 17 );
		    int TeamID = bytes2int( msg, 21 );

		    byte nKeko = msg[ 25 ];
		    int DamageOwnerID = bytes2int( msg, 26 );

	    	Father.DamageInflicted( pMapPosition, iPosX, iPosY, MaxPupa, TeamID, nKeko, DamageOwnerID );
	    }
    }

    private void ParsePosicion( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            Father.ParsePosicion( ID, nPoint, msg[ 9 ] );
        }
    }

    private void TeleportPosicion( int ID, byte[] msg )
    {
		if( isReady() )
		{
	        Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
	        Father.TeleportPosicion( ID, nPoint, msg[ 9 ] );
		}
    }

    private void ParseSalto( int ID, byte[] msg )
    {
        if( isReady() )
        {
            Punto nPoint = new Punto( bytes2int( msg, 1 ), bytes2int( msg, 5 ) );
            Father.ParseSalto( ID, nPoint, msg[ 9 ], msg[ 10 ] );
        }
    }

    /**
     * Has no isReady check of its own and relies on Procesar having checked it.
     */
    private void MatarEquipo( int ID )
    {
		Father.MatarEquipo( ID );
    }

    /**
     * The leader sends the size before the map, so Father can allocate storage before the
     * LEAD_MAPA data arrives.
     */
    private void ParseMapSize( int ID, byte[] msg )
    {
		if( isReady() )
		{
	    	int Width = bytes2int( msg, 1 );
	        int Height = bytes2int( msg, 5 );

	        Father.MapAllocate( Width, Height );
		}
    }

    private void SendMapSize( int iWho, int width, int height )
    {
        //  ESTO SOLO DEBERA OCURRIR UNA VEZ POR JUGADOR
		if( isReady() )
		{
	        // Only bytes 0..8 are filled; width and height are big-endian ints at 1 and 5.
	        byte[] msg = new byte[ 11 ];
	        msg[ 0 ] = MSG_MAPSIZE;
	        int2bytes( msg, 1, width );
	        int2bytes( msg, 5, height );
	        MiCliente.Send_message( iWho, msg );
		}
    }

    // mapa
    private void EnviarMapa()
    {
        if( !m_TeamsWaitinMap.Vacia() )
        {
            println( " Sending MAP " );
            Father.WriteGameMessage( R.string.player_new, "New Player!" );

            byte[] msg = Father.MiMapa.CrearPerfil( LEAD_MAPA );
            
			do
			{
            	int iWho = ( (Integer)m_TeamsWaitinMap.DesEncolar() ).intValue();
				//  SEND THE WIDTH AND HEIGHT
				SendMapSize( iWho, Father.MiMapa.sFase.Width, Father.MiMapa.sFase.Height );

				m_TeamsFaltaSignal++; // hay que aseguir las respuestas de cada cliente
                println( "Enviando Mapa a "+iWho );
				MiCliente.Send_message( iWho, msg );				
			}
			while( !m_TeamsWaitinMap.Vacia() );

            // A 2-byte message in which only the type byte is set.
            msg = new byte[ 2 ];
            msg[ 0 ] = LEAD_ENVIAR_POS;
            MiCliente.Send_message( msg );	    
            EnviarMisPosiciones();
        }
    }

    private void CambiarTurno( int ID )
    {
    }

    /**
     * Encoding is left to Equipo.CrearMensaje; nothing is sent if Father has no team for this
     * player yet.
     */
    private void EnviarMisPosiciones()
    {
        if( isReady() )
        {
            Equipo t = Father.getMyTeam();
			if( t != null )
            {
                byte[] msg = t.CrearMensaje( MSG_MIS_POSICIONES );
				MiCliente.Send_message( msg );
                println( "Positions sent" );
			}
        }
    }

    /**
     * Finds the sender's team by network ID; if that team has not been created yet (its
     * MSG_MI_KEKO not processed), the positions are logged and dropped.
     */
    private void ActualizarPosiciones( int ID, byte[] msg )
    {
		if( isReady() )
		{
	        Equipo eq = (Equipo)m_Teams.search( ID );

	        if( eq != null )
				eq.ColocarKekos( msg );
	        else
	        	println( " Still not having team " + ID  );
		}
    }

    /**
     * The leader handles its own turn change locally with its network ID; any other peer sends a
     * 1-byte MSG_PASAR_TURNO to LeaderID.
     */
    public void PasarTurno()
    {
        if( isReady() )
        {
            if( Leader ) CambiarTurno( Father.getNetworkID() );
            else
            {
                byte[] msg = new byte[ 1 ];
                msg[ 0 ] = MSG_PASAR_TURNO;
                MiCliente.Send_message( LeaderID, msg );
            }
        }
    }



    /**
     * Before setup, users are only buffered by nick. Afterwards, both counters rise only when
     * Father accepts the user. When the leader gains its first player, Father.PasarTurno is
     * called.
     */
    public void addUser( int ID, String Nick )
    {
        if( Father == null )
        {
            // almaceno los usuarios que poco a poco me han ido llegando
            if( m_hashUsers == null )
            {
                m_hashUsers = new HashMap<String, Integer>();
            }

            println( " Queue User " + ID + ":" +Nick );
            m_hashUsers.put( Nick, ID );

        }
        else if( isReady() )
        {
            if( Father.addUser( ID, Nick ) == true )
            {
                NumPlayers++;
                WaitinPlayers ++;
                System.out.println( "* Numplayers " + NumPlayers + " " + Leader );
                if(Leader && (NumPlayers==1)) {
                    System.out.println( "* Cediendo turno " );
                    Father.PasarTurno();
                }
            }
        }
    }

    /**
     * Only NumPlayers is lowered; WaitinPlayers and m_iLoadedTeams keep their values.
     */
    public void remUser( int Usuario )
    {
        println(" User disconnected " + Usuario );
        if( isReady() )
        {
            if( Father != null )
                Father.remUser( Usuario );
            NumPlayers--;
        }
    }

    /**
     * Needs a client. If no leader was known or a join was in progress, this peer resets its
     * counters (WaitinPlayers to NumPlayers, loaded teams to 0) and asks Father to load a map with
     * null data. In every case LeaderID ends as this client's ID and the global leader flag is
     * set.
     */
    public void BeLeader()
    {
	if( MiCliente != null )
	{
		println( ".:BeLeader:. " + LeaderID );

		Leader = true;
		if( ( LeaderID == -1 ) || ( WannaPlay ) ) // BeLeader while booting // BeLeader while playing
		{
			LeaderID = (int)MiCliente.Id;
			println( " SetLeader to " + LeaderID );
			Breedz.g_bBeLeader = true;

			println( " Load Map " );
    		WaitinPlayers = NumPlayers; // cuento cuanta gente hay
    		m_iLoadedTeams = 0; // cuento cuantos se han cargado

	        if( Father != null )
	        {
	            Father.CargarMapa( null );
	            println( " Finished Loading Map " );
	        }              
	        else
	        {
	            println( " Not ready to load map " );
	        }
		}

		LeaderID = (int)MiCliente.Id;
		println( " SetLeader to " + LeaderID );
		Breedz.g_bBeLeader = true;

    }
	}

    /**
     * Before setup the new leader is only stored through SetChangeLeader. After setup, buffered
     * users are replayed first. If no leader was known or this peer is still joining, it resets
     * its counters and sends MSG_WANNA_PLAY with its own team, which the leader handles in
     * CargarEquipo. Then the new leader ID is adopted.
     */
    public void ChangeLeader( int ID )
    {
        if( MiCliente != null )
        {
            println(".:ChangeLeader:. " + ID);

            // ChangeLeader
            if( Father == null )
            {
                println( ".:SetChangeLeader:." );
                SetChangeLeader( ID );
            }
            else
            {
            	Add_waitingUsers();
                // New leader?
                if( ( LeaderID == -1 ) || ( WannaPlay ) )
                {
                    WannaPlay = true;
                    WaitinPlayers = NumPlayers;
                    m_iLoadedTeams = 0;

                    // pido al leader entrar en la partida enviando mi equipo
                    println( ".:MSG_WANNA_PLAY:." );
                    // Uses the one-argument Send_message, without a target ID.
                    MiCliente.Send_message( TeamParameters( MSG_WANNA_PLAY, Father.getMyTeam() ) );

                    //he puesto pendiente de comprobación a todos = NumPlayers
                    WaitinPlayers = NumPlayers;
                }
                // ChangeLeader - Transmito variable de Leader
                LeaderID = ID;

                if( LeaderID == MiCliente.Id ) // ChangeLeader I am the new Leader WOW
                {
                    println( " I am the new Leader WOW! " );
                }
            }
        }
    }

    /**
     * Builds the 15-byte team description read by CrearEquipo. The fields are: type, KekoType,
     * then the red, green and blue bytes of iColor (bits 23..16, 15..8, 7..0), lives, NumKekos as
     * a byte, frags at 7 and deaths at 11. For example, iColor 0x00FF8040 is sent as FF 80 40.
     */
    public byte[] TeamParameters( byte MSG_ID, Equipo eq )
    {
		byte[] msg = new byte[ 15 ];
	    		
	    msg[ 0 ] = MSG_ID;
	    msg[ 1 ] = eq.KekoType;
	    msg[ 2 ] = (byte)( ( eq.iColor >> 16 ) & 0xFF );
	    msg[ 3 ] = (byte)( ( eq.iColor >> 8 ) & 0xFF );
	    msg[ 4 ] = (byte)( eq.iColor & 0xFF );
	    msg[ 5 ] = eq.m_iLives; // m_iLives // vidas disponibles
	    msg[ 6 ] = (byte)eq.NumKekos; // Num Kekos
	    int2bytes( msg, 7, eq.m_iFrags ); // Frags
	    int2bytes( msg, 11, eq.m_iDeaths ); //deaths

	    return msg;
    }

	// big-endian
	static public int bytes2int( byte[] Chain, int Pos )
    {
    	int toRet = 0;
    	// Each mask undoes Java's sign extension of the byte; for example, 0x80 widens to
    	// 0xFFFFFF80, shifted by 8 that is 0xFFFF8000, and & 0xFF00 keeps only 0x8000.
    	toRet |= ( Chain[ Pos ] << 24 ) &0xFF000000;
        toRet |= ( Chain[ Pos+1 ] << 16 ) & 0xFF0000;
        toRet |= ( Chain[ Pos+2 ] << 8 )  & 0xFF00;
        toRet |= ( Chain[ Pos+3 ])  & 0xFF;

        return toRet;
    }
    /**
     * Writes the int most significant byte first; each cast keeps only the low 8 bits, so 300
     * becomes 00 00 01 2C.
     */
    static private void int2bytes( byte[] Chain, int Pos, int Numero )
    {
        Chain[ Pos ] = (byte)( Numero >> 24 );//Mas significativo
        Chain[ Pos+1 ] = (byte)( Numero >> 16 );
        Chain[ Pos+2 ] = (byte)( Numero >> 8 );
        Chain[ Pos+3 ] = (byte)Numero;//Menos significativo
    }

    /**
     * Stops the connection, then the client, and drops it, which makes isReady false. m_bConnect
     * stays set, so a later Connect returns true without calling Conectar.
     */
    public void stop()
    {
        if( MiCliente != null )
        {
            MiCliente.stopConnection();
            MiCliente.stop();
            MiCliente = null;
        }
    }

    
    
    
    

}
