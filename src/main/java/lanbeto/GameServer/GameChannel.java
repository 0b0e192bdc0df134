package lanbeto.GameServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class GameChannel extends Thread {
	
	static public final String Current_REVISION = "$Rev: 959 $";

	static public final String REVISION = Current_REVISION.substring(6, Current_REVISION.length()-2);
	public boolean m_bStarted = false;
	public String mChannelName = "" + new Date().getTime();

	public int m_iHashCode = 0;

	static public final int START_ID = 100;  

	private HashMap<Integer, GameServerWorker> m_hashUserWorkers = new HashMap<Integer, GameServerWorker>();
	private HashMap<String, Integer> m_hashUsers = new HashMap<String, Integer>();

	public int m_iLeader = -1;
	public boolean m_bLeaderReady = false;
	
	public static final boolean debug = true; 
	
	
	public Vector threads = new Vector();
	Thread killme;
	ServerSocket ss;
	
	public static int port = 8095;
	
	public static String sTime = "TATER - NETWORK CHN "+port+" ";
	
	public static ServerCom ServerHttp = null;
	
	public static void println(String cad) {
		if (debug)
		System.out.println(sTime + cad);
	}


	public GameChannel(int iPort) {
		port = iPort;
		
		sTime = "TATER - NETWORK CHN "+port+" ";
		
		if (ServerHttp == null) {
			ServerHttp = new ServerCom(port);
			ServerHttp.start();
		}
		
		System.out.println(" Starting GameChannel "+iPort);

		try {
			setName("GameChannel");
			if (Connect(null) == false) 
				m_bStarted = false;

		} catch (Exception e) {
			m_bStarted = false;
			System.out.println(" Exception starting Server ");
			e.printStackTrace();
			
		}
	}
	
	public void userFrag(int id) {
		ServerHttp.postSubmit(id, "user", "frag");
	}
	
	public void userDeath(int id) {
		ServerHttp.postSubmit(id, "user", "death");
	}
	
	public void destroy() {
		
		ServerHttp.postSubmit(0, "server", "destroy");
		
		println(" Destroy ");
		
		if (ss != null) {
			println(" Closing Accept ");
			try {
				ss.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (threads.size() != 0) {
			// iterate over a copy, removeThread modifies the list
			Iterator itr = new Vector(threads).iterator();
			while (itr.hasNext()) {
				GameServerWorker ws = (GameServerWorker) itr.next();
				removeThread(ws);
			}
		}		
	}

	public synchronized void setLeader(int iLeader) {

		m_iLeader = iLeader;

		println(" Leader " + m_iLeader);
		
		
		ServerHttp.postSubmit(m_iLeader, "user", "leader");
	}

	public synchronized void send_UserQuit(int id) {
		ServerHttp.postSubmit(id, "user", "quit");

		if (threads.size() == 0) {
			m_iLeader = -1;
		} else {
			// send all clients quit	
			boolean bLeader = true;
			if (m_iLeader == id) {
				println(" Leader Quit " + m_iLeader);

				bLeader = false;
				m_iLeader = -1;
				ServerHttp.postSubmit(m_iLeader, "user", "leader");
			}

			Iterator itr = threads.iterator();
			while (itr.hasNext()) {

				GameServerWorker ws = (GameServerWorker) itr.next();

				if ((m_iLeader == -1) && (ws.m_IDClient != GameServerWorker.ID_CLIENT)) {
					m_iLeader = ws.m_IDClient;

					ServerHttp.postSubmit(m_iLeader, "user", "leader");
					
					println(" Leader New " + m_iLeader);
				}

				ws.User_quit(id);

			}
			if ((m_iLeader != -1) && (!bLeader)) {
				Iterator itr1 = threads.iterator();
				while (itr1.hasNext()) {
					GameServerWorker ws = (GameServerWorker) itr1.next();
					ws.Change_leader(m_iLeader);
				}
			}
		}

	}

	public synchronized void send_UserList(GameServerWorker user) {
		ServerHttp.postSubmit(user.m_IDClient, "user", "list");
		
		Iterator itr = threads.iterator();

		int userNumber = threads.size() - 1;

		if (userNumber <= 0) {
			println(" Users: " + userNumber);
			println("----------------------------------------\n");
		}

		int list[] = new int[userNumber];
		String list_strTxt[] = new String[userNumber];

		int counter = 0;
		int pos = 0;
		while (itr.hasNext()) {

			GameServerWorker ws = (GameServerWorker) itr.next();
			if (ws.m_IDClient != user.m_IDClient) {
				list[pos] = ws.m_IDClient;

				if (ws.strNickName == null)
					ws.strNickName="Test";
				list_strTxt[pos] = ws.strNickName;
					
				counter += ws.strNickName.getBytes().length;
				pos++;

				println(" strNickName " + ws.strNickName.length());
			}
		}

		user.send_UserList(list, list_strTxt, counter);
	}

	public synchronized void send_Message(int ID_Sender, int ID_Destination,
			byte[] strMessage, int ID_Ignore) {

		if (ID_Sender == ID_Destination)
			println(" Enviando a si mismo ?");
		else
			if (ID_Destination == GameServerWorker.ID_GROUP) {
				// send to all clients

				Iterator itr = threads.iterator();
				while (itr.hasNext()) {
					GameServerWorker ws = (GameServerWorker) itr.next();

					if ((ws.m_IDClient != ID_Sender) && (ws.m_IDClient != ID_Ignore) ) {
						ws.Send_message(ID_Sender, strMessage);
					}
				}

			} else {

				if (m_hashUserWorkers.containsKey(ID_Destination)) {

					GameServerWorker ws = m_hashUserWorkers
							.get(ID_Destination);
					ws.Send_message(ID_Sender, strMessage);
				}
			}
	}

	public static int m_iCurrentID = START_ID;

	public synchronized int addNick(GameServerWorker ws, String strNick) {
		int ID = m_iCurrentID++;
		if (m_iCurrentID > START_ID + 100)
			m_iCurrentID = START_ID;
		while (m_hashUserWorkers.containsKey(ID))	// still taken by a user who stayed
			ID = m_iCurrentID++;

		ServerHttp.postAdd("user_id", ws.strAndroid_ID);
		ServerHttp.postSubmit(ID, "user_new", strNick);
		
		if (m_hashUsers.containsKey(strNick)) {
			println(" Ya tengo a ese usuario ");
			strNick += " " + ID;
		}

		ws.strNickName = strNick;

		m_hashUsers.put(strNick, ID);
		m_hashUserWorkers.put(ID, ws);

		return ID;
	}

	public synchronized void removeThread(GameServerWorker ws) {
		
		int iUsers = m_hashUsers.size();
		int iWorkers = m_hashUserWorkers.size();
		int iThreads = threads.size();
		
		if ( (iUsers == 0) && 
				(iWorkers == 0) &&
				(iThreads == 0) ) return;
		
			if ( (iUsers != 0) ||  
					(iWorkers != 0) ||
					(iThreads != 0) ) {

		println("&----------------------------------------------");
		println("  Remove [" + ws.m_IDClient + "] " + ws.strNickName);

		m_hashUserWorkers.remove(ws.m_IDClient);
		m_hashUsers.remove(ws.strNickName);

		boolean res = threads.removeElement(ws);

		if (res == false)
			threads.remove(ws);

		send_UserQuit(ws.m_IDClient);

		if (iUsers - 1 != m_hashUsers.size())
			println("! Failed removing from: " + iUsers + " m_hashUsers="
				+ m_hashUsers.size());
		
		if (iWorkers - 1 != m_hashUserWorkers.size())
			println("! Failed removing from: " + iWorkers + " m_hashUserWorkers="
				+ m_hashUserWorkers.size());

		if (iThreads - 1 != threads.size())
			println(" " + iThreads + " threads=" + threads.size());

		println("  Users " + threads.size() + "\n");
			}

		if (threads.size() == 0) {

			m_bLeaderReady = false;
			threads.clear();
			m_hashUserWorkers.clear();
			m_hashUsers.clear();
			println(" -------- SERVER CLEAR ----------------------------------- ");

			ServerHttp.postSubmit(0, "server", "clear");
			m_iCurrentID = START_ID;
		}

		ws.close();
	}

	public boolean Connect(String[] args) {

		System.out.println("");
		println("- " + REVISION
				+ " ------------------------------------");

		println(REVISION
				+ ":: Starting [" + port + "] SERVER " + new Date());

		if (args != null) {
			if (args.length > 0) {
				port = Integer.parseInt(args[0]);
				ServerHttp.postSubmit(0, "server", "portbusy");
				return false;
			}
		}

		try {

			ss = new ServerSocket(port);

		} catch (IOException e) {
			println(" Port busy! ");
			
			return false;
		}

		m_bStarted = true;

		if (killme == null) {
			killme = new Thread(this);
			killme.start();
		}

		return true;
	}
	  
	  public synchronized void addGameWorker(DataInputStream input, DataOutputStream output) {
		  GameServerWorker ws = new GameServerWorker(this);
		  	threads.add(ws);
			ws.setStreams(input, output);
		    ws.setName("SW_BLUETOOTH");
			ws.start();
	  }


	@Override
	public void run() {
		Socket s;

		if (m_bStarted == false)
			return;

		ServerHttp.postAdd("rev", REVISION);
		ServerHttp.postSubmit(0, "server", "start");
		
		while (true) {
			try {
				s = ss.accept();

				synchronized (this) {
					GameServerWorker ws = new GameServerWorker(this);
					ws.setName("SW_WIFI");

					threads.add(ws);

					ws.setSocket(s);
					ws.start();
					
					ServerHttp.postSubmit(0, "server", "newuser");
				}

			} catch (IOException e) {
				println("CLOSING CHANNEL");
				ServerHttp.postSubmit(0, "server", "stop");
				m_bStarted = false;
				break;
			}
		}

		
	}
}
