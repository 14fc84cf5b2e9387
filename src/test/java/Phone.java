import java.io.File;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * The phone the tests play on. Runner starts Copaamerica once per JVM in MicroEmulator's headless
 * mode, with target/classes and target/test-classes on its MIDlet class loader, and runs each test
 * class through that loader, so tests see the running game's cGame and its "/res" lookups work.
 * The game's own run() thread keeps ticking (frameDelta 75) but no longer paints: tests drive the
 * frames themselves through paintScreen, as paint() does, on an offscreen image.
 */
public class Phone {

	public static class Runner extends BlockJUnit4ClassRunner {
		static ClassLoader loader;

		public Runner(Class k) throws Exception {
			super(boot().loadClass(k.getName()));
		}

		static synchronized ClassLoader boot() throws Exception {
			if (loader == null) {
				System.setProperty("java.awt.headless", "true");
				String cp = where("Copaamerica") + File.pathSeparator + where("Phone");
				Headless.main(new String[] { "--appclasspath", cp, "--appclassloader", "delegating", "Copaamerica" });
				Object midlet = MIDletBridge.getCurrentMIDlet();
				// Tests run on this thread: it keeps the game's context (images, store) even after
				// a test ends the game.
				MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext());
				loader = midlet.getClass().getClassLoader();
				// The test annotations must be the runner's own classes.
				((MIDletClassLoader) loader).disableClassPreporcessing("org.junit.Test");
				((MIDletClassLoader) loader).disableClassPreporcessing("org.microemu.app.ui.Message");
				((MIDletClassLoader) loader).disableClassPreporcessing("org.microemu.app.ui.MessageListener");
				// Stop the game thread's repaints, then wait out any paint already queued.
				java.lang.reflect.Field f = loader.loadClass("cGame").getDeclaredField("repaintEnabled");
				f.setAccessible(true);
				f.setBoolean(null, false);
				Thread.sleep(200);
				final Object done = new Object();
				synchronized (done) {
					Display.getDisplay((javax.microedition.midlet.MIDlet) midlet).callSerially(new Runnable() {
						public void run() {
							synchronized (done) {
								done.notify();
							}
						}
					});
					done.wait(20000);
				}
			}
			return loader;
		}

		static String where(String name) throws Exception {
			return new File(Class.forName(name, false, Runner.class.getClassLoader()).getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		}
	}

	static final Image screen = Image.createImage(176, 220);
	static final Graphics g = screen.getGraphics();

	/**
	 * One frame, as paint() runs it with repaints on. In the loader an interrupt cuts its logo
	 * pauses short, as the loader allows.
	 */
	static void frame() throws Exception {
		if (cGame.gameState == 0)
			Thread.currentThread().interrupt();
		cGame.paintScreen(g, true);
		Thread.interrupted();
	}

	static void frames(int n) throws Exception {
		while (n-- > 0)
			frame();
	}

	/** A key pressed for one frame, then two frames without keys. */
	static void key(int code) throws Exception {
		cGame.instance.keyPressed(code);
		frame();
		cGame.instance.keyReleased(code);
		frames(2);
	}

	/**
	 * Plays on, pressing 5 on every other frame off open play (a press on every frame would pile up
	 * in the queue), until the top state is state and, if screen is not -1,
	 * the match state is screen. Fails after n frames. Presses left in the queue are dropped.
	 */
	static void play(int state, int screen, int n) throws Exception {
		while (cGame.gameState != state || screen != -1 && cGame.screenState != screen) {
			if (n-- == 0)
				throw new AssertionError("stuck in " + cGame.gameState + "/" + cGame.screenState);
			boolean press = n % 2 == 0 && cGame.gameState == 12 && cGame.screenState != 8;
			if (press)
				cGame.instance.keyPressed(53);
			frame();
			if (press)
				cGame.instance.keyReleased(53);
		}
		cGame.keyCount = -1;
	}

	/** A fresh start up to the sound prompt. */
	static void start() throws Exception {
		cGame.changeState((byte) 0);
		cGame.stateStep = 0;
		cGame.keyCount = -1;
		frames(8);
	}

	/** From the main menu through the game modes to the team choice of mode row. */
	static void mode(int row) throws Exception {
		menu();
		key(-6);
		for (int i = 0; i < row; i++)
			key(-2);
		key(-6);
		play(12, 1, 10);
		frame();
	}

	/** The main menu with sound off, the way a player reaches it, and a seeded random. */
	static void menu() throws Exception {
		if (cGame.images == null || cGame.flags == null) {
			start();
			key(-2);
			key(-6);
		}
		cGame.random = new java.util.Random(1);
		cGame.releaseResources(false);
		cGame.changeState((byte) 1);
		cGame.keyCount = -1;
		cGame.flags[0] = false;
		frame();
	}
}
