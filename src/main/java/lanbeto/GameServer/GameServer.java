package lanbeto.GameServer;

import java.util.Date;

public class GameServer {

	public static String REVISION = "$Rev: 959 $";

	static GameChannel myChannel = null;

	public static String sTime = "- SERVER " + new Date().getTime() + "  ";

	public static void println(String cad) {
		System.out.println(sTime + cad);
	}

	public static void main(String args[]) {

		int port = 8080;

		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		}

		try {
			ServerCom.Android_id = "VALLALIO_"+port;
			myChannel = new GameChannel(port);
			myChannel.start();
		} catch (Exception e) {
			println(" Crashed ");
			e.printStackTrace();
		}
	}
}
