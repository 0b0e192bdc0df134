package support.process;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// The game's connection to its server, against a loopback server that plays the game server's part.
public class ConexionTest {

	static class Client extends Conexion {
		CountDownLatch closed = new CountDownLatch(1);

		@Override
		public void NetworkClosed() {
			closed.countDown();
		}
	}

	static ServerSocket server() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ss.setSoTimeout(3000);
		return ss;
	}

	// a server event: its type, then an id
	static void send(Socket s, int dest, String type, int id) throws Exception {
		s.getOutputStream().write(ByteBuffer.allocate(16 + type.length()).order(ByteOrder.LITTLE_ENDIAN)
			.putInt(-666).putInt(4 + type.length()).putInt(dest).put(type.getBytes()).putInt(id).array());
	}

	// the server's side of the handshake: the unique id and the nick come in, the id goes back
	static Socket identify(ServerSocket ss, Client c, int id) throws Exception {
		Socket s = ss.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		for (int i = 0; i < 2; i++) {
			byte[] h = new byte[12];
			in.readFully(h);
			in.readFully(new byte[ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt(4)]);
		}
		send(s, -667, "TI", id);
		for (int i = 0; i < 150 && c.Id != id; i++)
			Thread.sleep(20);
		assertEquals(id, c.Id);
		return s;
	}

	@Test
	public void aQuitThatNamesThisClientEndsItsConnection() throws Exception {
		try (ServerSocket ss = server()) {
			Client c = new Client();
			c.Connect("127.0.0.1", ss.getLocalPort(), "ana");
			try (Socket s = identify(ss, c, 100)) {
				send(s, 100, "TEs", 100);
				assertTrue(c.closed.await(3, TimeUnit.SECONDS));
			}
		}
	}

	@Test
	public void aSendThatFailsEndsTheConnection() throws Exception {
		try (ServerSocket ss = server()) {
			Client c = new Client();
			c.Connect("127.0.0.1", ss.getLocalPort(), "ana");
			identify(ss, c, 100).close();
			for (int i = 0; i < 50 && c.closed.getCount() > 0; i++) {
				c.Send_message(new byte[] { 0x40, 'h', 'i' });
				Thread.sleep(20);
			}
			assertTrue(c.closed.await(3, TimeUnit.SECONDS));
		}
	}

	@Test
	public void aConnectThatFoundNoServerCanBeTriedAgain() throws Exception {
		int closedPort;
		try (ServerSocket free = server()) {
			closedPort = free.getLocalPort();
		}
		Network n = new Network();
		n.Connect("127.0.0.1", closedPort, "ana");
		n.MiCliente.killme.join(10000);		// five tries a second apart
		try (ServerSocket ss = server()) {
			assertTrue(n.Connect("127.0.0.1", ss.getLocalPort(), "ana"));
			ss.accept().close();
		} finally {
			n.stop();
		}
	}
}
