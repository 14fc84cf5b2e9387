/*
 * Creates the cGame canvas once on the first startApp, shows it full screen and starts it on its
 * own thread; later startApp calls only show it again.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: starts the one game canvas and its thread.
 */
public class Copaamerica extends MIDlet {

	private cGame game;

	public void startApp() {
		// startApp runs again after a resume, so this check keeps a second canvas and thread from
		// being made.
		if (game == null) {
			game = new cGame(this);
			game.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(game);
			new Thread(game).start();
		} else {
			Display.getDisplay(this).setCurrent(game);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
