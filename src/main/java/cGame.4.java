import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main game class: init loader and screen interactions
 **/
public class cGame extends Canvas implements Runnable, PlayerListener {

	static Copaamerica midlet;
	static cGame instance; // Handle to game instance
	static byte gameState; // Current screen state
	static byte previousState;
	static byte lastInitState;
	static byte loadMode = 0; // 0 on first start, non zero when coming back to the loader
	static Point2D cursor;
	static Random random = null;
	static RecordStore recordStore = null;
	static boolean[] flags; // [0] Sound

	/** Keys handling **/
	static int lastKey;
	/**
	 * firstKey, secondKey and settingC are the three codes chosen on the key setup screen (state
	 * 7). They are kept distinct and outside 49 to 57.
	 */
	static int firstKey;
	static int secondKey;
	static int settingC;

	final static byte[] glyphWidths = { 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9,
			6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9,
			10, 6, 5, 3, 7, 7, 3, 3, 8, 6 };

	/** Options variables **/
	static boolean needsRedraw2 = true;
	/**
	 * Frame counter within the current screen, see drawScreen2.
	 */
	static byte menuIndex = 0;
	/**
	 * Highlighted row of the current screen.
	 */
	static byte menuCursor = 0;

	/** Screen control variables **/
	static short screenWidth = -1;
	static short screenHeight = -1;

	static byte currentLevel = -1;

	static boolean isPaused = false;
	static boolean musicEnabled = true;

	static cWorld world = null;
	static byte rowIndex = -1;

	/** Menu variables **/
	static boolean needsRedraw;
	static boolean extraTime;

	/** Secret code entered on the instructions screen **/
	static Vector enteredCode = null;
	static boolean codeUnlocked = false;

	// Update and paint one frame of the current menu screen
	public static final void drawScreen2(Graphics g, boolean paint) throws Exception {
		// menuIndex counts frames spent in the current state and stops rising at 10. Each numbered
		// case below therefore runs on a single frame as the count climbs, and the default case
		// handles every later frame. Most screens use 1 for one-off setup.
		if (menuIndex < 10)
			menuIndex++;
		switch (gameState) {
		case 0:
			switch (menuIndex) {
			default: {
				// Keypad codes (50 and 52 for 2 and 4, 54 and 56 for 6 and 8, 53 for 5) and Canvas
				// game actions (1 UP, 2 LEFT, 5 RIGHT, 6 DOWN, 8 FIRE) are both accepted.
				// Throughout this method -6 acts as select and -7 as back.
				switch (pollKey()) {
				case 50:
				case 52:
				case 1:
				case 2:
					menuCursor = 0;
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					menuCursor = 1;
					needsRedraw2 = true;
					break;
				case 53:
				case 8:
				case -6:
					// Sound on or off
					if (menuCursor == 0) {
						flags[0] = true;
					} else {
						flags[0] = false;
					}
					changeState((byte) 1);
					loadMode = 0;
					return;
				}
			}
				break;
			case 1: {
				resetProgress();
				needsRedraw2 = true;
			}
				break;
			case 2: {
				needsRedraw2 = true;
				if (loadMode == 0) {
					initImages();
					ensureImageLoaded(5);
				}
				break;
			}
			case 3: {
				if (loadMode != 0) {
					releaseResources(true);
				}
				needsRedraw2 = true;
			}
				break;
			case 4: {
				needsRedraw2 = true;
			}
				break;
			case 5: {
				// Logos are shown only on first start. When loadMode is non-zero this step only
				// ensures image 3.
				if (loadMode == 0) {
					try {
						// Sleeping inside the frame keeps the last painted image on screen for
						// that long. An interruption only shortens the wait.
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
					ensureImageLoaded(0);
					ensureImageLoaded(26);
					ensureImageLoaded(27);
					ensureImageLoaded(28);
				}
				ensureImageLoaded(3);
				needsRedraw2 = true;
			}
				break;
			case 6: {
				// Release first logo and load next logo
				if (loadMode == 0) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					// Each logo is released before the next image is loaded, so only one
					// full-screen logo is held at a time.
					releaseImage(0);
					ensureImageLoaded(1);
				}
				initData();
				needsRedraw2 = true;
			}
				break;
			case 7: {
				// Release logo image and next load menu image
				needsRedraw2 = false;
				if (!needsRedraw2) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					releaseImage(1);
					ensureImageLoaded(2);
					menuCursor = 1;
					if (loadMode != 0) {
						changeState((byte) 1);
						loadMode = 0;
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0x879005);
						g.fillRect(0, 0, screenWidth, screenHeight);
						return;
					}
					needsRedraw2 = true;
				}
			}
				break;
			}
			if (paint)
				if (needsRedraw2) {
					needsRedraw2 = false;
					switch (menuIndex) {
					default: {
						if (loadMode == 0) {
							// Draw background image
							drawBackground(g);
							// Draw title button
							drawButton(g, getText(3, 0, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

							// Draw selection button
							int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 67, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 0, 1, -1), 22, 67 + by, 0, -1);
							if (menuCursor == 0)
								drawSprite(g, 3, 0, 62, 5);

							// Draw selection button
							by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 81, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 0, 2, -1), 22, 81 + by, 0, -1);
							if (menuCursor == 1)
								drawSprite(g, 3, 0, 76, 5);
						}
					}
						break;
					case 1:
						drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 2:
						drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 3:
						if (loadMode == 0 || loadMode != 0)
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 4:
						if (loadMode == 0 || loadMode != 0)
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 5:
						if (loadMode == 0) {
							g.setClip(0, 0, screenWidth, screenHeight);
							g.setColor(0xFFFFFF);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawSprite(g, 0, 0, 0, 0);
						} else {
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						}
						break;
					case 6:
						if (loadMode == 0) {
							g.setClip(0, 0, screenWidth, screenHeight);
							g.setColor(0x000000);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawSprite(g, 1, 0, 0, 0);
						} else {
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						}
						break;
					}
				}
			break;
		case 1:
			// The first frame of the main menu starts music 0 and ensures images 2 and 3 are
			// loaded.
			if (menuIndex == 1) {
				playMusic(0, 1);
				// Load interface sprites
				ensureImageLoaded(2);
				ensureImageLoaded(3);
				lastInitState = 0;
				menuCursor = 0;
				needsRedraw2 = true;
			} else {
				// Once the menu has settled, menuIndex keeps counting as an idle timer. From 80
				// on, every frame repaints and any key sets the counter back to 10 to resume
				// normal input.
				if (menuIndex >= 10)
					menuIndex++;
				if (menuIndex >= 80) {
					needsRedraw2 = true;
					if (menuIndex == 160)
						playMusic(0, 1);
					// Any key brings the menu back
					if (pollKey() != -10000)
						menuIndex = 10;
				} else {
					switch (pollKey()) {
					case 50:
					case 52:
					case 1:
					case 2:
						playMusic(1, 1);
						// Six rows, 0 to 5, wrapping at both ends.
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 5;

						needsRedraw2 = true;
						break;
					case 54:
					case 56:
					case 5:
					case 6:
						playMusic(1, 1);
						menuCursor++;
						if (menuCursor > 5)
							menuCursor = 0;

						needsRedraw2 = true;
						break;
					case 53:
					case 8:
					case -6:
						playMusic(2, 1);
						// Rows 0 to 5 open states 2, 6, 5, 9, 11 and 10.
						switch (menuCursor) {
						case 0: {
							changeState((byte) 2);
							return;
						}
						case 1: {
							changeState((byte) 6);
							return;
						}
						case 2: {
							changeState((byte) 5);
							return;
						}
						case 3: {
							changeState((byte) 9);
							return;
						}
						case 4: {
							changeState((byte) 11);
							return;
						}
						case 5: {
							changeState((byte) 10);
							return;
						}
						}
						break;
					case -7:
						changeState((byte) 10);
						return;
					}
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(3, 1, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 32, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 46, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 1, -1), 22, 46 + by, 0, -1);
					if (menuCursor == 0)
						drawSprite(g, 3, 0, 41, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 60, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 2, -1), 22, 60 + by, 0, -1);
					if (menuCursor == 1)
						drawSprite(g, 3, 0, 55, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 2 ? 2 : 1,
							menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 74, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 3, -1), 22, 74 + by, 0, -1);
					if (menuCursor == 2)
						drawSprite(g, 3, 0, 69, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 3 ? 2 : 1,
							menuCursor == 3 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 88, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 4, -1), 22, 88 + by, 0, -1);
					if (menuCursor == 3)
						drawSprite(g, 3, 0, 83, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 4 ? 2 : 1,
							menuCursor == 4 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 102, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 6, -1), 22, 102 + by, 0, -1);
					// Row 4 is labelled with text 6 and row 5 with text 5, so text order and row
					// order differ here.
					if (menuCursor == 4)
						drawSprite(g, 3, 0, 97, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 5 ? 2 : 1,
							menuCursor == 5 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 116, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 5, -1), 22, 116 + by, 0, -1);
					if (menuCursor == 5)
						drawSprite(g, 3, 0, 111, 5);

				}
			}
			break;
		case 2:
			if (menuIndex == 1) {
				menuCursor = 0;
				needsRedraw2 = true;
			} else {
				switch (pollKey()) {
				case -7:
					changeState((byte) 1);
					return;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 2;
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor >= 3)
						menuCursor = 0;

					needsRedraw2 = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					switch (menuCursor) {
					case 0: {
						currentLevel = menuCursor;
						changeState((byte) 3);
						return;
					}
					case 1: {
						currentLevel = menuCursor;
						changeState((byte) 12);
						return;
					}
					case 2: {
						currentLevel = menuCursor;
						changeState((byte) 12);
						return;
					}
					}
					break;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(3, 2, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 46, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 60, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 1, -1), 22, 60 + by, 0, -1);
					if (menuCursor == 0)
						drawSprite(g, 3, 0, 55, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 74, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 2, -1), 22, 74 + by, 0, -1);
					if (menuCursor == 1)
						drawSprite(g, 3, 0, 69, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 2 ? 2 : 1,
							menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 88, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 3, -1), 22, 88 + by, 0, -1);
					if (menuCursor == 2)
						drawSprite(g, 3, 0, 83, 5);
				}
			}
			break;
		case 3:
			if (menuIndex == 1) {
				resetProgress();
				needsRedraw2 = true;
			} else if (menuIndex == 2) {
				initData();
				// Offer "continue" only when a saved row exists
				if (rowIndex == -1) {
					menuCursor = 0;
				} else {
					menuCursor = 1;
				}

				needsRedraw2 = true;
			} else {

				switch (pollKey()) {

				case -7:
					changeState((byte) 1);
					return;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					// With no saved row only row 0 exists, so up and down keep the cursor there.
					if (rowIndex == -1) {
						menuCursor = 0;
					} else {
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 1;
					}
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					if (rowIndex == -1) {
						menuCursor = 0;
					} else {
						menuCursor++;
						if (menuCursor > 1)
							menuCursor = 0;
					}
					needsRedraw2 = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 starts afresh and discards the saved row, while row 1 continues.
					// needsRedraw carries that choice into state 12.
					if (menuCursor == 0) {
						rowIndex = -1;
						needsRedraw = true;
						changeState((byte) 12);
						return;
					}
					needsRedraw = false;
					changeState((byte) 12);
					return;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;

					switch (menuIndex) {
					default:
						drawBackground(g);
						drawButton(g, getText(3, 3, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);
						// Draw selection button
						int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
								menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(3, 3, 1, -1), 22, 67 + by, 0, -1);
						if (menuCursor == 0)
							drawSprite(g, 3, 0, 62, 5);

						if (rowIndex != -1) {
							by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 81, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 3, 2, -1), 22, 81 + by, 0, -1);
							if (menuCursor == 1)
								drawSprite(g, 3, 0, 76, 5);
						}
						break;
					case 1:
						drawLoadingBar(g, 2, 0, true, getText(4, 2, -1, -1));
						break;
					}
				}
			}
			break;
		case 4:
			if (menuIndex == 1) {
				menuCursor = 0;
				needsRedraw2 = true;
			} else {

				switch (pollKey()) {
				case -7:
					changeState((byte) 1);
					return;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 1;
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;

					needsRedraw2 = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					if (menuCursor == 0) {
						isPaused = false;
					} else {
						isPaused = true;
					}
					switch (currentLevel) {
					case 0:
						changeState((byte) 12);
						break;
					case 1:
						changeState((byte) 12);
						break;
					case 2:
						changeState((byte) 12);
						break;
					}
					break;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(3, 4, 0, -1), 2, 1, 9, 0, 0x000000, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 4, 1, -1), 22, 67 + by, 0, -1);
					if (menuCursor == 0)
						drawSprite(g, 3, 0, 62, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 81, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 4, 2, -1), 22, 81 + by, 0, -1);
					if (menuCursor == 1)
						drawSprite(g, 3, 0, 76, 5);

				}
			}
			break;
		case 5:
			if (menuIndex == 1) {
				needsRedraw2 = true;
			} else {
				switch (pollKey()) {
				case -7:
					returnFromMenu();
					return;
				case -6:
				case 5:
				case 6:
				case 8:
				case 53:
				case 54:
				case 56:
					menuCursor++;
					// Entry 0 of screenTexts[5] is the title and cursor n shows entry n+1. With 5
					// entries the pages are 1 to 4, and pressing on the last page returns from the
					// menu.
					if (menuCursor >= Texts.screenTexts[5].length - 1) {
						playMusic(2, 1);
						returnFromMenu();
						return;
					}
					playMusic(1, 1);
					needsRedraw2 = true;
					break;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 0;
					needsRedraw2 = true;
					break;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(3, 5, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
					drawTextBox(g, 2, 10);
					String text;
					if ((text = getText(3, 5, menuCursor + 1, -1)).indexOf("&") == -1) {
						drawWrappedText(g, text, 20, 51, 132, 2, 1, false);
						break;
					}
					// Each entry is "yOffset%x$text&"; x == -1 means wrapped text
					int y = 3 * (screenHeight / 10);
					int end;
					// Each pass drops the entry up to and including its '&', so text after the
					// last '&' is never drawn. A malformed number makes Integer.parseInt throw,
					// and the exception leaves this method.
					for (; (end = text.indexOf("&")) != -1; text = text.substring(end + 1, text.length())) {
						y += Integer.parseInt(text.substring(0, text.indexOf("%")));
						int x;
						if ((x = Integer.parseInt(text.substring(text.indexOf("%") + 1, text.indexOf("$")))) == -1) {
							y = drawWrappedText(g, text.substring(text.indexOf("$") + 1, end), 20, y, screenWidth, 2, 1,
									false);
						} else {
							drawSpacedText(g, text.substring(text.indexOf("$") + 1, end), x, y, 2, -1);
							y += 8;
						}
					}
				}
			}
			break;
		case 6:
			if (menuIndex == 1) {
				needsRedraw2 = true;
			} else {
				switch (pollKey()) {
				case -7:
					// Back returns to the in-game menu (state 13) when a world exists, otherwise
					// to the main menu.
					if (world == null) {
						changeState((byte) 1);
						return;
					}
					changeState((byte) 13);
					return;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					needsRedraw2 = true;
					switch (menuCursor) {
					case 0:
						// Row 0 toggles flags[0] in place and stays on this screen, while row 1
						// opens state 8.
						flags[0] = !flags[0];
						return;
					case 1:
						changeState((byte) 8);
						return;
					default:
						return;
					}
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 1;
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;
					needsRedraw2 = true;
					break;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(3, 6, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 6, 3, -1), 22, 67 + by, 0, -1);
					drawSpacedText(g, getText(3, 6, flags[0] ? 1 : 2, -1), 128, 67 + by, 2, 2);
					if (menuCursor == 0)
						drawSprite(g, 3, 0, 62, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 81, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 6, 5, -1), 22, 81 + by, 0, -1);
					if (musicEnabled) {
						drawSpacedText(g, getText(2, 3, 1, -1), 128, 81 + by, 2, 2);
					} else {
						drawSpacedText(g, getText(2, 3, 2, -1), 128, 81 + by, 2, 2);
					}
					if (menuCursor == 1)
						drawSprite(g, 3, 0, 76, 5);
				}
			}
			break;
		case 7:
			if (menuIndex == 1) {
				needsRedraw2 = true;
			} else if (menuIndex == 2) {
				// Resetting to 1 every frame holds the counter at 2 while a key is awaited, so
				// this branch keeps running and the paint code still sees 1 and draws the prompt.
				// After the third key the count climbs through 3, 4 and 5, saving two records per
				// frame, and at 6 the default case leaves the screen.
				menuIndex = 1;
				int key;
				if ((key = pollKey()) != -10000) {
					switch (menuCursor) {
					case 0: {
						// Keys from 1 to 9 are not allowed
						if (key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55 && key != 56 && key != 57) {
							firstKey = key;
						} else {
							key = -10000;
						}
					}
						break;
					case 1: {
						if (key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55 && key != 56 && key != 57) {
							// The second and third keys must differ from those already chosen, so
							// the three assignments stay distinct.
							if (firstKey != key)
								secondKey = key;
							else
								key = -10000;
						} else {
							key = -10000;
						}
					}
						break;
					case 2: {
						if (key != 49 && key != 50 && key != 51 && key != 52 && key != 53 && key != 54 && key != 55 && key != 56 && key != 57) {
							if (firstKey != key && secondKey != key)
								settingC = key;
							else
								key = -10000;
						} else {
							key = -10000;
						}
					}
						break;
					}
					if (key != -10000) {
						menuCursor++;
						needsRedraw2 = true;
						if (menuCursor > 2) {
							// Key codes are now assigned
							menuIndex = 2;
							resetProgress();
						}
					}
				}
			} else {
				// Store the settings over the next frames
				switch (menuIndex) {
				case 3:
					saveRecord(1);
					saveRecord(2);
					break;
				case 4:
					saveRecord(3);
					saveRecord(4);
					break;
				case 5:
					saveRecord(5);
					saveRecord(6);
					break;
				default:
					returnFromMenu();
					return;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					if (menuIndex == 1) {
						drawBackground(g);
						drawButton(g, getText(3, 7, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 60, false);
						drawButton(g, getText(3, 7, menuCursor + 1, -1), 0, 1, 8, 1, 0xC7D962, 132, 14, 0, 74, false);
						break;
					}
					drawLoadingBar(g, 4, 0, true, getText(4, 3, -1, -1));
				}
			}
			break;
		case 8:
			if (menuIndex == 1) {
				needsRedraw2 = true;
				// The cursor starts on the current setting: 0 when music is enabled, 1 when not.
				menuCursor = (byte) (musicEnabled ? 0 : 1);
			} else if (menuIndex == 2) {
				// Uses the same hold-at-2 scheme as the key setup screen. A choice sets menuIndex
				// to 2, frames 3 to 5 save records 1 to 6, and frame 6 returns to state 6.
				menuIndex = 1;
				switch (pollKey()) {

				case -7:
					changeState((byte) 6);
					return;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					switch (menuCursor) {
					case 0: {
						// Enable sound
						musicEnabled = true;
					}
						break;
					case 1: {
						// Disable sound
						musicEnabled = false;
					}
						break;
					}
					menuIndex = 2;
					resetProgress();
					return;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					if (menuCursor < 0)
						menuCursor = 1;

					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;

					needsRedraw2 = true;
					break;
				}

			} else {
				// Forces a repaint on each saving frame so the loading bar stays drawn.
				needsRedraw2 = true;
				// Store the settings over the next frames
				switch (menuIndex) {
				case 3:
					saveRecord(1);
					saveRecord(2);
					break;
				case 4:
					saveRecord(3);
					saveRecord(4);
					break;
				case 5:
					saveRecord(5);
					saveRecord(6);
					break;
				default:
					changeState((byte) 6);
					return;
				}
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					if (menuIndex == 1) {
						drawBackground(g);
						drawButton(g, getText(2, 3, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 0, true);

						// Draw selection button
						int by = drawButton(g, "", 0, 1, 8, menuCursor == 0 ? 2 : 1,
								menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 14, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(2, 3, 1, -1), 22, 14 + by, 0, -1);
						if (menuCursor == 0)
							drawSprite(g, 3, 0, 9, 5);

						// Draw selection button
						by = drawButton(g, "", 0, 1, 8, menuCursor == 1 ? 2 : 1,
								menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 28, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(2, 3, 2, -1), 22, 28 + by, 0, -1);
						if (menuCursor == 1)
							drawSprite(g, 3, 0, 23, 5);

						drawTextBox(g, 4, 10);
						drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85, 132, 2, 1, false);
						break;
					}
					drawLoadingBar(g, 4, 0, true, getText(4, 3, -1, -1));
				}
			}
			break;
		case 9:
			if (menuIndex == 1) {
				needsRedraw2 = true;
				menuCursor = 0;
				clearKeys();
			} else {
				int key;
				switch (key = pollKey()) {
				case -7:
					playMusic(2, 1);
					changeState((byte) 1);
					return;
				case -6:
				case 5:
				case 6:
				case 8:
				case 53:
				case 54:
				case 56:
					if (codeUnlocked) {
						playMusic(1, 1);
						menuCursor++;
						// The last three entries of screenTexts[9] are the locked-screen texts, so
						// paging stops three entries earlier than on the help screen. With 8
						// entries, pages 1 to 4 are shown and a press on page 4 leaves.
						if (menuCursor >= Texts.screenTexts[9].length - 1 - 3) {
							playMusic(2, 1);
							changeState((byte) 1);
							return;
						}
						playMusic(1, 1);
						needsRedraw2 = true;
						break;
					}
					// While the code is locked, navigation keys discard any partial code and the
					// select keys return to the main menu.
					if (enteredCode != null) {
						enteredCode.removeAllElements();
						enteredCode = null;
					}
					switch (key) {
					case -6:
					case 8:
					case 53:
						changeState((byte) 1);
						return;
					}
					break;
				case 50:
				case 52:
				case 1:
				case 2:
					if (codeUnlocked) {
						playMusic(1, 1);
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 0;
						needsRedraw2 = true;
					}
					if (enteredCode != null) {
						enteredCode.removeAllElements();
						enteredCode = null;
					}
					break;
				case 48:
				case 49:
				case 51:
				case 55:
				case 57: {
					// Secret code 1-3-7-9-0
					if (enteredCode == null) {
						if (key == 49) {
							enteredCode = new Vector();
							enteredCode.addElement(new Integer(key));
						}
						break;
					}
					switch (enteredCode.size()) {
					case 1: {
						if (key == 51) {
							enteredCode.addElement(new Integer(key));
						} else {
							enteredCode.removeAllElements();
							enteredCode = null;
						}
					}
						break;
					case 2: {
						if (key == 55) {
							enteredCode.addElement(new Integer(key));
						} else {
							enteredCode.removeAllElements();
							enteredCode = null;
						}
					}
						break;
					case 3: {
						if (key == 57) {
							enteredCode.addElement(new Integer(key));
						} else {
							enteredCode.removeAllElements();
							enteredCode = null;
						}
					}
						break;
					case 4: {
						if (key == 48) {
							playMusic(7, 1);
							codeUnlocked = true;
							enteredCode.removeAllElements();
							enteredCode = null;
							needsRedraw2 = true;
						} else {
							enteredCode.removeAllElements();
							enteredCode = null;
						}
					}
						break;
					}
				}
					break;
				}

			}
			// Before the code is entered, the screen shows the three closing texts on a panel.
			// Afterwards it pages through the instructions.
			if (paint) {
				if (!codeUnlocked) {
					if (needsRedraw2) {
						needsRedraw2 = false;
						// Draw background image
						drawBackground(g);
						drawButton(g, getText(3, 9, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
						drawPanel(g, 15, 161, 0, 131);

						// Wrap text
						drawWrappedText(g, getText(3, 9, Texts.screenTexts[9].length - 3, -1), 20, 32, 132, 2, 1, true);
						drawWrappedText(g, getText(3, 9, Texts.screenTexts[9].length - 2, -1), 20, 83, 132, 2, 1, true);
						drawWrappedText(g, getText(3, 9, Texts.screenTexts[9].length - 1, -1), 20, 134, 132, 2, 1, true);
					}
					break;
				}
				if (needsRedraw2) {
					needsRedraw2 = false;
					// Draw background image
					drawBackground(g);
					drawButton(g, getText(3, 9, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
					drawTextBox(g, 2, 10);

					// Wrap text
					drawWrappedText(g, getText(3, 9, menuCursor + 1, -1), 20, 51, 132, 2, 1, false);
				}
			}
			break;
		case 10:
			if (menuIndex == 1) {
				needsRedraw2 = true;
				clearKeys();
			} else {
				switch (pollKey()) {
				case -7:
					returnFromMenu();
					return;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor = 0;
					needsRedraw2 = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor = 1;
					needsRedraw2 = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 exits the game through state -1, and row 1 goes back.
					if (menuCursor == 0) {
						// Exit game
						changeState((byte) -1);
						return;
					}
					returnFromMenu();
					return;
				}

			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					// Draw background image
					drawBackground(g);
					drawButton(g, getText(3, 10, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 10, 1, -1), 22, 67 + by, 0, -1);
					if (menuCursor == 0)
						drawSprite(g, 3, 0, 62, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 81, false);

					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 10, 2, -1), 22, 81 + by, 0, -1);
					if (menuCursor == 1)
						drawSprite(g, 3, 0, 76, 5);
				}
			}
			break;
		case 11:
			switch (menuIndex) {
			case 1:
				extraTime = false;
				extraTime = true;
				break;
			case 2:
				extraTime = false;
				needsRedraw2 = true;
				try {
					extraTime = true;
					needsRedraw2 = false;
					// Build the link from the text parts, skipping "URL" placeholders
					String base = new String(getText(3, 11, 3, -1));
					String part1 = new String(getText(3, 11, 4, -1));
					String withPart1 = new StringBuffer().append(base).append(part1.equals("URL") ? "" : part1).toString();
					String part2 = new String(getText(3, 11, 5, -1));
					String url = new StringBuffer().append(withPart1).append(part2.equals("URL") ? "" : part2).toString();
					// platformRequest returns true when the MIDlet must exit before the request
					// can be served, and only then is the application destroyed. A false return or
					// any exception keeps it running.
					if (!((MIDlet) midlet).platformRequest(url)) {
						extraTime = false;
					}
				} catch (ConnectionNotFoundException ex) {
					extraTime = false;
					needsRedraw2 = true;
				} catch (Exception ex) {
					extraTime = false;
					needsRedraw2 = true;
				}
				if (extraTime) {
					gameState = -1;
					midlet.destroyApp(true);
					changeState((byte) -1);
					return;
				}
				gameState = -1;
				needsRedraw2 = true;
				break;
			default:
				// Keys are read only while extraTime is false.
				if (!extraTime) {
					switch (pollKey()) {
					case -7:
						gameState = -1;
						needsRedraw2 = true;
						return;
					case -6:
					case 8:
						gameState = -1;
						needsRedraw2 = true;
						return;
					}
				}
				break;
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					needsRedraw2 = false;
					// Draw background image
					drawBackground(g);
					if (extraTime) {
						drawButton(g, getText(3, 11, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, false);
						g.setColor(0xA7B062);
						g.fillRect(0, 2 * (screenHeight / 10) + 4, screenWidth, screenHeight);
						drawWrappedText(g, getText(3, 11, 1, -1), 20, 3 * (screenHeight / 10), screenWidth, 2, 1, false);
						break;
					}
					drawButton(g, getText(3, 11, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, false);
					g.setColor(0xA7B062);
					g.fillRect(0, 2 * (screenHeight / 10) + 4, screenWidth, screenHeight);
					drawWrappedText(g, getText(3, 11, 2, -1), 20, 3 * (screenHeight / 10) - 4, screenWidth, 2, 1, false);
					// Draw links
					drawOutlinedText(g, getText(3, 11, 3, -1), screenWidth / 2, 5 * (screenHeight / 10), 2, 1);
					String link1;
					if (!(link1 = getText(3, 6, 4, -1)).equals("URL"))
						drawOutlinedText(g, getText(3, 11, 4, -1), screenWidth / 2, 7 * (screenHeight / 10), 2, 1);
					String link2;
					if (!(link2 = getText(3, 6, 5, -1)).equals("URL"))
						drawOutlinedText(g, getText(3, 11, 5, -1), screenWidth / 2, 9 * (screenHeight / 10), 2, 1);
				}
			}
			break;
		case 13:
			switch (pollKey()) {
			case 53:
			case 8:
			case -6:
				playMusic(2, 1);
				switch (menuCursor) {
				case 0:
					needsRedraw2 = true;
					changeState((byte) 12);
					clearKeys();
					return;
				case 1:
					changeState((byte) 6);
					return;
				case 2:
					changeState((byte) 5);
					return;
				case 3:
					changeState((byte) 0);
					// A non-zero loadMode makes the loader skip the logos and the first image
					// setup and release resources at step 3. At step 7 it goes straight to the
					// main menu and sets loadMode back to 0.
					loadMode = -2;
					return;
				case 4:
					changeState((byte) 10);
					return;
				}
				break;
			case 50:
			case 52:
			case 1:
			case 2:
				needsRedraw2 = true;
				menuCursor--;
				// One row per Texts.ingameTexts entry, wrapping at both ends. Rows 0 to 4 lead to
				// states 12, 6, 5, 0 and 10.
				if (menuCursor < 0)
					menuCursor = (byte) (Texts.ingameTexts.length - 1);
				playMusic(1, 1);
				break;
			case 54:
			case 56:
			case 5:
			case 6:
				needsRedraw2 = true;
				menuCursor++;
				if (menuCursor >= Texts.ingameTexts.length)
					menuCursor = 0;
				playMusic(1, 1);
				break;
			}
			if (paint) {
				if (needsRedraw2) {
					needsRedraw2 = false;
					drawBackground(g);
					drawButton(g, getText(1, menuCursor, -1, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 82, true);
				}
			}
			break;
		default:
			break;
		}
		// After the screen is handled, overlay icons are drawn. The key setup screen gets none,
		// while state 0 (once loading is past step 7) and state 13 get only the top icon. Other
		// screens get both.
		switch (gameState) {
		case 0:
			if (menuIndex > 7) {
				drawTopIcon(g);
				return;
			}
			break;
		case 7:
			return;
		case 13:
			if (menuIndex > 0) {
				drawTopIcon(g);
				return;
			}
			break;
		default:
			if (menuIndex > 0) {
				drawTopIcon(g);
				drawRightIcon(g);
			}
			break;
		}
	}

}
