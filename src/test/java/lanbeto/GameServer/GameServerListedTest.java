package lanbeto.GameServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import webserver.WebServer;

// A game server's ServerCom posts, through the web stand-in, make the games list
public class GameServerListedTest {

	int webPort;

	String gameList() throws Exception {
		String host = System.getProperty("http.proxyHost", ""), port = System.getProperty("http.proxyPort", "");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + webPort);
		try (InputStream in = new URL("http://games.example/server.php?g=l&cache=" + Math.random()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			System.setProperty("http.proxyHost", host); // back to surefire's closed port
			System.setProperty("http.proxyPort", port);
		}
	}

	void waitForList(String what, boolean present) throws Exception {
		String list = null;
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			list = gameList();
			if (list.contains(what) == present) return;
		}
		fail((present ? "missing " : "still listed ") + what + " in " + list);
	}

	// connect and identify ('R' 'I' nick), then read the 'T' 'I' id reply
	Socket join(int port, String nick) throws Exception {
		Socket s = null;
		for (int i = 0; s == null; i++) {
			try {
				s = new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (Exception e) {
				if (i > 100) throw e;
				Thread.sleep(100);
			}
		}
		byte[] n = nick.getBytes("US-ASCII");
		ByteBuffer b = ByteBuffer.allocate(14 + n.length).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(-667).putInt(2 + n.length).putInt(-666).put((byte) 'R').put((byte) 'I').put(n);
		s.getOutputStream().write(b.array());
		new DataInputStream(s.getInputStream()).readFully(new byte[12 + 6]);
		return s;
	}

	// the server runs on the runtime classpath: android-all (provided) carries an older org.apache.http
	static String runtimeClassPath() {
		StringBuilder sb = new StringBuilder();
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			if (!new File(e).getName().startsWith("android-all")) sb.append(e).append(File.pathSeparator);
		return sb.toString();
	}

	@Test(timeout = 60000)
	public void announcedServerIsListedWithItsPlayersUntilItQuits() throws Exception {
		HttpServer web = WebServer.start(0);
		webPort = web.getAddress().getPort();
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		Process gs = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", runtimeClassPath(),
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + webPort,
				"lanbeto.GameServer.GameServer", "" + port)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			assertTrue(gameList().contains("<gamelist></gamelist>"));
			Socket a = join(port, "ana");
			Socket b = join(port, "bob");
			waitForList("host=\"127.0.0.1\" port=\"" + port + "\" num_players=\"2\"", true);
			b.close();
			waitForList("host=\"127.0.0.1\" port=\"" + port + "\" num_players=\"1\"", true);

			OutputStream os = a.getOutputStream();
			os.write("quit\0\0\0\0\0\0\0\0".getBytes("US-ASCII"));
			os.flush();
			waitForList("port=\"" + port + "\"", false);
			a.close();
		} finally {
			gs.destroy();
			gs.waitFor();
			web.stop(0);
		}
	}
}
