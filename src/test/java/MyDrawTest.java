/*
 * Starts the MyDraw server once per JVM and checks over real sockets that it relays records,
 * replays stored lines and drops failing clients, and that MyDrawList keeps only its newest
 * entries. A record on the wire is four shorts followed by an int, 12 bytes in all. connect drains
 * the replay so each test reads only new traffic, which assumes no other client writes in the
 * meantime.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MyDrawTest {

	/**
	 * Shared by both test classes so the port is bound only once; startServer is synchronized to
	 * guard it.
	 */
	private static boolean started = false;

	// PRE: none
	// POST: MyDraw.main serves port 4322 in this JVM
	static synchronized void startServer() throws Exception {
		if (!started) {
			Thread t = new Thread(() -> {
				try {
					MyDraw.main(new String[0]);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			});
			// A daemon thread, so the blocking server loop does not keep the JVM alive after the
			// tests.
			t.setDaemon(true);
			t.start();
			started = true;
		}
		// Polls up to 101 times, 50 ms apart, until a connection succeeds, then rethrows the last
		// failure.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", 4322).close();
				return;
			} catch (IOException e) {
				if (i == 100)
					throw e;
				Thread.sleep(50);
			}
		}
	}

	static void write(Socket s, int[] l) throws IOException {
		DataOutputStream os = new DataOutputStream(s.getOutputStream());
		for (int i = 0; i < 4; i++)
			os.writeShort(l[i]);
		os.writeInt(l[4]);
	}

	static int[] read(Socket s) throws IOException {
		DataInputStream is = new DataInputStream(s.getInputStream());
		// readShort sign-extends, so negative coordinates such as -5 read back unchanged.
		return new int[] { is.readShort(), is.readShort(), is.readShort(), is.readShort(), is.readInt() };
	}

	// PRE: the server is running and no client is drawing
	// POST: a client whose replay of the stored lines has been read
	static Socket connect() throws Exception {
		// The replay length is taken before connecting, so a line added in between would be left
		// unread and shift later reads.
		int n = MyDraw.data.size();
		Socket s = new Socket("localhost", 4322);
		// A missing record fails the read after five seconds instead of hanging.
		s.setSoTimeout(5000);
		for (int i = 0; i < n; i++)
			read(s);
		return s;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		startServer();
	}

	@Test
	public void relaysEachRecordToEveryClientIncludingTheSender() throws Exception {
		try (Socket a = connect(); Socket b = connect()) {
			int[] line = { -5, 20, 300, -400, 0x00ff8800 };
			write(a, line);
			// The sender receives its own record back.
			assertArrayEquals(line, read(a));
			assertArrayEquals(line, read(b));
		}
	}

	@Test
	public void replaysStoredLinesOldestFirst() throws Exception {
		int[] first = { 10, 11, 12, 13, 0x00123456 };
		int[] second = { 20, 21, 22, 23, 0x00654321 };
		try (Socket a = connect()) {
			write(a, first);
			write(a, second);
			read(a);
			read(a);
			int n = MyDraw.data.size();
			try (Socket c = new Socket("localhost", 4322)) {
				c.setSoTimeout(5000);
				int[][] got = new int[n][];
				for (int i = 0; i < n; i++)
					got[i] = read(c);
				// peek(0) is the oldest stored line, and the two lines just written come last.
				assertArrayEquals((int[]) MyDraw.data.peek(0), got[0]);
				assertArrayEquals(first, got[n - 2]);
				assertArrayEquals(second, got[n - 1]);
			}
		}
	}

	@Test
	public void dropsAClientThatClosesMidRecord() throws Exception {
		int[] line = { 1, 2, 3, 4, 0x000000ff };
		try (Socket a = connect(); Socket b = connect()) {
			write(a, line);
			read(a);
			read(b);
			Vector others = (Vector) MyDraw.clients.clone();
			Socket c = connect();
			write(a, line);
			read(a);
			read(b);
			read(c);
			// The entries that are present now but were not before hold c's server-side entry; the
			// line exchanged above makes sure it was added.
			Vector added = (Vector) MyDraw.clients.clone();
			added.removeAll(others);
			// Six bytes are half a record, so the server's read hits end of stream partway
			// through.
			c.getOutputStream().write(new byte[6]);
			c.close();
			for (int i = 0; i < 100 && MyDraw.clients.contains(added.get(0)); i++)
				Thread.sleep(50);
			assertFalse(MyDraw.clients.contains(added.get(0)));
			write(a, line);
			assertArrayEquals(line, read(a));
			assertArrayEquals(line, read(b));
		}
	}

	@Test
	public void aClientWhoseSendFailsIsRemovedAndTheNextStillServed() throws Exception {
		try (Socket a = connect(); Socket b = connect(); java.net.ServerSocket ss = new java.net.ServerSocket(0);
				Socket far = new Socket("localhost", ss.getLocalPort()); Socket near = ss.accept()) {
			// Wraps a closed socket and goes first in clients, so the relay meets the failing send
			// before it reaches the live clients.
			MyDraw dead = new MyDraw(near);
			near.close();
			MyDraw.clients.insertElementAt(dead, 0);
			int[] line = { 7, 8, 9, 10, 0x00ffffff };
			write(b, line);
			assertArrayEquals(line, read(a));
			assertArrayEquals(line, read(b));
			assertFalse(MyDraw.clients.contains(dead));
		}
	}

	@Test
	public void listDropsTheOldestWhenFull() {
		MyDrawList list = new MyDrawList(3);
		// Five inserts into a capacity of three keep 3, 4 and 5, with the oldest first.
		for (int i = 1; i <= 5; i++)
			list.insert(Integer.valueOf(i));
		assertEquals(3, list.size());
		assertEquals(3, list.peek(0));
		assertEquals(5, list.peek(list.size() - 1));
	}
}
