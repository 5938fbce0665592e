/*
 * Drives a real MyDrawApplet, hosted by MyDrawViewer and linked to the in-JVM server, through AWT
 * events, and checks both what it sends and what it paints. Button and mouse events are dispatched
 * on the event-dispatch thread with invokeAndWait, so each call returns after the applet has
 * handled the event. All tests share the one applet built in setUp, so the picked colour and the
 * last mouse point carry over between steps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

public class MyDrawAppletTest {

	private static MyDrawApplet applet;

	@BeforeClass
	public static void setUp() throws Exception {
		MyDrawTest.startServer();
		try (Socket s = MyDrawTest.connect()) {
			// Stores a green line from (100,300) to (300,300) before the applet exists, so the
			// applet can only get it from the replay; reading the echo ensures the server holds it
			// first.
			MyDrawTest.write(s, new int[] { 100, 300, 300, 300, 0x0000ff00 });
			MyDrawTest.read(s);
		}
		// main shows the window and starts the applet, which is then found as the viewer frame's
		// first child.
		MyDrawViewer.main(new String[0]);
		for (Frame f : Frame.getFrames())
			if (f instanceof MyDrawViewer)
				applet = (MyDrawApplet) f.getComponent(0);
	}

	private static Component[] buttons() {
		// The colour buttons are the children of the first component inside the applet's first
		// component.
		return ((Container) ((Container) applet.getComponent(0)).getComponent(0)).getComponents();
	}

	private static void dispatch(Component c, AWTEvent e) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
	}

	private static void click(String label) throws Exception {
		for (Component b : buttons())
			if (((Button) b).getLabel().equals(label))
				dispatch(b, new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
	}

	private static void mouse(int id, int x, int y) throws Exception {
		// The press carries no button mask, while drags report button 1 as held.
		int mask = id == MouseEvent.MOUSE_PRESSED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
		dispatch(applet, new MouseEvent(applet, id, System.currentTimeMillis(), mask, x, y, 1, false,
				MouseEvent.BUTTON1));
	}

	// PRE: the applet is hosted
	// POST: fails unless the applet paints (x, y) in rgb within five seconds
	private static void assertDrawn(int x, int y, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Repaints up to 100 times, 50 ms apart, which is about five seconds, since lines arrive
		// on the applet's reader thread.
		for (int i = 0; i < 100 && (img.getRGB(x, y) & 0xffffff) != rgb; i++) {
			Thread.sleep(50);
			Graphics g = img.getGraphics();
			applet.paint(g);
			g.dispose();
		}
		assertEquals(Integer.toHexString(rgb), Integer.toHexString(img.getRGB(x, y) & 0xffffff));
	}

	@Test
	public void loadShowsTheColourButtonsAndTheStoredLines() throws Exception {
		String[] labels = { "White", "Yellow", "Red", "Green", "Blue", "Magenta", "Cyan", "Orange", "Purple" };
		Component[] b = buttons();
		assertEquals(labels.length, b.length);
		for (int i = 0; i < b.length; i++)
			assertEquals(labels[i], ((Button) b[i]).getLabel());
		// (200,300) is the midpoint of the green line stored in setUp.
		assertDrawn(200, 300, 0x00ff00);
	}

	@Test
	public void dragsSendSegmentsInThePickedColour() throws Exception {
		try (Socket s = MyDrawTest.connect()) {
			click("Red");
			mouse(MouseEvent.MOUSE_PRESSED, 50, 200);
			mouse(MouseEvent.MOUSE_DRAGGED, 60, 210);
			mouse(MouseEvent.MOUSE_DRAGGED, 70, 220);
			// Each drag sends the segment from the previous point to the new one, with the current
			// colour as 0x00RRGGBB.
			assertArrayEquals(new int[] { 50, 200, 60, 210, 0x00ff0000 }, MyDrawTest.read(s));
			assertArrayEquals(new int[] { 60, 210, 70, 220, 0x00ff0000 }, MyDrawTest.read(s));
			click("Orange");
			mouse(MouseEvent.MOUSE_DRAGGED, 80, 230);
			// The start point (70,220) survives the colour click, so changing colour does not
			// break the stroke.
			assertArrayEquals(new int[] { 70, 220, 80, 230, 0x00ff8800 }, MyDrawTest.read(s));
			Button unknown = new Button("Xyz");
			// An action from a button with an unknown label leaves the colour orange, as the next
			// segment shows.
			applet.action(new Event(unknown, Event.ACTION_EVENT, "Xyz"), "Xyz");
			mouse(MouseEvent.MOUSE_DRAGGED, 90, 240);
			assertArrayEquals(new int[] { 80, 230, 90, 240, 0x00ff8800 }, MyDrawTest.read(s));
		}
	}

	@Test
	public void drawsTheLinesOthersSend() throws Exception {
		try (Socket s = MyDrawTest.connect()) {
			// The server relays this record to the applet, and (250,400) is its midpoint.
			MyDrawTest.write(s, new int[] { 100, 400, 400, 400, 0x00ff00ff });
			assertDrawn(250, 400, 0xff00ff);
		}
	}

	@Test
	public void aStoppedReaderEndsAndTheRestartedOneDrawsWholeRecords() throws Exception {
		Thread old = applet.reader;
		applet.stop();
		applet.start();
		try (Socket s = MyDrawTest.connect()) {
			MyDrawTest.write(s, new int[] { 100, 350, 400, 350, 0x0000ffff });
			// Waits up to five seconds for the old reader to end once a record reaches the socket.
			old.join(5000);
			assertFalse(old.isAlive());
			MyDrawTest.write(s, new int[] { 100, 360, 400, 360, 0x00ffffff });
			// The new reader must draw both the record sent while the old reader was ending and
			// the later one.
			assertDrawn(250, 350, 0x00ffff);
			assertDrawn(250, 360, 0xffffff);
		}
	}

	@Test
	public void theReaderEndsWithNoConnection() throws Exception {
		// This applet has no stub, so it has no server to reach, yet start still makes a reader
		// that must finish within five seconds.
		MyDrawApplet unconnected = new MyDrawApplet();
		unconnected.start();
		unconnected.reader.join(5000);
		assertFalse(unconnected.reader.isAlive());
	}
}
