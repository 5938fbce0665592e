import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class MyDraw implements Runnable {
	/**
	 * Every connected client; each reading thread broadcasts the lines it receives to all of them,
	 * including the sender.
	 */
	static Vector clients = new Vector();
	private Socket cs;
	private DataInputStream is;
	private DataOutputStream os;
	static MyDrawList data = new MyDrawList(4096);

	// PRE: is a connected Socket to a client
	// POST: this thread can now communicate with the client
	public MyDraw(Socket cs) throws IOException {
		this.cs = cs;
		is = new DataInputStream(this.cs.getInputStream());
		os = new DataOutputStream(this.cs.getOutputStream());
	}

	// PRE: this thread has not been started
	// POST: this thread is started.
	public void run() {

		System.out.println("client connected: "
				+ cs.getInetAddress().toString());
		System.out.println("sending " + data.size() + " lines.");

		// Registered before the replay, so a line arriving meanwhile from another client also
		// reaches this one.
		clients.addElement(this);

		// send all the lines drawn so far to the new client
		for (int i = 0; i < data.size(); i++) {
			int[] line = (int[]) data.peek(i);
			send((short) line[0], (short) line[1], (short) line[2],
					(short) line[3], line[4]);

		}

		try {
			// will try to read/write forever
			while (true) {
				// get the data from the client
				short x1 = is.readShort();
				short y1 = is.readShort();
				short x2 = is.readShort();
				short y2 = is.readShort();
				int color = is.readInt();

				// One record is four shorts and an int, 12 bytes, the same layout the applet
				// writes and reads.
				int[] line = { x1, y1, x2, y2, color };
				data.insert(line);
				// A copy, since a client that fails is removed while the others are sent to.
				Object[] all = clients.toArray();
				for (int i = 0; i < all.length; i++)
					((MyDraw) all[i]).send(x1, y1, x2, y2, color);

			}
		} catch (Throwable e) {
			// disconnected exception or some exception
			System.out.println("client disconnected: "
					+ cs.getInetAddress().toString());
			killClient();
		}
	}

	// PRE: a line of data to send to the applet
	// POST: that line has been sent
	public synchronized void send(short x1, short y1, short x2, short y2,
			int color) {
		// The method is synchronized, so records from several broadcasting threads never
		// interleave on this stream.
		try {
			os.writeShort(x1);
			os.writeShort(y1);
			os.writeShort(x2);
			os.writeShort(y2);
			os.writeInt(color);

		} catch (Throwable e) {
			System.out.println("send: " + e.toString());
			killClient();
		}
	}

	// PRE: this (client) has been disconnected
	// POST: this working thread is done
	public void killClient() {
		// Closing the socket makes this client's blocked read fail, so its own thread calls this
		// again; removing an absent element does nothing.
		clients.removeElement(this);
		try {
			cs.close();
		} catch (Throwable e) {
			System.out.println("killClient: " + e.toString());
		}
	}

	public static void main(String[] args) throws Throwable {
		// Must match the applet's port field.
		ServerSocket server = new ServerSocket(4322);
		while (true) {
			Socket s = server.accept();
			new Thread(new MyDraw(s)).start();

		}
	}
}
