/*
 * Runs a football game on a MIDP Canvas. A thread started on run asks for a repaint about every 75
 * ms, and paint sends each frame to paintMenu for the loader, menus and options, or to
 * updateAndPaint while gameState is 12, where screenState picks the match, cup or shoot-out step.
 * Every screen updates and then draws inside that one paint call, and all state lives in static
 * fields that changeState, setMode and returnFromMenu reset together. keyPressed normalises
 * presses into a four-slot queue that pollKey empties, while lastKey holds the key currently down.
 * Settings and cup progress are kept in a record store as decimal-text records, which saveRecord
 * must write in the same order loadData reads them, and all drawing is laid out in a 132x176 area
 * that offsetX and offsetY centre on larger displays.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Only one instance is ever made, and the constructor stores it in instance, but nearly every
 * field and method is static and is reached without it. The object serves as the Runnable for the
 * frame thread and as the PlayerListener that loadMusic attaches to each music player.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {

	/**
	 * Set by the constructor; used to end the application through destroyApp and to ask the
	 * platform to open the link on gameState 11.
	 */
	static Copaamerica midlet;
	/**
	 * The single Canvas object, used where an instance is needed, such as the listener given to
	 * addPlayerListener.
	 */
	static cGame instance;
	/**
	 * Top-level screen. -1 stops the loop in run, 12 sends painting to updateAndPaint, and every
	 * other value is handled by paintMenu. Change it through changeState so the per-state counters
	 * are reset with it.
	 */
	static byte gameState;
	/**
	 * previousState is the single state that changeState saved and that returnFromMenu goes back
	 * to. screenState is the sub-state inside gameState 12; it is switched by setMode and keeps
	 * its value while the pause menu is shown.
	 */
	static byte previousState, screenState;
	/**
	 * Shared marker with several uses: a non-zero value makes gameState 0 skip the logos and
	 * return to the main menu, -2 tells screens 19 and 20 to free the last match, and during the
	 * shoot-out it holds the phase, 0 to 3.
	 */
	static byte stateStep = 0;
	/**
	 * World point shown at the centre of the layout area; allocated when a match loads and moved
	 * only through setFocus.
	 */
	static Point2D viewCenter;
	/**
	 * Seeded once by the constructor; randomBelow needs it to be non-null.
	 */
	static Random random = null;
	/**
	 * Valid only between openStore and closeStore; saveRecord and loadData assume it is open.
	 */
	static RecordStore recordStore = null;
	/**
	 * One entry: flags[0] holds the answer to the first start-up prompt, can be toggled in
	 * options, is saved as record 1 and is checked by playMusic before any track starts.
	 */
	static boolean[] flags;
	/**
	 * Key currently held, or -10000 after a release or clearKeys. Match code reads it every frame
	 * as the held key, apart from the queue that pollKey empties.
	 */
	static int lastKey;
	/**
	 * keyQueue holds up to four pressed keys with the oldest at index 0; keyCount is the index of
	 * the newest, so -1 means empty and 3 means full.
	 */
	static int[] keyQueue;
	static int keyCount;
	/**
	 * Keys chosen on gameState 7 and saved as records 2 to 4. initData sets them to 8, -6 and -7
	 * before reading any stored values.
	 */
	static int firstKey, secondKey, thirdKey;
	/**
	 * Widths for the small bitmap font, mode 5, indexed by glyphIndex. drawSpacedText uses one
	 * entry as the clip width of each glyph and as the step to the next.
	 */
	static final byte[] smallGlyphWidths = {
		6, 5, 6, 5, 5, 4, 6, 5, 4, 5, 6, 4, 6, 5, 5, 7, 5, 7, 5, 6, 6,
		5, 6, 6, 6, 6, 6, 5, 5, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 5, 5, 5, 5, 5, 6
	};
	/**
	 * Widths for mode 4, indexed by glyphIndex; drawWrappedText measures with this table when
	 * style is 0.
	 */
	static final byte[] largeGlyphWidths = {
		9, 8, 9, 9, 9, 8, 9, 10, 7, 8, 9, 8, 12, 10, 10, 9, 8, 9, 9, 7,
		9, 9, 9, 13, 10, 9, 7, 7, 7, 5, 5, 5, 5, 7, 8, 7, 8, 7, 7, 8, 7,
		7, 8, 5, 7, 7, 7, 5, 8};

	/**
	 * Widths for mode 7, indexed by glyphIndexAlt instead of glyphIndex.
	 */
	static final byte[] glyphWidths = {
		6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6,
		9, 6, 6, 5, 3, 9, 9, 9, 9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3,
		8, 6};

	/**
	 * Values for mode 6, indexed by glyphIndexAlt. The table has 40 entries, so getGlyphValue caps
	 * the index at 39.
	 */
	static final byte[] glyphAdvances = {
		14, 13, 14, 13, 14, 13, 14, 13, 3, 10, 14, 13, 21, 13, 14, 13, 14,
		13, 14, 13, 14, 13, 21, 12, 13, 14, 3, 12, 11, 12, 12, 13, 12, 14,
		14, 13, 10, 12, 3, 7};

	/**
	 * 36 image slots created by initImages. A slot stays null until ensureImageLoaded, loadImage
	 * or loadPaletteImage fills it, and releaseImage empties it again; most drawing paths check
	 * for null before use.
	 */
	static Image[] images;
	/**
	 * Flips between 0 and 1 on each loop pass; the blinking markers swap their two colours on it.
	 */
	static int frameToggle = 0;
	/**
	 * While false the run loop stops asking for repaints, which also stops every game update,
	 * since updates run inside paint.
	 */
	static boolean repaintEnabled = true;
	static Player music;
	/**
	 * Id of the last started track, -1 before any. playMusic reuses the loaded player when asked
	 * for the same id again.
	 */
	static int currentTrack = -1;
	/**
	 * Screens draw only while this is set and clear it after drawing, so an unchanged menu is not
	 * redrawn on every frame.
	 */
	static boolean needsRedraw = true;
	/**
	 * Frames spent in the current state, counted up to 10 by paintMenu and updateAndPaint and set
	 * back to 0 on each state change; many screens also write it to repeat or skip a step.
	 */
	static int stateFrames = 0;
	static byte menuCursor = 0;
	/**
	 * Both stay -1 until initScreen runs; after that they are never below 132 by 176, even on a
	 * smaller display.
	 */
	static short screenWidth = -1, screenHeight = -1;
	/**
	 * Left and top margins that centre the 132x176 layout area; every drawing helper adds them to
	 * its coordinates.
	 */
	static short offsetX, offsetY;
	/**
	 * Visible world rectangle from setFocus, widened by 20 pixels on each side; isInView tests
	 * points against it.
	 */
	static short viewLeft, viewTop, viewRight, viewBottom;
	/**
	 * Length in milliseconds of the last loop pass, sleep included; animation and the match clock
	 * advance by it.
	 */
	static short frameDelta;
	/**
	 * Millisecond accumulator for the match clock in screenState 8; changeState and setMode set it
	 * back to 0.
	 */
	static short stateTimer;
	/**
	 * Per animation map and entry, the number of frames loadAnimation read; animFlags and
	 * animPoints hold two bytes and two shorts for each of those frames.
	 */
	static byte[][] animLengths;
	static byte[][][][] animFlags;
	static short[][][][] animPoints;
	/**
	 * True in bracket matches, where a level score at full time leads to the shoot-out instead of
	 * the normal end.
	 */
	static boolean knockoutStage = false;
	/**
	 * Minutes of game clock per match: 4, 6 or 8 from screenState 3, with 6 as the default set by
	 * initData.
	 */
	static byte matchLength;
	/**
	 * Minute at which the current half ends: matchLength / 2 during the first half and matchLength
	 * during the second.
	 */
	static byte halfEnd;
	static byte elapsedMinutes, elapsedSeconds;
	/**
	 * Match type chosen on gameState 2: 0 runs the cup with group and bracket, 1 a single match
	 * with the full set of menus, 2 a shoot-out only. -1 when no match is set up.
	 */
	static byte gameMode = -1;
	/**
	 * Set from the row chosen on gameState 4; read only when the full-time or shoot-out track is
	 * picked.
	 */
	static boolean isPaused = false;
	/**
	 * Which list the human controls: 0 the left players, 1 the right. swapSides toggles it at half
	 * time and before each shoot-out kick.
	 */
	static byte playerSide = 0;
	/**
	 * Goals for home at [0] and away at [1]; null outside a match.
	 */
	static byte[] score;
	/**
	 * Indexes into Texts.teamData, or -1 while not chosen.
	 */
	static byte homeTeam, awayTeam;
	/**
	 * Values from column 4 of the team data or from the skill rows of screenState 2 (4 to 8). They
	 * are passed to setup and are also used as the position set given to world.getPosition.
	 */
	static byte homeFormation = 5;
	static byte awayFormation = 4;
	/**
	 * Image slots that hold each list's recoloured kit: 12 for the left players, 13 for the right,
	 * -1 after a release.
	 */
	static byte homeKitImage;
	static byte awayKitImage;
	/**
	 * Chosen on gameState 8 and on screenState 4 and saved as record 3; the option screens show
	 * its label beside the second row.
	 */
	static boolean musicEnabled = true;
	/**
	 * Offset added to every formation position in resetPositions; it is set to 0 whenever a reset
	 * is told not to use the ball.
	 */
	static int formationShiftX = 0, formationShiftY = 0;
	static cWorld world = null;
	static cObject ball;
	/**
	 * Event code that ball.update returned in screenState 8; it chooses the restart state.
	 */
	static byte ballEvent;
	/**
	 * The human side's first outfield player, set while the teams load and at each kick-off; the
	 * camera follows it during the walk-out.
	 */
	static cObject activePlayer;
	static cObject ballHolder;
	/**
	 * One leader per side, index 0 for the left list and 1 for the right, read through currentSide
	 * when a restart hands the view back to play.
	 */
	static cObject[] activePlayers;
	static cObject[] leftPlayers, rightPlayers, keepers;
	static cObject leftKeeper, rightKeeper;
	/**
	 * Number of drawOrder rows filled this frame; updateAndPaint sets it to 0 first, and paintAll
	 * sorts and draws that many.
	 */
	static byte drawCount;
	/**
	 * Up to 20 rows of [player index, sort key, team]; paintAll draws them in ascending key order.
	 */
	static short[][] drawOrder;
	/**
	 * One row per team. This class only resets them: entry 0 to 10000 at each reset and every 500
	 * ms of play, entries 1 and 2 to -1 when a match loads.
	 */
	static short[][] closestInfo;
	/**
	 * False for the first update pass after a reset or after the 500 ms wrap in screenState 8,
	 * true after that.
	 */
	static boolean secondPass;
	/**
	 * Milliseconds since closestInfo was last reset; screenState 8 wraps it back to 0 once it
	 * passes 500.
	 */
	static short elapsed;
	/**
	 * aimPoint follows the loose ball or, during a kick, the spot being aimed at. aimPos holds
	 * where play last stopped and where a restart puts the ball and the camera.
	 */
	static Point2D aimPoint, aimPos;
	/**
	 * Side, 0 or 1, taking the current kick-off, restart or kick.
	 */
	static byte currentSide;
	/**
	 * Restart asked for from outside screenState 8: 1 leads to screenState 10 and any other
	 * non-zero value to 11, taken on the first frame when ball.update reports event 0.
	 */
	static byte pendingAction = 0;
	/**
	 * Kicks taken in the shoot-out: kickCount / 2 is the pair and kickCount % 2 the kicker within
	 * that pair.
	 */
	static byte kickCount;
	/**
	 * Shoot-out results; null while no shoot-out is running.
	 */
	static byte[][] kickResults;
	/**
	 * Indexes 0 to 3 into groupTeams of the top two teams after the group. The bracket screen
	 * later reuses groupRunnerUp for its own purposes.
	 */
	static byte groupWinner, groupRunnerUp;
	/**
	 * Cup progress: -1 none, 0 to 2 group rounds, 3 and up the bracket, with cupRound - 3 as the
	 * knockout row.
	 */
	static byte cupRound = -1;
	/**
	 * The four group teams; entry 0 always holds the player's team.
	 */
	static byte[] groupTeams;
	/**
	 * Group standings, one row per groupTeams entry, with the columns written by recordMatch.
	 */
	static byte[][] groupTable;
	/**
	 * Player's slot in the current bracket row, or -1 once knocked out.
	 */
	static byte playerSlot;
	/**
	 * Bracket rows of 8, 4, 2 and 1 team indexes; -1 marks a slot not decided yet.
	 */
	static byte[][] bracketSlots;
	/**
	 * False only while a saved cup is being continued, so the next group or bracket step skips the
	 * random draw and the simulated results that are already stored.
	 */
	static boolean newCup;
	/**
	 * statusMessage is drawn at the bottom right during play while messageTimer is positive and
	 * the ball has a holder.
	 */
	static String statusMessage;
	static byte messageTimer;
	/**
	 * Counters for image 24: [0] current frame, [1] frames per loop, [2] elapsed ms, [3] ms per
	 * frame, [4] loops done, [5] loops wanted.
	 */
	static short[] animation;
	/**
	 * On gameState 11, true while the link request is in progress or after it was accepted.
	 */
	static boolean extraTime;
	/**
	 * Written by saveRecord case 6 and read back by loadData as the last two records.
	 */
	static byte savedWins, savedDraws;
	/**
	 * Digits of the unlock code typed so far; null while no attempt is in progress.
	 */
	static Vector enteredCode = null;
	/**
	 * Set once the code is complete; the info screen then pages through its texts instead of the
	 * locked view.
	 */
	static boolean codeUnlocked = false;
	/**
	 * Cached positions of the bottom corner icons, -1 until their first successful draw.
	 */
	static short bottomIconY = -1, bottomIconX = -1;
	static short leftSoftkeyY = -1;
	static short leftSoftkeyX = -1;
	static short rightSoftkeyY = -1;
	static short rightSoftkeyX = -1;
	/**
	 * 1 while a track plays. playerUpdate sets it back to 0 when a track other than 7 or 8 stops
	 * or ends.
	 */
	static  byte musicPlaying = 0;
	/**
	 * Loading bar fill, step per call and total width; a step and width of -1 make the next
	 * drawLoadingBar start over.
	 */
	static  short progress = 0;
	static  short progressStep = -1;
	static  short progressWidth = -1;
	/**
	 * Text of the last drawButton call. Banner screens compare it with their banner so that the
	 * banner and its sound are produced once instead of on every frame.
	 */
	static String lastShownText = "";

	public cGame(Copaamerica midlet) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Date.hashCode folds the current time in milliseconds into an int, so each start gets
			// a different sequence.
			random = new Random(calendar.getTime().hashCode());
			cGame.midlet = midlet;
			gameState = 0;
			instance = this;
			return;
		} catch (Exception ee) {
		}
	}

	/**
	 * Runs its body only once, while both sizes are still -1, and creates the key queue there as
	 * well. Example: a 240x320 display gives offsetX 54 and offsetY 72, while a 128x128 one is
	 * treated as 132x176 with both offsets 0.
	 */
	final void initScreen() {
		if (screenWidth == -1 && screenHeight == -1) {
			keyQueue = new int[4];
			// -1 marks the queue as empty for pollKey.
			keyCount = -1;
			screenWidth = (short) getWidth();
			screenHeight = (short) getHeight();
			if (screenWidth < 132) {
				screenWidth = 132;
			}
			if (screenHeight < 176) {
				screenHeight = 176;
			}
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

	/**
	 * Runs on the game thread. initScreen must come first, because every drawing helper relies on
	 * the offsets and the key queue it creates.
	 */
	public final void run() {
		initScreen();
		// Every update happens inside paint, so this loop only paces repaint requests until some
		// state sets gameState to -1.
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
			// Example: a pass that took 20 ms sleeps 55 ms and reports frameDelta 75; a pass that
			// took 90 ms does not sleep and reports 90.
			long delay = (frameEnd = System.currentTimeMillis()) - frameStart;
			if (delay < 75L) {
				delay = 75L - delay;
			} else {
				delay = 0L;
			}
			try {
				Thread.sleep(delay);
			} catch (Exception ee) {
			}
			// delay plus the measured pass time, so frameDelta is the planned frame length, not a
			// second time reading after the sleep.
			frameDelta = (short) (delay + frameEnd - frameStart);
		}
		try {
			// destroyApp(false) ends the midlet once the loop is over, whether exit came from the
			// menu or from the link screen.
			midlet.destroyApp(false);
		} catch (Exception ee) {
		}
	}

	/**
	 * Returns a value from 0 to i - 1: shifting left and then unsigned right clears the sign bit,
	 * so the remainder is never negative. i must be positive, or the division throws
	 * ArithmeticException.
	 */
	static final int randomBelow(int i) {
		return (random.nextInt() << 1 >>> 1) % i;
	}

	// Moves the camera, keeps it inside the world bounds and updates the visible area.
	static final void setFocus(int i, int j) {
		// The clamp compares the requested values while writing the clamped viewCenter.
		viewCenter.set(i, j);
		if (i < world.minX) {
			viewCenter.x = world.minX;
		}
		if (j < world.minY) {
			viewCenter.y = world.minY;
		}
		if (i > world.maxX) {
			viewCenter.x = world.maxX;
		}
		if (j > world.maxY) {
			viewCenter.y = world.maxY;
		}
		// Bounds are the half screen (66, 88) plus a 20-pixel margin. A viewCenter at 100,100 gives
		// 14, -8, 186, 208.
		viewLeft = (short) (viewCenter.x - 66 - 20);
		viewTop = (short) (viewCenter.y - 88 - 20);
		viewRight = (short) (viewCenter.x + 66 + 20);
		viewBottom = (short) (viewCenter.y + 88 + 20);
	}

	/**
	 * Strict comparisons, so a point lying exactly on the widened border counts as out of view.
	 */
	static final boolean isInView(Point2D point2d) {
		if (viewLeft < point2d.x && viewTop < point2d.y && viewRight > point2d.x
			&& viewBottom > point2d.y) {
			return true;
		}
			return false;
		
	}

	/**
	 * Returns a new point and leaves the argument unchanged.
	 */
	static final Point2D toScreen(Point2D point2d) {
		Point2D point2d_1 = new Point2D(point2d);
		point2d_1.x -= viewCenter.x;
		point2d_1.y -= viewCenter.y;
		// viewCenter maps to 66,88, the centre of the 132x176 area. offsetX and offsetY are not
		// added here.
		point2d_1.x += 66;
		point2d_1.y += 88;
		return point2d_1;
	}

	/**
	 * Same mapping from plain coordinates. Callers that add offsetX and offsetY to the input get
	 * device coordinates back.
	 */
	static final Point2D toScreen(int i, int j) {
		Point2D point2d = new Point2D(i, j);
		point2d.x -= viewCenter.x;
		point2d.y -= viewCenter.y;
		point2d.x += 66;
		point2d.y += 88;
		return point2d;
	}

	/**
	 * Runs its body only the first time, while flags is still null; later calls do nothing.
	 * Defaults are set before reading, so a missing or short store leaves them in place, and
	 * values read before a failure are kept.
	 */
	static final void initData() {
		try {
			if (flags == null) {
				savedWins = 0;
				savedDraws = 0;
				// flags has one entry, false until it is loaded or chosen on the start-up prompt.
				flags = new boolean[1];
				for (int i = 0; i < 1; i++) {
					flags[i] = false;
				}
				firstKey = 8;
				secondKey = -6;
				thirdKey = -7;
				musicEnabled = true;
				// matchLength is not among the stored records, so every start begins with 6.
				matchLength = 6;
				// openStore creates the store when none exists, so on a first start loadData fails
				// on its first record and the defaults remain.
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

	/**
	 * Creates the store when missing. A failure is ignored and leaves recordStore as it was.
	 */
	static final void openStore() throws Exception {
		try {
			recordStore = RecordStore.openRecordStore("Germany2005Za", true);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Failures, including a store that is not open, are ignored.
	 */
	static final void closeStore() throws Exception {
		try {
			recordStore.closeRecordStore();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Deletes only when the device lists at least one store; a missing store or one still open
	 * makes deleteRecordStore throw, and that is ignored.
	 */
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
	 * reads the same layout: flag, three keys, music, cupRound, then the saved progress, then wins
	 * and draws. Values are stored as decimal text.
	 */
	static final void saveRecord(int i) throws Exception {
		int j = 0, k = 0;
		switch (i) {
		case 0:
			return;

		case 1:
			// Deleting and reopening starts a fresh store, so the first record added here gets id
			// 1, where loadData starts reading.
			deleteStore();
			openStore();
			for (k = 0; k < 1; k++) {
				// A flag is stored as the text 1 or 0.
				byte[] bytes = ("" + (flags[k] ? 1 : 0)).getBytes();
				recordStore.addRecord(bytes, 0, bytes.length);
			}
			break;

		case 2:
			byte[] bytes = ("" + firstKey).getBytes();
			recordStore.addRecord(bytes, 0, bytes.length);
			byte[] bytes1 = ("" + secondKey).getBytes();
			recordStore.addRecord(bytes1, 0, bytes1.length);
			byte[] bytes2 = ("" + thirdKey).getBytes();
			recordStore.addRecord(bytes2, 0, bytes2.length);
			return;

		case 3:
			byte[] bytes3 = ("" + (musicEnabled ? 1 : 0)).getBytes();
			recordStore.addRecord(bytes3, 0, bytes3.length);
			return;

		case 4:
			byte[] bytes4 = ("" + cupRound).getBytes();
			recordStore.addRecord(bytes4, 0, bytes4.length);
			// With cupRound -1 nothing else about the saved progress is written, and loadData
			// skips it.
			if (cupRound != -1) {
				byte[] bytes5 = ("" + groupWinner).getBytes();
				recordStore.addRecord(bytes5, 0, bytes5.length);
				byte[] bytes6 = ("" + groupRunnerUp).getBytes();
				recordStore.addRecord(bytes6, 0, bytes6.length);
				for (k = 0; k < 4; k++) {
					byte[] bytes7 = ("" + groupTeams[k]).getBytes();
					recordStore.addRecord(bytes7, 0, bytes7.length);
				}

			}
			break;

		case 5:
			if (cupRound != -1) {
				// A cupRound below 3 stores a 4x7 table of 28 records. Otherwise it stores
				// playerSlot and the bracket.
				if (cupRound < 3) {
					for (k = 0; k < 4; k++) {
						for (j = 0; j < 7; j++) {
							// Table cells go row by row, seven per team, 28 records in all.
							byte[] bytes8 = ("" + groupTable[k][j]).getBytes();
							recordStore.addRecord(bytes8, 0, bytes8.length);
						}

					}

				} else {
					byte[] bytes9 = ("" + playerSlot).getBytes();
					recordStore.addRecord(bytes9, 0, bytes9.length);
					// Rows hold 8, 4, 2 and 1 slots, 15 records in all, in the order loadData
					// rebuilds them.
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
			// Case 6 closes the store, so a full save must run cases 1 to 6 in order: case 1
			// reopens it and case 6 closes it.
			closeStore();
			break;
		}
	}

	/**
	 * Reads records by id starting at 1, following the layout saveRecord writes. Example with a
	 * saved group round: id 1 the flag, 2 to 4 the keys, 5 music, 6 cupRound, 7 and 8 the top two,
	 * 9 to 12 groupTeams, 13 to 40 the table, 41 wins and 42 draws. A missing or non-numeric
	 * record throws to the caller.
	 */
	static final void loadData() throws Exception {
		// Each record is short decimal text; 400 bytes is the largest record this buffer can take.
		byte[] bytes = new byte[400];
		int j = 0, k = 0;
		for (k = 1; k <= 1; k++) {
			int i = recordStore.getRecord(k, bytes, 0);
			// Only the number 1 sets the flag; any other number clears it.
			if (Integer.parseInt(new String(bytes, 0, i)) == 1) {
				flags[k - 1] = true;
			} else {
				flags[k - 1] = false;
			}
		}

		int l;
		l = recordStore.getRecord(k++, bytes, 0);
		// Keys are stored as decimal text and narrowed to byte on loading.
		firstKey = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		secondKey = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		thirdKey = (byte) Integer.parseInt(new String(bytes, 0, l));
		l = recordStore.getRecord(k++, bytes, 0);
		musicEnabled = Integer.parseInt(new String(bytes, 0, l)) != 0;
		l = recordStore.getRecord(k++, bytes, 0);
		// cupRound decides which blocks follow, so it has to be read before them.
		cupRound = (byte) Integer.parseInt(new String(bytes, 0, l));
		if (cupRound != -1) {
			l = recordStore.getRecord(k++, bytes, 0);
			groupWinner = (byte) Integer.parseInt(new String(bytes, 0, l));
			l = recordStore.getRecord(k++, bytes, 0);
			groupRunnerUp = (byte) Integer.parseInt(new String(bytes, 0, l));
			groupTeams = new byte[4];
			for (j = 0; j < 4; j++) {
				l = recordStore.getRecord(k++, bytes, 0);
				String s = new String(bytes, 0, l);
				groupTeams[j] = (byte) Integer.parseInt(s);
			}

			if (cupRound < 3) {
				groupTable = new byte[4][7];
				for (j = 0; j < 4; j++) {
					for (int i1 = 0; i1 < 7; i1++) {
						l = recordStore.getRecord(k++, bytes, 0);
						String s2 = new String(bytes, 0, l);
						groupTable[j][i1] = (byte) Integer.parseInt(s2);
					}

				}

			} else {
				l = recordStore.getRecord(k++, bytes, 0);
				playerSlot = (byte) Integer.parseInt(new String(bytes, 0, l));
				// 8 + 4 + 2 + 1 = 15 records follow playerSlot.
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

	/**
	 * Returns the oldest queued key, or -10000 when the queue is empty.
	 */
	public static final int pollKey() {
		if (keyCount < 0) {
			return -10000;
		} else {
			// Returns the oldest key and moves the others up one slot.
			int i = keyQueue[0];
			// Shifting three entries keeps the order. The last slot keeps a stale value, which the
			// next press overwrites before keyCount can reach it.
			System.arraycopy(keyQueue, 1, keyQueue, 0, 3);
			keyCount--;
			return i;
		}
	}

	/**
	 * Empties the queue and forgets the held key, so input from before a screen change does not
	 * act on the new screen.
	 */
	public static final void clearKeys() {
		for (int i = 0; i < 4; i++) {
			keyQueue[i] = -10000;
		}

		lastKey = -10000;
		keyCount = -1;
	}

	// In states 8 to 14 directional and fire game actions are turned into digit key codes.
	public static final int mapKey(int i) {
		// Example: Canvas.FIRE (8) becomes 53, the code of key '5', and Canvas.DOWN (6) becomes
		// 56. Other actions, and all actions outside these states, pass through unchanged, which
		// is why the menus accept both the action codes and the digit codes.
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

	/**
	 * Codes of 35 and above are queued as they are; smaller and negative codes go through
	 * getGameAction and mapKey. -6 and -7 are kept as they are, and a few codes are turned into -6
	 * or -7 by their game action. An exception, such as getGameAction rejecting a code, drops the
	 * press entirely.
	 */
	public final void keyPressed(int i) {
		try {
			if (i < 35) {
				switch (i) {
				case 22:
				case -22:
					if (getGameAction(i) == 0) {
						i = -7;
						break;
					}
					// 22 and -22 with no game action are treated as -7, and 21 and -21 below as
					// -6; with a game action they are mapped like any other key.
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
			// lastKey is updated even when the queue is full, so a held key still reaches the
			// match code.
			lastKey = i;
			// A fifth unread key is dropped.
			if (keyCount < 3) {
				keyQueue[++keyCount] = i;
			}
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Only the held key is cleared; presses already queued stay for pollKey.
	 */
	public final void keyReleased(int i) {
		lastKey = -10000;
	}

	/**
	 * Decodes one UTF-8 entry from the Texts tables: i picks the table, j the entry and, for
	 * tables 2 and 3, k the line within it; l is not used. A bad index, an unknown i or a decoding
	 * failure returns an empty string.
	 */
	static final String getText(int i, int j, int k, int l) {
		String s = "";
		try {
			switch (i) {
			case 6:
				s = new String(Texts.extras[j], "UTF-8");
				break;

			case 1:
				s = new String(Texts.ingameTexts[j], "UTF-8");
				break;

			case 2:
				s = new String(Texts.pages[j][k], "UTF-8");
				break;

			case 3:
				s = new String(Texts.screenTexts[j][k], "UTF-8");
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
		// Example: the bytes 0xFF, 0xFE give -2. The second byte is ORed in without a mask, so a
		// read returning -1 at end of stream makes the result -1.
		word = (short) (word | inputstream.read() << 8);
		return (short) (word | inputstream.read());
	}


	/**
	 * Maps a character to its slot in the mode 4 and mode 5 width tables and in the font image 5.
	 * Upper-case letters use their distance from 'A', with slot 14 left for character 209, so 'N'
	 * is 13 and 'O' is 15.
	 */
	final static int glyphIndex(char ch) {
		switch (ch) {
			case 209: return 14;
			case 191: return 44;
            case '1': return 33;
            case '2': return 34;
            case '3': return 35;
            case '4': return 36;
            case '5': return 37;
            case '6': return 38;
            case '7': return 39;
            case '8': return 40;
            case '9': return 41;
            case '0': return 42;
            case ' ': return 48;
            case '-':
            return 43;
            case ':':
            return 32;
            case ';':
            return 30;
            case '!':
            return 47;
            case '?':
            return 45;
            case '¡':
            return 46;
            case '.':
            return 31;
            case ',':
            return 29;
            case '<':
            return 27;
            case '>':
            return 28;
            default:
            break;
		}
        // Characters not listed also go through this arithmetic, so only upper-case letters land
        // on letter slots.
        int idx = ch - 'A';
        if (idx > 13) idx++; 
        return idx;
	}


    /**
     * Slot mapping for the mode 6 and mode 7 tables. Letters are ch - 'A' with no gap, digits take
     * 26 to 35 with '0' last, and several punctuation marks share slots 41 and 42.
     */
    final static int glyphIndexAlt(char ch)
    {
        switch (ch)
        {
        case ':':
        case ';':
            return 42;
            
        case '?':
            return 37;
            
        case '!':
            return 38;
            
        case '<':
            return 39;
            
        case '>':
            return 40;

        case ',':
        case '.':
        case '¡':
        case '¿':
            return 41;
            
        case '1':
            return 26;

        case '2':
            return 27;

        case '3':
            return 28;

        case '4':
            return 29;

        case '5':
            return 30;

        case '6':
            return 31;

        case '7':
            return 32;

        case '8':
            return 33;

        case '9':
            return 34;

        case '0':
            return 35;

        case ' ':
            return 44;
            
        case '-':
            return 43;

        case 'Ñ':
            return 36;
        }

        return ch - 'A';
    }


    /**
     * Returns a glyph's width from the table mode picks: 4 large, 5 small, 6 and 7 the tables
     * indexed by glyphIndexAlt. Other modes, and any index outside its table, give 0 through the
     * catch.
     */
    final static int getGlyphValue(char ch, int mode) {
        try {
        switch (mode) {
            case 4:
            return largeGlyphWidths[glyphIndex(ch)];
            case 5:
            return smallGlyphWidths[glyphIndex(ch)];
            case 6: {
                // The byte cast and the cap keep the index at or below 39, the last entry of the
                // 40-entry table.
                byte glyphIdx = (byte)glyphIndexAlt(ch);
                if (glyphIdx > 39) glyphIdx = 39;
                return glyphAdvances[glyphIdx];
            }
            case 7:
            return glyphWidths[glyphIndexAlt(ch)];
            default:
            return 0;
        }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Adds the widths of all glyphs before this one, which is the x offset of the glyph in a strip
     * where glyphs sit side by side; for 'C' (slot 2) it adds entries 0 and 1. It always uses
     * glyphIndex, even for modes 6 and 7, returns 0 for an unknown mode, and has no catch, so a
     * slot past the end of the table throws.
     */
    final static int sumGlyphValues(char ch, int mode) {
        int result = 0;
        int glyphIdx = glyphIndex(ch);
        int i = 0;
        switch (mode) {
            case 4:
            for (i = 0; i < glyphIdx; i++)
            result += largeGlyphWidths[i];
            break;
            case 5:
            for (i = 0; i < glyphIdx; i++)
            result += smallGlyphWidths[i];
            break;
            case 6:
            for (i = 0; i < glyphIdx; i++)
            result += glyphAdvances[i];
            break;
            case 7:
            for (i = 0; i < glyphIdx; i++)
            result += glyphWidths[i];
            break;
        }
        return result;
    }


    /**
     * Width of a string in the bitmap font of the given mode; characters the tables do not cover
     * add 0, and an empty string gives 0.
     */
    static final int measureText(String text, int mode)
    {
        int totalWidth = 0;
        int len = text.length();

        for(int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);
            totalWidth += getGlyphValue(ch, mode);
        }

        return totalWidth;
    }


    /**
     * Width with the small system font plus pad pixels per character; drawWrappedText passes pad 1
     * when measuring at a space in bold mode.
     */
    static final int fontTextWidth(String str, int pad)
    {
        int totalWidth = 0;
        int len = str.length();
        Font font = Font.getFont(0, 0, 8);

        for(int i = 0; i < len; i++)
        {
            totalWidth += font.charWidth(str.charAt(i)) + pad;
        }

        return totalWidth;
    }


    // Draws text with the system font, black-outlined when enabled
    static final void drawOutlinedText(Graphics g, String text, int x, int y, int style, int align)
    {
        // Measures with the system face but draws with face 64, the proportional face, both small,
        // so the width used for alignment can differ from the drawn one.
        int totalWidth = fontTextWidth(text, 0);
        g.setFont(Font.getFont(64, 0, 8));

        // align 1 centres on x and 2 ends the text at x; any other value draws from x. Example: a
        // 40-pixel text centred at 66 starts at 46.
        switch(align)
        {
        case 1:
            x -= totalWidth >> 1;
            break;

        case 2:
            x -= totalWidth;
            break;

        default:
            break;
        }

        int drawX = x + offsetX;
        int drawY = y + offsetY;
        g.setClip(offsetX, offsetY, 132, 176);

        // During play the text is drawn plain white, without the four outline passes.
        if(gameState == 12 && screenState == 8)
        {
            g.setColor(16777215);
            // Anchor 20 is TOP | LEFT, so (drawX, drawY) is the text's top-left corner.
            g.drawString(text, drawX, drawY, 20);
            return;
        }

        // Four black copies shifted one pixel left, right, up and down make the outline under the
        // white text.
        if(Define.textOutline)
        {
            g.setColor(0);
            g.drawString(text, drawX - 1, drawY, 20);
            g.drawString(text, drawX + 1, drawY, 20);
            g.drawString(text, drawX, drawY - 1, 20);
            g.drawString(text, drawX, drawY + 1, 20);
        }

        g.setColor(16777215);
        g.drawString(text, drawX, drawY, 20);
    }


   /**
    * Draws text with the small bitmap font in image 5. style is not used, and widths always come
    * from the mode 5 table. align works as in drawOutlinedText: 1 centres on x, 2 ends at x, and
    * -1 or 0 start at x.
    */
   static final void drawSpacedText(Graphics g, String text, int x, int y, int style, int align)
    {
        int usedWidth = 0;
        int temp1 = 0;
        int temp2 = 0;
        int accumX = 0;
        int valueC = 0;
        
        // The width is measured first so that alignment can move the starting point.
        int totalWidth = measureText(text, 5);

        switch(align)
        {
        case 1:
            valueC = x - (totalWidth >> 1);
            break;

        case 2:
            valueC = x - totalWidth;
            break;

        default:
            valueC = x;
        }

        int len = text.length();

        for(int i = 0; i < len; i++)
        {
            char ch = text.charAt(i);
            int remW = getGlyphValue(ch, 5);
            int glyphIdx = glyphIndex(ch);
            int glyphH = sumGlyphValues(ch, 5);
            // The image 5 branch of drawImageStrip picks the glyph from its slot and uses remW as
            // the clip width; the summed offset passed last is not used by that branch.
            drawImageStrip(g, 5, valueC + usedWidth, y, glyphIdx, remW, glyphH);
            // Glyphs advance by their own width, so spacing is proportional. Example:
            // right-aligned at 128 with a total width of 30, the first glyph starts at 98.
            usedWidth += remW;
        }
    }


	/**
	 * Draws str word-wrapped inside width and returns the y just below the last line. x is not
	 * used: every line is drawn at 66 with the given align, and bold switches to the outlined
	 * system font. Lines are h + 3 apart, where h is 8 for style 0, 5 for styles 1 and 2 and 8
	 * otherwise, plus 6 when bold. str must not be empty, since its first character is read before
	 * any check.
	 */
	static final short drawWrappedText(Graphics g, String str, int x, int y, int width, int style, int align, boolean bold)
    {
        String sBuf = "";
        String sBuf1 = "";
        char ch[] = new char[1];
        int i = 0;
        int temp1 = 0;
        int temp2 = 0;
        int mode = 5;
        int h = 8;

        switch(style)
        {
        case 0:
            mode = 4;
            h = 8;
            break;

        case 1:
        case 2:
            mode = 5;
            h = 5;
            break;

		 default:
			break;
        }

        if(bold)
        {
            h += 6;
        }

        // Four pixels of margin are taken off the wrap width.
        width -= 4;

        // sBuf is the line being built and sBuf1 its longest prefix that ended at a space and
        // still fitted. Lines break only at spaces, so a word that pushes the line past width
        // moves to the next line.
        do
        {
            int len;

            if(bold)
            {
                len = fontTextWidth(sBuf, 0);
            } else
            {
                len = measureText(sBuf, mode);
            }

            // len was measured before this character is added, so the checks below concern the
            // text up to the previous character.
            ch[0] = str.charAt(i++);

            // The last character is handled here: if the line already overflows, its fitting
            // prefix is drawn and the rest, with this character, goes on the next line.
            if(i >= str.length())
            {
                if(len > width)
                {
                    if(!bold)
                    {
                        // Lines are drawn at x 66 whatever x was passed.
                        drawSpacedText(g, sBuf1, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf1, 66, y, style, align);
                    }

                    y += h + 3;
                    // The text after the fitting prefix and its space, plus the last character and
                    // a space, form the final line.
                    String sBuf2 = (new StringBuffer()).append(sBuf.substring(sBuf1.length() + 1)).append(ch[0]).append(" ").toString();
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf2, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf2, 66, y, style, align);
                    }
                } else
                {
                    sBuf = (new StringBuffer()).append(sBuf).append(ch[0]).toString();
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf, 66, y, style, align);
                    }
                }
                break; 
            }

            // At a space the line so far is measured; when it is too wide, the part up to the
            // previous space is drawn and the words after it start the new line.
            if(ch[0] == ' ')
            {
                if(bold)
                {
                    len = fontTextWidth(sBuf, 1);
                } else
                {
                    len = measureText(sBuf, mode);
                }

                if(len > width)
                {
                    if(!bold)
                    {
                        drawSpacedText(g, sBuf1, 66, y, style, align);
                    } else
                    {
                        drawOutlinedText(g, sBuf1, 66, y, style, align);
                    }

                    y += h + 3;
                    // The words after the fitting prefix carry over, without the space that ended
                    // the prefix.
                    sBuf1 = sBuf.substring(sBuf1.length() + 1);
                    sBuf = (new StringBuffer()).append(sBuf1).append(" ").toString();
                } else
                {
                    // The line still fits, so it becomes the new fitting prefix.
                    sBuf1 = sBuf;
                    sBuf = (new StringBuffer()).append(sBuf).append(" ").toString();
                }
            } else
            {
                sBuf = (new StringBuffer()).append(sBuf).append(ch[0]).toString();
            }
        } while(true);

        // Example: two lines of style 2 starting at y 51 are drawn at 51 and 59, and 67 is
        // returned.
        y += h + 3;
        return (short)y;
    }



    /**
     * Reads four bytes into one int, first byte highest.
     */
    static final int readInt(InputStream is) throws IOException {
        return (((is.read() << 24) | (is.read() << 16)| (is.read() << 8)| (is.read()) ));
    }


    /**
     * Must run before any image slot is loaded or tested. gameState 0 calls it on a first start
     * only, so images loaded earlier survive a return to the menu.
     */
    static final void initImages() throws Exception {
        images = new Image[36];
        for (int i = 0; i < 36; i++) {
            images[i] = null;
        }
    }

    
    /**
     * Builds slot index from a PNG resource whose palette is replaced from a second resource; anim
     * and at are the buffer sizes for the two files. The palette bytes are copied right after the
     * first 'PLTE' tag found, over the data that follows it, and the image is created from the
     * patched bytes. Any failure leaves the slot as it was.
     */
    static final void loadImageWithPalette(int index, int anim, int at, String resname, String paletteares){
        try{
            InputStream in    = resname.getClass().getResourceAsStream(resname);
            byte[] data   = new byte[anim];
            // A single read call; len is the number of bytes it returned, and only those reach
            // createImage.
            int         len       = in.read( data);
            in.close();
            // Only a non-empty image read produces an image; an empty palette read still creates
            // it, unpatched.
            if(len > 0){
                InputStream inpl    = paletteares.getClass().getResourceAsStream(paletteares);
                byte[] datapl   = new byte[at];
                int lenpl       = inpl.read(datapl);
                inpl.close();
                if(lenpl > 0){
                    int i;
                    int count;
                    // limit stops the search four bytes early so data[i + 3] stays inside what was
                    // read.
                    int limit = len - 4;
                    // find the PLTE chunk tag
                    for( i = 0; i < limit; i++ ){
                        if(data[i] == (byte)'P' && data[i + 1] == (byte)'L' && data[i + 2] == (byte)'T' && data[i + 3] == (byte)'E'){
                            break;
                        }
                    }
                    // count skips the four tag bytes, so the palette lands where the chunk's
                    // colour data starts.
                    count = i + 4;
                    //--------------POSITION where the palette begins-----------
                    System.arraycopy(datapl, 0, data, count, lenpl);
                }
                // createImage uses the len bytes read; the palette copy does not change that
                // length.
                images[index] = Image.createImage(data, 0, len);
            }
        }catch(Exception e){
            
        }
    }

	
    //--------------Load the palette-------------
    static final void loadPaletteImage(int index, int take) throws Exception{
        // Every kit uses the same base image with the palette file pt<take>.bin, where take is a
        // team index; the result goes into slot index.
        loadImageWithPalette(	index, 4758, 32, "/res/im12.png", "/res/pt"+ take +".bin");
    }

    
    /**
     * Loads slot id only while it is empty; ids 25, 29 and 30 are never loaded here. A missing
     * resource is printed and the slot stays null.
     */
    static final void ensureImageLoaded(int id) throws Exception {
        if(id == 25)
            return;    
        if( id == 29 || id == 30)
            return;
            
        if(images[id] == null){
            try{
                loadImage(id);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    
    //--------------Load an image---------------
    static final void loadImage(int index) throws Exception{
		// Resource path /res/im<index>.png; createImage throws when it is missing, and
		// ensureImageLoaded catches that.
		images[index] = Image.createImage( "/res/im"+ index +".png" );
		
    }

    
	//--------------Release an image---------------
    static final void releaseImage(int index){
        // System.gc is asked for only when a reference was actually dropped.
        if(images[index] != null){
            images[index] = null;
            System.gc();
        }
    }


    // Draws a frame of an image, clipped to the 132x176 game area
    static final void drawImageFrame(Graphics graphics, int id, int x, int y, int frame) {
        // x and y are layout coordinates; the offsets are added here, before any id-specific
        // layout. An empty slot draws nothing, and so does any id not listed below.
        int screenX = x + offsetX;
        int screenY = y + offsetY;
        if (images[id] == null) {
            return;
        }
        switch (id) {
            case 0:
            case 1:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
                // Ids 0, 1 and 31 to 35 are centred on the area, with x and y shifting them from
                // the centre.
                graphics.setClip(offsetX, offsetY, 132, 176);
                // 66 and 88 are half of 132 and 176, which centres the image. A 100-wide image
                // with offsetX 10 and x 0 starts at 10 + 66 - 50 = 26.
                graphics.drawImage(images[id], screenX + 66 - (images[id].getWidth() >> 1), screenY + 88 - (images[id].getHeight() >> 1), 0);
                return;
            case 2:
                if (images[id] != null) {
                    graphics.setClip(offsetX, offsetY, 132, 176);
                    // Image 2 is centred horizontally with its top edge at y.
                    graphics.drawImage(images[id], screenX + 66 - (images[id].getWidth() >> 1), screenY, 0);
                    return;
                }
                drawBackground(graphics);
                return;
            case 3:
                {
                    // Image 3 has 25x25 cells, four per column: frame 5 is column 1, row 1, so the
                    // sheet is drawn 25 pixels left and 25 up.
                    int clipX = screenX;
                    int clipW = 25;
                    int clipY = screenY;
                    int clipH = 25;
                    // These four checks trim the clip to the 132x176 area; the sheet itself is
                    // still drawn at its unclipped offset.
                    if (screenX < offsetX) {
                        clipX = offsetX;
                        clipW = 25 - (offsetX - screenX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 25 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    int column = frame >> 2;
                    int row = frame % 4;
                    graphics.drawImage(images[id], screenX - column * 25, screenY - row * 25, 0);
                    return;
                }
            case 8:
                {
                    int imageX;
                    // Image 8 is horizontally centred on the area and split into 14-pixel rows;
                    // frame picks the row, so frame 2 shows the band starting 28 pixels down the
                    // image.
                    int clipX = imageX = screenX + (66 - (images[id].getWidth() >> 1));
                    int clipW = 132;
                    int clipY = screenY;
                    int clipH = 14;
                    if (imageX < offsetX) {
                        clipX = offsetX;
                        clipW = 132 - (offsetX - imageX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 14 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(images[id], imageX, screenY - frame * 14, 0);
                    return;
                }
            case 9:
                {
                    int imageX;
                    // Same layout as image 8: a centred image of 14-pixel rows.
                    int clipX = imageX = screenX + (66 - (images[id].getWidth() >> 1));
                    int clipW = 132;
                    int clipY = screenY;
                    int clipH = 14;
                    if (imageX < offsetX) {
                        clipX = offsetX;
                        clipW = 132 - (offsetX - imageX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 14 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    graphics.drawImage(images[id], imageX, screenY - frame * 14, 0);
                    return;
                }
            case 10:
                {
                    int clipX = screenX;
                    int clipW = 80;
                    int clipY = screenY;
                    int clipH;
                    // Frame -1 shows an 80x80 block from the top; any other frame shows an 80x40
                    // band starting frame * 40 down.
                    if (frame == -1) {
                        clipH = 80;
                    } else {
                        clipH = 40;
                    }
                    if (screenX < offsetX) {
                        clipX = offsetX;
                        clipW = 80 - (offsetX - screenX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH -= offsetY - screenY;
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    if (frame == -1) {
                        graphics.drawImage(images[id], screenX, screenY, 0);
                        return;
                    }
                    graphics.drawImage(images[id], screenX, screenY - frame * 40, 0);
                    return;
                }
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            // Plain images drawn whole at (x, y), with frame ignored.
            case 25:
                graphics.setClip(offsetX, offsetY, 132, 176);
                graphics.drawImage(images[id], screenX, screenY, 0);
                return;
            case 18:
                {
                    int clipX = screenX;
                    int clipW = 56;
                    int clipY = screenY;
                    int clipH = 35;
                    if (screenX < offsetX) {
                        clipX = offsetX;
                        clipW = 56 - (offsetX - screenX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 35 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // Image 18 has 56x35 cells, eight per row: frame 11 is column 3 of row 1.
                    int column = frame % 8;
                    graphics.drawImage(images[id], screenX - column * 56, screenY - (frame >> 3) * 35, 0);
                    break;
                }
            case 19:
                {
                    int clipX = screenX;
                    int clipW = 16;
                    int clipY = screenY;
                    int clipH = 10;
                    if (screenX < offsetX) {
                        clipX = offsetX;
                        clipW = 16 - (offsetX - screenX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 10 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // Image 19 has 16x10 cells, eight per row. Callers pass a team index as the
                    // frame, so team 9 is column 1 of row 1.
                    int column = frame % 8;
                    graphics.drawImage(images[id], screenX - column * 16, screenY - (frame >> 3) * 10, 0);
                    return;
                }
            case 24:
                {
                    // advance the animation before drawing its current frame
                    if (animation[4] < animation[5]) {
                        animation[2] += frameDelta;
                        // The time goes back to 0 instead of losing one frame length, so leftover
                        // time is dropped: with 100 ms frames and frameDelta 75, the frame changes
                        // on every second call.
                        if (animation[2] >= animation[3]) {
                            animation[2] = 0;
                            animation[0]++;
                            // After animation[1] frames one loop is counted; once animation[4]
                            // reaches animation[5] the frame stops changing.
                            if (animation[0] >= animation[1]) {
                                animation[0] = 0;
                                animation[4]++;
                            }
                        }
                    }
                    short animFrame = animation[0];
                    int clipX = screenX;
                    int clipW = 16;
                    int clipY = screenY;
                    int clipH = 16;
                    if (screenX < offsetX) {
                        clipX = offsetX;
                        clipW = 16 - (offsetX - screenX);
                    }
                    if (screenY < offsetY) {
                        clipY = offsetY;
                        clipH = 16 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // 16x16 cells, two per column: frame 3 is column 1, row 1.
                    int column = animFrame >> 1;
                    int row = animFrame % 2;
                    graphics.drawImage(images[id], screenX - column * 16, screenY - row * 16, 0);
                    return;
                }
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
                graphics.setClip(offsetX, offsetY, 132, 176);
                graphics.drawImage(images[id], screenX, screenY, 0);
                return;
            default:
                break;
        }
    }


    // Draws the part of an image at the given source offset, centred on (x, y)
    static final void drawImageRegion(Graphics graphics, int id, int x, int y, Point2D size, Point2D offset) {
        // toScreen gives area coordinates, so the device offset is added here. size is centred on
        // the point and offset chooses the part of the image that shows.
        Point2D pos = toScreen(x, y);
        pos.x += offsetX;
        pos.y += offsetY;
        // Example: a 16x16 region at area point (66, 88) clips from (58, 80) plus the offsets.
        int clipX = pos.x - (size.x >> 1);
        int width = size.x;
        int clipY = pos.y - (size.y >> 1);
        int height = size.y;
        if (images[id] == null) {
            return;
        }
        // The region is skipped only when it lies completely outside the area; a region touching
        // an edge is still drawn.
        if (clipX + width >= offsetX && clipX <= 132 + offsetX && clipY + height >= offsetY && clipY <= 176 + offsetY) {
            if (clipX < offsetX) {
                width = size.x - (offsetX - clipX);
                clipX = offsetX;
            }
            if (clipY < offsetY) {
                height = size.y - (offsetY - clipY);
                clipY = offsetY;
            }
            if (clipX + width > 132 + offsetX) {
                width = 132 + offsetX - clipX;
            }
            if (clipY + height > 176 + offsetY) {
                height = 176 + offsetY - clipY;
            }
            graphics.setClip(clipX, clipY, width, height);
            // The offset picks which part of the image shows through the clip; the region itself
            // stays centred on (x, y).
            graphics.drawImage(images[id], pos.x - (size.x >> 1) - offset.x, pos.y - (size.y >> 1) - offset.y, 0);
            return;
        }
    }


    /**
     * Draws part of a font strip clipped to a width-wide window. Image 4 is one 8-pixel row
     * shifted left by scroll; image 5 holds 6x5 cells in columns of 25, picked by frame.
     */
    static final void drawImageStrip(Graphics graphics, int id, int x, int y, int frame, int width, int scroll) {
        int screenX = x + offsetX;
        int screenY = y + offsetY;
        switch (id) {
            case 4:
                {
                    int clipX = screenX;
                    int clipW = width;
                    int clipY = screenY;
                    int clipH = 8;
                    if (clipX < offsetX) {
                        clipX = offsetX;
                        clipW = width - (offsetX - screenX);
                    }
                    if (clipY < offsetY) {
                        clipY = offsetY;
                        clipH = 8 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // scroll scrolls the 8-pixel-high image left inside the clip window of the
                    // given width.
                    graphics.drawImage(images[id], screenX - scroll, screenY, 0);
                    break;
                }
            case 5:
                {
                    int clipX = screenX;
                    int clipW = width;
                    int clipY = screenY;
                    int clipH = 5;
                    if (clipX < offsetX) {
                        clipX = offsetX;
                        clipW = width - (offsetX - screenX);
                    }
                    if (clipY < offsetY) {
                        clipY = offsetY;
                        clipH = 5 - (offsetY - screenY);
                    }
                    if (clipX + clipW > 132 + offsetX) {
                        clipW = 132 + offsetX - clipX;
                    }
                    if (clipY + clipH > 176 + offsetY) {
                        clipH = 176 + offsetY - clipY;
                    }
                    graphics.setClip(clipX, clipY, clipW, clipH);
                    // Example: slot 30 is column 1, row 5, so the strip is drawn 6 pixels left and
                    // 25 up.
                    int column = frame / 25;
                    int row = frame % 25;
                    graphics.drawImage(images[id], screenX - column * 6, screenY - row * 5, 0);
                    break;
                }
            default:
                break;
        }
        // Resetting the clip lets later drawing use the whole area without setting it again.
        graphics.setClip(offsetX, offsetY, 132, 176);
    }


    /**
     * Clears the whole display, margins included, then draws image 2 centred at the top of the
     * area when it is loaded.
     */
    static final void drawBackground(Graphics graphics) {
        if (images != null && images[2] != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(8884229);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            drawImageFrame(graphics, 2, 0, 0, 0);
            return;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8884229);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }


    /**
     * Fills a framed panel from part way down to the bottom: row * (176 / rows) + 4 is its top.
     * Example: row 2 of 10 gives top 38 and height 137. The width is 131 because drawRect covers
     * one pixel more than its width.
     */
    static final void drawBottomPanel(Graphics graphics, int row, int rows) {
        graphics.setClip(offsetX, offsetY, 132, 176);
        graphics.setColor(10989666);
        graphics.fillRect(offsetX, row * (176 / rows) + 4 + offsetY, 131, 176 - (row * (176 / rows) + 5));
        graphics.setColor(16777215);
        graphics.drawRect(offsetX, row * (176 / rows) + 4 + offsetY, 131, 176 - (row * (176 / rows) + 5));
    }


    /**
     * Framed panel at (x, y); height - 1 is passed because drawRect covers one pixel more than the
     * size it is given.
     */
    static final void drawPanel(Graphics graphics, int y, int height, int x, int width) {
        graphics.setClip(offsetX, offsetY, 132, 176);
        graphics.setColor(10989666);
        graphics.fillRect(x + offsetX, y + offsetY, width, height - 1);
        graphics.setColor(16777215);
        graphics.drawRect(x + offsetX, y + offsetY, width, height - 1);
    }


    /**
     * Draws image 28 at the bottom-left corner. Its position is computed on the first call that
     * finds the image; without the image the exception is swallowed and the next call tries again.
     */
    static final void drawBottomIcon(Graphics graphics) {
        try {
            if (bottomIconY == -1 && bottomIconX == -1) {
                // One pixel above the bottom of the area.
                bottomIconY = (short) (176 - images[28].getHeight() - 1);
                bottomIconX = 1;
            }
            drawImageFrame(graphics, 28, bottomIconX, bottomIconY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Same pattern for image 26 at the bottom-left corner.
     */
    static final void drawLeftSoftkey(Graphics graphics) {
        try {
            if (leftSoftkeyY == -1 && leftSoftkeyX == -1) {
                leftSoftkeyY = (short) (176 - images[26].getHeight() - 1);
                leftSoftkeyX = 1;
            }
            drawImageFrame(graphics, 26, leftSoftkeyX, leftSoftkeyY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Same pattern for image 27, placed one pixel in from the right and bottom edges.
     */
    static final void drawRightSoftkey(Graphics graphics) {
        try {
            if (rightSoftkeyY == -1 && rightSoftkeyX == -1) {
                rightSoftkeyY = (short) (176 - images[27].getHeight() - 1);
                rightSoftkeyX = (short) (132 - images[27].getWidth() - 1);
            }
            drawImageFrame(graphics, 27, rightSoftkeyX, rightSoftkeyY, -1);
            return;
        } catch (Exception e) {
            return;
        }
    }


    public final void hideNotify() {
        try {
            // Only a running game (state 12 with screenState 8) is paused. changeState records 12 as
            // previousState, so returnFromMenu returns to the game.
            if (gameState != 12 || screenState != 8) {
                return;
            }
            needsRedraw = true;
            changeState((byte) 13);
            // Queued keys are dropped so nothing pressed before the interruption acts on the pause
            // menu.
            clearKeys();
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Errors are printed and the frame is skipped; the loop keeps running.
     */
    public final void paint(Graphics graphics) {
        try {
            paintScreen(graphics, repaintEnabled);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }


    /**
     * Loads /res/s<id>.mid as a player that plays once, prefetched so start is quick, with this
     * Canvas as listener. Any earlier player must be stopped first, as playMusic does.
     */
    static final void loadMusic(int id) throws Exception {
        music = Manager.createPlayer("m".getClass()
                .getResourceAsStream(new StringBuffer().append("/res/s").append(id).append(".mid").toString()),
                "audio/midi");
        music.setLoopCount(1);
        music.prefetch();
        music.addPlayerListener(instance);
    }


    /**
     * id is ignored; any current music is closed and dropped, and the collector is asked to
     * reclaim its memory.
     */
    static final void stopMusic(int id) throws Exception {
        if (music != null) {
            music.stop();
            music.close();
            music = null;
            System.gc();
        }
    }


    /**
     * mode is not used. Failures such as a missing resource are ignored, leaving music as it was
     * or null.
     */
    static final void playMusic(int id, int mode) {
        try {
            // Music plays only when flags[0] is set. The same id reuses the loaded music
            // instead of reloading it.
            if (flags[0]) {
                if (currentTrack != id) {
                    stopMusic(-1);
                    loadMusic(id);
                } else {
                    // For the same id the player is stopped and started again without reloading.
                    music.stop();
                }
                music.start();
                // currentTrack and musicPlaying change only after start succeeded.
                currentTrack = id;
                musicPlaying = 1;
            }
            return;
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Tracks 7 and 8 leave musicPlaying at 1 after they end. Example: at full time track 6 starts;
     * when it ends musicPlaying falls to 0, so screenState 16 starts track 7 or 8, and that one is
     * not started again once it ends.
     */
    public final void playerUpdate(Player source, String event, Object data) {
        if ((event == "stopped" || event == "endOfMedia") && currentTrack != 7 && currentTrack != 8) {
            musicPlaying = 0;
        }
    }


    /**
     * Only one previous state is remembered: two changeState calls in a row lose the first.
     */
    static final void changeState(byte state) {
        // screenState is not changed, so returning to gameState 12 resumes the same match step.
        needsRedraw = true;
        previousState = gameState;
        gameState = state;
        stateFrames = 0;
        menuCursor = 0;
        stateTimer = 0;
    }


    /**
     * previousState is left unchanged, so calling this again returns to the same state.
     */
    static final void returnFromMenu() {
        needsRedraw = true;
        gameState = previousState;
        stateFrames = 0;
        menuCursor = 0;
        stateTimer = 0;
    }


    /**
     * Makes the next drawLoadingBar start the bar again from empty.
     */
    static final void resetProgress() {
        progress = 0;
        progressStep = -1;
        progressWidth = -1;
    }


    // Draws the loading text and a progress bar that grows by one step per call
    static final void drawLoadingBar(Graphics graphics, int steps, int mode, boolean clear, String text) {
        // Draws the text at y 136 and a bar at y 156 whose fill grows by 112 / steps per call.
        // Example: with 8 steps each call adds 14, so after three calls the fill is 42 - 3 = 39
        // wide. Callers run resetProgress when a new loading sequence starts; mode is not used.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (progressWidth == -1 && progressStep == -1 || progressWidth < 0) {
            progress = 0;
            progressWidth = 112;
            progressStep = (short) (progressWidth / steps);
        }
        if (clear) {
            graphics.setColor(8884229);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        // On the very first loader frame image 5, the bitmap font, is not loaded yet, so the
        // system font draws the text.
        if (gameState == 0 && stateFrames == 1) {
            graphics.setColor(16777215);
            graphics.drawString(text, offsetX + 66 - 20, offsetY + 136, 20);
        } else {
            drawSpacedText(graphics, text, 66, 136, 0, 1);
        }
        graphics.setColor(10989666);
        graphics.drawRect(10 + offsetX, 156 + offsetY, 112, 10);
        progress += progressStep;
        graphics.fillRect(12 + offsetX, 159 + offsetY, progress - 3, 5);
    }


    // Draws a button with its text aligned left, centre or right, and optional arrows; returns the text's vertical offset
    static final int drawButton(Graphics graphics, String text, int id, int align, int imageId, int frame, int color,
            int width, int height, int x, int y, boolean arrows) {
        // Draws a button of width by height at (x, y): the image imageId with the given frame when
        // loaded, else a filled and outlined rectangle. id is not used. Returns the top offset
        // that centres 5-pixel text, and records text in lastShownText even when it is empty.
        lastShownText = text;
        graphics.setClip(offsetX, offsetY, 132, 176);
        if (images[imageId] != null) {
            drawImageFrame(graphics, imageId, x, y, frame);
        } else {
            graphics.setColor(color);
            graphics.fillRect(offsetX + x, offsetY + y, width, height);
            graphics.setColor(0);
            graphics.drawRect(offsetX + x, offsetY + y, width, height);
        }
        int textY = (height - 5) / 2;
        // Odd remainders round up: height 14 leaves 9, giving 5, so callers add 5 to the button's
        // y.
        if ((height - 5) % 2 == 1) {
            textY++;
        }
        if (text.length() > 0) {
            switch (align) {
                case 0:
                    drawSpacedText(graphics, text, x, y + textY, 2, align);
                    break;
                case 1:
                    // Centres on (x + width) / 2, which is 66 for the full-width buttons at x 0.
                    drawSpacedText(graphics, text, (x + width) / 2, y + textY, 2, align);
                    break;
                case 2:
                    drawSpacedText(graphics, text, x + width, y + textY, 2, align);
                    break;
                default:
                    break;
            }
        }
        if (arrows) {
            if (images[3] == null) {
                // Without image 3, text arrows go 4 in from the left and 10 in from the right.
                drawSpacedText(graphics, "<", x + 4, y + textY, 2, -1);
                drawSpacedText(graphics, ">", x + width - 10, y + textY, 2, -1);
            } else {
                // Example: height 14 gives half 7 and arrowY -6, so the 25-pixel arrow cells sit
                // around the button's middle.
                short half = (short) (height / 2);
                if (height % 2 == 1) {
                    half++;
                }
                short top;
                short arrowY = (short) ((top = (short) (half - 12)) - 1);
                // Frame 3 on the left and frame 2 on the right, the right cell starting 25 in from
                // the right edge.
                drawImageFrame(graphics, 3, x, y + arrowY, 3);
                drawImageFrame(graphics, 3, x + width - 25, y + arrowY, 2);
            }
        }
        return textY;
    }


    /**
     * gameState 12 runs the match screens; every other state goes to paintMenu. full carries
     * repaintEnabled.
     */
    public static final void paintScreen(Graphics graphics, boolean full) throws Exception {
        if (gameState == 12) {
            updateAndPaint(graphics, full);
            return;
        }
        paintMenu(graphics, full);
    }


	// Update and paint one frame of the current menu screen
	public static final void paintMenu(Graphics g, boolean paint) throws Exception {
		// stateFrames counts frames spent in the current state and stops rising at 10. Each numbered
		// case below therefore runs on a single frame as the count climbs, and the default case
		// handles every later frame. Most screens use 1 for one-off setup.
		if (stateFrames < 10)
			stateFrames++;
		// Each case first handles input or timed steps and then draws only if needsRedraw was set.
		switch (gameState) {
		case 0:
			// gameState 0 is the loader: steps 1 to 7 run once each in turn, and later frames show
			// the sound prompt.
			switch (stateFrames) {
			default: {
				// Up keys pick row 0 and down keys row 1; a confirm key stores the choice in
				// flags[0] and opens the main menu.
				switch (pollKey()) {
				case 50:
				case 52:
				case 1:
				case 2:
					menuCursor = 0;
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					menuCursor = 1;
					needsRedraw = true;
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
					stateStep = 0;
					return;
				}
			}
				break;
			case 1: {
				resetProgress();
				needsRedraw = true;
			}
				break;
			case 2: {
				needsRedraw = true;
				if (stateStep == 0) {
					// On a first start the image table is created and the bitmap font loaded
					// before anything draws text with it.
					initImages();
					ensureImageLoaded(5);
				}
				break;
			}
			case 3: {
				if (stateStep != 0) {
					// Coming back from a match, its images and objects are freed here.
					releaseResources(true);
				}
				needsRedraw = true;
			}
				break;
			case 4: {
				needsRedraw = true;
			}
				break;
			case 5: {
				// Logos are shown only on first start. When stateStep is non-zero this step only
				// ensures image 3.
				if (stateStep == 0) {
					try {
						// These pauses block inside paint, so the frame drawn just before stays on
						// screen for the wait.
						Thread.sleep(1000);
					} catch (Exception ex) {
					}
					ensureImageLoaded(0);
					ensureImageLoaded(26);
					ensureImageLoaded(27);
					ensureImageLoaded(28);
				}
				ensureImageLoaded(3);
				needsRedraw = true;
			}
				break;
			case 6: {
				// Release first logo and load next logo
				if (stateStep == 0) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					releaseImage(0);
					ensureImageLoaded(1);
				}
				// initData reads the store only once; on later passes it does nothing.
				initData();
				needsRedraw = true;
			}
				break;
			case 7: {
				// Release logo image and next load menu image
				needsRedraw = false;
				if (!needsRedraw) {
					try {
						Thread.sleep(2000);
					} catch (Exception ex) {
					}
					releaseImage(1);
					ensureImageLoaded(2);
					menuCursor = 1;
					if (stateStep != 0) {
						// Returning from a match skips the prompt and goes straight to the main
						// menu; stateStep is cleared for the next start.
						changeState((byte) 1);
						stateStep = 0;
						g.setClip(0, 0, screenWidth, screenHeight);
						g.setColor(0x879005);
						g.fillRect(0, 0, screenWidth, screenHeight);
						return;
					}
					needsRedraw = true;
				}
			}
				break;
			}
			// Frames 1 to 4 draw the loading bar, 5 and 6 the logos on a first start, and frame 7
			// on draw the sound prompt when stateStep is 0.
			if (paint)
				if (needsRedraw) {
					needsRedraw = false;
					switch (stateFrames) {
					default: {
						if (stateStep == 0) {
							// Draw background image
							drawBackground(g);
							// Draw title button
							drawButton(g, getText(3, 0, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

							// Draw selection button
							int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1, menuCursor == 0 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 67, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 0, 1, -1), 22, 67 + by, 0, -1);
							// The marker, image 3 frame 5, sits five pixels above the selected
							// row's button.
							if (menuCursor == 0)
								drawImageFrame(g, 3, 0, 62, 5);

							// Draw selection button
							by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 81, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 0, 2, -1), 22, 81 + by, 0, -1);
							if (menuCursor == 1)
								drawImageFrame(g, 3, 0, 76, 5);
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
						if (stateStep == 0 || stateStep != 0)
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 4:
						if (stateStep == 0 || stateStep != 0)
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						break;
					case 5:
						if (stateStep == 0) {
							g.setClip(0, 0, screenWidth, screenHeight);
							g.setColor(0xFFFFFF);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawImageFrame(g, 0, 0, 0, 0);
						} else {
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						}
						break;
					case 6:
						if (stateStep == 0) {
							g.setClip(0, 0, screenWidth, screenHeight);
							g.setColor(0x000000);
							g.fillRect(0, 0, screenWidth, screenHeight);
							drawImageFrame(g, 1, 0, 0, 0);
						} else {
							drawLoadingBar(g, 8, 0, true, getText(4, 2, -1, -1));
						}
						break;
					}
				}
			break;
		case 1:
			// On entry the menu track starts and the interface images are loaded if needed.
			if (stateFrames == 1) {
				playMusic(0, 1);
				// Load interface sprites
				ensureImageLoaded(2);
				ensureImageLoaded(3);
				screenState = 0;
				menuCursor = 0;
				needsRedraw = true;
			} else {
				// Once the menu has settled, stateFrames keeps counting as an idle timer. From 80
				// on, every frame repaints and any key sets the counter back to 10 to resume
				// normal input.
				if (stateFrames >= 10)
					stateFrames++;
				if (stateFrames >= 80) {
					needsRedraw = true;
					if (stateFrames == 160)
						playMusic(0, 1);
					// Any key brings the menu back
					if (pollKey() != -10000)
						stateFrames = 10;
				} else {
					// Up and down wrap through six rows; rows 0 to 5 open gameStates 2, 6, 5, 9,
					// 11 and 10.
					switch (pollKey()) {
					case 50:
					case 52:
					case 1:
					case 2:
						playMusic(1, 1);
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 5;

						needsRedraw = true;
						break;
					case 54:
					case 56:
					case 5:
					case 6:
						playMusic(1, 1);
						menuCursor++;
						if (menuCursor > 5)
							menuCursor = 0;

						needsRedraw = true;
						break;
					case 53:
					case 8:
					case -6:
						playMusic(2, 1);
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
					// -7 opens the exit confirmation from anywhere in the menu.
					case -7:
						changeState((byte) 10);
						return;
					}
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(3, 1, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 32, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 46, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 1, -1), 22, 46 + by, 0, -1);
					if (menuCursor == 0)
						drawImageFrame(g, 3, 0, 41, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 60, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 2, -1), 22, 60 + by, 0, -1);
					if (menuCursor == 1)
						drawImageFrame(g, 3, 0, 55, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 2 ? 2 : 1,
							menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 74, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 3, -1), 22, 74 + by, 0, -1);
					if (menuCursor == 2)
						drawImageFrame(g, 3, 0, 69, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 3 ? 2 : 1,
							menuCursor == 3 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 88, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 4, -1), 22, 88 + by, 0, -1);
					if (menuCursor == 3)
						drawImageFrame(g, 3, 0, 83, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 4 ? 2 : 1,
							menuCursor == 4 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 102, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 6, -1), 22, 102 + by, 0, -1);
					// Row 4 is labelled with text entry 6 and row 5 with entry 5, the reverse of
					// their order in the table.
					if (menuCursor == 4)
						drawImageFrame(g, 3, 0, 97, 5);

					by = drawButton(g, "", 0, -1, 8, menuCursor == 5 ? 2 : 1,
							menuCursor == 5 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 116, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 1, 5, -1), 22, 116 + by, 0, -1);
					if (menuCursor == 5)
						drawImageFrame(g, 3, 0, 111, 5);

				}
			}
			break;
		case 2:
			if (stateFrames == 1) {
				menuCursor = 0;
				needsRedraw = true;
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
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor >= 3)
						menuCursor = 0;

					needsRedraw = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 goes through gameState 3 to choose between a new and a saved cup; rows
					// 1 and 2 start at once, and updateAndPaint's first screen then branches on
					// gameMode.
					switch (menuCursor) {
					case 0: {
						gameMode = menuCursor;
						changeState((byte) 3);
						return;
					}
					case 1: {
						gameMode = menuCursor;
						changeState((byte) 12);
						return;
					}
					case 2: {
						gameMode = menuCursor;
						changeState((byte) 12);
						return;
					}
					}
					break;
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(3, 2, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 46, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 60, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 1, -1), 22, 60 + by, 0, -1);
					if (menuCursor == 0)
						drawImageFrame(g, 3, 0, 55, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 74, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 2, -1), 22, 74 + by, 0, -1);
					if (menuCursor == 1)
						drawImageFrame(g, 3, 0, 69, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 2 ? 2 : 1,
							menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 88, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 2, 3, -1), 22, 88 + by, 0, -1);
					if (menuCursor == 2)
						drawImageFrame(g, 3, 0, 83, 5);
				}
			}
			break;
		case 3:
			if (stateFrames == 1) {
				// The loading bar drawn on step 1 covers the store read done on step 2.
				resetProgress();
				needsRedraw = true;
			} else if (stateFrames == 2) {
				initData();
				// Offer "continue" only when a saved row exists
				if (cupRound == -1) {
					menuCursor = 0;
				} else {
					menuCursor = 1;
				}

				needsRedraw = true;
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
					if (cupRound == -1) {
						menuCursor = 0;
					} else {
						menuCursor--;
						if (menuCursor < 0)
							menuCursor = 1;
					}
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					if (cupRound == -1) {
						menuCursor = 0;
					} else {
						menuCursor++;
						if (menuCursor > 1)
							menuCursor = 0;
					}
					needsRedraw = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 starts afresh and discards the saved row, while row 1 continues.
					// newCup carries that choice into state 12.
					if (menuCursor == 0) {
						cupRound = -1;
						newCup = true;
						changeState((byte) 12);
						return;
					}
					newCup = false;
					changeState((byte) 12);
					return;
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;

					switch (stateFrames) {
					default:
						drawBackground(g);
						drawButton(g, getText(3, 3, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);
						// Draw selection button
						int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
								menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(3, 3, 1, -1), 22, 67 + by, 0, -1);
						if (menuCursor == 0)
							drawImageFrame(g, 3, 0, 62, 5);

						// The second row is drawn only when a saved run exists, matching the
						// cursor limits above.
						if (cupRound != -1) {
							by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1, menuCursor == 1 ? 0xAA4444
									: 0xC7D962, 132, 14, 0, 81, false);
							// DRAW TEXT -- TEXT LEFT JUSTIFIED
							drawSpacedText(g, getText(3, 3, 2, -1), 22, 81 + by, 0, -1);
							if (menuCursor == 1)
								drawImageFrame(g, 3, 0, 76, 5);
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
			if (stateFrames == 1) {
				menuCursor = 0;
				needsRedraw = true;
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
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;

					needsRedraw = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 clears isPaused and row 1 sets it; every gameMode then enters
					// gameState 12.
					if (menuCursor == 0) {
						isPaused = false;
					} else {
						isPaused = true;
					}
					switch (gameMode) {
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
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(3, 4, 0, -1), 2, 1, 9, 0, 0x000000, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 4, 1, -1), 22, 67 + by, 0, -1);
					if (menuCursor == 0)
						drawImageFrame(g, 3, 0, 62, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 81, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 4, 2, -1), 22, 81 + by, 0, -1);
					if (menuCursor == 1)
						drawImageFrame(g, 3, 0, 76, 5);

				}
			}
			break;
		case 5:
			if (stateFrames == 1) {
				needsRedraw = true;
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
					// Entry 0 is the title and entries 1 to length - 2 are pages; moving past the
					// last page leaves the screen.
					if (menuCursor >= Texts.screenTexts[5].length - 1) {
						playMusic(2, 1);
						returnFromMenu();
						return;
					}
					playMusic(1, 1);
					needsRedraw = true;
					break;
				case 50:
				case 52:
				case 1:
				case 2:
					playMusic(1, 1);
					menuCursor--;
					// Going back stops at the first page.
					if (menuCursor < 0)
						menuCursor = 0;
					needsRedraw = true;
					break;
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(3, 5, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
					drawBottomPanel(g, 2, 10);
					String text;
					// Pages without '&' are drawn as plain wrapped text.
					if ((text = getText(3, 5, menuCursor + 1, -1)).indexOf("&") == -1) {
						drawWrappedText(g, text, 20, 51, 132, 2, 1, false);
						break;
					}
					// Each entry is "yOffset%x$text&"; x == -1 means wrapped text
					int y = 3 * (screenHeight / 10);
					int end;
					// Example: the entry 10%30$Hello& moves y down by 10, draws Hello at x 30 and
					// then adds 8; an x of -1 wraps the text instead and continues below it.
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
			if (stateFrames == 1) {
				needsRedraw = true;
			} else {
				switch (pollKey()) {
				case -7:
					// Back goes to the pause menu while a match is loaded, else to the main menu.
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
					needsRedraw = true;
					switch (menuCursor) {
					case 0:
						// Toggling changes flags[0] at once; it is stored only by a later save,
						// such as the ones on gameStates 7 and 8 or on the cup screens.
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
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;
					needsRedraw = true;
					break;
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(3, 6, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 6, 3, -1), 22, 67 + by, 0, -1);
					// The right column shows text entry 1 or 2 by flags[0], right-aligned at x
					// 128.
					drawSpacedText(g, getText(3, 6, flags[0] ? 1 : 2, -1), 128, 67 + by, 2, 2);
					if (menuCursor == 0)
						drawImageFrame(g, 3, 0, 62, 5);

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
						drawImageFrame(g, 3, 0, 76, 5);
				}
			}
			break;
		case 7:
			if (stateFrames == 1) {
				needsRedraw = true;
			} else if (stateFrames == 2) {
				// Setting stateFrames back to 1 makes the next frame run this step again, so the
				// screen waits here until three keys are taken.
				stateFrames = 1;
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
								thirdKey = key;
							else
								key = -10000;
						} else {
							key = -10000;
						}
					}
						break;
					}
					// Only an accepted key moves on to the next prompt; a rejected one leaves
					// menuCursor unchanged.
					if (key != -10000) {
						menuCursor++;
						needsRedraw = true;
						if (menuCursor > 2) {
							// Key codes are now assigned
							stateFrames = 2;
							resetProgress();
						}
					}
				}
			} else {
				// Store the settings over the next frames
				switch (stateFrames) {
				// The six saves are spread over three frames, two per frame, and must keep this
				// order; frame 6 then leaves the screen.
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
				if (needsRedraw) {
					needsRedraw = false;
					// Only the waiting step draws the prompt; the save frames draw the loading bar
					// with 4 steps.
					if (stateFrames == 1) {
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
			if (stateFrames == 1) {
				needsRedraw = true;
				// The cursor starts on the current setting.
				menuCursor = (byte) (musicEnabled ? 0 : 1);
			} else if (stateFrames == 2) {
				// Uses the same hold-at-2 scheme as the key setup screen. A choice sets stateFrames
				// to 2, frames 3 to 5 save records 1 to 6, and frame 6 returns to state 6.
				stateFrames = 1;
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
					stateFrames = 2;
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

					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor++;
					if (menuCursor > 1)
						menuCursor = 0;

					needsRedraw = true;
					break;
				}

			} else {
				needsRedraw = true;
				// Store the settings over the next frames
				switch (stateFrames) {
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
					// changeState also records 8 as previousState.
					changeState((byte) 6);
					return;
				}
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					if (stateFrames == 1) {
						drawBackground(g);
						drawButton(g, getText(2, 3, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 0, true);

						// Draw selection button
						int by = drawButton(g, "", 0, 1, 8, menuCursor == 0 ? 2 : 1,
								menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 14, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(2, 3, 1, -1), 22, 14 + by, 0, -1);
						if (menuCursor == 0)
							drawImageFrame(g, 3, 0, 9, 5);

						// Draw selection button
						by = drawButton(g, "", 0, 1, 8, menuCursor == 1 ? 2 : 1,
								menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 28, false);
						// DRAW TEXT -- TEXT LEFT JUSTIFIED
						drawSpacedText(g, getText(2, 3, 2, -1), 22, 28 + by, 0, -1);
						if (menuCursor == 1)
							drawImageFrame(g, 3, 0, 23, 5);

						drawBottomPanel(g, 4, 10);
						drawWrappedText(g, getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85, 132, 2, 1, false);
						break;
					}
					drawLoadingBar(g, 4, 0, true, getText(4, 3, -1, -1));
				}
			}
			break;
		case 9:
			if (stateFrames == 1) {
				needsRedraw = true;
				menuCursor = 0;
				// clearKeys keeps a digit pressed on the previous screen from being read as the
				// first code digit.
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
					// After unlocking, these keys page forward; before it, they drop any code in
					// progress, and the confirm keys among them leave the screen.
					if (codeUnlocked) {
						playMusic(1, 1);
						menuCursor++;
						// Pages are entries 1 to length - 4; the last three entries belong to the
						// locked view.
						if (menuCursor >= Texts.screenTexts[9].length - 1 - 3) {
							playMusic(2, 1);
							changeState((byte) 1);
							return;
						}
						playMusic(1, 1);
						needsRedraw = true;
						break;
					}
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
						needsRedraw = true;
					}
					if (enteredCode != null) {
						enteredCode.removeAllElements();
						enteredCode = null;
					}
					break;
				// The code digits 1, 3, 7, 9 and 0 are none of the digits used for moving, so
				// typing the code never moves the cursor.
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
					// Each stage accepts only one digit; any other drops the attempt, and only a 1
					// can start a new one.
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
							needsRedraw = true;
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
			if (paint) {
				// Locked: three wrapped texts at fixed heights. Unlocked: one page at a time under
				// the title.
				if (!codeUnlocked) {
					if (needsRedraw) {
						needsRedraw = false;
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
				if (needsRedraw) {
					needsRedraw = false;
					// Draw background image
					drawBackground(g);
					drawButton(g, getText(3, 9, 0, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
					drawBottomPanel(g, 2, 10);

					// Wrap text
					drawWrappedText(g, getText(3, 9, menuCursor + 1, -1), 20, 51, 132, 2, 1, false);
				}
			}
			break;
		case 10:
			if (stateFrames == 1) {
				needsRedraw = true;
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
					needsRedraw = true;
					break;
				case 54:
				case 56:
				case 5:
				case 6:
					playMusic(1, 1);
					menuCursor = 1;
					needsRedraw = true;
					break;
				case 53:
				case 8:
				case -6:
					playMusic(2, 1);
					// Row 0 sets gameState -1 through changeState, which ends the run loop and the
					// application; row 1 and -7 go back to the screen this was opened from.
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
				if (needsRedraw) {
					needsRedraw = false;
					// Draw background image
					drawBackground(g);
					drawButton(g, getText(3, 10, 0, -1), 2, 1, 9, 0, 0x448843, 132, 14, 0, 53, true);

					// Draw selection button
					int by = drawButton(g, "", 0, -1, 8, menuCursor == 0 ? 2 : 1,
							menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 67, false);
					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 10, 1, -1), 22, 67 + by, 0, -1);
					if (menuCursor == 0)
						drawImageFrame(g, 3, 0, 62, 5);

					// Draw selection button
					by = drawButton(g, "", 0, -1, 8, menuCursor == 1 ? 2 : 1,
							menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0, 81, false);

					// DRAW TEXT -- TEXT LEFT JUSTIFIED
					drawSpacedText(g, getText(3, 10, 2, -1), 22, 81 + by, 0, -1);
					if (menuCursor == 1)
						drawImageFrame(g, 3, 0, 76, 5);
				}
			}
			break;
		case 11:
			switch (stateFrames) {
			// Step 1 marks the request as in progress, so the first drawn frame shows the waiting
			// text.
			case 1:
				extraTime = false;
				extraTime = true;
				break;
			case 2:
				extraTime = false;
				needsRedraw = true;
				try {
					extraTime = true;
					needsRedraw = false;
					// Build the link from the text parts, skipping "URL" placeholders
					String base = new String(getText(3, 11, 3, -1));
					String part1 = new String(getText(3, 11, 4, -1));
					String withPart1 = new StringBuffer().append(base).append(part1.equals("URL") ? "" : part1).toString();
					String part2 = new String(getText(3, 11, 5, -1));
					String url = new StringBuffer().append(withPart1).append(part2.equals("URL") ? "" : part2).toString();
					// platformRequest returns true when the application has to close before the
					// request can be served, so it is destroyed at once; false means the device
					// handles it while the application runs.
					if (!((MIDlet) midlet).platformRequest(url)) {
						extraTime = false;
					}
				} catch (ConnectionNotFoundException ex) {
					extraTime = false;
					needsRedraw = true;
				} catch (Exception ex) {
					extraTime = false;
					needsRedraw = true;
				}
				if (extraTime) {
					gameState = -1;
					midlet.destroyApp(true);
					changeState((byte) -1);
					return;
				}
				// When the request was not accepted or failed, gameState also becomes -1, which
				// ends the run loop after this frame.
				gameState = -1;
				needsRedraw = true;
				break;
			default:
				if (!extraTime) {
					switch (pollKey()) {
					case -7:
						gameState = -1;
						needsRedraw = true;
						return;
					case -6:
					case 8:
						gameState = -1;
						needsRedraw = true;
						return;
					}
				}
				break;
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					needsRedraw = false;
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
					// Entries 3 to 5 are shown as the link lines; a part equal to URL is not
					// drawn.
					String link1;
					if (!(link1 = getText(3, 11, 4, -1)).equals("URL"))
						drawOutlinedText(g, getText(3, 11, 4, -1), screenWidth / 2, 7 * (screenHeight / 10), 2, 1);
					String link2;
					if (!(link2 = getText(3, 11, 5, -1)).equals("URL"))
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
				// Row 0 resumes the match: changeState to 12 leaves screenState alone, so play
				// continues at the step it was left on.
				switch (menuCursor) {
				case 0:
					needsRedraw = true;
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
					// A non-zero stateStep makes the loader skip the logos and the first image
					// setup and release resources at step 3. At step 7 it goes straight to the
					// main menu and sets stateStep back to 0.
					stateStep = -2;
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
				needsRedraw = true;
				menuCursor--;
				// The rows wrap over Texts.ingameTexts, and only the current row is shown, as one
				// button with arrows.
				if (menuCursor < 0)
					menuCursor = (byte) (Texts.ingameTexts.length - 1);
				playMusic(1, 1);
				break;
			case 54:
			case 56:
			case 5:
			case 6:
				needsRedraw = true;
				menuCursor++;
				if (menuCursor >= Texts.ingameTexts.length)
					menuCursor = 0;
				playMusic(1, 1);
				break;
			}
			if (paint) {
				if (needsRedraw) {
					needsRedraw = false;
					drawBackground(g);
					drawButton(g, getText(1, menuCursor, -1, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 82, true);
				}
			}
			break;
		default:
			break;
		}
		// Corner icons after the screen: none on gameState 7, only the left one on the loader
		// after frame 7 and on the pause menu, and both elsewhere.
		switch (gameState) {
		case 0:
			if (stateFrames > 7) {
				drawLeftSoftkey(g);
				return;
			}
			break;
		case 7:
			return;
		case 13:
			if (stateFrames > 0) {
				drawLeftSoftkey(g);
				return;
			}
			break;
		default:
			if (stateFrames > 0) {
				drawLeftSoftkey(g);
				drawRightSoftkey(g);
			}
			break;
		}
	}


    /**
     * Draws two rows, the first team at y 144 and the second at y 160, each with its name and
     * score, then the left icon. highlight is not used.
     */
    static final void drawScoreBoard(Graphics graphics, boolean highlight, byte firstTeam, byte firstScore,
            byte secondTeam, byte secondScore) {
        int index = 0;
        drawButton(graphics, new StringBuffer().append(getText(6, firstTeam, -1, -1)).append(" ").append(firstScore).toString(), 0, 1, 8, 1, 13097314,
                132, 14, 0, 144, false);
        drawButton(graphics, new StringBuffer().append(getText(6, secondTeam, -1, -1)).append(" ").append(secondScore).toString(), 0, 1, 8, 1, 13097314,
                132, 14, 0, 160, false);
        drawLeftSoftkey(graphics);
    }


    /**
     * Reads animation map slot from resource path: one skipped byte, then count frame counts, then
     * for each frame two big-endian shorts into animPoints and two bytes into animFlags. The
     * arrays for slot must already be allocated with room for every frame count read, or a read
     * throws.
     */
    static final void loadAnimation(String path, int slot, int count) throws IOException {
        InputStream resourceAsStream;
        // the first byte of the resource is skipped
        (resourceAsStream = path.getClass().getResourceAsStream(path)).read();
        int position = 0;
        for (int entry = 0; entry < count; entry++) {
            animLengths[slot][entry] = (byte) (resourceAsStream.read() & 0xff);
        }
        for (int entry = 0; entry < count; entry++) {
            for (int frame = 0; frame < animLengths[slot][entry]; frame++) {
                animPoints[slot][entry][frame][0] = (short) readShort(resourceAsStream);
                animPoints[slot][entry][frame][1] = (short) readShort(resourceAsStream);
                animFlags[slot][entry][frame][0] = (byte) (resourceAsStream.read() & 0xff);
                animFlags[slot][entry][frame][1] = (byte) (resourceAsStream.read() & 0xff);
            }
        }
        resourceAsStream.close();
    }


    /**
     * Switches the match sub-state and resets the per-state counters. gameState and previousState
     * are not touched, so this is meant for use inside gameState 12.
     */
    static final void setMode(byte state) {
        needsRedraw = true;
        screenState = state;
        stateFrames = 0;
        menuCursor = 0;
        stateTimer = 0;
    }


    /**
     * Frees match images 10 to 17, 19 and 23, the animation maps and every match object, and
     * resets teams and settings to their defaults. full also discards the cup round, group and
     * bracket. Returns true when a world or ball existed, and only then asks for garbage
     * collection.
     */
    static final boolean releaseResources(boolean full) {
        boolean released = false;
        releaseImage(23);
        releaseImage(19);
        releaseImage(10);
        releaseImage(11);
        releaseImage(12);
        releaseImage(13);
        releaseImage(14);
        releaseImage(15);
        releaseImage(16);
        releaseImage(17);
        animLengths = null;
        animFlags = null;
        animPoints = null;
        knockoutStage = false;
        gameMode = -1;
        isPaused = false;
        playerSide = 0;
        score = null;
        homeTeam = -1;
        awayTeam = -1;
        homeFormation = 5;
        awayFormation = 4;
        homeKitImage = -1;
        awayKitImage = -1;
        formationShiftX = 0;
        formationShiftY = 0;
        if (full) {
            cupRound = -1;
            if (groupTeams != null) {
                groupTeams = null;
            }
            if (groupTable != null) {
                groupTable = null;
            }
            playerSlot = -1;
            if (bracketSlots != null) {
                bracketSlots = null;
            }
        }
        // Rows are reset before the array is dropped.
        if (kickResults != null) {
            for (int i = 0; i < 20; i++) {
                kickResults[i][0] = -1;
                kickResults[i][1] = -1;
            }
            kickResults = null;
        }
        kickCount = 0;
        if (world != null) {
            released = true;
            world.release();
            try {
                world = null;
            } catch (Exception ignored) {}
        }
        if (ball != null) {
            released = true;
            ball.release();
            try {
                ball = null;
            } catch (Exception ignored) {}
        }
        if (activePlayers != null) {
            activePlayer = null;
            ballHolder = null;
            for (int i = 0; i < activePlayers.length; i++) {
                activePlayers[i] = null;
            }
            try {
                activePlayers = null;
            } catch (Exception ignored) {}
        }
        if (leftPlayers != null) {
            for (int i = 0; i < leftPlayers.length; i++) {
                leftPlayers[i] = null;
            }
            try {
                leftPlayers = null;
            } catch (Exception ignored) {}
        }
        if (rightPlayers != null) {
            for (int i = 0; i < rightPlayers.length; i++) {
                rightPlayers[i] = null;
            }
            try {
                rightPlayers = null;
            } catch (Exception ignored) {}
        }
        // The keepers array itself is kept, with both entries cleared.
        if (keepers != null) {
            leftKeeper = null;
            rightKeeper = null;
            for (int i = 0; i < keepers.length; i++) {
                keepers[i] = null;
            }
        }
        drawOrder = null;
        closestInfo = null;
        aimPoint = null;
        aimPos = null;
        kickResults = null;
        if (released) {
            System.gc();
        }
        return released;
    }


    /** Returns the player of the given team closest to the point, skipping the given index. */
    static final cObject findNearest(byte excluded, byte team, Point2D point, int limit) {
        cObject object = null;
        // best starts at limit, so a player counts only when strictly closer than it, and ties
        // keep the lower index. A team other than 0 or 1, or nobody in range, gives null; -1 as
        // excluded skips nobody.
        int best = limit;
        switch (team) {
            case 0:
                for (int i = 0; i < 10; i++) {
                    int distance;
                    if (i != excluded && (distance = leftPlayers[i].position.distanceTo(point.x, point.y)) < best) {
                        best = distance;
                        object = leftPlayers[i];
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 10; i++) {
                    int distance;
                    if (i != excluded && (distance = rightPlayers[i].position.distanceTo(point.x, point.y)) < best) {
                        best = distance;
                        object = rightPlayers[i];
                    }
                }
                break;
            default:
                break;
        }
        return object;
    }


    /**
     * Also toggles playerSide between 0 and 1. score needs at least two entries.
     */
    static final void swapSides() {
        byte team = homeTeam;
        homeTeam = awayTeam;
        awayTeam = team;
        byte formation = homeFormation;
        homeFormation = awayFormation;
        awayFormation = formation;
        byte kit = homeKitImage;
        homeKitImage = awayKitImage;
        awayKitImage = kit;
        byte value = score[0];
        score[0] = score[1];
        score[1] = value;
        // Team, formation, kit and score move together, so score[0] keeps belonging to homeTeam.
        playerSide = (byte) ((playerSide + 1) % 2);
    }


    /**
     * Places both teams for a kick-off and reloads each player's name and value from the team
     * data. Column 5 must hold ten name;value% entries and column 6 one name;value for the keeper.
     * half 0 uses position sets 2 and 3; any other value, such as side 1 or the -1 from the
     * shoot-out, uses sets 10 and 9.
     */
    static final void loadTeams(byte half) {
        String s = new String(Texts.teamData[homeTeam][5]);
        String s1 = new String(Texts.teamData[awayTeam][5]);
        for (int i = 0; i < 10; i++) {
            String s2 = s.substring(0, s.indexOf("%"));
            s = s.substring(s.indexOf("%") + 1, s.length());
            if (half == 0) {
                leftPlayers[i].position.copyFrom(world.getPosition(0, 2, i));
            } else {
                leftPlayers[i].position.copyFrom(world.getPosition(0, 10, i));
            }
            leftPlayers[i].setup((byte) i, (byte) 0, (byte) 1, s2.substring(0, s2.indexOf(";")),
                    new FloatInt(s2.substring(s2.indexOf(";") + 1, s2.length())), homeFormation);
            leftPlayers[i].imageId = homeKitImage;
            // homePosition comes from the team's own formation set, apart from the kick-off spot
            // just copied.
            leftPlayers[i].homePosition = world.getPosition(0, homeFormation, i);
            String s3 = s1.substring(0, s1.indexOf("%"));
            s1 = s1.substring(s1.indexOf("%") + 1, s1.length());
            if (half == 0) {
                rightPlayers[i].position.copyFrom(world.getPosition(1, 3, i));
            } else {
                rightPlayers[i].position.copyFrom(world.getPosition(1, 9, i));
            }
            rightPlayers[i].setup((byte) i, (byte) 1, (byte) 1, s3.substring(0, s3.indexOf(";")),
                    new FloatInt(s3.substring(s3.indexOf(";") + 1, s3.length())), awayFormation);
            rightPlayers[i].imageId = awayKitImage;
            rightPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
        }
        String s2 = new String(Texts.teamData[homeTeam][6]);
        keepers[0].setupKeeper((byte) -1, (byte) 0, (byte) 1, s2.substring(0, s2.indexOf(";")),
                new FloatInt(s2.substring(s2.indexOf(";") + 1, s2.length())));
        String s3 = new String(Texts.teamData[awayTeam][6]);
        keepers[1].setupKeeper((byte) -1, (byte) 1, (byte) 1, s3.substring(0, s3.indexOf(";")),
                new FloatInt(s3.substring(s3.indexOf(";") + 1, s3.length())));
    }


    /**
     * Moves every outfield player except player index of team to his formation spot plus the
     * formation shift; team -1 moves everyone. useOffset asks the ball to update the shift first,
     * otherwise the shift is set to 0.
     */
    static final void resetPositions(byte team, byte index, boolean useOffset) {
        if (useOffset) {
            ball.updateOffset();
        } else {
            formationShiftX = 0;
            formationShiftY = 0;
        }
        for (int i = 0; i < 10; i++) {
            if (team != 0 || i != index) {
                leftPlayers[i].position.copyFrom(world.getPosition(0, homeFormation, i));
                leftPlayers[i].position.x += formationShiftX;
                leftPlayers[i].position.y += formationShiftY;
                leftPlayers[i].setup((byte) i, (byte) 0, (byte) 1, "", null, homeFormation);
                leftPlayers[i].homePosition = world.getPosition(0, homeFormation, i);
            }
            if (team != 1 || i != index) {
                rightPlayers[i].position.copyFrom(world.getPosition(1, awayFormation, i));
                rightPlayers[i].position.x += formationShiftX;
                rightPlayers[i].position.y += formationShiftY;
                rightPlayers[i].setup((byte) i, (byte) 1, (byte) 1, "", null, awayFormation);
                rightPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
            }
        }
        elapsed = 0;
        // Entry 0 of each row is set to 10000, the same value screenState 8 restores every 500 ms.
        closestInfo[0][0] = 10000;
        closestInfo[1][0] = 10000;
        // Two update passes. The first runs with secondPass false at elapsed 0. The second runs
        // with secondPass true one frameDelta later, so its updates can see what the first pass
        // set.
        secondPass = false;
        for (int i = 0; i < 10; i++) {
            leftPlayers[i].update(-1);
            rightPlayers[i].update(-1);
        }
        secondPass = true;
        elapsed += frameDelta;
        for (int i = 0; i < 10; i++) {
            leftPlayers[i].update(-1);
            rightPlayers[i].update(-1);
        }
    }


    /**
     * Same as resetPositions but keeps two players. Any exception ends the reset quietly,
     * possibly with only some players moved.
     */
    static final void resetPositionsExceptTwo(byte team, byte index, byte otherTeam, byte otherIndex, boolean useOffset) {
        // Each team and index pair spares one player; -1 as the team spares nobody for that pair.
        // The ball offset and the two update passes work as in resetPositions.
        try {
            if (useOffset) {
                ball.updateOffset();
            } else {
                formationShiftX = 0;
                formationShiftY = 0;
            }
            for (int i = 0; i < 10; i++) {
                if ((team != 0 || i != index) && (otherTeam != 0 || i != otherIndex)) {
                    leftPlayers[i].position.copyFrom(world.getPosition(0, homeFormation, i));
                    leftPlayers[i].position.x += formationShiftX;
                    leftPlayers[i].position.y += formationShiftY;
                    leftPlayers[i].setup((byte) i, (byte) 0, (byte) 1, "", null, homeFormation);
                    leftPlayers[i].homePosition = world.getPosition(0, homeFormation, i);
                }
                if ((team != 1 || i != index) && (otherTeam != 1 || i != otherIndex)) {
                    rightPlayers[i].position.copyFrom(world.getPosition(1, awayFormation, i));
                    rightPlayers[i].position.x += formationShiftX;
                    rightPlayers[i].position.y += formationShiftY;
                    rightPlayers[i].setup((byte) i, (byte) 1, (byte) 1, "", null, awayFormation);
                    rightPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
                }
            }
            elapsed = 0;
            closestInfo[0][0] = 10000;
            closestInfo[1][0] = 10000;
            secondPass = false;
            for (int i = 0; i < 10; i++) {
                leftPlayers[i].update(-1);
                rightPlayers[i].update(-1);
            }
            secondPass = true;
            elapsed += frameDelta;
            for (int i = 0; i < 10; i++) {
                leftPlayers[i].update(-1);
                rightPlayers[i].update(-1);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }


    static final void paintWorld(Graphics graphics) {
        world.drawBackground(graphics);
    }


    /** Quicksort partition of the draw order by its second column, pivot at low. */
    static final int partition(int low, int high) {
        // high is one past the last row; right is decremented before use, so it starts on the last
        // row. Both scans are held inside 0 and drawCount - 1, and rows move as whole triples so
        // index, key and team stay together.
        short pivotIndex = drawOrder[low][0];
        short pivotKey = drawOrder[low][1];
        short pivotTeam = drawOrder[low][2];
        int left = low;
        int right = high;
        while (true) {
            left++;
            if (left >= drawCount - 1) {
                left = drawCount - 1;
            }
            if (drawOrder[left][1] <= pivotKey && left != drawCount - 1) {
                continue;
            }
            do {
                if (--right < 0) {
                    right = 0;
                }
            } while (drawOrder[right][1] > pivotKey && right != 0);
            if (left < right) {
                short index = drawOrder[right][0];
                short key = drawOrder[right][1];
                short team = drawOrder[right][2];
                drawOrder[right][0] = drawOrder[left][0];
                drawOrder[right][1] = drawOrder[left][1];
                drawOrder[right][2] = drawOrder[left][2];
                drawOrder[left][0] = index;
                drawOrder[left][1] = key;
                drawOrder[left][2] = team;
            }
            // When the scans meet, the pivot row is swapped into the meeting place and that index
            // is returned.
            if (left >= right) {
                drawOrder[low][0] = drawOrder[right][0];
                drawOrder[low][1] = drawOrder[right][1];
                drawOrder[low][2] = drawOrder[right][2];
                drawOrder[right][0] = pivotIndex;
                drawOrder[right][1] = pivotKey;
                drawOrder[right][2] = pivotTeam;
                return right;
            }
        }
    }


    /**
     * Recursive sort of the rows from low up to high in ascending key order; the first call passes
     * drawCount as high.
     */
    static final void sortDrawOrder(int low, int high) {
        if (low < high) {
            int pivot = partition(low, high);
            if (low < pivot) {
                sortDrawOrder(low, pivot);
            }
            if (pivot + 1 < high) {
                sortDrawOrder(pivot + 1, high);
            }
        }
    }


    /**
     * Draws the sorted outfield players, then each keeper only while the ball is beyond ±223800 on
     * his side or he is in state 4, then the world's foreground on top of everything.
     */
    static final void paintAll(Graphics graphics) {
        if (drawCount > 1) {
            sortDrawOrder(0, drawCount);
        }
        for (int i = 0; i < drawCount; i++) {
            // Team 0 indexes leftPlayers, any other value rightPlayers.
            if (drawOrder[i][2] == 0) {
                leftPlayers[drawOrder[i][0]].paint(graphics);
            } else {
                rightPlayers[drawOrder[i][0]].paint(graphics);
            }
        }
        if (world.ballOffset < -223800 || leftKeeper.state == 4) {
            leftKeeper.paint(graphics);
        }
        if (world.ballOffset > 223800 || rightKeeper.state == 4) {
            rightKeeper.paint(graphics);
        }
        world.drawForeground(graphics);
    }


    /**
     * Runs one frame of the current screenState and, when draw is true, paints it. Each state does
     * its work first and paints only if needsRedraw was raised, so a frame with draw false still
     * moves the game on.
     */
    public static final void updateAndPaint(Graphics graphics, boolean draw)
            throws Exception {
        // stateFrames counts frames spent in the current state and stops at 10. States use its low
        // values as one-shot steps: the frame after it was 0 sees 1, the next sees 2, and so on.
        // Writing 0 makes the next frame repeat step 1, which is how several states wait for a
        // key. Writing 1 makes the next frame run step 2.
        if (stateFrames < 10) {
            stateFrames++;
        }
        // drawCount is cleared at the start of every frame.
        drawCount = 0;
        // Set by the cases that read a key into a local before testing it.
        int key;
        switch (screenState) {
            // screenState 0 shows a loading bar for four steps, loads images 19 and 10 on step 2,
            // then picks the first screen.
            case 0 :
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        resetProgress();
                        break;
                    case 2 :
                        ensureImageLoaded(19);
                        ensureImageLoaded(10);
                        needsRedraw = true;
                        break;
                    case 3 :
                        needsRedraw = true;
                        break;
                    case 4 :
                        needsRedraw = true;
                        break;
                    // Teams and strengths are cleared so the selection screens start empty.
                    default :
                        homeTeam = -1;
                        awayTeam = -1;
                        homeFormation = -1;
                        awayFormation = -1;
                        // In tournament play, cupRound decides where to resume: -1 means no run
                        // yet, so a team must be picked. Values below 3 return to the group table
                        // (state 19), and 3 or more go to the bracket (state 20).
                        switch (gameMode) {
                            case 0 :
                                if (cupRound == -1) {
                                    setMode((byte) 1);
                                } else if (cupRound < 3) {
                                    setMode((byte) 19);
                                } else {
                                    setMode((byte) 20);
                                }
                                break;
                            default :
                                setMode((byte) 1);
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    drawLoadingBar(graphics, 5, 0, true, getText(4, 2, -1, -1));
                }
                break;
            // Team selection. For gameMode 1 and 2 the home and away picks both go through
            // updateTeamSelect, the away pick starting on the team after the home one.
            case 1 :
                switch (gameMode) {
                    case 0 :
                        // updateTeamSelect returns -1 until a team is confirmed, and the byte cast
                        // keeps -1.
                        homeTeam = (byte) updateTeamSelect(graphics, draw);
                        if (homeTeam != -1) {
                            // cupRound -1 makes state 19's next increment land on group round 0.
                            cupRound = -1;
                            setMode((byte) 19);
                            return;
                        }
                        break;
                    default :
                        // While homeTeam is unset both calls run in the same frame. Once the home
                        // pick returns, the away call sees stateFrames 0, and its setup step runs
                        // on the next frame.
                        if (homeTeam == -1) {
                            homeTeam = (byte) updateTeamSelect(graphics, draw);
                        }
                        if (awayTeam == -1) {
                            awayTeam = (byte) updateTeamSelect(graphics, draw);
                        }
                        if (homeTeam != -1 && awayTeam != -1) {
                            switch (gameMode) {
                                case 1 :
                                    setMode((byte) 2);
                                    return;
                                // gameMode 2 skips the skill, length and sound menus. Both
                                // skill limits are parsed from column 4 of the team data, and
                                // loading starts at once. A non-numeric entry there throws
                                // NumberFormatException.
                                case 2 :
                                    homeFormation = (byte) Integer
                                            .parseInt(Texts.teamData[homeTeam][4]);
                                    awayFormation = (byte) Integer
                                            .parseInt(Texts.teamData[awayTeam][4]);
                                    setMode((byte) 5);
                                    break;
                                default :
                                    break;
                            }
                            // gameMode 1 has moved to screenState 2 and gameMode 2 to the loader,
                            // so both return here.
                            return;
                        }
                        break;
                }
                break;
            // State 2 has two phases. The team-versus-team card repeats by forcing stateFrames back
            // to 0. Confirming sets stateFrames to 1, so the next frame is step 2, which seeds the
            // skill cursor. Frames after that run the five-row skill list.
            case 2 :
                if (stateFrames == 1) {
                    stateFrames = 0;
                    needsRedraw = true;
                    // The card loops on step 1: every frame redraws it and polls one key.
                    switch (pollKey()) {
                        // -7 backs out to team selection, but not in tournament play (gameMode
                        // 0), where the key is ignored.
                        case -7 :
                            if (gameMode != 0) {
                                homeTeam = -1;
                                awayTeam = -1;
                                homeFormation = -1;
                                awayFormation = -1;
                                setMode((byte) 1);
                            }
                            return;
                        case -6 :
                        case 8 :
                        case 53 :
                            playMusic(2, 1);
                            stateFrames = 1;
                            return;
                        default :
                            break;
                    }
                } else {
                    switch (stateFrames) {
                        case 2 :
                            needsRedraw = true;
                            if (homeFormation != -1) {
                                // The cursor shows skill minus 4, so limits 4 to 8 map to rows 0
                                // to 4; a stored homeFormation of 6 puts the cursor on row 2. Without
                                // a stored choice, the home team's default from data column 4 is
                                // used.
                                menuCursor = (byte) (homeFormation - 4);
                            } else {
                                menuCursor = (byte) (Integer
                                        .parseInt(Texts.teamData[homeTeam][4]) - 4);
                            }
                            break;
                        default :
                            switch (pollKey()) {
                                case -7 :
                                    if (gameMode != 0) {
                                        homeTeam = -1;
                                        awayTeam = -1;
                                        homeFormation = -1;
                                        awayFormation = -1;
                                        setMode((byte) 1);
                                    }
                                    return;
                                case -6 :
                                case 8 :
                                case 53 :
                                    playMusic(2, 1);
                                    // This inverts the seeding above: row 3 gives homeFormation 7.
                                    homeFormation = (byte) (4 + menuCursor);
                                    setMode((byte) 3);
                                    return;
                                case 1 :
                                case 2 :
                                case 50 :
                                case 52 :
                                    playMusic(1, 1);
                                    menuCursor--;
                                    if (menuCursor < 0) {
                                        menuCursor = 4;
                                    }
                                    needsRedraw = true;
                                    break;
                                case 5 :
                                case 6 :
                                case 54 :
                                case 56 :
                                    playMusic(1, 1);
                                    menuCursor++;
                                    if (menuCursor > 4) {
                                        menuCursor = 0;
                                    }
                                    needsRedraw = true;
                                    break;
                                default :
                                    break;
                            }
                            break;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics);
                    if (stateFrames == 0) {
                        // Team images from slot 19 at x 58, home at y 35 and away at y 123, with
                        // the versus text between them at y 88.
                        drawImageFrame(graphics, 19, 58, 35, homeTeam);
                        drawImageFrame(graphics, 19, 58, 123, awayTeam);
                        graphics.setClip(offsetX, offsetY, 132, 176);
                        drawSpacedText(graphics,
                                getText(6, homeTeam, -1, -1), 66, 17, 0, 1);
                        drawSpacedText(graphics, getText(0, 12, -1, -1),
                                66, 88, 0, 1);
                        drawSpacedText(graphics,
                                getText(6, awayTeam, -1, -1), 66, 158, 0, 1);
                        // This break leaves the whole screenState switch, so the skill list is not
                        // drawn under the card; the icon switch at the end still runs.
                        break;
                    }
                    // Title, a heading at y 48 and five rows for skill values 4 to 8, 14 pixels
                    // apart from y 62.
                    drawButton(graphics, getText(2, 1, 0, -1), 0, 1, 8, 0,
                            0x448843, 132, 14, 0, 0, false);
                    int i = 0;
                    drawButton(graphics, getText(2, 1, 1, -1), 2, 1, 9, 0,
                            0x448843, 132, 14, 0, 48, true);
                    int dy0 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            62, false);
                    // Row labels are text entries 2 to 6, centred at 66.
                    drawSpacedText(graphics, getText(2, 1, 2, -1), 66, 62 + dy0,
                            2, 1);
                    if (menuCursor == 0) {
                        drawImageFrame(graphics, 3, 0, 57, 5);
                    }
                    int dy1 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            76, false);
                    drawSpacedText(graphics, getText(2, 1, 3, -1), 66, 76 + dy1,
                            2, 1);
                    if (menuCursor == 1) {
                        drawImageFrame(graphics, 3, 0, 71, 5);
                    }
                    int dy2 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            90, false);
                    drawSpacedText(graphics, getText(2, 1, 4, -1), 66, 90 + dy2,
                            2, 1);
                    if (menuCursor == 2) {
                        drawImageFrame(graphics, 3, 0, 85, 5);
                    }
                    int dy3 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 3 ? 2 : 1,
                            menuCursor == 3 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            104, false);
                    drawSpacedText(graphics, getText(2, 1, 5, -1), 66,
                            104 + dy3, 2, 1);
                    if (menuCursor == 3) {
                        drawImageFrame(graphics, 3, 0, 99, 5);
                    }
                    int dy4 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 4 ? 2 : 1,
                            menuCursor == 4 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            118, false);
                    drawSpacedText(graphics, getText(2, 1, 6, -1), 66,
                            118 + dy4, 2, 1);
                    if (menuCursor == 4) {
                        drawImageFrame(graphics, 3, 0, 113, 5);
                    }
                }
                break;
            // State 3 picks the match length: rows 0, 1 and 2 set matchLength to 4, 6 or 8 game-clock
            // minutes.
            case 3 :
                // Step 1 puts the cursor on the middle row, matching the default matchLength of 6.
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        menuCursor = 1;
                        break;
                    default :
                        switch (pollKey()) {
                            // stateFrames is set to 1 after setMode, so state 2 opens at step 2 and
                            // shows the skill list seeded from the stored homeFormation instead of the
                            // team card.
                            case -7 :
                                setMode((byte) 2);
                                stateFrames = 1;
                                return;
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                switch (menuCursor) {
                                    case 0 :
                                        matchLength = 4;
                                        break;
                                    case 1 :
                                        matchLength = 6;
                                        break;
                                    case 2 :
                                        matchLength = 8;
                                        break;
                                    default :
                                        break;
                                }
                                // Confirm stores the length and moves on to the sound choice.
                                setMode((byte) 4);
                                return;
                            case 1 :
                            case 2 :
                            case 50 :
                                playMusic(1, 1);
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = 2;
                                }
                                needsRedraw = true;
                                break;
                            case 5 :
                            case 6 :
                            case 56 :
                                playMusic(1, 1);
                                menuCursor++;
                                if (menuCursor > 2) {
                                    menuCursor = 0;
                                }
                                needsRedraw = true;
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics);
                    int i = 0;
                    drawButton(graphics, getText(2, 2, 0, -1), 2, 1, 9, 0,
                            0x448843, 132, 14, 0, 55, true);
                    int dy0 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            69, false);
                    drawSpacedText(graphics, getText(2, 2, 1, -1), 66, 69 + dy0,
                            2, 1);
                    if (menuCursor == 0) {
                        drawImageFrame(graphics, 3, 0, 64, 5);
                    }
                    int dy1 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            83, false);
                    drawSpacedText(graphics, getText(2, 2, 2, -1), 66, 83 + dy1,
                            2, 1);
                    if (menuCursor == 1) {
                        drawImageFrame(graphics, 3, 0, 78, 5);
                    }
                    int dy2 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            97, false);
                    drawSpacedText(graphics, getText(2, 2, 3, -1), 66, 97 + dy2,
                            2, 1);
                    if (menuCursor == 2) {
                        drawImageFrame(graphics, 3, 0, 92, 5);
                    }
                }
                break;
            case 4 :
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        menuCursor = (byte) (musicEnabled ? 0 : 1);
                        break;
                    default :
                        switch (pollKey()) {
                            case -7 :
                                setMode((byte) 3);
                                return;
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                switch (menuCursor) {
                                    case 0 :
                                        musicEnabled = true;
                                        break;
                                    case 1 :
                                        musicEnabled = false;
                                        break;
                                    default :
                                        break;
                                }
                                // playerSide 0 gives the human the left list when the match loads.
                                playerSide = 0;
                                setMode((byte) 5);
                                return;
                            case 1 :
                            case 2 :
                            case 50 :
                                playMusic(1, 1);
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = 1;
                                }
                                needsRedraw = true;
                                break;
                            case 5 :
                            case 6 :
                            case 56 :
                                playMusic(1, 1);
                                menuCursor++;
                                if (menuCursor > 1) {
                                    menuCursor = 0;
                                }
                                needsRedraw = true;
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    drawBackground(graphics);
                    int i = 0;
                    drawButton(graphics, getText(2, 3, 0, -1), 2, 1, 9, 0,
                            0x448843, 132, 14, 0, 0, true);
                    int dy0 = drawButton(graphics, "", 0, 1, 8,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            14, false);
                    drawSpacedText(graphics, getText(2, 3, 1, -1), 22, 14 + dy0,
                            0, -1);
                    if (menuCursor == 0) {
                        drawImageFrame(graphics, 3, 0, 9, 5);
                    }
                    int dy1 = drawButton(graphics, "", 0, 1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            28, false);
                    drawSpacedText(graphics, getText(2, 3, 2, -1), 22, 28 + dy1,
                            0, -1);
                    if (menuCursor == 1) {
                        drawImageFrame(graphics, 3, 0, 23, 5);
                    }
                    drawBottomPanel(graphics, 4, 10);
                    drawWrappedText(graphics,
                            getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85,
                            132, 2, 1, false);
                }
                break;
            case 5 :
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        resetProgress();
                        break;
                    case 2 :
                        // The menu images are freed before the world is built, so they are not
                        // held while it loads.
                        releaseImage(2);
                        releaseImage(21);
                        releaseImage(22);
                        releaseImage(18);
                        releaseImage(20);
                        releaseImage(3);
                        releaseImage(24);
                        releaseImage(19);
                        System.gc();
                        // World built with argument 10 and loaded from /res/w.bin; the later steps
                        // read its markers, goals and position sets.
                        world = new cWorld(10);
                        world.load("/res/w.bin");
                        break;
                    case 3 :
                        // Three maps: 0 with 3 entries is loaded before the ball, 1 with 58 before
                        // the outfield players, and 2 with 6 before the keepers. Each loadAnimation
                        // count must equal the length its arrays were given.
                        animLengths = new byte[3][];
                        animFlags = new byte[3][][][];
                        animPoints = new short[3][][][];
                        animLengths[0] = new byte[3];
                        animFlags[0] = new byte[3][2][2];
                        animPoints[0] = new short[3][2][2];
                        loadAnimation("/res/a0.bin", 0, 3);
                        ensureImageLoaded(11);
                        // The ball starts on world marker 1 and draws with image 11.
                        ball = new cObject((byte) 0, world.markerX[1],
                                world.markerY[1], (byte) 11);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        needsRedraw = true;
                        break;
                    case 4 : {
                        animLengths[1] = new byte[58];
                        animFlags[1] = new byte[58][2][2];
                        animPoints[1] = new short[58][2][2];
                        loadAnimation("/res/a1.bin", 1, 58);
                        // The left list's kit is image 12 recoloured with the palette of homeTeam.
                        loadPaletteImage(12, homeTeam);
                        homeKitImage = 12;
                        leftPlayers = new cObject[10];
                        String s10 = new String(Texts.teamData[homeTeam][5]);
                        for (int i = 0; i < 10; i++) {
                            Point2D p2DTmp = world.getPosition(0, 0, i);
                            leftPlayers[i] = new cObject((byte) 1, p2DTmp.x,
                                    p2DTmp.y, (byte) 12);
                            String s11 = new String(
                                    s10.substring(0, s10.indexOf("%")));
                            s10 = s10.substring(s10.indexOf("%") + 1,
                                    s10.length());
                            // Only the name is parsed here; the value stays FloatInt.DEFAULT until
                            // loadTeams reads the real one at kick-off.
                            leftPlayers[i].setup((byte) i, (byte) 0, (byte) 1,
                                    s11.substring(0, s11.indexOf(";")),
                                    FloatInt.DEFAULT, homeFormation);
                            // Players start at position set 0 and walk towards set 1 during the
                            // walk-out.
                            leftPlayers[i].targetPos = world.getPosition(0, 1, i);
                        }
                        // activePlayer is set here when the human has the left list, and on step 5
                        // for the right list.
                        if (playerSide == 0) {
                            activePlayer = leftPlayers[0];
                        }
                        needsRedraw = true;
                        break;
                    }
                    case 5 : {
                        loadPaletteImage(13, awayTeam);
                        awayKitImage = 13;
                        // awayFormation is re-read here from the away team's column 4, replacing any
                        // earlier value.
                        awayFormation = (byte) Integer
                                .parseInt(Texts.teamData[awayTeam][4]);
                        rightPlayers = new cObject[10];
                        String s13 = new String(Texts.teamData[awayTeam][5]);
                        for (int i = 0; i < 10; i++) {
                            Point2D p2 = world.getPosition(1, 0, i);
                            rightPlayers[i] = new cObject((byte) 1, p2.x, p2.y,
                                    (byte) 13);
                            String s14 = new String(
                                    s13.substring(0, s13.indexOf("%")));
                            s13 = s13.substring(s13.indexOf("%") + 1,
                                    s13.length());
                            rightPlayers[i].setup((byte) i, (byte) 1, (byte) 1,
                                    s14.substring(0, s14.indexOf(";")),
                                    FloatInt.DEFAULT, awayFormation);
                            rightPlayers[i].targetPos = world.getPosition(1, 1, i);
                        }
                        if (playerSide == 1) {
                            activePlayer = rightPlayers[0];
                        }
                        needsRedraw = true;
                        break;
                    }
                    case 6 : {
                        ensureImageLoaded(16);
                        ensureImageLoaded(17);
                        animLengths[2] = new byte[6];
                        animFlags[2] = new byte[6][3][2];
                        animPoints[2] = new short[6][3][2];
                        loadAnimation("/res/a2.bin", 2, 6);
                        keepers = new cObject[2];
                        ensureImageLoaded(14);
                        String s100 = new String(Texts.teamData[homeTeam][6]);
                        // The home keeper starts at (-60, +30) from homeGoal, and the away keeper
                        // below at (+60, -30) from awayGoal.
                        keepers[0] = new cObject((byte) 2,
                                world.homeGoal.x - 60, world.homeGoal.y + 30,
                                (byte) 14);
                        keepers[0].setupKeeper((byte) -1, (byte) 0, (byte) 1,
                                s100.substring(0, s100.indexOf(";")),
                                new FloatInt(s100.substring(
                                        s100.indexOf(";") + 1, s100.length())));
                        keepers[0].targetPos = new Point2D(keepers[0].position);
                        leftKeeper = keepers[0];
                        ensureImageLoaded(15);
                        String s101 = new String(Texts.teamData[awayTeam][6]);
                        keepers[1] = new cObject((byte) 2,
                                world.awayGoal.x + 60, world.awayGoal.y - 30,
                                (byte) 15);
                        keepers[1].setupKeeper((byte) -1, (byte) 1, (byte) 1,
                                s101.substring(0, s101.indexOf(";")),
                                new FloatInt(s101.substring(
                                        s101.indexOf(";") + 1, s101.length())));
                        keepers[1].targetPos = new Point2D(keepers[1].position);
                        rightKeeper = keepers[1];
                        needsRedraw = true;
                        break;
                    }
                    default :
                        drawCount = 0;
                        // closestInfo has one row per team. Entry 0 starts at 10000, the same value
                        // state 8 restores every time elapsed passes 500; entries 1 and 2 start at
                        // -1.
                        drawOrder = new short[20][3];
                        closestInfo = new short[2][3];
                        closestInfo[0][0] = 10000;
                        closestInfo[0][1] = -1;
                        closestInfo[0][2] = -1;
                        closestInfo[1][0] = 10000;
                        closestInfo[1][1] = -1;
                        closestInfo[1][2] = -1;
                        secondPass = false;
                        // Player 0 of each list is made that side's leader.
                        activePlayers = new cObject[2];
                        activePlayers[0] = leftPlayers[0];
                        activePlayers[0].isLeader = true;
                        activePlayers[1] = rightPlayers[0];
                        activePlayers[1].isLeader = true;
                        viewCenter = new Point2D();
                        // The camera starts on the human side's first player.
                        setFocus(activePlayer.position.x, activePlayer.position.y);
                        aimPoint = new Point2D();
                        aimPos = new Point2D();
                        messageTimer = 0;
                        elapsedMinutes = 0;
                        elapsedSeconds = 0;
                        // halfEnd is the minute that ends the current half. With matchLength 6 the
                        // first half stops at minute 3, and state 16 raises the limit to 6 for the
                        // second half.
                        halfEnd = (byte) (matchLength >> 1);
                        // score holds the goals: [0] home, [1] away.
                        score = new byte[2];
                        score[0] = 0;
                        score[1] = 0;
                        currentSide = 0;
                        // gameMode 0 and 1 begin with the walk-out (state 6); gameMode 2
                        // goes straight to the penalty shoot-out (state 17) with stateStep and
                        // kickCount cleared.
                        switch (gameMode) {
                            case 0 :
                            case 1 :
                                setMode((byte) 6);
                                break;
                            case 2 :
                                stateStep = 0;
                                kickCount = 0;
                                setMode((byte) 17);
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    drawLoadingBar(graphics, 6, 0, true, getText(4, 2, -1, -1));
                    // Once both teams are known, their names and the versus text are drawn under
                    // the title, above the bar.
                    if (homeTeam != -1 && awayTeam != -1) {
                        int i = 0;
                        int k2 = drawButton(graphics,
                                getText(6, homeTeam, -1, -1), 0, 1, 8, 1,
                                0xC7D962, 132, 14, 0, 14, false);
                        drawSpacedText(graphics, getText(0, 12, -1, -1), 66,
                                28 + k2, 2, 1);
                        drawButton(graphics, getText(6, awayTeam, -1, -1), 0, 1,
                                8, 1, 0xC7D962, 132, 14, 0, 42, false);
                    }
                }
                break;
            // State 6 is the walk-out before kick-off. While the viewCenter is 30 or more from
            // the centre spot, the view follows the active player and stateFrames is held at 0. The
            // first frame within range therefore sees stateFrames 1 and sends every player to his
            // kick-off slot (sets 2 and 3) exactly once.
            case 6 :
                if (viewCenter.distanceTo(world.centerSpot.x,
                        world.centerSpot.y) < 30) {
                    setFocus(world.centerSpot.x, world.centerSpot.y);
                    if (stateFrames == 1) {
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].targetPos = world.getPosition(0, 2, i);
                            rightPlayers[i].targetPos = world.getPosition(1, 3, i);
                        }
                    }
                    // Kick-off starts once every player has reached his spot
                    int settled = 1;
                    for (int i = 0; i < 10; i++) {
                        if (leftPlayers[i].distanceLeft > 0) {
                            settled = 0;
                        }
                        if (rightPlayers[i].distanceLeft > 0) {
                            settled = 0;
                        }
                    }
                    key = pollKey();
                    // Confirm skips the walk-out at any time.
                    if (settled != 0 || key == 8 || key == 53 || key == -6) {
                        currentSide = 0;
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                } else {
                    stateFrames = 0;
                    setFocus(activePlayer.position.x, activePlayer.position.y);
                    if ((key = pollKey()) == 8 || key == 53 || key == -6) {
                        currentSide = 0;
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                }
                ball.updateDelay = 20;
                formationShiftX = 0;
                formationShiftY = 0;
                // Players walk out with no key input and are drawn over the ball.
                secondPass = false;
                for (int i = 0; i < 10; i++) {
                    leftPlayers[i].update(-1);
                    rightPlayers[i].update(-1);
                }
                paintWorld(graphics);
                ball.paint(graphics);
                paintAll(graphics);
                break;
            case 8 :
                // Open play: the ball moves first and its event may pick a restart, then keepers
                // and players update, then the frame is drawn.
                ballEvent = ball.update(-1);
                switch (ballEvent) {
                    case 0 :
                        // A restart queued in pendingAction is taken only on a quiet frame, and it
                        // is cleared once taken.
                        if (pendingAction != 0) {
                            if (pendingAction == 1) {
                                setMode((byte) 10);
                            } else {
                                setMode((byte) 11);
                            }
                            pendingAction = 0;
                            return;
                        }
                        aimPoint.copyFrom(ball.position);
                        // Match clock: frameDelta builds up in stateTimer, and each time it passes
                        // 1000 one game second is added and stateTimer restarts at 0. After second 59
                        // a minute is added. Reaching halfEnd ends the half through state 16,
                        // with elapsedSeconds left at 60 until state 16 clears it.
                        stateTimer += frameDelta;
                        // Example: with frameDelta 75 the timer passes 1000 on the 14th frame, so
                        // one game second takes about 1.05 s, and the 50 ms over is dropped.
                        if (stateTimer > 1000) {
                            stateTimer = 0;
                            elapsedSeconds++;
                            if (elapsedSeconds > 59) {
                                elapsedMinutes++;
                                if (elapsedMinutes < halfEnd) {
                                    elapsedSeconds = 0;
                                    break;
                                }
                                setMode((byte) 16);
                                return;
                            }
                        }
                        break;
                    case 1 : {
                        aimPos.copyFrom(ball.position);
                        int along;
                        // A ball beyond ±447600 along the pitch goes to screenState 13 or 14,
                        // chosen by which end and by currentSide; one beyond ±252160 across goes
                        // to 12. aimPos keeps where it went out.
                        if ((along = world.axisAlong(aimPos)) > 447600) {
                            if (currentSide == 0) {
                                setMode((byte) 14);
                                return;
                            }
                            setMode((byte) 13);
                            return;
                        }
                        if (along < -447600) {
                            if (currentSide == 1) {
                                setMode((byte) 14);
                                return;
                            }
                            setMode((byte) 13);
                            return;
                        }
                        int across;
                        if ((across = world.axisAcross(aimPos)) >= -252160
                                && across <= 252160) {
                            break;
                        }
                        setMode((byte) 12);
                        return;
                    }
                    case 2 :
                    case 5 :
                        aimPos.copyFrom(ball.position);
                        setMode((byte) 12);
                        break;
                    // Events 3 and 4 mirror each other, with the sides swapped in the test. While
                    // ball.state is 2 play continues and the view stays on the ball.
                    case 3 :
                        if (ball.state != 2) {
                            aimPos.copyFrom(ball.position);
                            if (currentSide == 0) {
                                setMode((byte) 14);
                                break;
                            }
                            setMode((byte) 13);
                            break;
                        }
                        aimPoint.copyFrom(ball.position);
                        break;
                    case 4 :
                        if (ball.state != 2) {
                            aimPos.copyFrom(ball.position);
                            if (currentSide == 1) {
                                setMode((byte) 14);
                                break;
                            }
                            setMode((byte) 13);
                            break;
                        }
                        aimPoint.copyFrom(ball.position);
                        break;
                    // Events 6 and 7 both lead to screenState 15 unless ball.state is 2.
                    case 6 :
                        if (ball.state != 2) {
                            aimPos.copyFrom(ball.position);
                            setMode((byte) 15);
                            break;
                        }
                        aimPoint.copyFrom(ball.position);
                        break;
                    case 7 :
                        if (ball.state != 2) {
                            aimPos.copyFrom(ball.position);
                            setMode((byte) 15);
                            break;
                        }
                        aimPoint.copyFrom(ball.position);
                        break;
                    default :
                        break;
                }
                // With the ball in state 0 the view follows aimPoint; otherwise it follows
                // ballHolder, which must then be non-null.
                if (ball.state == 0) {
                    setFocus(aimPoint.x, aimPoint.y);
                } else {
                    setFocus(ballHolder.position.x, ballHolder.position.y);
                }
                // Every time elapsed passes 500, the closestInfo[*][0] entries return to 10000 and
                // secondPass is cleared.
                elapsed += frameDelta;
                if (elapsed > 500) {
                    elapsed = 0;
                    closestInfo[0][0] = 10000;
                    closestInfo[1][0] = 10000;
                    secondPass = false;
                }
                // A keeper is updated only while the ball is in his zone. lastBallOffset still
                // outside means the ball has just entered, so he is first put back on targetPos
                // and set up again.
                if (world.ballOffset < -223800 || leftKeeper.state == 4) {
                    if (world.lastBallOffset > -223800) {
                        leftKeeper.position.copyFrom(leftKeeper.targetPos);
                        leftKeeper.setupKeeper(leftKeeper.index, leftKeeper.team,
                                leftKeeper.controlMode, null, null);
                    }
                    leftKeeper.update(lastKey);
                }
                if (world.ballOffset > 223800 || rightKeeper.state == 4) {
                    if (world.lastBallOffset < 223800) {
                        rightKeeper.position.copyFrom(rightKeeper.targetPos);
                        rightKeeper.setupKeeper(rightKeeper.index, rightKeeper.team,
                                rightKeeper.controlMode, null, null);
                    }
                    rightKeeper.update(lastKey);
                }
                for (int i = 0; i < 10; i++) {
                    leftPlayers[i].update(lastKey);
                    rightPlayers[i].update(lastKey);
                }
                secondPass = true;
                paintWorld(graphics);
                // A ball higher than 15 is drawn after the players, so it shows in front of them.
                if (ball.height > 15) {
                    paintAll(graphics);
                    ball.paint(graphics);
                } else {
                    ball.paint(graphics);
                    paintAll(graphics);
                }
                // Clock as minutes and seconds at (92, 2), with the seconds not padded to two
                // digits.
                drawSpacedText(graphics,
                        new StringBuffer().append(elapsedMinutes).append(" : ")
                                .append(elapsedSeconds).toString(),
                        92, 2, 2, -1);
                // messageTimer is set to 0 as soon as the ball has no holder, so the message ends
                // with possession.
                if (ball.holder == null) {
                    messageTimer = 0;
                }
                if (messageTimer > 0) {
                    int textWidth = measureText(statusMessage, 5);
                    drawSpacedText(graphics, statusMessage, 130 - textWidth,
                            171, 2, -1);
                }
                // Holding -6 opens the pause menu; screenState stays 8, so resuming continues
                // play.
                if (lastKey == -6) {
                    changeState((byte) 13);
                    clearKeys();
                    return;
                }
                drawBottomIcon(graphics);
                break;
            case 9 :
                // Kick-off setup on step 1: release any holder, centre the ball, place both teams
                // for currentSide and turn every player towards the ball.
                if (stateFrames == 1) {
                    clearKeys();
                    // A player still holding the ball is released first; kind 2 gets action 1, any
                    // other kind the direction part of its state.
                    if (ballHolder != null && ballHolder.heldItem != null) {
                        ballHolder.heldItem = null;
                        if (ballHolder.kind != 2) {
                            ballHolder.lastAnimation = -1;
                            ballHolder.setAction((byte) (ballHolder.state % 8));
                        } else {
                            ballHolder.setAction((byte) 1);
                        }
                        ballHolder.busy = false;
                        ballHolder = null;
                        ball.setAction((byte) 0);
                        ball.updateDelay = 20;
                        ball.holder = null;
                        lastKey = -10000;
                    }
                    ball.position.copyFrom(world.centerSpot);
                    ball.place(ball.position, new Point2D());
                    ball.setAction((byte) 0);
                    ball.updateDelay = 0;
                    loadTeams(currentSide);
                    frameToggle = 0;
                    setFocus(ball.position.x, ball.position.y);
                    ball.updateDelay = 20;
                    formationShiftX = 0;
                    formationShiftY = 0;
                    secondPass = false;
                    for (int i = 0; i < 10; i++) {
                        leftPlayers[i].update(-1);
                        byte leftFacing;
                        // direction returns -1 when the player stands on the ball, and facing 0 is
                        // used then.
                        if ((leftFacing = Point2D.direction(leftPlayers[i].position.x,
                                leftPlayers[i].position.y, ball.position.x,
                                ball.position.y)) == -1) {
                            leftFacing = 0;
                        }
                        leftPlayers[i].lastAnimation = -1;
                        leftPlayers[i].setAction(leftFacing);
                        rightPlayers[i].update(-1);
                        byte rightFacing;
                        if ((rightFacing = Point2D.direction(rightPlayers[i].position.x,
                                rightPlayers[i].position.y, ball.position.x,
                                ball.position.y)) == -1) {
                            rightFacing = 0;
                        }
                        rightPlayers[i].lastAnimation = -1;
                        rightPlayers[i].setAction(rightFacing);
                    }
                    if (playerSide == 0) {
                        activePlayer = leftPlayers[0];
                    } else {
                        activePlayer = rightPlayers[0];
                    }
                    activePlayer.controlMode = 0;
                } else {
                    // Confirm clears the keys so the same press does not also act in play, and
                    // starts open play.
                    if ((key = pollKey()) == 8 || key == -6 || key == 53) {
                        clearKeys();
                        lastKey = -10000;
                        ball.updateDelay = 0;
                        secondPass = false;
                        setMode((byte) 8);
                        return;
                    }
                }
                // Drawn once on step 1 and only when the banner differs from the last one, so it
                // is not redrawn while waiting.
                if (stateFrames == 1
                        && !getText(0, 0, -1, -1).equals(lastShownText)) {
                    paintWorld(graphics);
                    ball.paint(graphics);
                    paintAll(graphics);
                    drawButton(graphics, getText(0, 0, -1, -1), 0, 1, 8, 0,
                            0x448843, 132, 14, 0, 0, false);
                }
                break;
            // States 10, 12, 13 and 14 share one pattern. Step 1 first releases any held ball.
            // Until a confirm key arrives with the ball free, it sets stateFrames back to 0, so step
            // 1 repeats while the banner shows and the players keep moving with reactionTime 500.
            // On confirm it places the ball and the takers and sets stateFrames to 1, so the next
            // frame runs step 2.
            case 10 :
                switch (stateFrames) {
                    case 1 : {
                        needsRedraw = true;
                        pendingAction = 0;
                        if (ballHolder != null && ballHolder.heldItem != null) {
                            ballHolder.heldItem = null;
                            ballHolder.lastAnimation = -1;
                            ballHolder.setAction((byte) (ballHolder.state % 8));
                            ballHolder.busy = false;
                            ballHolder = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        // The wait goes on while someone holds the ball in view or no confirm key
                        // is held.
                        if (ball.holder != null && isInView(ball.position)
                                || lastKey != 8 && lastKey != -6
                                        && lastKey != 53) {
                            clearKeys();
                            stateFrames = 0;
                            ball.update(-1);
                            ball.updateDelay = 20;
                            for (int i = 0; i < 10; i++) {
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                rightPlayers[i].reactionTime = 500;
                                rightPlayers[i].update(-1);
                            }
                            break;
                        }
                        lastKey = -10000;
                        stateFrames = 1;
                        setFocus(aimPos.x, aimPos.y);
                        ball.updateDelay = 100;
                        cObject resetTarget = null;
                        cObject playerPlacer = null;
                        switch (currentSide) {
                            case 0 :
                                // findNearest's result for side 0 is moved onto the spot and set
                                // up with homeFormation. The result for side 1 goes to (+60, -30) from
                                // the spot. Both lookups must return a player, because the results
                                // are used at once.
                                resetPositions((byte) -1, (byte) -1, true);
                                resetTarget = findNearest((byte) -1, (byte) 0,
                                        aimPos, 1000);
                                resetTarget.position.copyFrom(aimPos);
                                resetTarget.setup(resetTarget.index, (byte) 0,
                                        (byte) 1, "", null, homeFormation);
                                resetTarget.targetPos = ball.position;
                                resetTarget.setAction((byte) 53);
                                playerPlacer = findNearest((byte) -1, (byte) 1,
                                        aimPos, 1000);
                                playerPlacer.position.set(aimPos.x + 60,
                                        aimPos.y - 30);
                                playerPlacer.setup(playerPlacer.index, (byte) 1,
                                        (byte) 1, "", null, awayFormation);
                                ball.position.copyFrom(aimPos);
                                ball.place(ball.position, new Point2D());
                                ball.setAction((byte) 0);
                                ball.updateDelay = 0;
                                // For the human side, aimPos moves (+40, -20) from the ball; the
                                // blinking ring is drawn there while stateFrames is 1.
                                if (playerSide == 0) {
                                    aimPos.x += 40;
                                    aimPos.y -= 20;
                                }
                                break;
                            case 1 :
                                resetPositions((byte) -1, (byte) -1, true);
                                resetTarget = findNearest((byte) -1, (byte) 1,
                                        aimPos, 1000);
                                resetTarget.position.copyFrom(aimPos);
                                resetTarget.setup(resetTarget.index, (byte) 1,
                                        (byte) 1, "", null, awayFormation);
                                resetTarget.targetPos = ball.position;
                                resetTarget.setAction((byte) 52);
                                playerPlacer = findNearest((byte) -1, (byte) 0,
                                        aimPos, 1000);
                                playerPlacer.position.set(aimPos.x - 60,
                                        aimPos.y + 30);
                                playerPlacer.setup(playerPlacer.index, (byte) 0,
                                        (byte) 1, "", null, homeFormation);
                                ball.position.copyFrom(aimPos);
                                ball.place(ball.position, new Point2D());
                                ball.setAction((byte) 0);
                                ball.updateDelay = 0;
                                if (playerSide == 1) {
                                    aimPos.x -= 40;
                                    aimPos.y += 20;
                                }
                                break;
                            default :
                                break;
                        }
                        // Last, everyone else goes back to formation, sparing the taker and the
                        // player just placed.
                        resetPositionsExceptTwo(resetTarget.team, resetTarget.index,
                                playerPlacer.team, playerPlacer.index, true);
                        break;
                    }
                    // Step 2 repeats, with stateFrames forced back to 1, while someone still holds
                    // the ball. Once ballHolder is null, the view jumps to the current side's
                    // leader and stateFrames 2 hands over to step 3. needsRedraw is cleared so that
                    // this frame is not painted.
                    case 2 :
                        needsRedraw = true;
                        stateFrames = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        if (ballHolder == null) {
                            stateFrames = 2;
                            aimPos.copyFrom(activePlayers[currentSide].position);
                            setFocus(aimPos.x, aimPos.y);
                            needsRedraw = false;
                        } else {
                            setFocus(aimPos.x, aimPos.y);
                        }
                        break;
                    default : {
                        needsRedraw = true;
                        setFocus(aimPos.x, aimPos.y);
                        byte state = ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].update(lastKey);
                        }
                        if (state == 0) {
                            lastShownText = "";
                            setMode((byte) 8);
                        }
                        break;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 0 :
                            if (ball.holder != null && isInView(ball.position)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                break;
                            }
                            if (!getText(0, 4, -1, -1).equals(lastShownText)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                playMusic(3, 1);
                                drawButton(graphics, getText(0, 4, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            break;
                        case 1 :
                            paintWorld(graphics);
                            if (currentSide == playerSide) {
                                // Blinking marker where the player has to stand
                                Point2D pos = toScreen(aimPos.x + offsetX,
                                        aimPos.y + offsetY);
                                // aimPos plus the offsets gives device coordinates. An outer and
                                // an inner ellipse swap black and white on every frame.
                                graphics.setClip(pos.x - 10, pos.y - 5, 20, 10);
                                if (frameToggle == 1) {
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xFFFFFF);
                                }
                                graphics.fillArc(pos.x - 10, pos.y - 5, 20, 10, 0,
                                        360);
                                if (frameToggle == 0) {
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xFFFFFF);
                                }
                                graphics.fillArc(pos.x - 4, pos.y - 2, 8, 4, 0,
                                        360);
                            }
                            ball.paint(graphics);
                            paintAll(graphics);
                            break;
                        default :
                            paintWorld(graphics);
                            ball.paint(graphics);
                            paintAll(graphics);
                            break;
                    }
                }
                break;
            case 11 :
                // updateSetPiece returns 1 once the ball comes to rest after the kick.
                if (updateSetPiece(graphics, draw) == 1) {
                    setMode((byte) 8);
                }
                break;
            case 12 :
                // The view stays on aimPos for the whole restart.
                setFocus(aimPos.x, aimPos.y);
                switch (stateFrames) {
                    case 1 : {
                        needsRedraw = true;
                        if (ballHolder != null && ballHolder.heldItem != null) {
                            ballHolder.heldItem = null;
                            ballHolder.lastAnimation = -1;
                            ballHolder.setAction((byte) (ballHolder.state % 8));
                            ballHolder.busy = false;
                            ballHolder = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        if (ball.holder != null && isInView(ball.position)
                                || lastKey != 8 && lastKey != -6
                                        && lastKey != 53) {
                            clearKeys();
                            stateFrames = 0;
                            ball.update(-1);
                            ball.updateDelay = 20;
                            for (int i = 0; i < 10; i++) {
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                rightPlayers[i].reactionTime = 500;
                                rightPlayers[i].update(-1);
                            }
                            break;
                        }
                        lastKey = -10000;
                        stateFrames = 1;
                        ball.position.copyFrom(aimPos);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.updateDelay = 0;
                        Object o = null;
                        // Player 9 of the side other than currentSide is moved onto the spot and
                        // set up, and then everyone except him returns to formation.
                        switch ((currentSide + 1) % 2) {
                            case 0 : {
                                cObject ensures;
                                (ensures = leftPlayers[9]).position.copyFrom(aimPos);
                                ensures.setup((byte) 9, (byte) 0, (byte) 1, "",
                                        null, homeFormation);
                                ensures.targetPos = ball.position;
                                resetPositions((byte) 0, (byte) 9, true);
                                break;
                            }
                            case 1 : {
                                cObject ensures;
                                (ensures = rightPlayers[9]).position.copyFrom(aimPos);
                                ensures.setup((byte) 9, (byte) 1, (byte) 1, "",
                                        null, awayFormation);
                                ensures.targetPos = ball.position;
                                resetPositions((byte) 1, (byte) 9, true);
                                break;
                            }
                            default :
                                break;
                        }
                        // Action 48 or 49 is picked by which side of the long axis aimPos lies on.
                        switch (currentSide) {
                            case 0 :
                                leftPlayers[9]
                                        .setAction(world.axisAcross(aimPos) < 0
                                                ? (byte) 48
                                                : (byte) 49);
                                break;
                            case 1 :
                                rightPlayers[9]
                                        .setAction(world.axisAcross(aimPos) < 0
                                                ? (byte) 48
                                                : (byte) 49);
                                break;
                            default :
                                break;
                        }
                        break;
                    }
                    case 2 : {
                        needsRedraw = true;
                        stateFrames = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        // Once nobody holds the ball, step 3 runs the ball until it settles.
                        if (ballHolder == null) {
                            stateFrames = 2;
                        }
                        break;
                    }
                    default : {
                        needsRedraw = true;
                        byte state = ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].update(lastKey);
                        }
                        if (state == 0) {
                            lastShownText = "";
                            setMode((byte) 8);
                        }
                        break;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 0 :
                            if (ball.holder != null && isInView(ball.position)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                break;
                            }
                            if (!getText(0, 1, -1, -1).equals(lastShownText)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                playMusic(3, 1);
                                drawButton(graphics, getText(0, 1, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            break;
                        case 1 : {
                            paintWorld(graphics);
                            Point2D p5 = null;
                            switch (currentSide) {
                                case 0 :
                                    p5 = leftPlayers[9].position;
                                    break;
                                case 1 :
                                    p5 = rightPlayers[9].position;
                                    break;
                                default :
                                    break;
                            }
                            // While aiming, the ball image is drawn 30 above player 9 of
                            // currentSide, using the ball's current frame size and offset.
                            drawImageRegion(graphics, ball.imageId, p5.x,
                                    p5.y - 30, ball.frameX, ball.frameY);
                            paintAll(graphics);
                            break;
                        }
                        default :
                            paintWorld(graphics);
                            ball.paint(graphics);
                            paintAll(graphics);
                            break;
                    }
                }
                break;
            case 13 :
                switch (stateFrames) {
                    case 1 : {
                        needsRedraw = true;
                        if (ballHolder != null && ballHolder.heldItem != null) {
                            ballHolder.heldItem = null;
                            ballHolder.lastAnimation = -1;
                            ballHolder.setAction((byte) (ballHolder.state % 8));
                            ballHolder.busy = false;
                            ballHolder = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        if (ball.holder != null && isInView(ball.position)
                                || lastKey != 8 && lastKey != -6
                                        && lastKey != 53) {
                            clearKeys();
                            stateFrames = 0;
                            ball.update(-1);
                            ball.updateDelay = 20;
                            for (int i = 0; i < 10; i++) {
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                rightPlayers[i].reactionTime = 500;
                                rightPlayers[i].update(-1);
                            }
                            break;
                        }
                        lastKey = -10000;
                        stateFrames = 1;
                        int i = 0;
                        int along;
                        int move;
                        // Put the ball on the nearest corner flag
                        if ((along = world.axisAlong(aimPos)) >= 447600) {
                            // The sign across the pitch picks one of the two corner markers at
                            // that end; the ball goes 14 and 7 pixels outside the marker.
                            if (world.axisAcross(aimPos) > 0) {
                                move = 50;
                                aimPos.set(world.markerX[9], world.markerY[9]);
                                aimPos.x += 14;
                                aimPos.y += 7;
                            } else {
                                move = 51;
                                aimPos.set(world.markerX[8], world.markerY[8]);
                                aimPos.x -= 14;
                                aimPos.y -= 7;
                            }
                        } else if (world.axisAcross(aimPos) > 0) {
                            move = 50;
                            aimPos.set(world.markerX[5], world.markerY[5]);
                            aimPos.x += 14;
                            aimPos.y += 7;
                        } else {
                            move = 51;
                            aimPos.set(world.markerX[4], world.markerY[4]);
                            aimPos.x -= 14;
                            aimPos.y -= 7;
                        }
                        ball.position.copyFrom(aimPos);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.updateDelay = 0;
                        setFocus(aimPos.x, aimPos.y);
                        Object o = null;
                        switch ((currentSide + 1) % 2) {
                            case 0 : {
                                cObject ensureCObject;
                                (ensureCObject = leftPlayers[9]).position
                                        .copyFrom(aimPos);
                                ensureCObject.setup((byte) 9, (byte) 0, (byte) 1,
                                        "", null, homeFormation);
                                ensureCObject.targetPos = ball.position;
                                resetPositions((byte) 0, (byte) 9, true);
                                break;
                            }
                            case 1 : {
                                cObject ensureCObject;
                                (ensureCObject = rightPlayers[9]).position
                                        .copyFrom(aimPos);
                                ensureCObject.setup((byte) 9, (byte) 1, (byte) 1,
                                        "", null, awayFormation);
                                ensureCObject.targetPos = ball.position;
                                resetPositions((byte) 1, (byte) 9, true);
                                break;
                            }
                            default :
                                break;
                        }
                        switch (currentSide) {
                            case 0 :
                                // controlMode 0 is set on the taker only when the human has that
                                // side.
                                leftPlayers[9].setAction((byte) move);
                                if (playerSide == 0) {
                                    leftPlayers[9].controlMode = 0;
                                }
                                break;
                            case 1 :
                                rightPlayers[9].setAction((byte) move);
                                if (playerSide == 1) {
                                    rightPlayers[9].controlMode = 0;
                                }
                                break;
                            default :
                                break;
                        }
                        // aimPos then moves 56 away from the ball, to the spot the blinking ring
                        // marks for the human.
                        if (along >= 447600) {
                            switch (move) {
                                case 50 :
                                    aimPos.x -= 56;
                                    break;
                                case 51 :
                                    aimPos.y += 56;
                                    break;
                                default :
                                    break;
                            }
                        } else {
                            switch (move) {
                                case 50 :
                                    aimPos.y -= 56;
                                    break;
                                case 51 :
                                    aimPos.x += 56;
                                    break;
                                default :
                                    break;
                            }
                        }
                        setFocus(aimPos.x, aimPos.y);
                        break;
                    }
                    case 2 : {
                        needsRedraw = true;
                        stateFrames = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        if (ballHolder == null) {
                            stateFrames = 2;
                            aimPos.copyFrom(activePlayers[currentSide].position);
                            setFocus(aimPos.x, aimPos.y);
                            needsRedraw = false;
                        } else {
                            setFocus(aimPos.x, aimPos.y);
                        }
                        break;
                    }
                    default : {
                        needsRedraw = true;
                        setFocus(aimPos.x, aimPos.y);
                        byte state = ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].update(lastKey);
                        }
                        if (state == 0) {
                            lastShownText = "";
                            setMode((byte) 8);
                        }
                        break;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 0 :
                            if (ball.holder != null && isInView(ball.position)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                break;
                            }
                            if (!getText(0, 2, -1, -1).equals(lastShownText)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                playMusic(3, 1);
                                drawButton(graphics, getText(0, 2, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            break;
                        case 1 :
                            paintWorld(graphics);
                            if (currentSide == playerSide) {
                                Point2D p4 = toScreen(aimPos.x + offsetX,
                                        aimPos.y + offsetY);
                                graphics.setClip(p4.x - 10, p4.y - 5, 20, 10);
                                if (frameToggle == 1) {
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xFFFFFF);
                                }
                                graphics.fillArc(p4.x - 10, p4.y - 5, 20, 10, 0,
                                        360);
                                if (frameToggle == 0) {
                                    graphics.setColor(0);
                                } else {
                                    graphics.setColor(0xFFFFFF);
                                }
                                graphics.fillArc(p4.x - 4, p4.y - 2, 8, 4, 0,
                                        360);
                            }
                            ball.paint(graphics);
                            paintAll(graphics);
                            break;
                        default :
                            paintWorld(graphics);
                            ball.paint(graphics);
                            paintAll(graphics);
                            break;
                    }
                }
                break;
            case 14 :
                needsRedraw = true;
                if (ballHolder != null && ballHolder.heldItem != null) {
                    ballHolder.heldItem = null;
                    ballHolder.lastAnimation = -1;
                    ballHolder.setAction((byte) (ballHolder.state % 8));
                    ballHolder.busy = false;
                    ballHolder = null;
                    ball.setAction((byte) 0);
                    ball.updateDelay = 20;
                    ball.holder = null;
                    lastKey = -10000;
                }
                // Same wait as the other restarts; on confirm the ball goes straight to a keeper
                // and play resumes.
                if (ball.holder != null && isInView(ball.position)
                        || lastKey != 8 && lastKey != -6 && lastKey != 53) {
                    clearKeys();
                    stateFrames = 0;
                    setFocus(aimPos.x, aimPos.y);
                    ball.update(-1);
                    ball.updateDelay = 20;
                    for (int i = 0; i < 10; i++) {
                        leftPlayers[i].reactionTime = 500;
                        leftPlayers[i].update(-1);
                        rightPlayers[i].reactionTime = 500;
                        rightPlayers[i].update(-1);
                    }
                    if (draw && needsRedraw) {
                        needsRedraw = false;
                        if (ball.holder != null && isInView(ball.position)) {
                            paintWorld(graphics);
                            paintAll(graphics);
                            ball.paint(graphics);
                            break;
                        }
                        if (!getText(0, 3, -1, -1).equals(lastShownText)) {
                            paintWorld(graphics);
                            ball.paint(graphics);
                            paintAll(graphics);
                            playMusic(3, 1);
                            drawButton(graphics, getText(0, 3, -1, -1), 0, 1, 8,
                                    0, 0x448843, 132, 14, 0, 0, false);
                        }
                    }
                    break;
                }
                lastKey = -10000;
                stateFrames = 1;
                // (currentSide + 1) % 2 selects the keeper: with currentSide 0 the ball goes to
                // keepers[1], the away keeper.
                ball.position.copyFrom(keepers[(currentSide + 1) % 2].position);
                ball.place(ball.position, new Point2D());
                ball.setAction((byte) 0);
                ball.updateDelay = 0;
                keepers[(currentSide + 1) % 2].setHasBall(true);
                lastShownText = "";
                setMode((byte) 8);
                return;
            case 15 :
                switch (stateFrames) {
                    case 1 : {
                        needsRedraw = true;
                        if (ballHolder != null && ballHolder.heldItem != null) {
                            ballHolder.heldItem = null;
                            ballHolder.lastAnimation = -1;
                            ballHolder.setAction((byte) (ballHolder.state % 8));
                            ballHolder.busy = false;
                            ballHolder = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        // Confirm with the ball free starts the goal sequence: the side is chosen
                        // by the ball's end, the side credited with the goal gets action 56 and
                        // the other 57, and the ball goes to the centre spot.
                        if (ball.holder == null
                                && (lastKey == 8 || lastKey == -6
                                        || lastKey == 53)) {
                            lastKey = -10000;
                            if (world.ballOffset > 0) {
                                currentSide = 0;
                                rightKeeper.setAction((byte) 1);
                                for (int i = 0; i < 10; i++) {
                                    leftPlayers[i].setAction((byte) 56);
                                    rightPlayers[i].setAction((byte) 57);
                                }
                            } else {
                                currentSide = 1;
                                leftKeeper.setAction((byte) 1);
                                for (int i = 0; i < 10; i++) {
                                    leftPlayers[i].setAction((byte) 57);
                                    rightPlayers[i].setAction((byte) 56);
                                }
                            }
                            ball.position.copyFrom(world.centerSpot);
                            ball.place(ball.position, new Point2D());
                            ball.setAction((byte) 0);
                            ball.updateDelay = 0;
                            stateFrames = 1;
                            return;
                        }
                        clearKeys();
                        stateFrames = 0;
                        // While waiting, a ball beyond ±512000 along the pitch is released.
                        if (Math.abs(world.axisAlong(ball.position)) > 512000) {
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        ball.update(-1);
                        ball.updateDelay = 20;
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(-1);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(-1);
                        }
                        break;
                    }
                    default : {
                        needsRedraw = true;
                        // Each frame the view moves by (-4, +2) or (+4, -2) until the ball offset
                        // is within ±20000 or confirm is held; then currentSide flips, so after a
                        // goal credited to score[0] side 1 kicks off.
                        if (world.ballOffset > 0) {
                            aimPos.x -= 4;
                            aimPos.y += 2;
                        } else {
                            aimPos.x += 4;
                            aimPos.y -= 2;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].update(-1);
                            rightPlayers[i].update(-1);
                        }
                        if (Math.abs(world.ballOffset) >= 20000 && lastKey != 8
                                && lastKey != 53 && lastKey != -6) {
                            break;
                        }
                        lastShownText = "";
                        currentSide = (byte) ((currentSide + 1) % 2);
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 0 :
                            if (ball.holder != null && isInView(ball.position)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                break;
                            }
                            if (!getText(0, 8, -1, -1).equals(lastShownText)) {
                                paintWorld(graphics);
                                ball.paint(graphics);
                                paintAll(graphics);
                                drawButton(graphics, getText(0, 8, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                                // The goal is counted here, in the paint branch, and only once:
                                // lastShownText is set to the banner right after, so later frames
                                // skip this block. A frame run with draw false does not count it;
                                // needsRedraw stays raised, so the next drawn frame does. A
                                // positive ballOffset credits score[0], the home side.
                                if (world.ballOffset > 0) {
                                    score[0] = (byte) (score[0] + 1);
                                } else {
                                    score[1] = (byte) (score[1] + 1);
                                }
                                drawScoreBoard(graphics, true, homeTeam,
                                        score[0], awayTeam, score[1]);
                                lastShownText = getText(0, 8, -1, -1);
                                playMusic(5, 1);
                            }
                            break;
                        default :
                            paintWorld(graphics);
                            paintAll(graphics);
                            break;
                    }
                }
                break;
            // State 16 ends a half or the match: halfEnd still at matchLength >> 1 means half
            // time, and equal to matchLength means full time.
            case 16 :
                if (stateFrames == 1) {
                    needsRedraw = true;
                    clearKeys();
                    pendingAction = 0;
                    playMusic(6, 1);
                    // At full time in a group or single match with a level score, and at every
                    // half time, players only turn to the ball; otherwise the side ahead gets
                    // action 56 and any other side 57, both sides on a knockout draw.
                    if (halfEnd == matchLength) {
                        if (!knockoutStage && score[1] == score[0]) {
                            for (int i = 0; i < 10; i++) {
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                leftPlayers[i].lastAnimation = -1;
                                leftPlayers[i].setAction(
                                        (byte) (0 + Point2D.direction(
                                                leftPlayers[i].position.x,
                                                leftPlayers[i].position.y,
                                                ball.position.x,
                                                ball.position.y)));
                                rightPlayers[i].reactionTime = 500;
                                rightPlayers[i].update(-1);
                                rightPlayers[i].lastAnimation = -1;
                                rightPlayers[i].setAction(
                                        (byte) (0 + Point2D.direction(
                                                rightPlayers[i].position.x,
                                                rightPlayers[i].position.y,
                                                ball.position.x,
                                                ball.position.y)));
                            }
                        } else {
                            for (int i = 0; i < 10; i++) {
                                leftPlayers[i].lastAnimation = -1;
                                leftPlayers[i].setAction(score[0] > score[1]
                                        ? (byte) 56
                                        : (byte) 57);
                                // frame is set to lastFrame after the action is chosen.
                                leftPlayers[i].frame = leftPlayers[i].lastFrame;
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                rightPlayers[i].lastAnimation = -1;
                                rightPlayers[i].setAction(score[0] < score[1]
                                        ? (byte) 56
                                        : (byte) 57);
                                rightPlayers[i].frame = rightPlayers[i].lastFrame;
                                rightPlayers[i].reactionTime = 500;
                                rightPlayers[i].update(-1);
                            }
                        }
                    } else {
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(-1);
                            leftPlayers[i].lastAnimation = -1;
                            leftPlayers[i].setAction(
                                    (byte) (0 + Point2D.direction(
                                            leftPlayers[i].position.x,
                                            leftPlayers[i].position.y,
                                            ball.position.x, ball.position.y)));
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(-1);
                            rightPlayers[i].lastAnimation = -1;
                            rightPlayers[i].setAction(
                                    (byte) (0 + Point2D.direction(
                                            rightPlayers[i].position.x,
                                            rightPlayers[i].position.y,
                                            ball.position.x, ball.position.y)));
                        }
                    }
                } else {
                    // Full-time music: isPaused or a higher away score plays track 7, anything
                    // else track 8. None is chosen at half time or while musicPlaying is not 0.
                    if (halfEnd != matchLength >> 1 && musicPlaying == 0) {
                        if (isPaused) {
                            playMusic(7, 1);
                        } else if (score[1] > score[0]) {
                            playMusic(7, 1);
                        } else {
                            playMusic(8, 1);
                        }
                    }
                    if ((key = pollKey()) == 8 || key == -6 || key == 53) {
                        // Half time: the clock resumes at matchLength >> 1 minutes, halfEnd moves
                        // on to full time, the teams change ends and side 0 kicks off.
                        if (halfEnd == matchLength >> 1) {
                            // Half time: start the second half
                            elapsedSeconds = 0;
                            elapsedMinutes = (byte) (matchLength >> 1);
                            halfEnd = matchLength;
                            swapSides();
                            currentSide = 0;
                            playMusic(3, 1);
                            setMode((byte) 9);
                            return;
                        }
                        elapsedSeconds = 0;
                        elapsedMinutes = 0;
                        // A knockout draw goes to the shoot-out with its counters cleared.
                        if (knockoutStage && score[1] == score[0]) {
                            stateStep = 0;
                            kickCount = 0;
                            setMode((byte) 17);
                            return;
                        }
                        switch (gameMode) {
                            case 0 :
                                // Group rounds 0 to 2 record the player's match against
                                // groupTeams[cupRound + 1], passing the away score first; later
                                // rounds advance the bracket. stateStep -2 is set after setMode and
                                // tells state 19 or 20 to release the match resources in its step
                                // 2.
                                if (cupRound < 3) {
                                    // Group round n records the result against groupTeams[n + 1]:
                                    // round 0 against the second team, round 2 against the fourth.
                                    recordMatch(score[1], score[0], 0,
                                            cupRound + 1);
                                    setMode((byte) 19);
                                    stateStep = -2;
                                    return;
                                }
                                advanceBracket(score[1], score[0]);
                                setMode((byte) 20);
                                stateStep = -2;
                                return;
                            case 1 :
                                // gameMode 1 returns through changeState(0), also with
                                // stateStep -2.
                                changeState((byte) 0);
                                stateStep = -2;
                                break;
                            default :
                                break;
                        }
                        return;
                    }
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    if (!getText(0, halfEnd == matchLength >> 1 ? 6 : 7, -1, -1)
                            .equals(lastShownText)) {
                        paintWorld(graphics);
                        ball.paint(graphics);
                        paintAll(graphics);
                        drawScoreBoard(graphics, false, homeTeam, score[0],
                                awayTeam, score[1]);
                        drawButton(graphics,
                                getText(0, halfEnd == matchLength >> 1 ? 6 : 7,
                                        -1, -1),
                                0, 1, 8, 0, 0x448843, 132, 14, 0, 0, false);
                    }
                }
                break;
            case 17 :
                // Penalty shoot-out
                switch (stateStep) {
                    case 0 :
                        // kickResults holds one result per kick as [pair][kicker]: -1 not taken, 1
                        // scored, 0 missed. Its 20 rows allow kickCount values 0 to 39.
                        if (kickResults == null) {
                            kickResults = new byte[20][2];
                            for (int i = 0; i < 20; i++) {
                                kickResults[i][0] = -1;
                                kickResults[i][1] = -1;
                            }
                        }
                        // swapSides before every kick exchanges teams and scores, so the kicking
                        // team is always home and its tally is score[0]; playerSide swaps too, so
                        // the human's side alternates between kicker and the other list.
                        swapSides();
                        loadTeams((byte) -1);
                        // Every kick is taken from 14 and 7 pixels off the away goal point.
                        aimPos.set(world.awayGoal.x - 14, world.awayGoal.y + 7);
                        ball.position.copyFrom(aimPos);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.updateDelay = 0;
                        ball.holder = null;
                        setFocus(aimPos.x, aimPos.y);
                        ball.update(-1);
                        ball.updateDelay = 20;
                        secondPass = false;
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        currentSide = 0;
                        stateStep = 1;
                        stateFrames = 0;
                        clearKeys();
                        break;
                    case 1 :
                        // Step 1 plays the kick until updateSetPiece reports 1. menuCursor is
                        // cleared so step 2 starts with no result.
                        if (updateSetPiece(graphics, draw) == 1) {
                            stateStep = 2;
                            menuCursor = 0;
                            stateFrames = 0;
                        }
                        // -6 during the kick opens the pause menu; screenState stays 17.
                        if (lastKey == -6) {
                            changeState((byte) 13);
                            clearKeys();
                            return;
                        }
                        break;
                    case 2 : {
                        // updateOpenPlay's value decides the kick. A value that moves away from 2
                        // records a goal (menuCursor kept at 2), and a value of 1 records a miss.
                        // Either way stateStep 3 follows.
                        byte old = menuCursor;
                        menuCursor = (byte) updateOpenPlay(graphics, draw);
                        if (menuCursor != old && old == 2) {
                            menuCursor = 2;
                            stateStep = 3;
                            stateFrames = 0;
                            return;
                        }
                        if (menuCursor == 1) {
                            menuCursor = 1;
                            stateStep = 3;
                            stateFrames = 0;
                            return;
                        }
                        break;
                    }
                    case 3 :
                        // This block paints the outcome directly, whether or not draw is set, and
                        // stores it in kickResults.
                        if (stateFrames == 1) {
                            clearKeys();
                            // The kick just taken is recorded first. Every goal in the shoot-out
                            // is added to score[0].
                            if (menuCursor == 2) {
                                // Example: kickCount 5 is pair 2, second kicker, so row 2 column 1
                                // is written.
                                kickResults[kickCount / 2][kickCount % 2] = 1;
                                score[0] = (byte) (score[0] + 1);
                            } else {
                                kickResults[kickCount / 2][kickCount % 2] = 0;
                            }
                            // The shoot-out can end only after the second kick of a pair (odd
                            // kickCount), from the fifth pair on (kickCount / 2 > 3), and only when the
                            // scores differ. kickCount 9 is the second kick of pair 4, so five kicks
                            // each is the earliest finish. Level scores continue one pair at a
                            // time.
                            if (kickCount % 2 == 1 && kickCount / 2 > 3
                                    && Math.abs(score[0] - score[1]) > 0) {
                                Object o = null;
                                String homeTeamName;
                                if (score[0] < score[1]) {
                                    homeTeamName = getText(6, awayTeam, -1, -1);
                                } else {
                                    homeTeamName = getText(6, homeTeam, -1, -1);
                                }
                                drawButton(graphics,
                                        new StringBuffer()
                                                .append(getText(0, 10, -1, -1))
                                                .append(" ").append(homeTeamName)
                                                .toString(),
                                        0, 1, 8, 0, 0x448843, 132, 14, 0, 0,
                                        false);
                                drawScoreBoard(graphics, false, homeTeam,
                                        score[0], awayTeam, score[1]);
                                if (isPaused) {
                                    playMusic(7, 1);
                                    break;
                                }
                                if (score[0] < score[1]) {
                                    playMusic(7, 1);
                                    break;
                                }
                                playMusic(8, 1);
                                break;
                            }
                            // The board lists the two teams in swapped order on even kickCount
                            // values.
                            if (menuCursor == 2) {
                                drawButton(graphics, getText(0, 8, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            } else {
                                drawButton(graphics, getText(0, 9, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            if (kickCount % 2 != 0) {
                                drawScoreBoard(graphics, false, homeTeam,
                                        score[0], awayTeam, score[1]);
                                break;
                            }
                            drawScoreBoard(graphics, false, awayTeam, score[1],
                                    homeTeam, score[0]);
                            break;
                        }
                        // After the result is shown, wait for a confirm key.
                        lastKey = pollKey();
                        if (lastKey != -6 && lastKey != 8 && lastKey != 53) {
                            break;
                        }
                        // The same end test as above decides whether confirm finishes the
                        // shoot-out or moves on to the next kick with kickCount + 1.
                        if (kickCount % 2 == 1 && kickCount / 2 > 3
                                && Math.abs(score[0] - score[1]) > 0) {
                            // gameMode 0 advances the bracket with the away score first; other
                            // modes return through the loader.
                            if (gameMode == 0) {
                                advanceBracket(score[1], score[0]);
                                setMode((byte) 20);
                                stateStep = -2;
                            } else {
                                changeState((byte) 0);
                                stateStep = -2;
                            }
                            // kickResults goes back to null so the next shoot-out allocates a fresh
                            // table.
                            for (int i = 0; i < 20; i++) {
                                kickResults[i][0] = -1;
                                kickResults[i][1] = -1;
                            }
                            kickResults = null;
                            return;
                        }
                        kickCount++;
                        stateStep = 0;
                        break;
                    default :
                        break;
                }
                break;
            // State 19 is the group table. Step 2 frees the last match's resources when stateStep
            // is -2 and restores the player's team from groupTeams[0]. Step 3 advances cupRound,
            // updates the table and saves progress.
            case 19 :
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        resetProgress();
                        break;
                    case 2 :
                        needsRedraw = true;
                        if (stateStep == -2) {
                            // false keeps the cup data; only the match objects are freed.
                            releaseResources(false);
                            stateStep = 0;
                        }
                        gameMode = 0;
                        ensureImageLoaded(2);
                        ensureImageLoaded(19);
                        ensureImageLoaded(10);
                        // Before the first round cupRound is -1, so homeTeam keeps the team just
                        // picked.
                        if (cupRound >= 0) {
                            homeTeam = groupTeams[0];
                        }
                        awayTeam = -1;
                        homeFormation = -1;
                        awayFormation = -1;
                        knockoutStage = false;
                        break;
                    case 3 : {
                        needsRedraw = true;
                        // cupRound moves on here, so each entry into screenState 19 is one round
                        // later.
                        cupRound++;
                        switch (cupRound) {
                            case 0 : {
                                int picked = 0;
                                // When newCup is false, the random group draw and the
                                // simulated results are skipped and only the opponent lookup runs.
                                // It is set true after the saves below.
                                if (newCup) {
                                    // Draw three distinct opponents for the group
                                    groupTeams = new byte[4];
                                    groupTeams[0] = homeTeam;
                                    do {
                                        // The modulo keeps the pick inside the team list.
                                        // Candidates already in groupTeams[0..picked] are
                                        // rejected, including the player's own team, so the list
                                        // needs at least four teams or this loop never ends.
                                        byte candidate = (byte) (randomBelow(
                                                Texts.teamData.length)
                                                % Texts.teamData.length);
                                        int unique = 1;
                                        for (int i = 0; i <= picked; i++) {
                                            if (groupTeams[i] == candidate) {
                                                unique = 0;
                                            }
                                        }
                                        if (unique != 0) {
                                            picked++;
                                            groupTeams[picked] = candidate;
                                        }
                                    } while (picked < 3);
                                    groupTable = new byte[4][7];
                                    for (int i = 0; i < 4; i++) {
                                        for (int j = 0; j < 7; j++) {
                                            groupTable[i][j] = 0;
                                        }
                                    }
                                }
                                // Round 0's opponent is groupTeams[1], with its strength value
                                // from data column 4.
                                awayTeam = groupTeams[1];
                                awayFormation = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            }
                            // Between the player's rounds the other pairs are simulated with 0 to
                            // 3 goals a side: teams 2 and 3, then 1 and 3, then 1 and 2. With the
                            // player's matches against 1, 2 and 3, every pair meets once.
                            case 1 :
                                if (newCup) {
                                    recordMatch(randomBelow(4), randomBelow(4), 2,
                                            3);
                                }
                                awayTeam = groupTeams[2];
                                awayFormation = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            case 2 :
                                if (newCup) {
                                    recordMatch(randomBelow(4), randomBelow(4), 1,
                                            3);
                                }
                                awayTeam = groupTeams[3];
                                awayFormation = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            case 3 :
                                if (newCup) {
                                    recordMatch(randomBelow(4), randomBelow(4), 1,
                                            2);
                                }
                                // After the last round, pickBestTeam gives the top two as indexes
                                // into groupTeams, the second call excluding the first. Index 0
                                // is the player, so if neither is 0 the run is over.
                                groupWinner = pickBestTeam((byte) -1);
                                groupRunnerUp = pickBestTeam(groupWinner);
                                break;
                            default :
                                break;
                        }
                        // Progress is saved with cupRound one below its live value, so a resumed
                        // run re-enters this step for the same round: a live 2 is stored as 1. If
                        // the player missed the top two, cupRound is first set to 0 and is stored
                        // as -1, no run. rowIndex2 restores the live value after the saves.
                        byte rowIndex2 = cupRound;
                        if (cupRound == 3 && groupWinner != 0 && groupRunnerUp != 0) {
                            cupRound = 0;
                        }
                        cupRound--;
                        saveRecord(1);
                        saveRecord(2);
                        saveRecord(3);
                        saveRecord(4);
                        saveRecord(5);
                        saveRecord(6);
                        newCup = true;
                        cupRound = rowIndex2;
                        break;
                    }
                    default :
                        switch (pollKey()) {
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                // After round 3 the run ends unless index 0 made the top two;
                                // otherwise the bracket follows. Earlier rounds go on to the next
                                // match card.
                                if (cupRound == 3) {
                                    if (groupWinner != 0 && groupRunnerUp != 0) {
                                        changeState((byte) 0);
                                        stateStep = -2;
                                        return;
                                    }
                                    setMode((byte) 20);
                                    stateStep = -2;
                                    return;
                                }
                                setMode((byte) 2);
                                return;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 1 :
                        case 2 :
                            drawLoadingBar(graphics, 3, 0, true,
                                    getText(4, 2, -1, -1));
                            break;
                        case 3 : {
                            drawBackground(graphics);
                            // Rounds in progress use title entry 0; after the last round the title
                            // is entry 9 or 10, by whether index 0 is in the top two.
                            if (cupRound < 3) {
                                drawButton(graphics, getText(2, 4, 0, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            } else if (groupWinner != 0 && groupRunnerUp != 0) {
                                drawButton(graphics, getText(2, 4, 10, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            } else {
                                drawButton(graphics, getText(2, 4, 9, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            int s8 = 0;
                            int k2 = 0;
                            int i2 = 22;
                            graphics.setColor(0xFFFFFF);
                            int k3 = 0;
                            int k4 = 0;
                            // Group standings table
                            graphics.setColor(0xA7B062);
                            graphics.fillRect(offsetX + 0 + 2, offsetY + 22 + 3,
                                    127, 102);
                            graphics.setColor(0xFFFFFF);
                            // Column lines at x 44, 61, 78, 95 and 112 separate the names from the
                            // five number columns centred at 52 to 120.
                            graphics.drawLine(offsetX + 44, offsetY + 22 + 2,
                                    offsetX + 44, offsetY + 22 + 108 - 4);
                            graphics.drawLine(offsetX + 44 + 17, offsetY + 22 + 2,
                                    offsetX + 44 + 17, offsetY + 22 + 108 - 4);
                            graphics.drawLine(offsetX + 44 + 34, offsetY + 22 + 2,
                                    offsetX + 44 + 34, offsetY + 22 + 108 - 4);
                            graphics.drawLine(offsetX + 44 + 51, offsetY + 22 + 2,
                                    offsetX + 44 + 51, offsetY + 22 + 108 - 4);
                            graphics.drawLine(offsetX + 44 + 68, offsetY + 22 + 2,
                                    offsetX + 44 + 68, offsetY + 22 + 108 - 4);
                            graphics.drawRect(offsetX + 0 + 2, offsetY + 22 + 3,
                                    127, 102);
                            i2 += 10;
                            drawSpacedText(graphics, getText(2, 4, 1, -1), 6, 28,
                                    0, -1);
                            drawSpacedText(graphics, getText(2, 4, 2, -1), 52, 28,
                                    2, 1);
                            drawSpacedText(graphics, getText(2, 4, 3, -1), 69, 28,
                                    2, 1);
                            drawSpacedText(graphics, getText(2, 4, 4, -1), 86, 28,
                                    2, 1);
                            drawSpacedText(graphics, getText(2, 4, 5, -1), 103,
                                    28, 2, 1);
                            drawSpacedText(graphics, getText(2, 4, 8, -1), 120,
                                    28, 2, 1);
                            i2 += 8;
                            graphics.drawLine(offsetX + 0 + 2, offsetY + 40 + 12,
                                    offsetX + 132 - 2, offsetY + 40 + 12);
                            int li2 = 0;
                            // One row per team, 18 pixels apart from y 58. Names are cut to 7
                            // characters to fit the first column; columns 4 and 5 of groupTable
                            // are not shown.
                            for (int i = 0; i < 4; i++) {
                                i2 += 18;
                                String name;
                                if ((name = getText(6, groupTeams[i], -1, -1))
                                        .length() > 7) {
                                    name = name.substring(0, 7);
                                }
                                drawSpacedText(graphics, name, 4, i2, 2, -1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(groupTable[i][0])
                                                .toString(),
                                        52, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(groupTable[i][1])
                                                .toString(),
                                        69, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(groupTable[i][2])
                                                .toString(),
                                        86, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(groupTable[i][3])
                                                .toString(),
                                        103, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(groupTable[i][6])
                                                .toString(),
                                        120, i2, 2, 1);
                            }
                            // After the last round the top two are listed at y 148 and 162.
                            if (cupRound == 3) {
                                drawButton(graphics,
                                        new StringBuffer()
                                                .append(getText(6,
                                                        groupTeams[groupWinner],
                                                        -1, -1))
                                                .append(" ")
                                                .append(getText(2, 4, 11, -1))
                                                .toString(),
                                        2, 1, 9, 1, 0x448843, 132, 14, 0, 148,
                                        false);
                                drawButton(graphics,
                                        new StringBuffer()
                                                .append(getText(6,
                                                        groupTeams[groupRunnerUp],
                                                        -1, -1))
                                                .append(" ")
                                                .append(getText(2, 4, 11, -1))
                                                .toString(),
                                        2, 1, 9, 1, 0x448843, 132, 14, 0, 162,
                                        false);
                            }
                            break;
                        }
                        default :
                            break;
                    }
                }
                break;
            // State 20 is the knockout bracket, laid out and saved like state 19, with cupRound -
            // 3 as the round.
            case 20 :
                switch (stateFrames) {
                    case 1 :
                        needsRedraw = true;
                        resetProgress();
                        break;
                    case 2 :
                        needsRedraw = true;
                        if (stateStep == -2) {
                            // The group is over, so its table is dropped before the match objects.
                            groupTable = null;
                            releaseResources(false);
                            stateStep = 0;
                        }
                        gameMode = 0;
                        // cupRound - 3 is the knockout round: 0 is the round of eight and 3 the
                        // final. From 4 on, image 23 is loaded in place of 10 for the trophy
                        // screen.
                        if (cupRound - 3 < 4) {
                            ensureImageLoaded(2);
                            ensureImageLoaded(19);
                            ensureImageLoaded(10);
                        } else {
                            ensureImageLoaded(2);
                            ensureImageLoaded(19);
                            ensureImageLoaded(23);
                        }
                        if (cupRound >= 0) {
                            homeTeam = groupTeams[0];
                        }
                        awayTeam = -1;
                        homeFormation = -1;
                        awayFormation = -1;
                        knockoutStage = true;
                        break;
                    case 3 : {
                        switch (cupRound) {
                            case 3 :
                                if (newCup) {
                                    // Build the knockout bracket: 8, 4, 2 and 1 slots
                                    bracketSlots = new byte[4][];
                                    int size = 8;
                                    for (int i = 0; i < 4; i++) {
                                        bracketSlots[i] = new byte[size];
                                        for (int j = 0; j < bracketSlots[i].length; j++) {
                                            bracketSlots[i][j] = -1;
                                        }
                                        size /= 2;
                                    }
                                    // groupWinner goes into one of slots 0 to 3
                                    // and the runner-up into one of slots 4 to 7, so the two can
                                    // meet only in the final.
                                    int positionX = randomBelow(4);
                                    bracketSlots[cupRound - 3][positionX] = groupTeams[groupWinner];
                                    int positionY = randomBelow(4) + 4;
                                    bracketSlots[cupRound - 3][positionY] = groupTeams[groupRunnerUp];
                                    // playerSlot is the player's slot in the current round. This
                                    // path assumes the player, index 0, is one of the top two;
                                    // groupWinner 0 means he won the group.
                                    if (groupWinner == 0) {
                                        playerSlot = (byte) positionX;
                                        groupRunnerUp = 0;
                                    } else {
                                        playerSlot = (byte) positionY;
                                        groupRunnerUp = 1;
                                    }
                                    // The other six slots are filled from teams outside the group,
                                    // each drawn at random and removed from the pool so none
                                    // repeats.
                                    Vector numbers = new Vector();
                                    for (int i = 0; i < Texts.teamData.length; i++) {
                                        int dontUse = 0;
                                        for (int j = 0; j < 4; j++) {
                                            if (groupTeams[j] == i) {
                                                dontUse = 1;
                                            }
                                        }
                                        if (dontUse == 0) {
                                            numbers.addElement(new Integer(i));
                                        }
                                    }
                                    int i = 0;
                                    do {
                                        // randomBelow is called on every pass, also for the two
                                        // filled slots, so the pool must still hold a team on the
                                        // last pass.
                                        int index = randomBelow(numbers.size());
                                        if (bracketSlots[cupRound - 3][i] == -1) {
                                            bracketSlots[cupRound - 3][i] = (byte) ((Integer) numbers
                                                    .elementAt(index)).intValue();
                                            numbers.removeElementAt(index);
                                        }
                                    } while (++i < 8);
                                }
                                // homeTeam is read back from the player's bracket slot.
                                homeTeam = bracketSlots[cupRound - 3][playerSlot];
                                // Pairs are slots 2k and 2k+1: slot 5 meets slot 4, and slot 2
                                // meets slot 3.
                                if (playerSlot % 2 == 0) {
                                    awayTeam = bracketSlots[cupRound - 3][playerSlot + 1];
                                } else {
                                    awayTeam = bracketSlots[cupRound - 3][playerSlot - 1];
                                }
                                homeFormation = (byte) Integer
                                        .parseInt(Texts.teamData[homeTeam][4]);
                                awayFormation = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                needsRedraw = true;
                                break;
                            default : {
                                int i = 0;
                                int slotCount;
                                // Rows 1 and 2 need simulated winners for the pairs the player was
                                // not in; row 0 is built whole above, and row 3 only by
                                // advanceBracket.
                                switch (cupRound - 3) {
                                    case 1 :
                                        slotCount = 4;
                                        break;
                                    case 2 :
                                        slotCount = 2;
                                        break;
                                    default :
                                        slotCount = -1;
                                        break;
                                }
                                if (slotCount > 0) {
                                    // Unplayed matches of the previous round get a random winner
                                    for (int k = 0; k < slotCount; k++) {
                                        if (bracketSlots[cupRound - 3][k] == -1) {
                                            if (randomBelow(2) == 1) {
                                                // A coin flip picks which of the two feeder slots
                                                // goes through.
                                                bracketSlots[cupRound - 3][k] = bracketSlots[cupRound - 3 - 1][k * 2];
                                            } else {
                                                bracketSlots[cupRound - 3][k] = bracketSlots[cupRound - 3 - 1][k * 2 + 1];
                                            }
                                        }
                                    }
                                    // playerSlot -1 means the player is out; only the simulated
                                    // winners are filled in then.
                                    if (playerSlot != -1) {
                                        homeTeam = bracketSlots[cupRound - 3][playerSlot];
                                        if (playerSlot % 2 == 0) {
                                            awayTeam = bracketSlots[cupRound - 3][playerSlot + 1];
                                        } else {
                                            awayTeam = bracketSlots[cupRound - 3][playerSlot - 1];
                                        }
                                        homeFormation = (byte) Integer
                                                .parseInt(Texts.teamData[homeTeam][4]);
                                        awayFormation = (byte) Integer
                                                .parseInt(Texts.teamData[awayTeam][4]);
                                    }
                                }
                                break;
                            }
                        }
                        // The value saved is the one cupRound had on entry, or -1 once the player
                        // is out or past the final (cupRound - 3 > 2). The live value stays one
                        // higher. For example, entering the round of eight at 3 saves 3 and
                        // continues with 4.
                        cupRound++;
                        byte rowIndex2 = cupRound;
                        cupRound--;
                        if (playerSlot == -1 || cupRound - 3 > 2) {
                            cupRound = -1;
                        }
                        saveRecord(1);
                        saveRecord(2);
                        saveRecord(3);
                        saveRecord(4);
                        saveRecord(5);
                        saveRecord(6);
                        newCup = true;
                        cupRound = rowIndex2;
                        // groupRunnerUp is reused as the bracket half drawn below and is set to 0 here.
                        groupRunnerUp = 0;
                        needsRedraw = true;
                        break;
                    }
                    default :
                        switch (pollKey()) {
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                // Play goes on while the player is still in and the final row has
                                // not been passed; otherwise the cup is cleared and the loader
                                // returns to the main menu.
                                if (playerSlot != -1 && cupRound - 3 <= 3) {
                                    setMode((byte) 2);
                                    return;
                                }
                                cupRound = -1;
                                changeState((byte) 0);
                                stateStep = -2;
                                return;
                            case 2 :
                            case 52 :
                                playMusic(1, 1);
                                break;
                            case 5 :
                            case 54 :
                                playMusic(1, 1);
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && needsRedraw) {
                    needsRedraw = false;
                    switch (stateFrames) {
                        case 1 :
                        case 2 :
                            drawLoadingBar(graphics, 3, 0, true,
                                    getText(4, 2, -1, -1));
                            break;
                        default : {
                            drawBackground(graphics);
                            int li = 0;
                            if (playerSlot != -1) {
                                drawButton(graphics,
                                        getText(0, 14 + (cupRound - 3), 0, -1),
                                        0, 1, 8, 0, 0x448843, 132, 14, 0, 0,
                                        false);
                            } else {
                                drawButton(graphics, getText(0, 11, 0, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            // With the final won, the screen shows the trophy image if loaded and
                            // the winner's image at (58, 83).
                            if (cupRound - 3 >= 4 && playerSlot != -1) {
                                // Cup won: trophy and winner
                                drawBackground(graphics);
                                if (images[23] != null) {
                                    drawImageFrame(graphics, 23,
                                            66 - images[23].getWidth() / 2,
                                            88 - images[23].getHeight() / 2, -1);
                                }
                                drawImageFrame(graphics, 19, 58, 83, homeTeam);
                                if (cupRound - 3 > 3) {
                                    drawButton(graphics, getText(0, 18, 0, -1), 0,
                                            1, 8, 0, 0x448843, 132, 14, 0, 0,
                                            false);
                                    drawButton(graphics,
                                            getText(6, homeTeam, -1, -1), 0, 1, 8,
                                            1, 0xC7D962, 132, 14, 0, 160, false);
                                }
                                break;
                            }
                            graphics.setClip(offsetX, offsetY, 132, 176);
                            graphics.setColor(0);
                            int li2 = 0;
                            // Connector lines: the two slots of each pair are joined by a
                            // horizontal line at the top of their verticals.
                            for (int i = 0; i < 8; i++) {
                                graphics.drawLine(offsetX + 14 * (i + 1),
                                        offsetY + 126, offsetX + 14 * (i + 1),
                                        offsetY + 151);
                                if (i % 2 == 0) {
                                    graphics.drawLine(offsetX + 14 * (i + 1),
                                            offsetY + 126, offsetX + 14 * (i + 2),
                                            offsetY + 126);
                                }
                            }
                            for (int i = 0; i < 4; i++) {
                                graphics.drawLine(offsetX + 26 * (i + 1),
                                        offsetY + 101, offsetX + 26 * (i + 1),
                                        offsetY + 126);
                                if (i % 2 == 0) {
                                    graphics.drawLine(offsetX + 26 * (i + 1),
                                            offsetY + 101, offsetX + 26 * (i + 2),
                                            offsetY + 101);
                                }
                            }
                            for (int i = 0; i < 2; i++) {
                                graphics.drawLine(offsetX + 44 * (i + 1),
                                        offsetY + 76, offsetX + 44 * (i + 1),
                                        offsetY + 101);
                                if (i % 2 == 0) {
                                    graphics.drawLine(offsetX + 44 * (i + 1),
                                            offsetY + 76, offsetX + 44 * (i + 2),
                                            offsetY + 76);
                                }
                            }
                            int round = -1;
                            int ly = 0;
                            int slots = 16;
                            // Row i holds 8, 4, 2, 1 slots spaced 132 / (slots + 1), which gives
                            // 14, 26, 44 and 66 and matches the lines above. Sprites start 8 left
                            // of each slot at y 146, 121, 96 and 71.
                            for (int i = 0; i < 4; i++) {
                                round++;
                                ly++;
                                slots /= 2;
                                int spacing = 132 / (slots + 1);
                                for (int j = 0; j < slots; j++) {
                                    // groupRunnerUp is 0 here, so j indexes the row directly.
                                    if (bracketSlots[round][j + groupRunnerUp * slots] != -1) {
                                        drawImageFrame(graphics, 19,
                                                spacing * (j + 1) - 8,
                                                176 - 25 * ly - 5,
                                                bracketSlots[round][j + groupRunnerUp * slots]);
                                    }
                                    // Cross out teams that did not go through; the final has no
                                    // next round.
                                    if (round < 3 && bracketSlots[round + 1][(j + groupRunnerUp * slots) / 2] != -1
                                            && bracketSlots[round + 1][(j + groupRunnerUp * slots) / 2]
                                                    != bracketSlots[round][j + groupRunnerUp * slots]) {
                                        graphics.setColor(0xFF0000);
                                        graphics.drawLine(
                                                offsetX + spacing * (j + 1) - 8,
                                                offsetY + (176 - 25 * ly) - 5,
                                                offsetX + spacing * (j + 1) + 8,
                                                offsetY + (176 - 25 * ly) + 5);
                                        graphics.drawLine(
                                                offsetX + spacing * (j + 1) - 8,
                                                offsetY + (176 - 25 * ly) + 5,
                                                offsetX + spacing * (j + 1) + 8,
                                                offsetY + (176 - 25 * ly) - 5);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                break;
            default :
                break;
        }
        // Corner icons by sub-state: none during open play; only the left one on the card,
        // walk-out, kick-off, goal and end screens, and on restart banners while stateFrames is 0.
        switch (screenState) {
            case 1 :
            case 3 :
            case 4 :
                if (stateFrames > 0) {
                    drawLeftSoftkey(graphics);
                    drawRightSoftkey(graphics);
                    return;
                }
                break;
            case 2 :
                if (gameMode != 0) {
                    drawLeftSoftkey(graphics);
                    drawRightSoftkey(graphics);
                    return;
                }
                drawLeftSoftkey(graphics);
                return;
            case 6 :
            case 9 :
            case 15 :
            case 16 :
                drawLeftSoftkey(graphics);
                return;
            case 8 :
                return;
            case 10 :
            case 11 :
            case 12 :
            case 13 :
            case 14 :
                if (stateFrames == 0) {
                    drawLeftSoftkey(graphics);
                    return;
                }
                break;
            case 19 :
            case 20 :
                if (stateFrames > 2) {
                    drawLeftSoftkey(graphics);
                }
                break;
            default :
                break;
        }
    }


	/**
	 * Adds a match result to the league table - Team 1 score - Team 2 score -
	 * Team 1 - Team 2
	 */
	static final void recordMatch(int goalsFor, int goalsAgainst, int teamA, int teamB)
	{
		/* played & goals */
		groupTable[teamA][0]++;
		// Columns: 0 played, 1 wins, 2 draws, 3 losses, 4 goals for, 5 goals against, 6 points,
		// with 3 for a win and 1 each for a draw. Example: recordMatch(2, 1, 0, 1) gives team 0 a
		// win, 3 points and goals 2-1, and team 1 a loss with goals 1-2.
		groupTable[teamB][0]++;
		groupTable[teamA][4] += goalsFor;
		groupTable[teamB][4] += goalsAgainst;
		groupTable[teamA][5] += goalsAgainst;
		groupTable[teamB][5] += goalsFor;

		if (goalsFor > goalsAgainst) /* win */
		{
			groupTable[teamA][6] += 3;
			groupTable[teamA][1]++;
			groupTable[teamB][3]++;
		}
		else if (goalsFor < goalsAgainst) /* loss */
		{
			groupTable[teamB][6] += 3;
			groupTable[teamA][3]++;
			groupTable[teamB][1]++;
		}
		else if (goalsFor == goalsAgainst) /* draw */
		{
			groupTable[teamA][6]++;
			groupTable[teamB][6]++;
			groupTable[teamA][2]++;
			groupTable[teamB][2]++;
		}
	}


	/**
	 * Gets the team with the most points, skipping the given team
	 * 
	 * @param team Ignored team
	 * @return The team with the most points
	 */
	static final byte pickBestTeam(byte team)
	{
		// A later team wins only with more points, or with equal points and a strictly better goal
		// difference, so a full tie keeps the lower index. Example: points 4, 4, 6 and 1 give
		// index 2; with 2 excluded, teams 0 and 1 are split by goal difference.
		byte top; /* team index with highest points */
		byte points; /* points of team w/ highest points */

		/* goal difference */
		byte pointsFor;
		byte pointsAgainst;

		if (team == -1) /* pick team index 0 as the best initially */
		{
			top = 0;
			points = groupTable[0][6];

			pointsFor = groupTable[0][4];
			pointsAgainst = groupTable[0][5];
		}
		else if (team == 0) /* pick team index 1 as the best initially */
		{
			top = 1;
			points = groupTable[1][6];

			pointsFor = groupTable[1][4];
			pointsAgainst = groupTable[1][5];
		}
		else
		{
			top = 0;
			points = groupTable[0][6];

			pointsFor = groupTable[0][4];
			pointsAgainst = groupTable[0][5];
		}

		// Scanning starts after the starting team; with team 0 excluded that is index 2, since
		// index 1 already holds top.
		for (int team2 = top + 1; team2 < 4; team2++)
		{
			if (team2 != team)
			{
				/* team has more points */
				if (points < groupTable[team2][6])
				{
					top = (byte) team2;

					points = groupTable[top][6];
					pointsFor = groupTable[top][4];
					pointsAgainst = groupTable[top][5];
				}
				/* both teams have the same points and a higher goal difference */
				else if (points == groupTable[team2][6] && pointsFor - pointsAgainst < groupTable[team2][4]
						- groupTable[team2][5])
				{
					top = (byte) team2;

					points = groupTable[top][6];
					pointsFor = groupTable[top][4];
					pointsAgainst = groupTable[top][5];
				}
			}
		}

		return top;
	}


	/**
	 * Moves a team to the next round of the cup
	 * 
	 * @param goalsFor
	 *            Goals scored by the team
	 * @param goalsAgainst
	 *            Goals scored by the opposing team
	 */
	static final void advanceBracket(int goalsFor, int goalsAgainst)
	{
		/* win */
		if (goalsFor > goalsAgainst)
		{
			/* the team moves into the slot of the next round */
			bracketSlots[cupRound - 3][playerSlot / 2] = bracketSlots[cupRound - 3 - 1][playerSlot];
			// Slots 2k and 2k+1 feed slot k one round on, so a winner in slot 5 moves to slot 2
			// and keeps being tracked there. Rows cupRound-4 and cupRound-3 are the two rounds, so
			// cupRound must be at least 4.
			playerSlot /= 2;
		}
		else
		{
			/* the opponent in the neighbouring slot moves on */
			if (playerSlot % 2 == 0)
				bracketSlots[cupRound - 3][playerSlot / 2] = bracketSlots[cupRound - 3 - 1][playerSlot + 1];
			else
				bracketSlots[cupRound - 3][playerSlot / 2] = bracketSlots[cupRound - 3 - 1][playerSlot - 1];

			// playerSlot -1 marks the player as out; screenState 20 then only simulates the
			// remaining rows.
			playerSlot = -1;
		}
	}


	/**
	 * Runs one step of a set piece and draws it
	 * 
	 * @param repaint
	 *            Whether the screen is to be drawn
	 * @return 1 once the ball has come to rest, else 0
	 */
	static final int updateSetPiece(Graphics graphics, boolean repaint)
	{
		// Step 1 waits for a confirm key with the ball free, as the other restarts do. On confirm
		// it puts the ball 14 and 7 pixels in front of the goal the side attacks, moves that
		// side's nearest player onto it, readies the keeper and picks a random aim.
		switch (stateFrames)
		{
		case 1:
		{
			needsRedraw = true;

			/* cancel current shot */
			if (ballHolder != null && ballHolder.heldItem != null)
			{
				ballHolder.heldItem = null;
				ballHolder.lastAnimation = -1;
				ballHolder.setAction((byte) (ballHolder.state % 8));
				ballHolder.busy = false;
				ballHolder = null;

				ball.setAction((byte) 0);
				ball.updateDelay = 20;
				ball.holder = null;
				lastKey = -10000;
			}

			setFocus(aimPos.x, aimPos.y);
			if ((ball.holder != null && isInView(ball.position)) || lastKey != 8 && lastKey != -6
					&& lastKey != 53)
			{
				clearKeys();
				stateFrames = 0;

				ball.update(-1);
				ball.updateDelay = 20;

				for (int a = 0; a < 10; a++)
				{
					leftPlayers[a].reactionTime = 500;
					leftPlayers[a].update(-1);
					rightPlayers[a].reactionTime = 500;
					rightPlayers[a].update(-1);
				}
			}
			else
			{
				// In the shoot-out the kick sound plays on confirm; in play it plays when the
				// banner is drawn.
				if (screenState == 17)
					playMusic(3, 1);

				lastKey = -10000;
				stateFrames = 1;

				// set up the kick
				cObject player = null;
				int move = 0;

				switch (currentSide)
				{
				case 0:
				{
					aimPos.set(world.awayGoal.x - 14, world.awayGoal.y + 7);
					ball.position.copyFrom(aimPos);
					ball.place(ball.position, new Point2D());
					ball.setAction((byte) 0);
					ball.updateDelay = 0;

					resetPositions((byte) -1, (byte) -1, false);

					/* setup the player to aim for the ball */
					player = findNearest((byte) -1, (byte) 0, aimPos, 1000);
					player.position.copyFrom(aimPos);
					player.setup(player.index, (byte) 0, (byte) 1, "", null, homeFormation);
					player.targetPos = ball.position;
					player.setAction((byte) 55);

					rightKeeper.setAction((byte) 5);
					rightKeeper.update(-1);

					// move is 0 to 39 and is negated half the time: move 20 puts aimPoint 20 left
					// of and 10 above the keeper's target.
					move = randomBelow(40);

					/* aim up or down in the goal */
					if (randomBelow(2) < 1)
						move = -move;

					aimPoint.set(rightKeeper.targetPos.x - move, rightKeeper.targetPos.y - (move >> 1));
					// aimPos is set 40 and 20 off the keeper's target, where the blinking ring is
					// drawn.
					aimPos.set(rightKeeper.targetPos.x + 40, rightKeeper.targetPos.y - 20);

					break;
				}
				case 1:
				{
					aimPos.set(world.homeGoal.x + 14, world.homeGoal.y - 7);
					ball.position.copyFrom(aimPos);
					ball.place(ball.position, new Point2D());
					ball.setAction((byte) 0);
					ball.updateDelay = 0;

					resetPositions((byte) -1, (byte) -1, false);

					/* setup the player to aim for the ball */
					player = findNearest((byte) -1, (byte) 1, aimPos, 1000);
					player.position.copyFrom(aimPos);
					player.setup(player.index, (byte) 1, (byte) 1, "", null, awayFormation);
					player.targetPos = ball.position;
					player.setAction((byte) 54);

					leftKeeper.setAction((byte) 5);
					leftKeeper.update(-1);

					move = randomBelow(40);

					/* aim up or down in the goal */
					if (randomBelow(2) < 1)
						move = -move;

					aimPoint.set(leftKeeper.targetPos.x - move, leftKeeper.targetPos.y - (move >> 1));
					aimPos.set(leftKeeper.targetPos.x - 40, leftKeeper.targetPos.y + 20);

					break;
				}
				default:
					break;
				}

				setFocus(aimPos.x, aimPos.y);
				// The second reset spares the kicker just placed.
				resetPositions(player.team, player.index, false);
			}
			break;
		}
		case 2:
		{
			needsRedraw = true;

			stateFrames = 1;
			ball.update(-1);

			/* player control */
			if (currentSide == playerSide)
			{
				/* move the aim point over time */
				aimPoint.x += 10 + (kickCount >> 1 << 1);
				// The aim drifts every step. The x step uses kickCount with its low bit cleared, so
				// kickCount 5 adds 14 to x and 7 to y.
				aimPoint.y += 5 + (kickCount >> 1);

				// Only the keeper whose zone holds the ball, or who is in state 4, is updated and
				// clamps the aim; the view goes 10 pixels in front of him.
				if (world.ballOffset < -223800 || leftKeeper.state == 4)
				{
					leftKeeper.update(lastKey);

					/* don't allow the aim point to be behind the goal */
					if (aimPoint.x > leftKeeper.targetPos.x + 40)
						aimPoint.set(leftKeeper.targetPos.x - 40, leftKeeper.targetPos.y - 20);

					setFocus(leftKeeper.targetPos.x + 10, leftKeeper.targetPos.y);
				}
				if (world.ballOffset > 223800 || rightKeeper.state == 4)
				{
					rightKeeper.update(lastKey);

					/* don't allow the aim point to be behind the goal */
					if (aimPoint.x > rightKeeper.targetPos.x + 40)
						aimPoint.set(rightKeeper.targetPos.x - 40, rightKeeper.targetPos.y - 20);

					setFocus(rightKeeper.targetPos.x - 10, rightKeeper.targetPos.y);
				}
			}
			else
			{
				// For the computer side the aim is the keeper's target itself.
				if (world.ballOffset < -223800 || leftKeeper.state == 4)
				{
					aimPoint.set(leftKeeper.targetPos.x, leftKeeper.targetPos.y);

					setFocus(leftKeeper.targetPos.x + 10, leftKeeper.targetPos.y);
				}
				if (world.ballOffset > 223800 || rightKeeper.state == 4)
				{
					aimPoint.set(rightKeeper.targetPos.x, rightKeeper.targetPos.y);
					setFocus(rightKeeper.targetPos.x - 10, rightKeeper.targetPos.y);
				}
			}

			for (int a = 0; a < 10; a++)
			{
				leftPlayers[a].reactionTime = 500;
				leftPlayers[a].update(lastKey);

				rightPlayers[a].reactionTime = 500;
				rightPlayers[a].update(lastKey);
			}

			/* ball has been kicked */
			if (ball.holder != null)
			{
				stateFrames = 2;

				// The view then moves to the kicking side's leader.
				aimPos.copyFrom(activePlayers[currentSide].position);
			}
			break;
		}
		default:
		{
			needsRedraw = true;
			setFocus(aimPos.x, aimPos.y);

			byte state = ball.update(-1);

			if (world.ballOffset < -223800 || leftKeeper.state == 4)
				leftKeeper.update(lastKey);
			if (world.ballOffset > 223800 || rightKeeper.state == 4)
				rightKeeper.update(lastKey);

			for (int a = 0; a < 10; a++)
			{
				leftPlayers[a].update(lastKey);
				rightPlayers[a].update(lastKey);
			}

			// 1 is returned only after the kick, when the ball reports 0; every other path returns
			// 0.
			if (state == 0)
			{
				lastShownText = "";
				return 1;
			}
			break;
		}
		}

		/* render */
		if (repaint && needsRedraw)
		{
			needsRedraw = false;

			switch (stateFrames)
			{
			case 0:
			{
				if (ball.holder != null && isInView(ball.position))
				{
					paintWorld(graphics);
					ball.paint(graphics);
					paintAll(graphics);
				}
				else if (!getText(0, 5, -1, -1).equals(lastShownText))
				{
					paintWorld(graphics);
					ball.paint(graphics);
					paintAll(graphics);

					// In the shoot-out the banner comes with the result panel; elsewhere it comes
					// with the kick sound.
					if (screenState == 17)
						drawShootoutPanel(graphics);
					else
						playMusic(3, 1);

					drawButton(graphics, getText(0, 5, -1, -1), 0, 1, 8, 0, 0x448843, 132, 14, 0, 0,
							false);
				}
				break;
			}
			case 1:
			{
				paintWorld(graphics);

				/* blinking ball marker */
				if (currentSide == playerSide)
				{
					Point2D c = toScreen(aimPos.x + offsetX, aimPos.y + offsetY);
					graphics.setClip(c.x - 10, c.y - 5, 20, 10);

					if (frameToggle == 1)
						graphics.setColor(0x000000);
					else
						graphics.setColor(0xFFFFFF);
					graphics.fillArc(c.x - 10, c.y - 5, 20, 10, 0, 360);

					if (frameToggle == 0)
						graphics.setColor(0x000000);
					else
						graphics.setColor(0xFFFFFF);
					graphics.fillArc(c.x - 4, c.y - 2, 8, 4, 0, 360);
				}
				ball.paint(graphics);
				paintAll(graphics);

				/* draw aiming point */
				if (currentSide == playerSide)
				{
					graphics.setClip(offsetX, offsetY, 132, 176);
					graphics.setColor(0x000000);
					// The aim mark is a 4x10 black bar outlined in white.
					Point2D c = toScreen(aimPoint.x + offsetX, aimPoint.y + offsetY);
					graphics.fillRect(c.x - 2, c.y - 5, 4, 10);
					graphics.setColor(0xFFFFFF);
					graphics.drawRect(c.x - 2, c.y - 5, 4, 10);
				}

				drawBottomIcon(graphics);
				break;
			}
			default:
			{
				paintWorld(graphics);
				ball.paint(graphics);
				paintAll(graphics);

				drawBottomIcon(graphics);
				break;
			}
			}
		}
		return 0;
	}


	/**
	 * Runs one step of open play and draws it
	 * 
	 * @return 0 while play goes on, 1 when the ball is dead, 2 on a goal
	 */
	static final int updateOpenPlay(Graphics graphics, boolean repaint)
	{
		// 0 play on, 1 dead ball, 2 goal. The goal checks further
		// down can overwrite an earlier 2 with 1.
		int result = 0;

		// Event 0 lets the view follow the ball. Events 1, 3 and 4 end the kick unless someone
		// holds the ball and it is in view. Events 6 and 7 count as a goal when ball.state is not
		// 2, and play the goal track.
		switch (ball.update(-1))
		{
		case 0:
			aimPoint.copyFrom(ball.position);
			break;
		case 1:
		case 3:
		case 4:
			if (ball.holder != null && (ball.holder == null || isInView(ball.position)))
				break;
			result = 1;
			break;
		case 6:
			if (ball.state != 2)
			{
				result = 2;
				playMusic(5, 1);
			}
			break;
		case 7:
			if (ball.state != 2)
			{
				result = 2;
				playMusic(5, 1);
			}
			break;
		default:
			break;
		}

		/* follow the loose ball, else the player holding it */
		if (ball.state == 0)
			setFocus(aimPoint.x, aimPoint.y);
		else
			setFocus(ballHolder.position.x, ballHolder.position.y);

		// A keeper who has been settled with the ball for over 500 ms ends the kick as a miss,
		// even if a goal was reported earlier this frame.
		if (world.ballOffset < -223800 || leftKeeper.state == 4)
		{
			leftKeeper.update(lastKey);

			if (ball.state == 2 && leftKeeper.state == 0 && leftKeeper.elapsed > 500)
				result = 1;
		}
		if (world.ballOffset > 223800 || rightKeeper.state == 4)
		{
			rightKeeper.update(lastKey);

			if (ball.state == 2 && rightKeeper.state == 0 && rightKeeper.elapsed > 500)
				result = 1;
		}

		secondPass = false;
		for (int a = 0; a < 10; a++)
		{
			leftPlayers[a].update(lastKey);
			rightPlayers[a].update(lastKey);
		}

		paintWorld(graphics);

		/* draw the ball in front when it is high in the air */
		if (ball.height > 15)
		{
			paintAll(graphics);
			ball.paint(graphics);
		}
		else
		{
			ball.paint(graphics);
			paintAll(graphics);
		}
		return result;
	}


	/**
	 * Draws the shoot-out panel with both teams and their results
	 */
	static final void drawShootoutPanel(Graphics graphics)
	{
		// dy puts the panel top at 51 less image 26's height and 1, so image 26 must be loaded,
		// and kickResults must already exist.
		int dx = offsetX + 4;
		int dy = offsetY + 51 - (images[26].getHeight() + 1);

		graphics.setClip(offsetX, offsetY, 132, 176);

		/* display the background and a frame */
		graphics.setColor(0x000000);
		graphics.fillRect(dx, dy, 124, 85);

		graphics.setColor(0xFFFFFF);
		graphics.drawRect(dx, dy, 124, 85);

		/* separate team display */
		graphics.drawLine(dx, dy + 42, dx + 124, dy + 42);

		// The two teams swap halves on every change of kickCount parity.
		if (kickCount % 2 == 0)
		{
			drawSpacedText(graphics, getText(6, homeTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 42 - 5 + 1, 2, -1);
			drawSpacedText(graphics, getText(6, awayTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 85 - 5 + 1, 2, -1);
			drawImageFrame(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 42 - 5 - 10 - 4, homeTeam);
			drawImageFrame(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 85 - 5 - 10 - 4, awayTeam);
		}
		else
		{
			drawSpacedText(graphics, getText(6, awayTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 42 - 5 + 1, 2, -1);
			drawSpacedText(graphics, getText(6, homeTeam, -1, -1), dx - offsetX + 2, dy - offsetY + 85 - 5 + 1, 2, -1);
			drawImageFrame(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 42 - 5 - 10 - 4, awayTeam);
			drawImageFrame(graphics, 19, dx - offsetX + 20 - 8, dy - offsetY + 85 - 5 - 10 - 4, homeTeam);
		}

		/* draw shoot-out results */
		graphics.setClip(offsetX, offsetY, 132, 176);

		// end becomes the last row used: the first unused row minus one, floored at 0; with all 20
		// rows used it stays 0.
		int end = 0;

		/* find the last result */
		for (int a = 0; a < 20; a++)
		{
			if (kickResults[a][0] == -1)
			{
				end = a;
				break;
			}
		}

		if (--end < 0)
			end = 0;

		/* show the block of five that holds the last result */
		int page = end / 5;

		// Example: with rows 0 to 6 used, end is 6 and page 1, so rows 5 to 9 are shown. With
		// image 19 loaded the boxes start 44 in and are 82 / 7 = 11 wide and 16 apart.
		int x = dx + (images[19] != null ? 44 : 5);
		int w = images[19] != null ? 82 : 119;

		for (int a = page * 5; a < page * 5 + 5; a++)
		{
			// Result 0 and result 1 fill the box in two different colours, and -1 leaves it empty;
			// each box is outlined afterwards.
			switch (kickResults[a][0])
			{
			case 0:
				graphics.setColor(0xFF0000);
				graphics.fillRect(x, dy + 10, w / 7, 21);
				break;
			case 1:
				graphics.setColor(0x00BD49);
				graphics.fillRect(x, dy + 10, w / 7, 21);
				break;
			default:
				break;
			}

			graphics.setColor(0xFFFFFF);
			graphics.drawRect(x, dy + 10, w / 7, 21);

			switch (kickResults[a][1])
			{
			case 0:
				graphics.setColor(0xFF0000);
				graphics.fillRect(x, dy + 42 + 10, w / 7, 21);
				break;
			case 1:
				graphics.setColor(0x00BD49);
				graphics.fillRect(x, dy + 42 + 10, w / 7, 21);
				break;
			default:
				break;
			}

			graphics.setColor(0xFFFFFF);
			graphics.drawRect(x, dy + 42 + 10, w / 7, 21);
			x += w / 5;
		}

		drawLeftSoftkey(graphics);
	}


	/**
	 * Draws count segments w wide in a bar at (px + pdx, py + pdy): a dark backing from 4 in, then
	 * each segment from 5 in, the first val in one colour and the rest in another. Example: val 3
	 * of 5 fills three segments.
	 */
	static final void drawSegmentBar(Graphics graphics, int px, int py, int pdx, int pdy, int w, int h,
			int count, int val)
	{
		/* draw segments expanding border */
		graphics.setColor(0x000000);
		graphics.fillRect(offsetX + px + pdx + 1 * 4, offsetY + py + pdy, count * w, h);

		// draw segments one after another
		for (int p = 0; p < count; p++)
		{
			if (val > p)
			{
				graphics.setColor(0xFF0000);
				graphics.fillRect(
						offsetX + px + pdx + p * w + 1
								* 5,
						offsetY + py + pdy + 1, w - 1
								* 2, h - 1 * 2);
			}
			else
			{
				graphics.setColor(0x6B6B00);
				graphics.fillRect(
						offsetX + px + pdx + p * w + 1
								* 5,
						offsetY + py + pdy + 1, w - 1
								* 2, h - 1 * 2);
			}
		}
	}


	/**
	 * Team selection screen
	 * 
	 * @return The chosen team, or -1 while choosing or after cancelling
	 */
	static final int updateTeamSelect(Graphics graphics, boolean repaint)
	{
		/* get input from player */
		if (stateFrames == 1)
		{
			/* start with the team after the home team */
			if (homeTeam == -1)
				menuCursor = 0;
			else
			{
				// The cursor starts on the team after homeTeam, wrapping to 0 at the end of the
				// list.
				menuCursor = (byte) (homeTeam + 1);
				if (menuCursor >= Texts.teamData.length)
					menuCursor = 0;
			}
			needsRedraw = true;
		}
		else
		{
			switch (pollKey())
			{
			/* cancel selection */
			case -7:
				// Cancel clears both picks and returns to the state this screen was opened from.
				homeTeam = -1;
				awayTeam = -1;
				returnFromMenu();
				return -1;
			/* fire - confirm */
			case -6:
			case 8:
			case 53:
			{
				playMusic(2, 1);
				// stateFrames 0 makes the next call run the setup step again.
				stateFrames = 0;
				return menuCursor;
			}
			/* previous team */
			case 1:
			case 2:
			case 50:
			case 52:
			{
				playMusic(1, 1);
				menuCursor--;

				if (menuCursor < 0)
					menuCursor = (byte) (Texts.teamData.length - 1);
				needsRedraw = true;
				break;
			}
			/* next team */
			case 5:
			case 6:
			case 54:
			case 56:
			{
				playMusic(1, 1);

				menuCursor++;
				if (menuCursor >= Texts.teamData.length)
					menuCursor = 0;
				needsRedraw = true;

				break;
			}
			default:
				break;
			}
		}

		/* render dialog */
		if (repaint && needsRedraw)
		{
			needsRedraw = false;

			drawBackground(graphics);

			/* title */
			if (homeTeam == -1)
			{
				drawButton(graphics, getText(2, 0, 0, -1), 2, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
			}
			else
			{
				drawButton(graphics, getText(2, 0, 1, -1), 2, 1, 8, 0, 0x448843, 132, 14, 0, 0, true);
			}

			drawBottomPanel(graphics, 2, 10);

			int w = 44; /* x of the attribute labels */

			int wide = 0;
			int a = 0;

			// The team name at y 58 with its image from slot 19 just above it.
			drawSpacedText(graphics, getText(6, menuCursor, -1, -1), 66, 58, 0, 1);

			drawImageFrame(graphics, 19, 58, 40, menuCursor);

			graphics.setClip(offsetX, offsetY, 132, 176);

			/* attribute labels, remembering the widest */
			drawSpacedText(graphics, getText(2, 0, 2, -1), w, 98, 2, 1);

			wide = measureText(getText(2, 0, 2, -1), 5);

			drawSpacedText(graphics, getText(2, 0, 3, -1), w, 122, 2, 1);

			a = measureText(getText(2, 0, 3, -1), 5);
			if (wide < a)
				wide = a;
			drawSpacedText(graphics, getText(2, 0, 4, -1), w, 146, 2, 1);
			a = measureText(getText(2, 0, 4, -1), 5);
			if (wide < a)
				wide = a;

			// Bars start to the right of the centred labels: 44 plus half the widest label plus 4.
			// Example: a widest label of 30 gives 63.
			wide = 44 + (wide / 2 + 4);

			// py 38 plus pdy 60, 84 and 108 puts the bars at y 98, 122 and 146, level with the
			// labels; columns 1 to 3 of the team data give the filled counts.
			drawSegmentBar(graphics, 0, 38, wide, 60, 7, 10, 5,
					Integer.parseInt(Texts.teamData[menuCursor][1]));

			drawSegmentBar(graphics, 0, 38, wide, 84, 7, 10, 5,
					Integer.parseInt(Texts.teamData[menuCursor][2]));

			drawSegmentBar(graphics, 0, 38, wide, 108, 7, 10, 5,
					Integer.parseInt(Texts.teamData[menuCursor][3]));
		}
		return -1;
	}

}
