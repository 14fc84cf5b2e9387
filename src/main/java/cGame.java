import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Frames are paced by run() at about 75 ms, and keys pass through a queue of at most four codes
 * where -10000 means no key.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {

	static Copaamerica midlet;
	static cGame instance;
	static byte gameState;
	static byte subState, screenState;
	static byte stateStep = 0;
	static Point2D cursor;
	static Random random = null;
	static RecordStore recordStore = null;
	static boolean[] flags;
	static int lastKey;
	static int[] intArray;
	static int keyCount;
	static int firstKey, secondKey, settingC;
	static final byte[] tableA = {
		6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6,
		5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 5, 5, 5, 5, 5, 6
	};
	static final byte[] tableB = {
		9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7,
		9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7,
		7, 8, 5, 7, 7, 7, 5, 8};

	static final byte[] glyphWidths = {
		6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6,
		9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3,
		8, 6};

	static final byte[] glyphAdvances = {
		14, 13, 14, 13, 14, 13, 14, 13, 3, 10, 14, 13, 21, 13, 14, 13, 14,
		13, 14, 13, 14, 13, 21, 12, 13, 14, 3, 12, 11, 12, 12, 13, 12, 14,
		14, 13, 10, 12, 3, 7};

	static Image[] images;
	static int frameToggle = 0;
	static boolean repaintEnabled = true;
	static Player music;
	static int currentTrack = -1;
	static boolean needsRedraw2 = true;
	static byte menuIndex = 0;
	static byte menuCursor = 0;
	static short screenWidth = -1, screenHeight = -1;
	static short offsetX, offsetY;
	static short viewLeft, savedX, scrollX, scrollY;
	static short frameDelta;
	static short frameCounter;
	static byte[][] mapTiles;
	static byte[][][][] mapLayers;
	static short[][][][] mapCoords;
	static boolean bonusRound = false;
	static byte maxLevel;
	static byte rank;
	static byte elapsedMinutes, elapsedSeconds;
	static byte currentLevel = -1;
	static boolean isPaused = false;
	static byte playerSide = 0;
	static byte[] buffer;
	static byte homeTeam, awayTeam;
	static byte leftLimit = 5;
	static byte rightLimit = 4;
	static byte fadeStep;
	static byte fadeDir;
	static boolean musicEnabled = true;
	static int offsetX2 = 0, offsetY2 = 0;
	static cWorld world = null;
	static cObject ball;
	static byte ballEvent;
	static cObject activePlayer;
	static cObject heldObject;
	static cObject[] activePlayers;
	static cObject[] leftPlayers, rightPlayers, goalObjects;
	static cObject leftGoal, rightGoal;
	static byte playPhase;
	static short[][] positionsA;
	static short[][] bestTimes;
	static boolean collided;
	static short elapsed;
	static Point2D aimPoint, aimPos;
	static byte currentSide;
	static byte pendingAction = 0;
	static byte clock;
	static byte[][] cooldowns;
	static byte savedRow, savedCol;
	static byte rowIndex = -1;
	static byte[] savedChoices;
	static byte[][] savedTable;
	static byte bitPosition;
	static byte[][] bracketSlots;
	static boolean needsRedraw;
	static String statusMessage;
	static byte messageTimer;
	static short[] eventTimes;
	static boolean extraTime;
	static byte savedWins, savedDraws;
	static Vector enteredCode = null;
	static boolean codeUnlocked = false;
	static short bottomIconY = -1, bottomIconX = -1;
	static short hudW = -1;
	static short hudH = -1;
	static short hudScroll = -1;
	static short hudAlpha = -1;
	static  byte hudMode = 0;
	static  short hudTimer = 0;
	static  short hudCursorA = -1;
	static  short hudCursorB = -1;
	static String lastShownText = "";

	public cGame(Copaamerica midlet) {
		try {
			Calendar calendar = Calendar.getInstance();
			random = new Random(calendar.getTime().hashCode());
			cGame.midlet = midlet;
			gameState = 0;
			instance = this;
			return;
		} catch (Exception ee) {
		}
	}

	final void initScreen() {
		// Runs only once because the -1 size values act as an unset marker.
		if (screenWidth == -1 && screenHeight == -1) {
			intArray = new int[4];
			// keyCount is the index of the newest queued key, so -1 means the queue is empty.
			keyCount = -1;
			screenWidth = (short) getWidth();
			screenHeight = (short) getHeight();
			if (screenWidth < 132) {
				screenWidth = 132;
			}
			if (screenHeight < 176) {
				screenHeight = 176;
			}
			// A 176x208 screen centres the 132x176 play area at offset 22, 16.
			offsetX = (short) ((screenWidth - 132) / 2);
			offsetY = (short) ((screenHeight - 176) / 2);
			if (offsetX < 0) {
				offsetX = 0;
			}
			if (offsetY < 0) {
				offsetY = 0;
			}
		}
	}

	public final void run() {
		initScreen();
		// Setting gameState to -1 ends the loop and then destroys the midlet.
		while (gameState != -1) {
			long frameStart = System.currentTimeMillis();
			if (repaintEnabled) {
				repaint();
			}
			frameToggle++;
			if (frameToggle > 1) {
				frameToggle = 0;
			}
			long frameEnd;
			// Work of 20 ms leaves 55 ms of sleep, so frameDelta becomes 75.
			long delay = (frameEnd = System.currentTimeMillis()) - frameStart;
			if (delay < 75L) {
				delay = 75L - delay;
			}
			try {
				Thread.sleep(delay);
			} catch (Exception ee) {
			}
			frameDelta = (short) (delay + frameEnd - frameStart);
		}
		try {
			midlet.destroyApp(false);
		} catch (Exception ee) {
		}
	}

	static final int randomBelow(int i) {
		// Shifting left then unsigned right clears the sign bit, so the result lies in 0..i-1; i
		// must be positive. Example: nextInt() = -5 becomes 2147483643.
		return (random.nextInt() << 1 >>> 1) % i;
	}

	// Moves the camera, keeps it inside the world bounds and updates the visible area.
	static final void setFocus(int i, int j) {
		// The clamp compares the requested values while writing the clamped cursor.
		cursor.set(i, j);
		if (i < world.minX) {
			cursor.x = world.minX;
		}
		if (j < world.minY) {
			cursor.y = world.minY;
		}
		if (i > world.maxX) {
			cursor.x = world.maxX;
		}
		if (j > world.maxY) {
			cursor.y = world.maxY;
		}
		// Bounds are the half screen (66, 88) plus a 20-pixel margin. A cursor at 100,100 gives
		// 14, -8, 186, 208.
		viewLeft = (short) (cursor.x - 66 - 20);
		savedX = (short) (cursor.y - 88 - 20);
		scrollX = (short) (cursor.x + 66 + 20);
		scrollY = (short) (cursor.y + 88 + 20);
	}

	static final boolean isInView(Point2D point2d) {
		if (viewLeft < point2d.x && savedX < point2d.y && scrollX > point2d.x
			&& scrollY > point2d.y) {
			return true;
		}
			return false;
		
	}

	static final Point2D toScreen(Point2D point2d) {
		Point2D point2d_1 = new Point2D(point2d);
		int i = cursor.x;
		int j = cursor.y;
		point2d_1.x -= i;
		point2d_1.y -= j;
		// The cursor maps to 66,88, the centre of the 132x176 area. offsetX and offsetY are not
		// added here.
		point2d_1.x += 66;
		point2d_1.y += 88;
		return point2d_1;
	}

	static final Point2D toScreen(int i, int j) {
		Point2D point2d = new Point2D(i, j);
		int k = cursor.x;
		int l = cursor.y;
		point2d.x -= k;
		point2d.y -= l;
		point2d.x += 66;
		point2d.y += 88;
		return point2d;
	}

	static final void initData() {
		try {
			// Runs only while flags is null. Defaults are set before loading, so a load that fails
			// partway keeps the values already read and defaults for the rest.
			if (flags == null) {
				savedWins = 0;
				savedDraws = 0;
				flags = new boolean[1];
				for (int i = 0; i < 1; i++) {
					flags[i] = false;
				}
				firstKey = 8;
				secondKey = -6;
				settingC = -7;
				musicEnabled = true;
				maxLevel = 6;
				openStore();
				try {
					loadData();
				} catch (Exception ee) {
				}
				closeStore();
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	static final void openStore() throws Exception {
		try {
			// The store is created if missing. Errors are swallowed, so recordStore may keep its
			// earlier value.
			recordStore = RecordStore.openRecordStore("Germany2005Za", true);
			return;
		} catch (Exception e) {
			return;
		}
	}

	static final void closeStore() throws Exception {
		try {
			recordStore.closeRecordStore();
			return;
		} catch (Exception e) {
			return;
		}
	}

	static final void deleteStore() throws Exception {
		try {
			if (RecordStore.listRecordStores() != null) {
				RecordStore.deleteRecordStore("Germany2005Za");
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Record ids follow the order of writing. Cases 1 to 6 must run in that order so that loadData
	 * reads the same layout: flag, three keys, music, rowIndex, then the saved progress, then wins
	 * and draws. Values are stored as decimal text.
	 */
	static final void saveRecord(int i) throws Exception {
		int j = 0, k = 0;
		switch (i) {
		case 0:
			return;

		case 1:
			// Recreating the store makes the first added record id 1 again.
			deleteStore();
			openStore();
			for (k = 0; k < 1; k++) {
				byte[] bytes = ("" + (flags[k] ? 1 : 0)).getBytes();
				recordStore.addRecord(bytes, 0, bytes.length);
			}
			break;

		case 2:
			byte[] bytes = ("" + firstKey).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			byte[] bytes1 = ("" + secondKey).getBytes();
			recordStore.addRecord(bytes1, 0, bytes1.length);
			byte[] bytes2 = ("" + settingC).getBytes();
			recordStore.addRecord(bytes2, 0, bytes2.length);
			return;

		case 3:
			byte[] bytes3 = ("" + (musicEnabled ? 1 : 0)).getBytes();
			recordStore.addRecord(bytes3, 0, bytes3.length);
			return;

		case 4:
			byte[] bytes4 = ("" + rowIndex).getBytes();
			recordStore.addRecord(bytes4, 0, bytes4.length);
			// With rowIndex -1 nothing else about the saved progress is written, and loadData
			// skips it.
			if (rowIndex != -1) {
				byte[] bytes5 = ("" + savedRow).getBytes();
				recordStore.addRecord(bytes5, 0, bytes5.length);
				byte[] bytes6 = ("" + savedCol).getBytes();
				recordStore.addRecord(bytes6, 0, bytes6.length);
				for (k = 0; k < 4; k++) {
					byte[] bytes7 = ("" + savedChoices[k]).getBytes();
					recordStore.addRecord(bytes7, 0, bytes7.length);
				}

			}
			break;

		case 5:
			if (rowIndex != -1) {
				// A rowIndex below 3 stores a 4x7 table of 28 records. Otherwise it stores
				// bitPosition and the bracket.
				if (rowIndex < 3) {
					for (k = 0; k < 4; k++) {
						for (j = 0; j < 7; j++) {
							byte[] bytes8 = ("" + savedTable[k][j]).getBytes();
							recordStore.addRecord(bytes8, 0, bytes8.length);
						}

					}

				} else {
					byte[] bytes9 = ("" + bitPosition).getBytes();
					recordStore.addRecord(bytes9, 0, bytes9.length);
					for (k = 0; k < 4; k++) {
						for (j = 0; j < bracketSlots[k].length; j++) {
							byte[] bytes10 = ("" + bracketSlots[k][j]).getBytes();
							recordStore.addRecord(bytes10, 0, bytes10.length);
						}

					}
				}
			}
			break;

		case 6:
			byte[] bytes11 = ("" + savedWins).getBytes();
			recordStore.addRecord(bytes11, 0, bytes11.length);
			byte[] bytes12 = ("" + savedDraws).getBytes();
			recordStore.addRecord(bytes12, 0, bytes12.length);
			// Closes the store opened by case 1.
			closeStore();
			break;
		}
	}

	static final void loadData() throws Exception {
		// A record longer than 400 bytes makes getRecord throw.
		byte[] bytes = new byte[400];
		int j = 0, k = 0;
		for (k = 1; k <= 1; k++) {
			int i = recordStore.getRecord(k, bytes, 0);
			if (Integer.parseInt(new String(bytes, 0, i)) == 1) {
				flags[k - 1] = true;
			} else {
				flags[k - 1] = false;
			}
		}

		int l;
		l = recordStore.getRecord(k++, bytes, 0);
		// Values are narrowed to byte, so saved numbers must fit in -128..127.
		firstKey = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		secondKey = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		settingC = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		musicEnabled = Integer.parseInt(new String(bytes, 0, l)) != 0;
		l = recordStore.getRecord(k++, bytes, 0);
		rowIndex = (byte) Integer.parseInt(new String(bytes, 0, l));
		if (rowIndex != -1) {
			l = recordStore.getRecord(k++, bytes, 0);
			savedRow = (byte) Integer.parseInt(new String(bytes, 0, l));
			l = recordStore.getRecord(k++, bytes, 0);
			savedCol = (byte) Integer.parseInt(new String(bytes, 0, l));
			savedChoices = new byte[4];
			for (j = 0; j < 4; j++) {
				l = recordStore.getRecord(k++, bytes, 0);
				String s = new String(bytes, 0, l);
				savedChoices[j] = (byte) Integer.parseInt(s);
			}

			if (rowIndex < 3) {
				savedTable = new byte[4][7];
				for (j = 0; j < 4; j++) {
					for (int i1 = 0; i1 < 7; i1++) {
						l = recordStore.getRecord(k++, bytes, 0);
						String s2 = new String(bytes, 0, l);
						savedTable[j][i1] = (byte) Integer.parseInt(s2);
					}

				}

			} else {
				l = recordStore.getRecord(k++, bytes, 0);
				bitPosition = (byte) Integer.parseInt(new String(bytes, 0, l));
				// 8 + 4 + 2 + 1 = 15 records follow bitPosition.
				bracketSlots = new byte[4][];
				// Each bracket round holds half as many slots as the one before.
				int j1 = 8;
				for (j = 0; j < 4; j++) {
					bracketSlots[j] = new byte[j1];
					for (int k1 = 0; k1 < bracketSlots[j].length; k1++) {
						l = recordStore.getRecord(k++, bytes, 0);
						String s3 = new String(bytes, 0, l);
						bracketSlots[j][k1] = (byte) Integer.parseInt(s3);
					}

					j1 /= 2;
				}

			}
		}
		l = recordStore.getRecord(k++, bytes, 0);
		savedWins = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		savedDraws = (byte) Integer.parseInt(new String(bytes, 0, l));
	}

	public static final int pollKey() {
		if (keyCount < 0) {
			return -10000;
		} else {
			// Always returns the first slot. After clearKeys that slot holds -10000.
			int i = intArray[0];
			keyCount--;
			return i;
		}
	}

	public static final void clearKeys() {
		for (int i = 0; i < 4; i++) {
			intArray[i] = -10000;
		}

		lastKey = -10000;
		keyCount = 0;
	}

	// In states 8 to 14 directional and fire game actions are turned into digit key codes.
	public static final int mapKey(int i) {
		// Game actions UP, DOWN, LEFT, RIGHT and FIRE become the codes for '2', '8', '4', '6' and
		// '5'.
		if (screenState >= 8 && screenState <= 14) {
			switch (i) {
			case 6:
				return 56;

			case 8:
				return 53;

			case 5:
				return 54;

			case 1:
				return 50;

			case 2:
				return 52;
			}
		}
		return i;
	}

	public final void keyPressed(int i) {
		try {
			// Codes from 35 upward, such as '#' and the digits, are queued unchanged.
			if (i < 35) {
				switch (i) {
				case 22:
				case -22:
					// With no game action these codes act as the soft keys -7 and -6.
					if (getGameAction(i) == 0) {
						i = -7;
						break;
					}
					i = mapKey(getGameAction(i));
					break;

				case -21:
				case 21:
					if (getGameAction(i) == 0) {
						i = -6;
						break;
					}
					i = mapKey(getGameAction(i));
					break;

				case -7:
				case -6:
					break;

				case -1:
					// When this code reports FIRE it is treated as a soft key.
					if (getGameAction(i) == 8) {
						i = -6;
						break;
					}
					i = mapKey(getGameAction(i));
					break;

				case -4:
					if (getGameAction(i) == 8) {
						i = -7;
						break;
					}
					i = mapKey(getGameAction(i));
					break;

				default:
					i = mapKey(getGameAction(i));
					break;
				}
			}
			lastKey = i;
			// Keys beyond the fourth are dropped, but lastKey is still updated.
			if (keyCount < 3) {
				intArray[++keyCount] = i;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	public final void keyReleased(int i) {
		lastKey = -10000;
	}

	static final String getText(int i, int j, int k, int l) {
		String s = "";
		try {
			// Types 2 and 3 use both indices. An unknown type or a decode failure returns "".
			switch (i) {
			case 6:
				s = new String(Texts.extras[j], "UTF-8");
				break;

			case 1:
				s = new String(Texts.captions[j], "UTF-8");
				break;

			case 2:
				s = new String(Texts.pages[j][k], "UTF-8");
				break;

			case 3:
				s = new String(Texts.sections[j][k], "UTF-8");
				break;

			case 4:
				s = new String(Texts.messages[j], "UTF-8");
				break;

			case 5:
				s = new String(Texts.titles[j], "UTF-8");
				break;

			case 0:
				s = new String(Texts.labels[j], "UTF-8");
				break;
			}
		} catch (Exception e) {
		}
		return s;
	}

	// Reads a big-endian 16-bit value, returned sign-extended.
	static final int readShort(InputStream inputstream) throws IOException {
		short word = 0;
		word = (short) (word | inputstream.read() << 8);
		return (short) (word | inputstream.read());
	}

}
