import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class MyDrawApplet extends Applet implements Runnable {

	/**
	 * Reader thread; start creates one only while this is null.
	 */
	Thread reader = null;

	// double buffer
	private Graphics secondGraphics = null;
	/**
	 * Offscreen image holding every line received; paint only copies it to the screen.
	 */
	private Image double_buffer = null;

	// top button control panel
	private Panel controls = null;

	private int oldx, oldy;

	private Panel colors = null;
	private Button Red = null;
	private Button Green = null;
	private Button Blue = null;
	private Button Clear = null;
	private Button Yellow = null;
	private Button Original = null;
	private Button White = null;
	private Button Magenta = null;
	private Button Cyan = null;
	private Button Orange = null;
	private Button Purple = null;

	int port = 4322;
	Socket socket;
	DataInputStream dataIS;
	DataOutputStream dataOS;

	// PRE: applet is loaded in the browser
	// POST: Applet startup
	public void init() {
		try {
			// Connects back to the host the applet was loaded from. If this fails, both streams
			// stay null.
			socket = new Socket(getCodeBase().getHost(), port);
			this.dataIS = new DataInputStream(socket.getInputStream());
			this.dataOS = new DataOutputStream(socket.getOutputStream());

		} catch (IOException e) {
			// server not running
		}

		// double buffer the lines are drawn on
		double_buffer = createImage(size().width, size().height);
		secondGraphics = double_buffer.getGraphics();


		// created a colour panel at Default Location = North
		setLayout(new BorderLayout());
		controls = new Panel();
		controls.setLayout(new BorderLayout());
		colors = new Panel();

		// white colour button
		White = new Button("White");
		colors.add(White);
	
		// yellow colour button
		Yellow = new Button("Yellow");
		colors.add(Yellow);
	
		// red colour button
		Red = new Button("Red");
		colors.add(Red);
	
		// green colour button
		Green = new Button("Green");
		colors.add(Green);
	
		// blue colour button
		Blue = new Button("Blue");
		colors.add(Blue);
	
		// magenta colour button
		Magenta = new Button("Magenta");
		colors.add(Magenta);
	
		// cyan colour button
		Cyan = new Button("Cyan");
		colors.add(Cyan);
	
		// orange colour button
		Orange = new Button("Orange");
		colors.add(Orange);
	
		// purple colour button
		Purple = new Button("Purple");
		colors.add(Purple);
	
		controls.add("North", colors);
		add("North", controls);

		
		// white text on black background, yellow lines
		colors.setForeground(Color.white);
		colors.setBackground(Color.black);
		controls.setForeground(Color.white);
		controls.setBackground(Color.black);
		setBackground(Color.black);
		setForeground(Color.yellow);

		// size of the applet
		resize(size().width, size().height);
		
		// all operation would be done on secondGraphics
		secondGraphics.setColor(Color.black);
		// Cleared to black to match the applet background; each received line then sets its own
		// colour.
		secondGraphics.fillRect(0, 0, size().width, size().height);
		secondGraphics.setColor(Color.yellow);
	}


	// PRE: applet needs to redrawn
	// POST: the double buffer is drawn on the applet
	public void paint(Graphics g) {

		// double buffering
		g.drawImage(double_buffer, 0, 0, this);

	}
	

	// PRE: applet needs to redrawn
	// POST: just need to call paint
	public void update(Graphics g) {

		// Skips the default update, which clears to the background first; the buffer covers the
		// whole area, so clearing would only add flicker.
		paint(g);

	}
	
	// PRE: applet starts
	// POST: the thread reading lines from the server is started
	public void start() {
		if (reader == null) {
			reader = new Thread(this);
			reader.start();

		}
	}

	
	// PRE: thread is active
	// POST: the reference to the thread is dropped; the thread ends after the record it is reading
	public void stop() {
		if (reader != null) {
			reader = null;
		}
	}


	// PRE: while applet is active and connected
	// POST: lines received from the server are drawn on the applet
	public void run() {
		// A reader that stop dropped ends, so the one that start makes next reads alone.
		while (reader == Thread.currentThread()) {
			try {
				// A dropped reader may still be blocked here; the lock keeps each record whole.
				synchronized (dataIS) {
					short x1 = dataIS.readShort();
					short y1 = dataIS.readShort();
					short x2 = dataIS.readShort();
					short y2 = dataIS.readShort();
					int color = dataIS.readInt();
					// Color(int) reads the low 24 bits as 0xRRGGBB, so 0x00ff8800 gives (255, 136, 0).
					secondGraphics.setColor(new Color(color));
					// Local strokes are drawn here too, only once the server echoes them back;
					// mouseDrag never draws.
					secondGraphics.drawLine(x1, y1, x2, y2);
					repaint();
				}
				
			} catch (Throwable e) {
				// the connection is gone or was never made; every further read would fail too
				return;
			}
		}
	}

	/**
	 * Starts as yellow, matching the initial foreground.
	 */
	int curr_color = 0x00ffff00;


	// PRE: user has clicked a button
	// POST: changes the colors when buttons clicked
	public boolean action(Event e, Object o) {
		if (e.target instanceof Button) {
			// Buttons are told apart by the first letter of their label, so each label needs a
			// distinct initial; an unmatched letter keeps the current colour.
			switch (((Button) e.target).getLabel().charAt(0)) {
			
			case 'W':
				curr_color= 0x00ffffff;
				break;
			case 'Y':
				curr_color= 0x00ffff00;
				break;
				
			case 'R':
				curr_color= 0x00ff0000;
				break;
			case 'G':
				curr_color=0x0000ff00;
				break;
				
			case 'B':
				curr_color = 0x000000ff;
				break;
			case 'M':
				curr_color = 0x00ff00ff;
				break;
			case 'C':
				curr_color = 0x0000ffff;
				break;
				
			case 'O':
				curr_color = 0x00ff8800;
				break;
				
			case 'P':
				curr_color = 0x008800ff;
				break;
				
			}
			return true;
		} else {
			return false;
		}
	}


	// PRE: line drawn by the local user
	// POST: the line is sent to the server
	public synchronized void send(short x1, short y1, short x2, short y2,
			int color) {
		try {
			dataOS.writeShort(x1);
			dataOS.writeShort(y1);
			dataOS.writeShort(x2);
			dataOS.writeShort(y2);
			dataOS.writeInt(color);

		} catch (Throwable e) {

		}
	}


	// PRE: user has clicked the mouse on somewhere on the applet
	// POST: sets the start coordinates and saves them
	public boolean mouseDown(Event e, int x, int y) {
		// Start point of the next segment.
		oldx = x;
		oldy = y;
		return true;
	}


	// PRE: user has dragged the mouse to draw a line  
	// POST: the line is sent to the server
	public boolean mouseDrag(Event e, int x, int y) {
		// Coordinates travel as 16-bit values. Each drag event sends one segment from the previous
		// point, so a drag becomes a chain of short segments.
		send(( short)oldx, (short)oldy, (short)x, (short)y, curr_color);
		
		oldx = x;
		oldy = y;
		return true;
	}

}
