import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.awt.Frame;
import java.net.URL;

/**
 * Stands in for the browser's applet host, which browsers no longer have: it gives MyDrawApplet
 * its code base, shows it in a window the size of an applet page's, then starts it.
 */
public class MyDrawViewer extends Frame implements AppletStub {

	private URL codeBase;

	// PRE: host names the machine the server runs on
	// POST: the applet's code base is http://host/
	public MyDrawViewer(String host) throws Exception {
		super("MyDraw");
		codeBase = new URL("http://" + host + "/");
	}

	// PRE: args[0], if given, is the server's host; else localhost
	// POST: the applet is shown, initialised and started
	public static void main(String[] args) throws Exception {
		MyDrawViewer viewer = new MyDrawViewer(args.length > 0 ? args[0] : "localhost");
		MyDrawApplet applet = new MyDrawApplet();
		applet.setStub(viewer);
		viewer.add("Center", applet);
		viewer.resize(640, 480);
		// init creates its buffer from size(), which needs a shown applet
		viewer.show();
		applet.init();
		applet.validate();
		applet.start();
	}

	// PRE: an event reached the window
	// POST: closing the window ends the program
	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY)
			System.exit(0);
		return super.handleEvent(e);
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public URL getDocumentBase() {
		return null;
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public boolean isActive() {
		return false;
	}

	public void appletResize(int width, int height) {
	}
}
