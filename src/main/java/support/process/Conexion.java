package support.process;

import lanbeto.breedz.Breedz;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class Conexion extends Thread {

	private static final byte UNIQUE_ID = 'U';

	private static final byte REQUEST = 'R';

	private static final byte USER_READY4MAP = '4';

	private static final byte USER_HEAD = 'h';

	private static final byte MSG = 'M';

	private static final byte TRANSFER = 'T';

	private static final byte EVENTO = 'E';

	private static final byte USER_QUIT = 's';

	private static final byte USER_NEW = 'e';

	private static final byte IDENT = 'I';

	private static final byte KICK = 'K';

	private static final byte LISTA = 'L';

	private static final int ID_CLIENT = -667; // ID de un cliente.

	private static final int ID_SERVER = -666; // ID del servidor.

	private static final int ID_GROUP = -669; // ID del grupo.

	private static final int ID_GROUP_SNIFFER = -670;

	private static final int SOLICITUD = 0;

	private static final int ACCION = 1;

	private static final int DATA = 2;

	private static final int HEADER = 12; // tamaño de la cabecera

	// valores de control enviados en el campo de tamaño
	private static final byte PING = (byte) 0xff;

	private static final byte PONG = (byte) 0xfe;

	public static final boolean bDebug = false; // toggle de debug

	private static final byte LEADER_READY = (byte) 'R';

	public static String sTime ="TATER + NET con : " + (new Date().getTime()%1000) + " ";
	
	public static void println( String cad )
	{
		System.out.println( sTime + cad );
	}
	
	public static boolean			m_bFailed2Connect = false;
	public long 					Id; // id del cliente
	private String 					Nick = "John Doe";
	private long 					Leader; // Id del cliente que es el leader
	private int 					Permiso, Packet_sent, Packet_rcv;
	protected Socket 				Cliente = null;
	public String 					Host = "192.168.1.100";
	public int 						Port = 8090;
	protected DataOutputStream 		dataOut;
	protected DataInputStream 		dataIn;
	private byte[] 					Packet;
	private byte[] 					cabecera = new byte[HEADER];
	private int 					Pck_tam;
	private long 					Svr_ping;
	public int 						cont;

	private int rPck_origen;
	private int rPck_dest;
	private int rPck_tam;

	public boolean m_bAskReadyToLoad = false;
	public boolean m_bAskServerList = false;
	public boolean m_bHandShakeFinished = false;
	

	public void setNickName(String str) {
		// A null nick keeps the current one.
		if( str != null )
			Nick = str;
		else
			println( " Empty nick name ");
	}

	// metodo overrideado para las aplicaciones que usan esto
	public void User_new(int Usuario, String Nick) {
		println(" + Nuevo Usuario : " + Usuario + " Nick: " + Nick  );
	}

	// metodo overrideado para processar el final de conexion
	public void NetworkClosed(  ) {
		println(" + Network Closed "  );
	}

	// metodo overrideado para processar el final de conexion
	public void NetworkFailed(  ) {
		// Static, so it is shared by every instance. run checks it after Connect to skip the read
		// loop.
		m_bFailed2Connect = true;
		
		println(" + Network Failed Shit "  );
	}

	
	// metodo overrideado para las aplicaciones que usan esto
	public void User_list(int Usuarios[], String Nicks[]) {
		println(" + Lista de usuarios " );
	}

	// metodo overrideado para procesar los usuarios quitados
	public void User_quit(int Usuario) {
		println(" + Desconexion Usuario  : " + Usuario );
	}

	// metodo overrideado para procesar los mensajes de los
	// usuarios
	public void User_message(int Usuario, byte memo[]) {

		println(" + Recibido mensaje de Usuario  : " + Usuario );
		String msg = new String(memo);

		println("   |" + msg + "|");
	}

	/**
	 * Method for process the messages sent by the server
	 * 
	 * @param msg
	 */
	public void Server_message(String msg) {
		println(" + Recibido mensaje del server  : " + msg);
	}

	/**
	 * Ping answer received from a user
	 * 
	 * @param User
	 * @return always 0
	 */
	public int Ping(int User) {
		println("* Ping :: " + User );
		return 0;
	}

	// respuesta del server al ping, regresa el tiempo en ms
	public int Ping() {
		long ping = System.currentTimeMillis() - Svr_ping;
		println("* Server Ping :: " + ping  );
		Svr_ping = 0;

		return (int) ping;
	}

	// envia un paquete de control (solo header)
	public int Send_control(int dest, int Control) {
		if (dataOut == null)
			return 0;

		if (Permiso == 0)
			return -1;

		synchronized (this) { // Packet is Send_message's too: one frame at a time
		// Local Pck_tam: a control frame is the header alone, with Control in the length field.
		int Pck_tam = 0;
		Pck_tam += Int_to_Byte((int) Id, Packet, Pck_tam);
		Pck_tam += Int_to_Byte(Control, Packet, Pck_tam);
		Pck_tam += Int_to_Byte(dest, Packet, Pck_tam);

		// Send Packet

		try {
			dataOut.write(Packet, 0, Pck_tam);
			dataOut.flush();

		} catch (IOException ioe) {
			println("* Client: Header Control IOException: " + ioe  );
			return ( -2 );
		}
		}

		return 0;

	}

	// envia ping 4 debug
	public int User_ping(int dest) {
		println( " Ping " + dest );
		return Send_control(dest, PING);
	}

	// envia pong
	public int Send_pong(int dest) {
		Send_control(dest, PONG);
		return 0;
	}

	// envia pong al server y guarda la hora para medir el ping
	public int Server_pong() {
		// Nonzero means a server round trip is still being timed. Ping() clears it when the
		// server's zero-length reply arrives.
		if (Svr_ping != 0)
			return -1;

		Svr_ping = System.currentTimeMillis();
		return Send_pong(ID_SERVER);
	}

	public void Server_Lista_usuarios() {
		println( " Server_Lista_usuarios " );
		byte memo[] = new byte[3];
		memo[0] = REQUEST;
		memo[1] = LISTA;
		memo[2] = 'u';
		// Spins while Send_message returns -1, that is, while Permiso is 0. A closed stream
		// returns 0 and ends the loop.
		do {
		} while (Send_message(ID_SERVER, memo) == -1);
	}

	public void Send_kick(int Usuario) {
		byte memo[] = new byte[6];
		memo[0] = REQUEST;
		memo[1] = KICK;
		Int_to_Byte(Usuario, memo, 2);
		do {
		} while (Send_message(ID_SERVER, memo) == -1);
	}

	public void Server_Version() {
		byte memo[] = new byte[3];
		memo[0] = REQUEST;
		memo[1] = MSG;
		memo[2] = 'v';
		do {
		} while (Send_message(ID_SERVER, memo) == -1);
	}

	public int Send_message(int dest, byte memsrc[]) {

		if (dataOut == null)
			return 0;

		if (Permiso == 0)
			return -1;

		int len = Array.getLength(memsrc);

		try {
		synchronized (this) { // the game, loader and network threads all send: one frame at a time in Packet
		Pck_tam = 0;
		// Frame layout is sender Id, payload length, destination, then the payload. Packet holds
		// 65536 bytes, so memsrc may be at most 65524 bytes; a longer one throws
		// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
		Pck_tam += Int_to_Byte((int) Id, Packet, Pck_tam);
		Pck_tam += Int_to_Byte(len, Packet, Pck_tam);
		Pck_tam += Int_to_Byte(dest, Packet, Pck_tam);

		for (int t = 0; t < len; t++) {
			Packet[Pck_tam + t] = memsrc[t];
		}

		// Send Packet

			dataOut.write(Packet, 0, Pck_tam + len);
			dataOut.flush();
		}
		} catch (IOException ioe) {
			println("* Client: Header Send_message IOException: "
					+ ioe );
			User_quit(1);
			 stopConnection();	// ends the loop of killme, the thread that runs this one
			return ( -2 );
		}

		return 0;

	}

	public int Send_message(byte memsrc[]) {
		return Send_message(ID_GROUP, memsrc);
	}

	public int Send_message_capture(byte memsrc[]) {
		return Send_message(ID_GROUP_SNIFFER, memsrc);
	}

	public void Send_ReadyToLoadMap() {
		
		//Si no terminé el Handshake activo el flag
		if( m_bHandShakeFinished == false )
		{
			// Deferred: the IDENT handler calls this again once the handshake is done.
			m_bAskReadyToLoad = true;
		}
		else
		{
			m_bAskReadyToLoad = false;
			byte memo[] = new byte[2];
			memo[0] = REQUEST;
			memo[1] = USER_READY4MAP;
			println( " Sending User Ready " );
			this.Send_message(ID_SERVER, memo);
		
		}
	}
	
	public void Ask4Activation() {
		// Sends are refused while Permiso is 0, so it is raised just for this frame. It is dropped
		// again until IDENT from the server sets it for good.
		Permiso = 1;

		byte memo[] = new byte[2];
		memo[0] = REQUEST;
		memo[1] = UNIQUE_ID;
		byte androidID[] = Breedz.g_strUniqueID.getBytes();
		memo = merge_array(memo, androidID);
		Send_message(ID_SERVER, memo);

		Permiso = 0;
	}

	public void SendHandShake() {
		
		Ask4Activation();
		
		Permiso = 1;

		byte memo[] = new byte[2];
		memo[0] = REQUEST;
		memo[1] = IDENT;
		byte Nck[] = Nick.getBytes();
		memo = merge_array(memo, Nck);
		
		println( " Asking for ID " );
		Send_message(ID_SERVER, memo);
		
		Permiso = 0;
		
	}

	public int Connect() {
		
		m_bFailed2Connect = false;
		println("-- Start Network -- Host:" + Host + " Port:" + Port  );

		int itry = 5;
		
		// An empty host falls back to localhost.
		if( Host.contentEquals( "" ) )
			Host = "localhost";
		
		try {

			do
			{
				Cliente = Connect(Host, Port);
				
				if( Cliente == null )
				{
					println( " Connect: Retry in 1 secs");
					// sleep is static, so this pauses the calling thread whatever killme refers
					// to. There are up to five attempts, and each failure is followed by a
					// one-second pause.
					try { killme.sleep( 1000 ); } catch (InterruptedException ie){}
				}
				itry--;
			}
			while( (Cliente == null) && (itry > 0));
			
			if( Cliente == null )
			{
				 NetworkFailed();
				println( "Server down?");
				return -1; 
			}

			dataOut = new DataOutputStream(Cliente.getOutputStream());
			dataIn = new DataInputStream(Cliente.getInputStream());

		} catch (IOException ioe) {
			println("Connection Failed"  );
			NetworkFailed();
			return -1;
		}

		SendHandShake();
		
		return 1;

	}
	
	// hilo que mantiene la conexion con el servidor
	Thread killme;

	/**
	 * run -- Makes connection with server.
	 */
	@Override
	public void run() {
		System.out.println("   START Network thread ");
		Breedz.g_iGameThreads++;
		Breedz.mQuitNetwork = false;
		
		Connect();
		
		cont = 0;
		if(m_bFailed2Connect == false)
		{
			int res;
			do {
				cont++;
				try {
					sleep(10);
				} catch (InterruptedException ie) {
					NetworkFailed();
				}
				res = getData();

			} while ((cont > 0) && (Breedz.mQuitNetwork == false) && (res != -1));
			println("   END   Network thread ");
			NetworkClosed();
			Breedz.g_iGameThreads--;
		}
		else
		{
			println("   END   Network thread Failed2Connect ");
			Breedz.g_iGameThreads--;
		}
	}

	/**
	 * stopConnection -- shuts down the connection to server. Sets cont value to
	 * -1
	 */
	public void stopConnection() {
		try {
			if (Cliente != null) {
				Cliente.shutdownInput();
				Cliente.shutdownOutput();
				Cliente.close();
				Cliente = null;
			}

			if (dataOut != null) {
				dataOut.close();
				dataOut = null;
			}

			if (dataIn != null) {
				dataIn.close();
				dataIn = null;
			}
			// -1 ends the run loop, which continues only while cont is positive.
			cont = -1;
			println(" Stop close " );

		} catch (IOException ioe) {
			println(
					"* Client: Stop IOException: " + ioe  );
		}
		killme = null;
	}

	private Socket Connect(String host, int port) {
		Socket clientSocket = null;
		try {
			clientSocket = new Socket(host, port);
			println("* Client: " + clientSocket  );
		} catch (UnknownHostException uhe) {
			println(
					"* Client: UnknownHostException: " + uhe );
			clientSocket = null;
		} catch (IOException ioe) {
			System.err.println("* Client: Connect 2 IOException: " + ioe);
			clientSocket = null;
		}

		return clientSocket;
	}

	public void initPacket() {
		Id = ID_CLIENT;
		Packet_rcv = 0;
		Packet_sent = 0;
		Packet = new byte[65536];
		Pck_tam = 0;
		Permiso = 0;
	}

	public int Connect(String host, int port, String Nick) {
		initPacket();
		this.Nick = Nick;
		Host = host;
		Port = port;

		// Starts the network thread only once. stopConnection clears killme, so a later call can
		// start another.
		if (killme == null) {
			killme = new Thread(this);
			killme.setName("Network");
			killme.start();
		}
		return 0;
	}

	private int Header_Process(byte memo[]) {
		// header processing
		rPck_origen = (int) Bytes_to_Int(memo, 0);
		// Kept in fields because the handlers that follow read the origin, length and destination
		// of the frame just received.
		rPck_tam = (int) Bytes_to_Int(memo, 4);
		rPck_dest = (int) Bytes_to_Int(memo, 8);
		return rPck_tam;
	}

	private int Data_Transfer_Evento(byte[] memo) {

		switch (memo[2]) {

		// Usuario Nuevo
		case USER_NEW:
			int New_UserId = (int) Bytes_to_Int(memo, 3);
			println( "     * Client: Nuevo Usuario conectado "
					+ New_UserId );

			int len = 7;

			// + 3 Usuario + 1 byte \0
			int Nicklen = rPck_tam - 2 - 4 - 1;

			// Payload is TRANSFER, EVENTO, USER_NEW, a 4-byte id, the nick and a terminating 0.
			// Nicklen counts the nick plus that 0, so only the nick is kept. Example: nick "Ana"
			// gives rPck_tam 11, Nicklen 4, and 3 bytes read from offset 7.
			String Nick = new String(memo, len, Nicklen - 1);
			println( "[" + Nick + "]" );

			User_new(New_UserId, Nick);

			break;

		case USER_HEAD:

			Leader = (int) Bytes_to_Int(memo, 3);

			println( " USER_HEAD " + Leader );
			
			if (Leader == Id){
				Leader_loadMap();
			}
			else{
				Ask_Leader4Map((int)Leader);
			}
						
			break;

		// usuario quitado
		case USER_QUIT:

			int Quit_UserId = (int) Bytes_to_Int(memo, 3);
			// Before IDENT the Id is still ID_CLIENT, so a quit for that value never closes this
			// connection.
			if (Quit_UserId == Id && Id != ID_CLIENT) { // -667: a connection that never identified
				User_quit(1);
				println( " Usuario baneado " );
				stopConnection();
				break;
			}

			User_quit(Quit_UserId);

			break;
		}
		return 0;
	}

	
	public void Send_ClientReady4Map_() {
	}

	public void Ask_Leader4Map(int iLeader) {
	}

	public void Send_LeaderReady() {
		// Only the first call acts, and it sends only when this client is the leader.
		if (bLeaderReadySent == false) {
			bLeaderReadySent = true;

			if (Leader == Id) {
				byte mem[] = new byte[2];
				mem[0] = REQUEST;
				mem[1] = LEADER_READY;
				Send_message(ID_SERVER, mem);

				println( " Leader READY!!! " );
			}
		}

	}
	
	public boolean bLeaderReadySent = false;

	public void Leader_loadMap() {

	}

	// data es una coleccion de delegados que procesan el
	// datagrama recibido
	private int Data_Transfer(byte[] memo) {

		int len = 1;
		int User_num;

		switch (memo[len]) {

		// eventos del server
		case EVENTO:

			if (rPck_origen != ID_SERVER) {
				return -1; // salir por chingar
			}

			Data_Transfer_Evento(memo);

			break;

		// envia id del cliente
		case IDENT:

			// Bytes 2..5 hold the id assigned to this client. Data_Process drops later server
			// frames unless their destination equals it.
			Id = (int) Bytes_to_Int(memo, len + 1);
			if (rPck_origen != ID_SERVER) {
				return -1; // salir por chingar
			}
			Network.sTime = "TATER - NET red : " + Id + " ";
			sTime =  "TATER + NET con : " + Id + " ";
			println("     * Client: Id = " + Id  );
			// From here on, sends no longer need the temporary Permiso toggle.
			Permiso = 1;
			
			m_bHandShakeFinished = true;
			
			if( m_bAskReadyToLoad == true )
			{	
				Send_ReadyToLoadMap();
			}
						
			Server_Lista_usuarios();
			
			break;

		// envia lista de usuarios activos
		case LISTA:

			if (rPck_origen != ID_SERVER) {
				return -1; // salir por chingar
			}

			User_num = (int) Bytes_to_Int(memo, len + 1);
			Leader = (int) Bytes_to_Int(memo, len + 5);

			println("****************************************");
			println(" * Server List [" + User_num + "] Leader:"
					+ Leader);

			
			// Layout is TRANSFER, LISTA, the user count at 2, the leader at 6, then from 10 each
			// user as a 4-byte id and a 0-terminated nick. Example: user 5 "Bo" fills bytes 10..16
			// and leaves ptrglobal at 17.
			int ptr2, ptrglobal = 1 + 9; // Len , # txt, Id, Ident
			if (User_num != 0) {

				int[] NickId = new int[User_num];
				String[] Nick_txt = new String[User_num];

				int User_actual = 0;
				println( " Size " + ptrglobal + " global " + memo.length );
				while (ptrglobal < (rPck_tam) && (User_actual < User_num)) {

					NickId[User_actual] = (int) Bytes_to_Int(memo,
							ptrglobal);
					ptrglobal += 4;
					// ptr2 es el largo de los nicks (terminados en 0)
					for (ptr2 = 0; memo[ptrglobal + ptr2] != 0; ptr2++) {
					}

					Nick_txt[User_actual] = new String(memo, ptrglobal,
							ptr2);
					println( "     * " + NickId[User_actual] + "=|"
							+ Nick_txt[User_actual] + "|" );
					ptrglobal += ptr2 + 1;

					User_actual++;
				}

				User_list(NickId, Nick_txt);

				println("*********************************");

			}

			break;

		// mensaje del server o de otro cliente
		case MSG:
			if (rPck_origen != ID_SERVER) {
				println("     + Mensaje de Id = " + rPck_origen  );
			} else {
				println( " * Recibido mensaje del Servidor " );
			}

			// The text runs from offset 2 to the end of the payload.
			String Server_msg = new String(memo, 2, rPck_tam - 2);

			Server_message(Server_msg);

			println("|" + Server_msg + "|\n"  );
			break;

		default:
			println( "! Client: Unknown Request " );
			return -1;

		}

		return 0;
	}

	// esto es una version light del delegado, ya q por ser un solo
	// server se puede optimizar la logica
	private int Data_Process(byte[] memo) {

		// descarta los paquetes que no son para este cliente
		if (rPck_dest != Id)
			return -1;

		switch (memo[0]) {
		case TRANSFER:
			Data_Transfer(memo);
			break;

		default:
			println( "! Unknown \n" );
		}
		return 0;
	}

	// envia data a procesar
	// procesa el header
	// despacha la info para que sea procesada
	private int Data(byte[] memo, int len) {

		// ping 4 debug
		if (len == PING)
			return Send_pong(rPck_origen);

		if (len == PONG)
			return Ping(rPck_origen);
		// fin ping

		// mensajes del server
		if (rPck_origen == ID_SERVER) {
			// A zero-length frame from the server is the reply to Server_pong.
			if (len == 0)
				return Ping();
			return Data_Process(memo);

		}

		// mensajes de otros usuarios
		byte mensaje[] = new byte[rPck_tam];

		// Copies only rPck_tam bytes, the payload length from this frame's header.
		for (int t = 0; t < rPck_tam; t++) {
			mensaje[t] = memo[t];
		}

		try
		{
			User_message(rPck_origen, mensaje);
		}
		catch( Exception e )
		{
			if( Breedz.myBreedz != null)
				Breedz.myBreedz.postCrash( e );
		}

		return 0;
	}

	protected int getData() {
		try {
			int len;

			if (dataIn == null) {
				return 0;
			}

			if (cont == -1) {
				return 0;
			}

			// revisa tam de datagrama
			int len_packet = dataIn.available();

			if (len_packet == 0)
				return 0;

			// A partial header is left unread in the stream, and a later pass retries once all 12
			// bytes are available. The body read below, by contrast, blocks until the whole body
			// has arrived.
			if (len_packet < HEADER) {
				println( " Reader: " + len_packet );
				return 0;
			}

			dataIn.readFully(cabecera);
			len = Header_Process(cabecera);

			// Only positive lengths carry a body. PING and PONG go out as int -1 and -2 (bytes FF
			// FF FF FF and FE FF FF FF) and decode back to -1 and -2, so they and a zero length
			// take the else branch, which hands the header itself to Data.
			if ((len > 0) && (len < 1280000)) {
				// Read data
				byte mem[] = new byte[len];

				if (dataIn == null )
					return -1;
				
				dataIn.readFully(mem);

				try
				{
					Data(mem, len);
				}
				catch( Exception e )
				{
					if( Breedz.myBreedz != null)
						Breedz.myBreedz.postCrash( e );
				}

			} else {
				try
				{
					Data(cabecera, len);
				}
				catch( Exception e )
				{
					if( Breedz.myBreedz != null)
						Breedz.myBreedz.postCrash( e );
				}
			}

		} catch (IOException ioe) {
			println(
					"* Client: Get data: IOException: " + ioe + " Val " + cont  );
			return -1;
		}
		return 0;
	}

	public void printDatagram(byte[] mem) {
	}

	private byte[] merge_array(byte a[], byte b[]) {
		byte dest[] = new byte[a.length + b.length];
		int t;
		for (t = 0; t < a.length; t++) {
			dest[t] = a[t];
		}
		for (t = 0; t < b.length; t++) {
			dest[a.length + t] = b[t];
		}
		return dest;
	}

	// utilidades para pasar valores numericos a byte[]

	// int to cadena
	static private int Int_to_Byte(int num, byte mem[], int ptr) {

		// Little-endian, low byte first. It returns 4 so callers can add it to their offset.
		// Example: -666 (0xFFFFFD66) is written as 66 FD FF FF.
		mem[ptr + 0] = (byte) (num & 0xFF);
		mem[ptr + 1] = (byte) ((num >> 8) & 0xFF);
		mem[ptr + 2] = (byte) ((num >> 16) & 0xFF);
		mem[ptr + 3] = (byte) ((num >> 24));
		return 4;
	}

	// byte unsigned
	static public int ubyte(byte b) {
		int p;

		p = b;

		// Maps -128..-1 to 128..255, e.g. -2 to 254.
		if (p < 0)
			p = p + 256;
		return p;
	}

	// short (2 bytes) to int (4 bytes)
	static public long Short_to_Int(int Uno, int Dos) {
		long t;

		// Dos << 16 is done in int, so a high half of 0x8000 or more comes out negative and the
		// result is a signed 32-bit value widened to long. Example: 0xFFFE and 0xFFFF give 65534 -
		// 65536 = -2.
		t = ((Dos) << 16) + Uno;
		return t;
	}

	// 2 bytes a un short
	static public int Char_to_Short(byte B_low, byte B_high) {
		int t;

		t = (ubyte(B_high) << 8) + ubyte(B_low);

		return t;
	}

	// 4 bytes a un int
	static public long Bytes_to_Int(byte b[], int ptr) {
		return Short_to_Int(Char_to_Short(b[ptr + 0], b[ptr + 1]),
				Char_to_Short(b[ptr + 2], b[ptr + 3]));
	}

	// 4 bytes a un float
	static public float Bytes_to_Float(byte b[], int ptr) {
		return Float.intBitsToFloat((int) Bytes_to_Int(b, ptr));
	}

}
