/*
 * Serves one connected client of a GameChannel on its own thread, framing every message with a
 * 12-byte header of three little-endian ints: origin, payload size and destination. run waits
 * until setSocket or setStreams supplies the streams, then handleClient reads frames in a loop.
 * Frames addressed to ID_Channel are server requests (identify, nickname, readiness, user list),
 * or ping/pong when they carry no payload. Frames for ID_GROUP update death statistics, are posted
 * as status and are relayed to the group; any other destination is relayed to that one client.
 * Outgoing frames are assembled in the shared Packet buffer, which handleClient allocates.
 */
package lanbeto.GameServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.net.Socket;
import java.util.Date;


public class GameServerWorker extends Thread {
	
	
	public static final boolean bDebug = false;
	
	
	/**
	 * Cleared in handleClient's finally block once the read loop ends.
	 */
	public boolean m_bActive=true;

    
    /**
     * Sub-code after LISTA that asks for the user list.
     */
    private static final byte USERS=(byte)'u';
    
    // REQUEST
    //------------------------------------ cliente -> s
    public static final byte REQUEST=(byte)'R';
	private static final byte PING=(byte)0xFF;
	private static final byte PONG=(byte)0xFE;	  
    private static final byte UNIQUE_ID=(byte)'U';
	private static final byte USER_QUIT=(byte)'s';
	private static final byte USER_HEAD=(byte)'h';
	
	private static final byte USER_READY4MAP=52;
	private static final byte USER_NEW=(byte)'e';
	private static final byte IDENT=(byte)'I';
	private static final byte LEADER_READY=(byte)'R';
	private static final byte KICK=(byte)'K';
	
	
	//------------------------------------
	
    public static final byte TRANSFER=(byte)'T';

    
	// LISTA
	public static final byte LISTA=(byte)'L';
	
	
	/**
	 * Negative IDs act as header addresses: ID_Channel is the server itself, ID_GROUP is every
	 * member of the channel, and ID_CLIENT is this worker's ID until IDENT assigns a real one.
	 */
	public static final int ID_Channel=-666;
	public static final int ID_CLIENT=-667;
	public static final int ID_GROUP=-669;
	public static final int ID_GROUP_SNIFFER=-670;	
	
	
	static final int BUF_SIZE = 2048;
	static final byte[] EOL = {(byte)'\r',(byte)'\n'} ;	
	
	private Socket s;
	public DataInputStream dataIn;
	public DataOutputStream dataOut;
	
	/**
	 * Log prefix; the millisecond remainder tells workers apart until IDENT replaces it with the
	 * client ID.
	 */
	public String sTime="TATER + NETWORK "+(new Date().getTime()%1000)+" Wkr ";
	
	// Packet Manager
    // Client to Server
	private static final byte EVENTO=(byte)'E';
	private static final byte MSG=(byte)'M';
	private static final int SOLICITUD=0;	// => codigo y datos para el servidor
	private static final int ACCION=1;		// Control de flujo
	private static final int DATA=2;			// los datos pueden ser de varios tipos
	/**
	 * Outgoing frame buffer of 65536 bytes, allocated at the start of handleClient and reused by
	 * every send; Pck_tam is the write position.
	 */
	private byte[] Packet;
	private int Pck_tam;


	private byte[] cabecera;
	private static final int HEADER=12;
	/**
	 * Fields of the most recent incoming header; Data_Process_Request uses rPck_tam as the payload
	 * length.
	 */
	private int rPck_origen;
	private int rPck_tam;
	private int rPck_dest;
	
	public String strAndroid_ID;
	public String strNickName;
	
	public GameChannel myChannel;
	
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	int m_IDClient=ID_CLIENT;
	
	
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------		
	public GameServerWorker(GameChannel Channel) {

		println("-*-*-*-*-*-* GameChannelWorker *-*-*-*-*-*- ");
		
		myChannel=Channel;
		
		// The streams are still unset here, so run blocks until setSocket or setStreams calls
		// notify.
		s=null;
	}
	
	
	public void println(String cad)
	{
		System.out.println(sTime+cad);
	}
	
	
	
	
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------	
	public synchronized void setStreams(DataInputStream is, DataOutputStream os) {
		// Wakes run if it is waiting for streams. Because run holds this monitor for the whole
		// session, this call blocks while a session is running.
		dataIn = is;
		dataOut = os;
		notify();
	}
	
	
	//----------------------------------------------------------------------
	// 
	//----------------------------------------------------------------------	
	public void close()
	{
		// Shuts down both socket directions before closing the streams. An IOException at any step
		// skips the remaining steps and is only printed. The streams are set to null, so later
		// Send_control and Send_message calls return 0 without writing.
		println(" Closing ");
		try {
			if (s!=null)
			{
				s.shutdownInput();
				s.shutdownOutput();
				s.close();
			}
			if (dataIn!=null)
			{
				dataIn.close();
				dataIn=null;
			}
			if (dataOut!=null)
			{
				dataOut.close();
				dataOut=null;
			}
			
		} catch (IOException e) {
		e.printStackTrace();		
		}
		
		println(" Closed ");
	}
	
	
	//----------------------------------------------------------------------
	synchronized void setSocket(Socket s) {
		// Turns off Nagle's algorithm so small frames go out at once, wraps the socket streams,
		// then wakes run.
		this.s=s;
		try {
			s.setTcpNoDelay(true);
			dataIn = new DataInputStream(s.getInputStream());
			dataOut = new DataOutputStream(s.getOutputStream());
			
		} catch (IOException e) {
		
			e.printStackTrace();
		}		
		notify();
	}

	//----------------------------------------------------------------------
	//----------------------------------------------------------------------
	//----------------------------------------------------------------------	
	public synchronized void run() {
		// If the streams were already set before the thread started, the wait is skipped. An
		// interrupt while waiting ends the thread without serving the client.
		if (dataIn == null) {
			try {
				wait(); 
			} catch (InterruptedException e) {
				return; 
			}
		}
		try {
		 handleClient();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//----------------------------------------------------------------------
	// MANAGE HEADER
	//----------------------------------------------------------------------
	private int Header_Process(byte[] mem)
	{
		// Decodes origin, size and destination from offsets 0, 4 and 8. The size is negative for
		// control frames such as ping (-1) and pong (-2).
		rPck_origen=	(int) Bytes_to_Int(mem, 0);
		rPck_tam=		(int) Bytes_to_Int(mem, 4);
		rPck_dest=		(int) Bytes_to_Int(mem, 8);
		return rPck_tam;
	}

	//----------------------------------------------------------------------
	// Lee tantos bytes
	//----------------------------------------------------------------------
	private byte[] readFully(InputStream is, int len)
	{
		// Returns null for a zero length, when dataIn is null, or on any IOException, including
		// end of stream; handleClient treats null as a disconnect. Reads from the dataIn field.
		byte[] mem;
		if (len==0) {mem=null; println(" Reservando 0 de memoria "); }
		else
		{
			mem = new byte[len];
			try {
				if (dataIn == null) return null;	
				dataIn.readFully(mem);
					
			} catch (IOException e) {
				println(" Exception reading data ");
				mem=null;
			}
		}
			
		return mem;
	}
	

	//----------------------------------------------------------------------
	// Envia la lista de usuarios ([ID]:[NickName])(1n)
	//----------------------------------------------------------------------	
	public void send_UserList(int[] Nick_Id, String[] NickNames,int strSzTotalLength)
	{


	// TRANSFER + LISTA + count + leader + N*(clientID + NickName + 0)
	int len=2+4+4+Nick_Id.length*4;
	// Header plus payload. Example for two users named "ab" and "c" with strSzTotalLength 3:
	// 2+4+4+8 = 18, plus 3 + 2 = 23. The payload is then 2+4+4+(4+2+1)+(4+1+1) = 23.
	// strSzTotalLength must count bytes as getBytes produces them, or the size mismatch below is
	// logged.
	len+=		strSzTotalLength+Nick_Id.length;
		
	// Header: from the server, the payload length, addressed to this client.
	Pck_tam=0;
	Pck_tam+=Int_to_Byte(ID_Channel,Packet,Pck_tam);	
	// Este Int tiene el tamaño		
	Pck_tam+=Int_to_Byte(len,Packet,Pck_tam);
	// Este Int tiene el destino		
	Pck_tam+=Int_to_Byte(m_IDClient,Packet,Pck_tam);	

	int User_num=Nick_Id.length;
	
	Packet[Pck_tam++]=TRANSFER;
	Packet[Pck_tam++]=LISTA;
	
	Pck_tam+=Int_to_Byte(User_num,Packet,Pck_tam);
	
	Pck_tam+=Int_to_Byte(myChannel.m_iLeader,Packet,Pck_tam);
	
	
	println(" Sending list "+m_IDClient);

	for(int t=0;t<User_num;t++)
	{
		Pck_tam+=Int_to_Byte(Nick_Id[t],	Packet,Pck_tam);
		
		// A null nickname ends the method before anything is written, so no list is sent.
		if (NickNames[t]==null) return;
		
		{
			byte[] szName=NickNames[t].getBytes();
		    println(" NickName "+t+" "+szName.length);
			Pck_tam+=memcpy(Packet,Pck_tam,szName);
			Packet[Pck_tam]=0;
			++Pck_tam;								
		}
		println("  "+Nick_Id[t]+":["+NickNames[t]+"]");
	}
	
	// On a mismatch the frame is still sent; the client then receives a size field that does not
	// match the bytes written.
	if (Pck_tam-HEADER!=len)
	{
		println(" ERROR CREATING LIST "+len+" !="+(Pck_tam-HEADER));
	}	

	try {                          				
		dataOut.write(Packet,0,Pck_tam);	// Proxy Header Packet
		dataOut.flush();
	} catch (IOException ioe) {
		println("* Client: Header IOException: " + ioe); 
	}
	println("----------------------------------------");	
		
	}


	//----------------------------------------------------------------------
	// Envia una cabecera de control sin datos
	//----------------------------------------------------------------------	
	public int Send_control(int dest,int Control)
	{
		// Sends a header with no payload; the size field carries the control code, just as
		// incoming ping and pong use -1 and -2. Returns 0 when there is no stream or on success,
		// and -2 on a write failure. The local Pck_tam hides the field.
		if (dataOut==null) return 0;
		
		int Pck_tam=0;
		
		Pck_tam+=Int_to_Byte(ID_Channel,Packet,Pck_tam);
		Pck_tam+=Int_to_Byte(Control,	Packet,Pck_tam);
		Pck_tam+=Int_to_Byte(dest,		Packet,Pck_tam);	
		
		try {                          				
			dataOut.write(Packet,0,Pck_tam);	// Proxy Header Packet
			dataOut.flush();
		} catch (IOException ioe) {
			println("* Client: Header Control IOException: " + ioe); 
			return -2;
		}
		return 0;
	}


	//----------------------------------------------------------------------
	// Envia cabecera + datos a este cliente
	//----------------------------------------------------------------------	
	public int Send_message(int source,byte[] memsrc)
	{
		// Wraps memsrc in a header addressed to this client's current m_IDClient. Returns 0 on
		// success or when no stream exists, and -2 on a write failure.
		if (dataOut==null) return 0;
		
		int len=Array.getLength(memsrc);
		// Locking dataOut also keeps two threads from filling the shared Packet buffer at the same
		// time.
		synchronized (dataOut) { // the IDENT reply races the relays (under the channel's lock): one frame at a time
		Pck_tam=0;			
		
		Pck_tam+=Int_to_Byte(source,Packet,Pck_tam);
		// Este Int tiene el tamaño		
		Pck_tam+=Int_to_Byte(len,Packet,Pck_tam);		
		Pck_tam+=Int_to_Byte(m_IDClient,Packet,Pck_tam);		

		for(int t=0;t<len;t++)	Packet[Pck_tam+t]=memsrc[t];
		
		try {                          				
			dataOut.write(Packet,0,Pck_tam+len);	// Proxy Header Packet
			dataOut.flush();
		} catch (IOException ioe) {
			println("* Client: Header IOException: " + ioe); 
			return -2;
		}
		}
		return 0;
	}
	
	
	//----------------------------------------------------------------------
	// Avisa del lider: al grupo o, si es este cliente, solo a el
	//----------------------------------------------------------------------	
	public void Change_leader(int ID)
	{
		// Both branches build the same 7-byte TRANSFER/EVENTO/USER_HEAD event with ID
		// little-endian at offset 3, and send it to this worker's own client.
		if (m_IDClient!=ID)
		{
			byte[] data=new byte[1+1+1+4];
			data[0]=	TRANSFER;
			data[1]=	EVENTO;
			data[2]=	USER_HEAD;
			Int_to_Byte(ID,data,3);
			Send_message(ID_Channel,data);
		}
		else
		{
			byte[] data=new byte[1+1+1+4];
			data[0]=	TRANSFER;
			data[1]=	EVENTO;
			data[2]=	USER_HEAD;
			Int_to_Byte(ID,data,3);
			Send_message(ID_Channel,data);			
		}
	}


	//----------------------------------------------------------------------
	// Avisa al grupo de que un usuario se ha ido
	//----------------------------------------------------------------------	
	public void User_quit(int ID)
	{
		println(" User_quit "+ID);
		// Same 7-byte event layout as Change_leader, with USER_QUIT as the event code.
		byte[] data=new byte[1+1+1+4];
		data[0]=	TRANSFER;
		data[1]=	EVENTO;
		data[2]=	USER_QUIT;
		Int_to_Byte(ID,data,3);
		Send_message(ID_Channel,data);
	}

	
	//----------------------------------------------------------------------
	// PROCESA SOLICITUDES
	//----------------------------------------------------------------------	
	private int Data_Process_Request(byte[] mem)
	{
		// mem[0] is REQUEST and mem[1] selects the request; text arguments start at offset 2.
		// Returns -1 for a too-short request or an empty nickname, and 1 otherwise, including for
		// unknown sub-codes.
		if (mem.length<2)
		{
			println(" Solicitud demasiado pequena "+mem.length);
			return -1;
		}
		else
		{
			switch(mem[1])
			{
			case UNIQUE_ID:
				// Takes the rest of the payload as the device ID string.
				strAndroid_ID=new String(mem,2,rPck_tam-2);
				break;
				
			case IDENT:							
				if (rPck_tam-2>0)
				{				
					String nick=new String(mem,2,rPck_tam-2);
				                    
					strNickName=nick;
					// The channel assigns the numeric client ID for this nickname.
					int ID=myChannel.addNick(this,nick);	
					
					println("Ident ["+nick+"]");
					
					

					byte[] szName=strNickName.getBytes();
	
					// The event is 7 fixed bytes plus the name plus a 0 terminator: for "Ana",
					// 3+7+1 = 11.
					int len=szName.length+  7+1;	// 7caracteres __|USERNEW|UI4|NUL
								
					byte[] data=new byte[1+1+4];
					data[0]=	TRANSFER;
					data[1]=	IDENT;
					Int_to_Byte(ID,data,2);
					// This reply is sent before m_IDClient is updated, so its header destination
					// is still the previous value, ID_CLIENT on first identification.
					Send_message(ID_Channel,data);
	
					m_IDClient=ID;		
                    sTime="TATER + NETWORK WRK "+m_IDClient+" ";
					// The first client to identify while the channel has no leader (-1) becomes
					// the leader; later clients are announced to the group instead.
					if (myChannel.m_iLeader==-1)
					{
						myChannel.setLeader(m_IDClient);	
					}
					else
					{
						byte[] data1=new byte[len];
						data1[0]=	TRANSFER;
						data1[1]=	EVENTO;
						data1[2]=	USER_NEW;
						Int_to_Byte(m_IDClient,data1,3);
						
						// Layout: TRANSFER, EVENTO, USER_NEW, the ID in 4 bytes at offset 3, the
						// name from offset 7, then a 0 terminator.
						memcpy(data1,7,szName);
						data1[len-1]=0;
	
						myChannel.send_Message(ID_Channel,ID_GROUP,data1,ID);
						
					}
				}
				else
				{
					println("Nick vacio");
					return -1;
				}
				break;
				
			case USER_READY4MAP:
				
				// If the leader is not ready yet, nothing is sent now; this client gets the leader
				// when LEADER_READY broadcasts it to the group.
				if ((m_IDClient==myChannel.m_iLeader)||
					(myChannel.m_bLeaderReady))
				{
					println(" READY ");
					// enviar lider a este cliente
					
					SendUserHead(m_IDClient);
				}
				else
				{
					println(" CLIENT WAITING FOR READY ");
				}
				break;	
				
			// This constant equals REQUEST, but here it is matched against mem[1], the sub-code.
			case LEADER_READY:
				println(" LEADER_READY ");
				// enviar lider a todos
				myChannel.m_bLeaderReady=true;
				

				SendUserHead(ID_GROUP);
				break;					
				 
            case LISTA:	          
            	// se hacia solo user lista
                
            	if (mem[2]==USERS)
            	{        
            		// Only the 'u' sub-code is handled; other list requests are ignored.
            		println("------------- LIST USERS ---------------");
                	myChannel.send_UserList(this);
            	}
            	break;	
            }
		}
		return 1;
	}
	
	/**
	 * Sends the current leader ID as a USER_HEAD event, either to one client or to ID_GROUP.
	 */
	private void SendUserHead(int who)
	{
		byte[] data1=new byte[1+1+1+4];
		data1[0]=	TRANSFER;
		data1[1]=	EVENTO;
		data1[2]=	USER_HEAD;
		Int_to_Byte(myChannel.m_iLeader,data1,3);
		myChannel.send_Message(ID_Channel,who,data1,myChannel.m_iLeader);
	}
	
	/**
	 * Only REQUEST payloads are acted on; TRANSFER payloads sent to the server are dropped, and
	 * other types are logged. Returns -1 for any destination other than ID_Channel.
	 */
	private int Data_Process(byte[] mem)
	{
		if (rPck_dest==ID_Channel)
		{
			switch(mem[0])
			{
				case REQUEST:
					Data_Process_Request(mem);
					break;
				case TRANSFER:
					break;
				default:
					println("! Client: Solicitud desconocida ["+mem[0]+"]");
					
					break;
			}
		}
		else
		{
			println(" Destination "+rPck_dest);
			
			return -1;
		}
		return 0;
	}
	
	//----------------------------------------------------------------------
	int m_iPingDelay=10000;
	/**
	 * Ping bookkeeping; the pong branch in handleClient reads and resets it.
	 */
	long m_lPingStartTime=0;
	boolean m_bWaitingPong=false;
	//----------------------------------------------------------------------
    boolean handleClient() throws IOException {

		// Each pass reads one header, then reads rPck_tam payload bytes when that size is
		// positive, then dispatches on the destination. A return of false, for example on a
		// disconnect, an oversized frame, "quit" or an exception while dispatching, ends the loop
		// and runs the finally cleanup.
		try {
			
		Packet=new byte[65536];
		Pck_tam=0;
		cabecera=new byte[HEADER];
	
		byte[] data;
	
		//----------------------------------------------------------------------
		for(;;) {

	
		cabecera=readFully(dataIn,HEADER);
			
		if (cabecera==null)
		{
			
			return false;
		}
		
		 // A header whose first four bytes spell "quit" destroys the whole channel, not just this
		 // connection.
		 if (cabecera[0]=='q'
			&&	cabecera[1]=='u'
			&&	cabecera[2]=='i'
			&&	cabecera[3]=='t')
		{
			println(" Checking and close ");
			myChannel.destroy();
			return false;
		}
	
		else
		{
			data=null;	
	
			Header_Process(cabecera);
			// Sizes of zero or below carry no payload and leave data null.
			if (rPck_tam>0)
			{
				// no larger message fits the Packet it is relayed through (nor the client's)
				if (rPck_tam>Packet.length-HEADER)
				{
					// The limit is 65536-12 = 65524: a payload of 65524 bytes is accepted and
					// 65525 is rejected.
					println(" Paquete demasiado grande "+rPck_tam);
					return false;
				}
				data=readFully(dataIn,rPck_tam);
				if (data==null) return false;
				
			}	
		}	
		
	// SERVER
	try {		
		
		if (rPck_dest==ID_Channel)
			{
			if (data!=null) Data_Process(data);
			else
				{
				//Si es conexion sin datos
				switch (rPck_tam)
				{
				// Clears the pending-pong flag and measures the milliseconds since
				// m_lPingStartTime, logging only delays over 100 ms, then resets the start time to
				// 0.
				case -2: // PONG
					m_bWaitingPong=false;
					long Itimetoping=System.currentTimeMillis()-m_lPingStartTime;
					m_lPingStartTime=0;
					// si el pong tarda mas de 100 ms
					if (Itimetoping>100L)
					{
						println("!PONG Time: "+Itimetoping);
					}
					break;					 
				case -1: // PING
					println(" PING "+rPck_origen);
					break;
				// Other control codes with no payload are only logged.
				default:
					println(" Tamanho negativo ");
					break;
				}
				
				}
			}
		else if (rPck_dest==ID_GROUP) // BROADCAST
		{
			// Death events update channel stats before the relay. Types that have a label are
			// posted as the client's status through ServerHttp.
			ProcessData(data);
			String sType=MessageType(data);
			if (sType!=null)
			GameChannel.ServerHttp.postSubmit(m_IDClient,"status",sType);

			// Relays use this client's assigned ID as the source; the origin field the client sent
			// is not used.
			myChannel.send_Message(m_IDClient,ID_GROUP,data,m_IDClient);
		}
		else // A UNO
		{
				myChannel.send_Message(m_IDClient,rPck_dest,data,m_IDClient);
		}
		
	} catch (Exception e)
	{
		// Any exception while dispatching ends the session.
		e.printStackTrace();
		return false;
	}
	
	}
	
	} finally {
		println(" Exit thread ");

		// Cleanup runs on every exit path: the socket closes, the worker is marked inactive and
		// the channel drops it.
		if (s!=null) s.close();
		
		m_bActive=false;
		myChannel.removeThread(this);	
	}
}

  
	/**
	 * Writes two CRLF pairs followed by a plain-text not-found message.
	 */
	void send404(File targ, PrintStream ps) throws IOException {
		ps.write(EOL);
		ps.write(EOL);
		ps.println("Not Found\n\n" + "The requested resource was not found.\n");
	}
	
	
	//----------------------------------------------------------------------
	// Copia org en dest a partir de iOffset y devuelve los bytes copiados
	//----------------------------------------------------------------------
	private int memcpy(byte[] dest, int iOffset, byte[] org)
	{
		// Returns the number of bytes copied so callers can advance their offset; writing past
		// dest throws ArrayIndexOutOfBoundsException.
		for(int t=0;t<org.length;++t)
		{
			dest[t+iOffset]=org[t];
		}
		return org.length;
	}
	
    /**
     * Concatenates a then b: [1,2] and [3] give [1,2,3].
     */
    private byte[] merge_array(byte[] a, byte[] b) {

        byte[] dest=new byte[a.length+b.length];

     
         // Copy a.
         int t;
        for (t=0;t<a.length;++t)
        {
        	dest[t]=a[t];
        }
        // Copy b.
        for (t=0;t<b.length;++t)
        {
        	dest[a.length+t]=b[t];
        }

        return dest;

    }

  
/**
 * Little-endian, low byte first: 258 is written as 02 01 00 00. Returns 4 so callers can add it to
 * their write position.
 */
public static int Int_to_Byte(int  num,byte[] mem,int ptr)
{
	 mem[ptr+0]=(byte)(num&0xff);
	 mem[ptr+1]=(byte)((num>>8)&0xff);
	 mem[ptr+2]=(byte)((num>>16)&0xff);
	 mem[ptr+3]=(byte)(num>>24);
	return 4;
}



/**
 * Maps a signed byte to 0..255: -1 gives 255.
 */
public static int ubyte(byte b) {
     int p=b;
     return p<0 ? p+256 : p;
 }
 
 
public static long Short_to_Int(int Uno,int Dos)
{
    // The shift and add happen in int arithmetic, so a high half of 0xFFFF wraps to a negative
    // result before it is widened to long.
    long t=(Dos<<16)+Uno;
    return t;
}


public static int Char_to_Short(byte b1,byte b2)
{
    // Combines two bytes little-endian as unsigned: b1=0x66, b2=0xFD gives 0xFD66.
    int t=(ubyte(b2)<<8)+ubyte(b1);
    return t;
}

/**
 * Reads 4 bytes little-endian, matching Int_to_Byte. Example: 66 FD FF FF gives halves 0xFD66 and
 * 0xFFFF, and (0xFFFF<<16)+0xFD66 wraps to -666, which is ID_Channel.
 */
public static long Bytes_to_Int(byte[] b,int ptr)
{
    return Short_to_Int(Char_to_Short(b[ptr+0],b[ptr+1]),
            Char_to_Short(b[ptr+2],b[ptr+3]));
}

/**
 * Reinterprets the 4 little-endian bytes as IEEE 754 float bits.
 */
public static float Bytes_to_Float(byte[] b,int ptr)
{
    return Float.intBitsToFloat((int) Bytes_to_Int(b,ptr));
}



/**
 * Big-endian, unlike the header helpers: 00 00 01 02 gives 258. Used for fields inside game
 * messages.
 */
private static int bytes2int(byte[] Chain,int Pos)
{
	int toRet=0;

	toRet=toRet|((Chain[Pos]	<<24)&0xff000000);
    toRet=toRet|((Chain[Pos+1]	<<16)&0x00ff0000);
    toRet=toRet|((Chain[Pos+2]	<<8) &0x0000ff00);
    toRet=toRet|((Chain[Pos+3]	)&0x000000ff);
	
	return toRet;
}


/**
 * Big-endian counterpart of bytes2int: 258 is written as 00 00 01 02.
 */
private static void int2bytes(byte[] Chain,int Pos,int Numero)
{
	Chain[Pos]=(byte)(Numero>>24);
	Chain[Pos+1]=(byte)(Numero>>16);
	Chain[Pos+2]=(byte)(Numero>>8);
	Chain[Pos+3]=(byte)Numero;
}



/**
 * Values of the first payload byte in group messages, matched by ProcessData and MessageType.
 */
private static final byte MSG_POSICION		=0x30;
private static final byte MSG_KEKO_ACTIVO	=0x31;
private static final byte MSG_SALTO			=0x32;
private static final byte MSG_MISIL			=0x33;
private static final byte MSG_GRANADA		=0x34;
private static final byte MSG_TELETRANSPORTE=0x35;

private static final byte MSG_APUNTAR		=0x74;
private static final byte MSG_KEKO_DIE		=0x75;
private static final byte MSG_PASAR_TURNO	=0x50;
private static final byte MSG_TEXTO			=0x40;

private static final byte LEAD_YOUR_TURN	=0x51;
private static final byte LEAD_VIENTO		=0x52;// retransmitir
private static final byte MSG_WANNA_PLAY	=0x60;


private static final byte MSG_MI_KEKO		=0x61;
private static final byte MSG_KEKO_LISTO	=0x62;
private static final byte MSG_READY_TO_PLAY	=0x63;
private static final byte MSG_MIS_POSICIONES=0x64;

private static final byte LEAD_MAPA			=0x65;
private static final byte LEAD_ENVIAR_POS	=0x66;	// empezar a enviar posicion

private static final byte MSG_MAPSIZE		=0x71;
private static final byte MSG_EXPLOSION		=	114;
private static final byte MSG_IMPACTO		=	115;
private static final byte MSG_ESTOY_MUERTO	=	112;

/**
 * Only death messages change server state; other types are relayed unchanged.
 */
public void ProcessData(byte[] msg)
{
	byte iValue=msg[0];
	switch(iValue)
	{
		//------------------> muerte
	case MSG_KEKO_DIE:
		parseDeath(msg);
		break;
		
	}
}


public void parseDeath(byte[] msg)
{
	// The killer ID is read big-endian at offset 2. The sender is recorded as the one who died, so
	// the victim reports the death; a killer other than the sender is credited with a frag.
	int iKillerID=bytes2int(msg,2);
	myChannel.userDeath(this.m_IDClient);
	if (m_IDClient!=iKillerID)
	{
		// hemos muerto a alguien
		myChannel.userFrag(iKillerID);
	}
}

/**
 * Returns the label posted as the client's status, or null for position and aiming messages so
 * they are not posted.
 */
public String MessageType(byte[] msg)
{
		byte iValue=msg[0];
		switch(iValue)
		{
		case MSG_POSICION:
			// Both fields are decoded but the method returns null for this type.
			int ID=bytes2int(msg,1);
			int Frames=bytes2int(msg,5);

			return null;
			
		case MSG_KEKO_ACTIVO:
			return "MSG_KEKO_ACTIVO";
			
		case MSG_SALTO:
			return "MSG_SALTO";
		case MSG_MISIL:
			return "MSG_MISIL";
		case MSG_GRANADA:
			return "MSG_GRANADA";
		case MSG_TELETRANSPORTE:
			return "MSG_TELETRANSPORTE";
			
		case MSG_APUNTAR:
			break;
		case MSG_KEKO_DIE:
			return "MSG_KEKO_DIE";
		case MSG_PASAR_TURNO:
			return "MSG_PASAR_TURNO";
		case MSG_TEXTO:
			return "MSG_TEXTO";

		case LEAD_YOUR_TURN:
			return "LEAD_YOUR_TURN";
		case LEAD_VIENTO:
			return "LEAD_VIENTO";
		case MSG_WANNA_PLAY:
			return "MSG_WANNA_PLAY";

		case MSG_MI_KEKO:
			return "MSG_MI_KEKO";
		case MSG_KEKO_LISTO:
			return "MSG_KEKO_LISTO";
		case MSG_READY_TO_PLAY:
			return "MSG_READY_TO_PLAY";
			
		case MSG_MIS_POSICIONES:
			return "MSG_MIS_POSICIONES";
		case LEAD_MAPA:
			return "LEAD_MAPA";
		case LEAD_ENVIAR_POS:
			return "LEAD_ENVIAR_POS";
		case MSG_MAPSIZE:
			return "MSG_MAPSIZE";
		case USER_HEAD:
			return "USER_HEAD";
		case MSG_IMPACTO:
			return "MSG_IMPACTO";
		case MSG_ESTOY_MUERTO:
			return "MSG_ESTOY_MUERTO";
		case MSG_EXPLOSION:
			return "MSG_EXPLOSION";
		default:
			// A negative byte is sign-extended before conversion, so (byte)0x80 gives "MSG_UNKNOWN
			// 0xFFFFFF80", while 0x7F gives "MSG_UNKNOWN 0x7F".
			return "MSG_UNKNOWN "+"0x"+Integer.toHexString(iValue).toUpperCase();
		}
		
		// Reached only by the MSG_APUNTAR case.
		return null;
}

//----------------------------------------------------------------------
}
