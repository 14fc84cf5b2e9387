import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

// Game canvas: menus, league and cup screens and match play, driven by gameState.
public class cGame extends Canvas implements Runnable, PlayerListener {
    static Copaamerica midlet;
    static cGame instance;
    static byte pendingState;
    static byte previousState;
    /**
     * Selects the branch of updateAndPaint run each frame.
     */
    static byte gameState;
    static byte subState = 0;
    static Point2D cursor;
    static Random random = null;
    static RecordStore recordStore = null;
    static boolean[] keyFlags;
    static int lastKey;
    static int[] keyCodes;
    static final byte[] glyphWidthIndices = { 6, 6, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 9, 6, 6, 6, 6, 6, 6, 5, 6, 6, 9, 6, 6, 5, 3, 9, 9, 9,
            9, 10, 9, 10, 9, 10, 6, 5, 3, 7, 7, 3, 3, 8, 6};
    static Image[] images;
    static int frameToggle = 0;
    static int currentTrack = -1;
    static boolean needsRedraw2 = true;
    /**
     * Frames in the current state, capped at 10 by updateAndPaint.
     */
    static byte menuIndex = 0;
    static byte menuCursor = 0;
    static short screenWidth = -1;
    static short offsetX;
    static short offsetY;
    static short savedX;
    static short scrollX;
    static short frameCounter;
    static short frameDelta;
    static short scrollY;
    static byte[][] mapTiles;
    static byte[][][][] mapLayers;
    static short[][][][] mapCoords;
    static boolean isCupMode = false;
    /**
     * Match length in game-clock minutes: 4, 6 or 8.
     */
    static byte maxLevel;
    /**
     * Minute that ends the current half: first maxLevel >> 1, then maxLevel.
     */
    static byte roundLimit;
    static byte elapsedMinutes;
    static byte elapsedSeconds;
    /**
     * 0 is tournament play (group, then cup); 2 goes straight from team choice to penalties.
     */
    static byte currentLevel = -1;
    static boolean isPaused = false;
    static byte playerSide = 0;
    /**
     * Score: [0] home, [1] away.
     */
    static byte[] buffer;
    static byte homeTeam;
    static byte awayTeam;
    /**
     * Skill limits of home and away, 4 to 8 when picked in the menu; -1 means not set.
     */
    static byte leftLimit = 5;
    static byte rightLimit = 4;
    static byte homeKitImage;
    static byte awayKitImage;
    static boolean musicEnabled = true;
    static int offsetX2 = 0;
    static int offsetY2 = 0;
    static cWorld world = null;
    static cObject ball;
    static byte ballEvent;
    static cObject activePlayer;
    static cObject heldObject;
    static cObject[] activePlayers;
    static cObject[] leftPlayers;
    static cObject[] rightPlayers;
    static cObject[] goalObjects;
    static cObject leftGoal;
    static cObject rightGoal;
    static byte playPhase;
    static short[][] positionsA;
    static short[][] bestTimes;
    static boolean collided;
    static short elapsed;
    static Point2D aimPoint;
    static Point2D aimPos;
    static byte currentSide;
    static byte pendingAction = 0;
    /**
     * Penalty kick counter: clock / 2 is the pair and clock % 2 the kick within it.
     */
    static byte clock;
    static byte[][] cooldowns;
    /**
     * Group top two as indexes into savedChoices; state 20 reuses savedCol as a bracket half.
     */
    static byte savedRow;
    static byte savedCol;
    /**
     * Tournament progress: -1 none, 0 to 2 group rounds, 3 and up knockout round rowIndex - 3.
     */
    static byte rowIndex = -1;
    /**
     * The four group teams; [0] is the player's.
     */
    static byte[] savedChoices;
    static byte[][] savedTable;
    /**
     * The player's slot in the current bracket round, -1 once he is out.
     */
    static byte bitPosition;
    /**
     * Bracket rows of 8, 4, 2 and 1 team indexes, -1 where unfilled.
     */
    static byte[][] bracketSlots;
    /**
     * When false, states 19 and 20 skip the random draws and simulated results; it is set true
     * after each save.
     */
    static boolean needsRedraw;
    static String statusMessage;
    static byte messageTimer;
    static byte hudMode = 0;
    /**
     * Banner last painted; state 15 counts a goal only while the banner differs from it.
     */
    static String lastShownText = "";

    /**
     * Runs one frame of the current gameState and, when draw is true, paints it. Each state does
     * its work first and paints only if needsRedraw2 was raised, so a frame with draw false still
     * moves the game on.
     */
    public static final void updateAndPaint(Graphics graphics, boolean draw)
            throws Exception {
        // menuIndex counts frames spent in the current state and stops at 10. States use its low
        // values as one-shot steps: the frame after it was 0 sees 1, the next sees 2, and so on.
        // Writing 0 makes the next frame repeat step 1, which is how several states wait for a
        // key. Writing 1 makes the next frame run step 2.
        if (menuIndex < 10) {
            menuIndex++;
        }
        // playPhase is cleared at the start of every frame.
        playPhase = 0;
        int key;
        switch (gameState) {
            // State 0 is a staged loading screen: steps 1 to 4 each take one frame, and step 5 or
            // later routes to the next screen.
            case 0 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
                        resetProgress();
                        break;
                    case 2 :
                        ensureImageLoaded(19);
                        ensureImageLoaded(10);
                        cGame.needsRedraw2 = true;
                        break;
                    case 3 :
                        cGame.needsRedraw2 = true;
                        break;
                    case 4 :
                        cGame.needsRedraw2 = true;
                        break;
                    default :
                        // -1 in the team and skill fields means "not chosen yet" to the screens
                        // that follow.
                        homeTeam = -1;
                        awayTeam = -1;
                        leftLimit = -1;
                        rightLimit = -1;
                        // In tournament play, rowIndex decides where to resume: -1 means no run
                        // yet, so a team must be picked. Values below 3 return to the group table
                        // (state 19), and 3 or more go to the bracket (state 20).
                        switch (currentLevel) {
                            case 0 :
                                if (rowIndex == -1) {
                                    setMode((byte) 1);
                                } else if (rowIndex < 3) {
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
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    drawLoadingBar(graphics, 5, 0, true, getText(4, 2, -1, -1));
                }
                break;
            case 1 :
                // In tournament play only the player's team is picked here; the opponents come
                // from the group draw in state 19.
                switch (currentLevel) {
                    case 0 :
                        homeTeam = (byte) updateTextMenu(graphics, draw);
                        if (homeTeam != -1) {
                            // rowIndex -1 makes state 19's next increment land on group round 0.
                            rowIndex = -1;
                            setMode((byte) 19);
                            return;
                        }
                        break;
                    default :
                        // While homeTeam is -1 the menu result goes there; after that the menu
                        // fills awayTeam.
                        if (homeTeam == -1) {
                            homeTeam = (byte) updateTextMenu(graphics, draw);
                        }
                        if (awayTeam == -1) {
                            awayTeam = (byte) updateTextMenu(graphics, draw);
                        }
                        if (homeTeam != -1 && awayTeam != -1) {
                            switch (currentLevel) {
                                case 1 :
                                    setMode((byte) 2);
                                    return;
                                // currentLevel 2 skips the skill, length and sound menus. Both
                                // skill limits are parsed from column 4 of the team data, and
                                // loading starts at once. A non-numeric entry there throws
                                // NumberFormatException.
                                case 2 :
                                    leftLimit = (byte) Integer
                                            .parseInt(Texts.teamData[homeTeam][4]);
                                    rightLimit = (byte) Integer
                                            .parseInt(Texts.teamData[awayTeam][4]);
                                    setMode((byte) 5);
                                    break;
                                default :
                                    break;
                            }
                            return;
                        }
                        break;
                }
                break;
            // State 2 has two phases. The team-versus-team card repeats by forcing menuIndex back
            // to 0. Confirming sets menuIndex to 1, so the next frame is step 2, which seeds the
            // skill cursor. Frames after that run the five-row skill list.
            case 2 :
                if (menuIndex == 1) {
                    menuIndex = 0;
                    cGame.needsRedraw2 = true;
                    switch (pollKey()) {
                        // -7 backs out to team selection, but not in tournament play (currentLevel
                        // 0), where the key is ignored.
                        case -7 :
                            if (currentLevel != 0) {
                                homeTeam = -1;
                                awayTeam = -1;
                                leftLimit = -1;
                                rightLimit = -1;
                                setMode((byte) 1);
                            }
                            return;
                        // The confirm keys -6, 8 and 53 move on from the card to the skill list.
                        case -6 :
                        case 8 :
                        case 53 :
                            playMusic(2, 1);
                            menuIndex = 1;
                            return;
                        default :
                            break;
                    }
                } else {
                    switch (menuIndex) {
                        case 2 :
                            cGame.needsRedraw2 = true;
                            if (leftLimit != -1) {
                                // The cursor shows skill minus 4, so limits 4 to 8 map to rows 0
                                // to 4; a stored leftLimit of 6 puts the cursor on row 2. Without
                                // a stored choice, the home team's default from data column 4 is
                                // used.
                                menuCursor = (byte) (leftLimit - 4);
                            } else {
                                menuCursor = (byte) (Integer
                                        .parseInt(Texts.teamData[homeTeam][4]) - 4);
                            }
                            break;
                        default :
                            switch (pollKey()) {
                                case -7 :
                                    if (currentLevel != 0) {
                                        homeTeam = -1;
                                        awayTeam = -1;
                                        leftLimit = -1;
                                        rightLimit = -1;
                                        setMode((byte) 1);
                                    }
                                    return;
                                case -6 :
                                case 8 :
                                case 53 :
                                    playMusic(2, 1);
                                    // This inverts the seeding above: row 3 gives leftLimit 7.
                                    leftLimit = (byte) (4 + menuCursor);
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
                                    cGame.needsRedraw2 = true;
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
                                    cGame.needsRedraw2 = true;
                                    break;
                                default :
                                    break;
                            }
                            break;
                    }
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    drawBackground(graphics);
                    if (menuIndex == 0) {
                        drawSprite(graphics, 19, 58, 35, homeTeam);
                        drawSprite(graphics, 19, 58, 123, awayTeam);
                        graphics.setClip(offsetX, offsetY, 132, 176);
                        drawSpacedText(graphics,
                                getText(6, homeTeam, -1, -1), 66, 17, 0, 1);
                        drawSpacedText(graphics, getText(0, 12, -1, -1),
                                66, 88, 0, 1);
                        drawSpacedText(graphics,
                                getText(6, awayTeam, -1, -1), 66, 158, 0, 1);
                        // This break leaves the whole gameState switch, so the skill list is not
                        // drawn under the card; the icon switch at the end still runs.
                        break;
                    }
                    drawButton(graphics, getText(2, 1, 0, -1), 0, 1, 8, 0,
                            0x448843, 132, 14, 0, 0, false);
                    int i = 0;
                    drawButton(graphics, getText(2, 1, 1, -1), 2, 1, 9, 0,
                            0x448843, 132, 14, 0, 48, true);
                    int dy0 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 0 ? 2 : 1,
                            menuCursor == 0 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            62, false);
                    drawSpacedText(graphics, getText(2, 1, 2, -1), 66, 62 + dy0,
                            2, 1);
                    if (menuCursor == 0) {
                        drawSprite(graphics, 3, 0, 57, 5);
                    }
                    int dy1 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            76, false);
                    drawSpacedText(graphics, getText(2, 1, 3, -1), 66, 76 + dy1,
                            2, 1);
                    if (menuCursor == 1) {
                        drawSprite(graphics, 3, 0, 71, 5);
                    }
                    int dy2 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            90, false);
                    drawSpacedText(graphics, getText(2, 1, 4, -1), 66, 90 + dy2,
                            2, 1);
                    if (menuCursor == 2) {
                        drawSprite(graphics, 3, 0, 85, 5);
                    }
                    int dy3 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 3 ? 2 : 1,
                            menuCursor == 3 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            104, false);
                    drawSpacedText(graphics, getText(2, 1, 5, -1), 66,
                            104 + dy3, 2, 1);
                    if (menuCursor == 3) {
                        drawSprite(graphics, 3, 0, 99, 5);
                    }
                    int dy4 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 4 ? 2 : 1,
                            menuCursor == 4 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            118, false);
                    drawSpacedText(graphics, getText(2, 1, 6, -1), 66,
                            118 + dy4, 2, 1);
                    if (menuCursor == 4) {
                        drawSprite(graphics, 3, 0, 113, 5);
                    }
                }
                break;
            // State 3 picks the match length: rows 0, 1 and 2 set maxLevel to 4, 6 or 8 game-clock
            // minutes.
            case 3 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
                        menuCursor = 1;
                        break;
                    default :
                        switch (pollKey()) {
                            // menuIndex is set to 1 after setMode, so state 2 opens at step 2 and
                            // shows the skill list seeded from the stored leftLimit instead of the
                            // team card.
                            case -7 :
                                setMode((byte) 2);
                                menuIndex = 1;
                                return;
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                switch (menuCursor) {
                                    case 0 :
                                        maxLevel = 4;
                                        break;
                                    case 1 :
                                        maxLevel = 6;
                                        break;
                                    case 2 :
                                        maxLevel = 8;
                                        break;
                                    default :
                                        break;
                                }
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
                                cGame.needsRedraw2 = true;
                                break;
                            case 5 :
                            case 6 :
                            case 56 :
                                playMusic(1, 1);
                                menuCursor++;
                                if (menuCursor > 2) {
                                    menuCursor = 0;
                                }
                                cGame.needsRedraw2 = true;
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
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
                        drawSprite(graphics, 3, 0, 64, 5);
                    }
                    int dy1 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            83, false);
                    drawSpacedText(graphics, getText(2, 2, 2, -1), 66, 83 + dy1,
                            2, 1);
                    if (menuCursor == 1) {
                        drawSprite(graphics, 3, 0, 78, 5);
                    }
                    int dy2 = drawButton(graphics, "", 2, -1, 8,
                            menuCursor == 2 ? 2 : 1,
                            menuCursor == 2 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            97, false);
                    drawSpacedText(graphics, getText(2, 2, 3, -1), 66, 97 + dy2,
                            2, 1);
                    if (menuCursor == 2) {
                        drawSprite(graphics, 3, 0, 92, 5);
                    }
                }
                break;
            // State 4 sets music on or off; the cursor starts on the current setting, 0 for on and
            // 1 for off.
            case 4 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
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
                                // The human takes the home side before the match loads.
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
                                cGame.needsRedraw2 = true;
                                break;
                            case 5 :
                            case 6 :
                            case 56 :
                                playMusic(1, 1);
                                menuCursor++;
                                if (menuCursor > 1) {
                                    menuCursor = 0;
                                }
                                cGame.needsRedraw2 = true;
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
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
                        drawSprite(graphics, 3, 0, 9, 5);
                    }
                    int dy1 = drawButton(graphics, "", 0, 1, 8,
                            menuCursor == 1 ? 2 : 1,
                            menuCursor == 1 ? 0xAA4444 : 0xC7D962, 132, 14, 0,
                            28, false);
                    drawSpacedText(graphics, getText(2, 3, 2, -1), 22, 28 + dy1,
                            0, -1);
                    if (menuCursor == 1) {
                        drawSprite(graphics, 3, 0, 23, 5);
                    }
                    drawScrollBar(graphics, 4, 10);
                    drawWrappedText(graphics,
                            getText(2, 3, menuCursor == 0 ? 3 : 4, -1), 20, 85,
                            132, 2, 1, false);
                }
                break;
            // State 5 builds the match one step per frame, with the loading bar repainted between
            // steps. Step 7 and later completes the setup and hands over to kick-off or penalties.
            case 5 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
                        resetProgress();
                        break;
                    case 2 :
                        // Menu images are released and a collection requested before the world is
                        // built, so their memory can go to cWorld and the map data.
                        releaseImage(2);
                        releaseImage(21);
                        releaseImage(22);
                        releaseImage(18);
                        releaseImage(20);
                        releaseImage(3);
                        releaseImage(24);
                        releaseImage(19);
                        System.gc();
                        world = new cWorld(10);
                        world.load("/res/w.bin");
                        break;
                    case 3 :
                        // Three maps: 0 with 3 entries is loaded before the ball, 1 with 58 before
                        // the outfield players, and 2 with 6 before the keepers. Each loadMap
                        // count must equal the length its arrays were given.
                        mapTiles = new byte[3][];
                        mapLayers = new byte[3][][][];
                        mapCoords = new short[3][][][];
                        mapTiles[0] = new byte[3];
                        mapLayers[0] = new byte[3][2][2];
                        mapCoords[0] = new short[3][2][2];
                        loadMap("/res/a0.bin", 0, 3);
                        ensureImageLoaded(11);
                        ball = new cObject((byte) 0, world.markerX[1],
                                world.markerY[1], (byte) 11);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        cGame.needsRedraw2 = true;
                        break;
                    case 4 : {
                        mapTiles[1] = new byte[58];
                        mapLayers[1] = new byte[58][2][2];
                        mapCoords[1] = new short[58][2][2];
                        loadMap("/res/a1.bin", 1, 58);
                        loadPaletteImage(12, homeTeam);
                        homeKitImage = 12;
                        leftPlayers = new cObject[10];
                        // Team data column 5 lists ten players as entries ending in '%', each with
                        // the name before ';'. For "A1;7%B2;5%…" the first pass takes entry "A1;7"
                        // and name "A1" and leaves "B2;5%…" for the next. A missing '%' or ';'
                        // gives indexOf -1 and substring throws.
                        String s10 = new String(Texts.teamData[homeTeam][5]);
                        for (int i = 0; i < 10; i++) {
                            Point2D p2DTmp = world.formationPoint(0, 0, i);
                            leftPlayers[i] = new cObject((byte) 1, p2DTmp.x,
                                    p2DTmp.y, (byte) 12);
                            String s11 = new String(
                                    s10.substring(0, s10.indexOf("%")));
                            s10 = s10.substring(s10.indexOf("%") + 1,
                                    s10.length());
                            leftPlayers[i].setup((byte) i, (byte) 0, (byte) 1,
                                    s11.substring(0, s11.indexOf(";")),
                                    FloatInt.DEFAULT, leftLimit);
                            // Players start on formation set 0 and are sent toward set 1, so they
                            // walk while loading continues.
                            leftPlayers[i].target = world.formationPoint(0, 1, i);
                        }
                        // Only the human side's leader becomes activePlayer; step 5 makes the same
                        // check for the away team.
                        if (playerSide == 0) {
                            activePlayer = leftPlayers[0];
                        }
                        cGame.needsRedraw2 = true;
                        break;
                    }
                    case 5 : {
                        loadPaletteImage(13, awayTeam);
                        awayKitImage = 13;
                        // rightLimit is re-read here from the away team's column 4, replacing any
                        // earlier value.
                        rightLimit = (byte) Integer
                                .parseInt(Texts.teamData[awayTeam][4]);
                        rightPlayers = new cObject[10];
                        String s13 = new String(Texts.teamData[awayTeam][5]);
                        for (int i = 0; i < 10; i++) {
                            Point2D p2 = world.formationPoint(1, 0, i);
                            rightPlayers[i] = new cObject((byte) 1, p2.x, p2.y,
                                    (byte) 13);
                            String s14 = new String(
                                    s13.substring(0, s13.indexOf("%")));
                            s13 = s13.substring(s13.indexOf("%") + 1,
                                    s13.length());
                            rightPlayers[i].setup((byte) i, (byte) 1, (byte) 1,
                                    s14.substring(0, s14.indexOf(";")),
                                    FloatInt.DEFAULT, rightLimit);
                            rightPlayers[i].target = world.formationPoint(1, 1, i);
                        }
                        if (playerSide == 1) {
                            activePlayer = rightPlayers[0];
                        }
                        cGame.needsRedraw2 = true;
                        break;
                    }
                    case 6 : {
                        ensureImageLoaded(16);
                        ensureImageLoaded(17);
                        mapTiles[2] = new byte[6];
                        mapLayers[2] = new byte[6][3][2];
                        mapCoords[2] = new short[6][3][2];
                        loadMap("/res/a2.bin", 2, 6);
                        goalObjects = new cObject[2];
                        ensureImageLoaded(14);
                        // Column 6 holds the keeper as "name;value": the name goes to setupKeeper
                        // and the part after ';' to FloatInt.
                        String s100 = new String(Texts.teamData[homeTeam][6]);
                        // The keepers start at mirrored offsets from their goals: (-60, +30) for
                        // home and (+60, -30) for away.
                        goalObjects[0] = new cObject((byte) 2,
                                world.homeGoal.x - 60, world.homeGoal.y + 30,
                                (byte) 14);
                        goalObjects[0].setupKeeper((byte) -1, (byte) 0, (byte) 1,
                                s100.substring(0, s100.indexOf(";")),
                                new FloatInt(s100.substring(
                                        s100.indexOf(";") + 1, s100.length())));
                        goalObjects[0].target = new Point2D(goalObjects[0].position);
                        leftGoal = goalObjects[0];
                        ensureImageLoaded(15);
                        String s101 = new String(Texts.teamData[awayTeam][6]);
                        goalObjects[1] = new cObject((byte) 2,
                                world.awayGoal.x + 60, world.awayGoal.y - 30,
                                (byte) 15);
                        goalObjects[1].setupKeeper((byte) -1, (byte) 1, (byte) 1,
                                s101.substring(0, s101.indexOf(";")),
                                new FloatInt(s101.substring(
                                        s101.indexOf(";") + 1, s101.length())));
                        goalObjects[1].target = new Point2D(goalObjects[1].position);
                        rightGoal = goalObjects[1];
                        cGame.needsRedraw2 = true;
                        break;
                    }
                    default :
                        playPhase = 0;
                        // bestTimes has one row per team. Entry 0 starts at 10000, the same value
                        // state 8 restores every time elapsed passes 500; entries 1 and 2 start at
                        // -1.
                        positionsA = new short[20][3];
                        bestTimes = new short[2][3];
                        bestTimes[0][0] = 10000;
                        bestTimes[0][1] = -1;
                        bestTimes[0][2] = -1;
                        bestTimes[1][0] = 10000;
                        bestTimes[1][1] = -1;
                        bestTimes[1][2] = -1;
                        collided = false;
                        // Player 0 of each team is its leader and its entry in activePlayers.
                        activePlayers = new cObject[2];
                        activePlayers[0] = leftPlayers[0];
                        activePlayers[0].isLeader = true;
                        activePlayers[1] = rightPlayers[0];
                        activePlayers[1].isLeader = true;
                        cursor = new Point2D();
                        setFocus(activePlayer.position.x, activePlayer.position.y);
                        aimPoint = new Point2D();
                        aimPos = new Point2D();
                        messageTimer = 0;
                        elapsedMinutes = 0;
                        elapsedSeconds = 0;
                        // roundLimit is the minute that ends the current half. With maxLevel 6 the
                        // first half stops at minute 3, and state 16 raises the limit to 6 for the
                        // second half.
                        roundLimit = (byte) (maxLevel >> 1);
                        // buffer is the score: [0] home goals, [1] away goals.
                        buffer = new byte[2];
                        buffer[0] = 0;
                        buffer[1] = 0;
                        currentSide = 0;
                        // currentLevel 0 and 1 begin with the walk-out (state 6); currentLevel 2
                        // goes straight to the penalty shoot-out (state 17) with subState and
                        // clock cleared.
                        switch (currentLevel) {
                            case 0 :
                            case 1 :
                                setMode((byte) 6);
                                break;
                            case 2 :
                                subState = 0;
                                clock = 0;
                                setMode((byte) 17);
                                break;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    drawLoadingBar(graphics, 6, 0, true, getText(4, 2, -1, -1));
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
            // State 6 is the walk-out before kick-off. While the view cursor is 30 or more from
            // the centre spot, the view follows the active player and menuIndex is held at 0. The
            // first frame within range therefore sees menuIndex 1 and sends every player to his
            // kick-off slot (sets 2 and 3) exactly once.
            case 6 :
                if (cursor.distanceTo(world.centerSpot.x,
                        world.centerSpot.y) < 30) {
                    setFocus(world.centerSpot.x, world.centerSpot.y);
                    if (menuIndex == 1) {
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].target = world.formationPoint(0, 2, i);
                            rightPlayers[i].target = world.formationPoint(1, 3, i);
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
                    // A confirm key starts the kick-off before everyone has reached his spot.
                    if (settled != 0 || key == 8 || key == 53 || key == -6) {
                        currentSide = 0;
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                } else {
                    menuIndex = 0;
                    setFocus(activePlayer.position.x, activePlayer.position.y);
                    if ((key = pollKey()) == 8 || key == 53 || key == -6) {
                        currentSide = 0;
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                }
                ball.updateDelay = 20;
                offsetX2 = 0;
                offsetY2 = 0;
                collided = false;
                // Scripted phases update players with -1 instead of lastKey.
                for (int i = 0; i < 10; i++) {
                    leftPlayers[i].update(-1);
                    rightPlayers[i].update(-1);
                }
                paintWorld(graphics);
                ball.paint(graphics);
                paintAll(graphics);
                break;
            // State 8 is open play. ball.update returns an event. 0 is an ordinary frame, where
            // queued restarts and the clock run. 1 checks the ball against the pitch bounds. 2 and
            // 5 restart from the side (state 12). 3 and 4 send play to state 13 or 14 depending on
            // currentSide. 6 and 7 lead to state 15.
            case 8 :
                ballEvent = ball.update(-1);
                switch (ballEvent) {
                    case 0 :
                        // A restart queued in pendingAction starts on the next ordinary frame: 1
                        // selects state 10 and any other non-zero value state 11. It is cleared
                        // here so it fires once.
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
                        // Match clock: frameDelta builds up in scrollY, and each time it passes
                        // 1000 one game second is added and scrollY restarts at 0. After second 59
                        // a minute is added. Reaching roundLimit ends the half through state 16,
                        // with elapsedSeconds left at 60 until state 16 clears it.
                        scrollY += frameDelta;
                        if (scrollY > 1000) {
                            scrollY = 0;
                            elapsedSeconds++;
                            if (elapsedSeconds > 59) {
                                elapsedMinutes++;
                                if (elapsedMinutes < roundLimit) {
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
                        // axisAlong measures along the pitch length. Past +447600 or below -447600
                        // the ball has crossed an end. That end, together with currentSide, picks
                        // state 14 (ball to a keeper) or state 13 (corner flag).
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
                        // Within ±252160 across the pitch the ball is still in play; beyond it
                        // play restarts from the side in state 12.
                        if ((across = world.axisAcross(aimPos)) >= -252160
                                && across <= 252160) {
                            break;
                        }
                        setMode((byte) 12);
                        return;
                    }
                    case 2 :
                    case 5 :
                        // aimPos keeps the spot where play stopped; the restart states place the
                        // ball from it.
                        aimPos.copyFrom(ball.position);
                        setMode((byte) 12);
                        break;
                    case 3 :
                        // While ball.state is 2 these end events are not acted on, and the view
                        // target just follows the ball.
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
                // heldObject, which must then be non-null.
                if (ball.state == 0) {
                    setFocus(aimPoint.x, aimPoint.y);
                } else {
                    setFocus(heldObject.position.x, heldObject.position.y);
                }
                // Every time elapsed passes 500, the bestTimes[*][0] entries return to 10000 and
                // collided is cleared.
                elapsed += frameDelta;
                if (elapsed > 500) {
                    elapsed = 0;
                    bestTimes[0][0] = 10000;
                    bestTimes[1][0] = 10000;
                    collided = false;
                }
                // A keeper is updated only while the ball is past ±223800 toward his goal or while
                // his state is 4. On the frame the ball enters that zone (lastBallOffset still
                // outside it), he is first put back on his target and set up again with his own
                // index, team and control mode.
                if (world.ballOffset < -223800 || leftGoal.state == 4) {
                    if (world.lastBallOffset > -223800) {
                        leftGoal.position.copyFrom(leftGoal.target);
                        leftGoal.setupKeeper(leftGoal.index, leftGoal.team,
                                leftGoal.controlMode, null, null);
                    }
                    leftGoal.update(lastKey);
                }
                if (world.ballOffset > 223800 || rightGoal.state == 4) {
                    if (world.lastBallOffset < 223800) {
                        rightGoal.position.copyFrom(rightGoal.target);
                        rightGoal.setupKeeper(rightGoal.index, rightGoal.team,
                                rightGoal.controlMode, null, null);
                    }
                    rightGoal.update(lastKey);
                }
                for (int i = 0; i < 10; i++) {
                    leftPlayers[i].update(lastKey);
                    rightPlayers[i].update(lastKey);
                }
                collided = true;
                paintWorld(graphics);
                // A ball higher than 15 is painted after the players so it shows above them; a
                // lower ball is painted first and the players may cover it.
                if (ball.height > 15) {
                    paintAll(graphics);
                    ball.paint(graphics);
                } else {
                    ball.paint(graphics);
                    paintAll(graphics);
                }
                drawSpacedText(graphics,
                        new StringBuffer().append(elapsedMinutes).append(" : ")
                                .append(elapsedSeconds).toString(),
                        92, 2, 2, -1);
                // The status message is dropped once nobody holds the ball. Otherwise it is
                // right-aligned so that it ends at x 130.
                if (ball.holder == null) {
                    messageTimer = 0;
                }
                if (messageTimer > 0) {
                    int textWidth = measureText(statusMessage, 5);
                    drawSpacedText(graphics, statusMessage, 130 - textWidth,
                            171, 2, -1);
                }
                // -6 during open play leaves through changeState(13) instead of setMode. The keys
                // are cleared so the same press does not carry into the next screen, and
                // drawBottomIcon is skipped on this frame.
                if (lastKey == -6) {
                    changeState((byte) 13);
                    clearKeys();
                    return;
                }
                drawBottomIcon(graphics);
                break;
            // State 9 sets up a kick-off on its first frame. Any held ball is released, the ball
            // goes to the centre spot, loadTeams places both sides for currentSide, and every
            // player turns to the ball. Later frames wait for a confirm key before open play.
            case 9 :
                if (menuIndex == 1) {
                    clearKeys();
                    if (heldObject != null && heldObject.heldItem != null) {
                        heldObject.heldItem = null;
                        // Objects created with kind 2 are the keepers. They go back to action 1,
                        // while outfield players resume the action for their facing, state % 8.
                        if (heldObject.kind != 2) {
                            heldObject.lastAnimation = -1;
                            heldObject.setAction((byte) (heldObject.state % 8));
                        } else {
                            heldObject.setAction((byte) 1);
                        }
                        heldObject.busy = false;
                        heldObject = null;
                        ball.setAction((byte) 0);
                        ball.updateDelay = 20;
                        ball.holder = null;
                        // -10000 is the "no key" value. It is far from every key code this method
                        // tests, so no branch reads it as a press.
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
                    offsetX2 = 0;
                    offsetY2 = 0;
                    collided = false;
                    for (int i = 0; i < 10; i++) {
                        leftPlayers[i].update(-1);
                        byte b10;
                        // A -1 from Point2D.direction is mapped to action 0.
                        if ((b10 = Point2D.direction(leftPlayers[i].position.x,
                                leftPlayers[i].position.y, ball.position.x,
                                ball.position.y)) == -1) {
                            b10 = 0;
                        }
                        leftPlayers[i].lastAnimation = -1;
                        leftPlayers[i].setAction((byte) (0 + b10));
                        rightPlayers[i].update(-1);
                        byte b11;
                        if ((b11 = Point2D.direction(rightPlayers[i].position.x,
                                rightPlayers[i].position.y, ball.position.x,
                                ball.position.y)) == -1) {
                            b11 = 0;
                        }
                        rightPlayers[i].lastAnimation = -1;
                        rightPlayers[i].setAction((byte) (0 + b11));
                    }
                    if (playerSide == 0) {
                        activePlayer = leftPlayers[0];
                    } else {
                        activePlayer = rightPlayers[0];
                    }
                    // controlMode 0 is given only to human-side players, here and at corners;
                    // setup gives everyone 1.
                    activePlayer.controlMode = 0;
                } else {
                    if ((key = pollKey()) == 8 || key == -6 || key == 53) {
                        clearKeys();
                        lastKey = -10000;
                        ball.updateDelay = 0;
                        collided = false;
                        setMode((byte) 8);
                        return;
                    }
                }
                // Only the first frame of the state paints.
                if (menuIndex == 1
                        && !getText(0, 0, -1, -1).equals(lastShownText)) {
                    paintWorld(graphics);
                    ball.paint(graphics);
                    paintAll(graphics);
                    drawButton(graphics, getText(0, 0, -1, -1), 0, 1, 8, 0,
                            0x448843, 132, 14, 0, 0, false);
                }
                break;
            // States 10, 12, 13 and 14 share one pattern. Step 1 first releases any held ball.
            // Until a confirm key arrives with the ball free, it sets menuIndex back to 0, so step
            // 1 repeats while the banner shows and the players keep moving with reactionTime 500.
            // On confirm it places the ball and the takers and sets menuIndex to 1, so the next
            // frame runs step 2.
            case 10 :
                switch (menuIndex) {
                    case 1 : {
                        cGame.needsRedraw2 = true;
                        pendingAction = 0;
                        if (heldObject != null && heldObject.heldItem != null) {
                            heldObject.heldItem = null;
                            heldObject.lastAnimation = -1;
                            heldObject.setAction((byte) (heldObject.state % 8));
                            heldObject.busy = false;
                            heldObject = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        if (ball.holder != null && isInView(ball.position)
                                || lastKey != 8 && lastKey != -6
                                        && lastKey != 53) {
                            clearKeys();
                            menuIndex = 0;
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
                        menuIndex = 1;
                        setFocus(aimPos.x, aimPos.y);
                        ball.updateDelay = 100;
                        cObject resetTarget = null;
                        cObject playerPlacer = null;
                        switch (currentSide) {
                            case 0 :
                                // findNearest's result for side 0 is moved onto the spot and set
                                // up with leftLimit. The result for side 1 goes to (+60, -30) from
                                // the spot. Both lookups must return a player, because the results
                                // are used at once.
                                resetPositions((byte) -1, (byte) -1, true);
                                resetTarget = findNearest((byte) -1, (byte) 0,
                                        aimPos, 1000);
                                resetTarget.position.copyFrom(aimPos);
                                resetTarget.setup(resetTarget.index, (byte) 0,
                                        (byte) 1, "", null, leftLimit);
                                // target is the ball's own Point2D object, not a copy, so the
                                // taker's target moves with the ball.
                                resetTarget.target = ball.position;
                                resetTarget.setAction((byte) 53);
                                playerPlacer = findNearest((byte) -1, (byte) 1,
                                        aimPos, 1000);
                                playerPlacer.position.moveTo(aimPos.x + 60,
                                        aimPos.y - 30);
                                playerPlacer.setup(playerPlacer.index, (byte) 1,
                                        (byte) 1, "", null, rightLimit);
                                ball.position.copyFrom(aimPos);
                                ball.place(ball.position, new Point2D());
                                ball.setAction((byte) 0);
                                ball.updateDelay = 0;
                                // For the human side, aimPos moves (+40, -20) from the ball; the
                                // blinking ring is drawn there while menuIndex is 1.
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
                                        (byte) 1, "", null, rightLimit);
                                resetTarget.target = ball.position;
                                resetTarget.setAction((byte) 52);
                                playerPlacer = findNearest((byte) -1, (byte) 0,
                                        aimPos, 1000);
                                playerPlacer.position.moveTo(aimPos.x - 60,
                                        aimPos.y + 30);
                                playerPlacer.setup(playerPlacer.index, (byte) 0,
                                        (byte) 1, "", null, leftLimit);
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
                        markTakers(resetTarget.team, resetTarget.index,
                                playerPlacer.team, playerPlacer.index, true);
                        break;
                    }
                    // Step 2 repeats, with menuIndex forced back to 1, while someone still holds
                    // the ball. Once heldObject is null, the view jumps to the current side's
                    // leader and menuIndex 2 hands over to step 3. needsRedraw2 is cleared so that
                    // this frame is not painted.
                    case 2 :
                        cGame.needsRedraw2 = true;
                        menuIndex = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        if (heldObject == null) {
                            menuIndex = 2;
                            aimPos.copyFrom(activePlayers[currentSide].position);
                            setFocus(aimPos.x, aimPos.y);
                            cGame.needsRedraw2 = false;
                        } else {
                            setFocus(aimPos.x, aimPos.y);
                        }
                        break;
                    // Step 3 runs until ball.update reports event 0. It then clears lastShownText
                    // so the next banner paints, and returns to open play.
                    default : {
                        cGame.needsRedraw2 = true;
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
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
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
                                graphics.setClip(pos.x - 10, pos.y - 5, 20, 10);
                                // frameToggle swaps black and white between the outer ellipse and
                                // its centre, so the marker flashes as the toggle changes.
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
                if (updateGameplay(graphics, draw) == 1) {
                    setMode((byte) 8);
                }
                break;
            // State 12 restarts from the side. The ball is put where play stopped, and player 9 of
            // the team other than currentSide is moved onto it with the ball as his target.
            case 12 :
                setFocus(aimPos.x, aimPos.y);
                switch (menuIndex) {
                    case 1 : {
                        cGame.needsRedraw2 = true;
                        if (heldObject != null && heldObject.heldItem != null) {
                            heldObject.heldItem = null;
                            heldObject.lastAnimation = -1;
                            heldObject.setAction((byte) (heldObject.state % 8));
                            heldObject.busy = false;
                            heldObject = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        if (ball.holder != null && isInView(ball.position)
                                || lastKey != 8 && lastKey != -6
                                        && lastKey != 53) {
                            clearKeys();
                            menuIndex = 0;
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
                        menuIndex = 1;
                        ball.position.copyFrom(aimPos);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.updateDelay = 0;
                        Object o = null;
                        // (currentSide + 1) % 2 is the other side: with currentSide 0
                        // rightPlayers[9] is moved onto the ball, and with currentSide 1
                        // leftPlayers[9].
                        switch ((currentSide + 1) % 2) {
                            case 0 : {
                                cObject ensures;
                                (ensures = leftPlayers[9]).position.copyFrom(aimPos);
                                ensures.setup((byte) 9, (byte) 0, (byte) 1, "",
                                        null, leftLimit);
                                ensures.target = ball.position;
                                resetPositions((byte) 0, (byte) 9, true);
                                break;
                            }
                            case 1 : {
                                cObject ensures;
                                (ensures = rightPlayers[9]).position.copyFrom(aimPos);
                                ensures.setup((byte) 9, (byte) 1, (byte) 1, "",
                                        null, rightLimit);
                                ensures.target = ball.position;
                                resetPositions((byte) 1, (byte) 9, true);
                                break;
                            }
                            default :
                                break;
                        }
                        // The action depends on which side of the across axis aimPos lies: a
                        // negative value gives 48, anything else 49.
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
                    // Same hand-off as step 2 of state 10, except that the view is not moved.
                    case 2 : {
                        cGame.needsRedraw2 = true;
                        menuIndex = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        if (heldObject == null) {
                            menuIndex = 2;
                        }
                        break;
                    }
                    default : {
                        cGame.needsRedraw2 = true;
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
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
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
                            // In step 1 the ball is drawn 30 above player 9 of currentSide instead
                            // of at its own position.
                            drawRotatedSprite(graphics, ball.imageId, p5.x,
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
            // State 13 is the corner: on confirm the ball goes to the nearest flag marker, and the
            // taker of the side other than currentSide is moved onto it.
            case 13 :
                switch (menuIndex) {
                    case 1 : {
                        cGame.needsRedraw2 = true;
                        if (heldObject != null && heldObject.heldItem != null) {
                            heldObject.heldItem = null;
                            heldObject.lastAnimation = -1;
                            heldObject.setAction((byte) (heldObject.state % 8));
                            heldObject.busy = false;
                            heldObject = null;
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
                            menuIndex = 0;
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
                        menuIndex = 1;
                        int i = 0;
                        int along;
                        int move;
                        // Put the ball on the nearest corner flag
                        if ((along = world.axisAlong(aimPos)) >= 447600) {
                            // Spots at or past +447600 along the pitch use markers 8 and 9, all
                            // others 4 and 5. The sign across the pitch picks which flag, and the
                            // ball is nudged 14 and 7 outward from it.
                            if (world.axisAcross(aimPos) > 0) {
                                move = 50;
                                aimPos.moveTo(world.markerX[9], world.markerY[9]);
                                aimPos.x += 14;
                                aimPos.y += 7;
                            } else {
                                move = 51;
                                aimPos.moveTo(world.markerX[8], world.markerY[8]);
                                aimPos.x -= 14;
                                aimPos.y -= 7;
                            }
                        } else if (world.axisAcross(aimPos) > 0) {
                            move = 50;
                            aimPos.moveTo(world.markerX[5], world.markerY[5]);
                            aimPos.x += 14;
                            aimPos.y += 7;
                        } else {
                            move = 51;
                            aimPos.moveTo(world.markerX[4], world.markerY[4]);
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
                                        "", null, leftLimit);
                                ensureCObject.target = ball.position;
                                resetPositions((byte) 0, (byte) 9, true);
                                break;
                            }
                            case 1 : {
                                cObject ensureCObject;
                                (ensureCObject = rightPlayers[9]).position
                                        .copyFrom(aimPos);
                                ensureCObject.setup((byte) 9, (byte) 1, (byte) 1,
                                        "", null, rightLimit);
                                ensureCObject.target = ball.position;
                                resetPositions((byte) 1, (byte) 9, true);
                                break;
                            }
                            default :
                                break;
                        }
                        switch (currentSide) {
                            // Only the taker on the human side gets controlMode 0.
                            case 0 :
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
                        // aimPos then moves 56 along one axis away from the ball and marks where
                        // the human taker should stand. At the far end with move 50, it sits 56 to
                        // the left of the ball.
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
                        cGame.needsRedraw2 = true;
                        menuIndex = 1;
                        ball.update(-1);
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        if (heldObject == null) {
                            menuIndex = 2;
                            aimPos.copyFrom(activePlayers[currentSide].position);
                            setFocus(aimPos.x, aimPos.y);
                            cGame.needsRedraw2 = false;
                        } else {
                            setFocus(aimPos.x, aimPos.y);
                        }
                        break;
                    }
                    default : {
                        cGame.needsRedraw2 = true;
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
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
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
            // State 14 has no steps. Each frame it either waits with the banner or, once confirm
            // arrives with the ball free, gives the ball to a keeper and goes straight back to
            // open play.
            case 14 :
                cGame.needsRedraw2 = true;
                if (heldObject != null && heldObject.heldItem != null) {
                    heldObject.heldItem = null;
                    heldObject.lastAnimation = -1;
                    heldObject.setAction((byte) (heldObject.state % 8));
                    heldObject.busy = false;
                    heldObject = null;
                    ball.setAction((byte) 0);
                    ball.updateDelay = 20;
                    ball.holder = null;
                    lastKey = -10000;
                }
                if (ball.holder != null && isInView(ball.position)
                        || lastKey != 8 && lastKey != -6 && lastKey != 53) {
                    clearKeys();
                    menuIndex = 0;
                    setFocus(aimPos.x, aimPos.y);
                    ball.update(-1);
                    ball.updateDelay = 20;
                    for (int i = 0; i < 10; i++) {
                        leftPlayers[i].reactionTime = 500;
                        leftPlayers[i].update(-1);
                        rightPlayers[i].reactionTime = 500;
                        rightPlayers[i].update(-1);
                    }
                    if (draw && cGame.needsRedraw2) {
                        cGame.needsRedraw2 = false;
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
                menuIndex = 1;
                // (currentSide + 1) % 2 selects the keeper: with currentSide 0 the ball goes to
                // goalObjects[1], the away keeper.
                ball.position.copyFrom(goalObjects[(currentSide + 1) % 2].position);
                ball.place(ball.position, new Point2D());
                ball.setAction((byte) 0);
                ball.updateDelay = 0;
                goalObjects[(currentSide + 1) % 2].setHasBall(true);
                lastShownText = "";
                setMode((byte) 8);
                return;
            // State 15 follows a goal. Step 1 waits for confirm with the ball free, and meanwhile
            // releases a ball that is more than 512000 from the centre along the pitch. On
            // confirm, the sign of ballOffset picks currentSide and which team gets action 56 and
            // which 57, and the ball returns to the centre spot.
            case 15 :
                switch (menuIndex) {
                    case 1 : {
                        cGame.needsRedraw2 = true;
                        if (heldObject != null && heldObject.heldItem != null) {
                            heldObject.heldItem = null;
                            heldObject.lastAnimation = -1;
                            heldObject.setAction((byte) (heldObject.state % 8));
                            heldObject.busy = false;
                            heldObject = null;
                            ball.setAction((byte) 0);
                            ball.updateDelay = 20;
                            ball.holder = null;
                            lastKey = -10000;
                        }
                        setFocus(aimPos.x, aimPos.y);
                        if (ball.holder == null
                                && (lastKey == 8 || lastKey == -6
                                        || lastKey == 53)) {
                            lastKey = -10000;
                            if (world.ballOffset > 0) {
                                currentSide = 0;
                                rightGoal.setAction((byte) 1);
                                for (int i = 0; i < 10; i++) {
                                    leftPlayers[i].setAction((byte) 56);
                                    rightPlayers[i].setAction((byte) 57);
                                }
                            } else {
                                currentSide = 1;
                                leftGoal.setAction((byte) 1);
                                for (int i = 0; i < 10; i++) {
                                    leftPlayers[i].setAction((byte) 57);
                                    rightPlayers[i].setAction((byte) 56);
                                }
                            }
                            ball.position.copyFrom(world.centerSpot);
                            ball.place(ball.position, new Point2D());
                            ball.setAction((byte) 0);
                            ball.updateDelay = 0;
                            menuIndex = 1;
                            return;
                        }
                        clearKeys();
                        menuIndex = 0;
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
                        cGame.needsRedraw2 = true;
                        // Later frames shift aimPos by 4 and 2 per frame, the direction set by the
                        // sign of ballOffset. This continues until |ballOffset| drops below 20000
                        // or a confirm key arrives.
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
                        // currentSide flips before kick-off. A goal with ballOffset > 0 set it to
                        // 0 in step 1, and it becomes 1 here, so side 1 kicks off.
                        currentSide = (byte) ((currentSide + 1) % 2);
                        playMusic(3, 1);
                        setMode((byte) 9);
                        return;
                    }
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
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
                                // needsRedraw2 stays raised, so the next drawn frame does. A
                                // positive ballOffset credits buffer[0], the home side.
                                if (world.ballOffset > 0) {
                                    buffer[0] = (byte) (buffer[0] + 1);
                                } else {
                                    buffer[1] = (byte) (buffer[1] + 1);
                                }
                                drawScoreBoard(graphics, true, homeTeam,
                                        buffer[0], awayTeam, buffer[1]);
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
            // State 16 ends a half or the match: roundLimit still at maxLevel >> 1 means half
            // time, and equal to maxLevel means full time.
            case 16 :
                if (menuIndex == 1) {
                    cGame.needsRedraw2 = true;
                    clearKeys();
                    pendingAction = 0;
                    playMusic(6, 1);
                    if (roundLimit == maxLevel) {
                        // At full time of a drawn non-cup match the players just face the ball.
                        // Otherwise the higher score gets action 56 and the other side 57; on a
                        // cup draw both sides get 57.
                        if (!isCupMode && buffer[1] == buffer[0]) {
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
                                leftPlayers[i].setAction(buffer[0] > buffer[1]
                                        ? (byte) 56
                                        : (byte) 57);
                                leftPlayers[i].frame = leftPlayers[i].lastFrame;
                                leftPlayers[i].reactionTime = 500;
                                leftPlayers[i].update(-1);
                                rightPlayers[i].lastAnimation = -1;
                                rightPlayers[i].setAction(buffer[0] < buffer[1]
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
                    // else track 8. None is chosen at half time or while hudMode is not 0.
                    if (roundLimit != maxLevel >> 1 && hudMode == 0) {
                        if (isPaused) {
                            playMusic(7, 1);
                        } else if (buffer[1] > buffer[0]) {
                            playMusic(7, 1);
                        } else {
                            playMusic(8, 1);
                        }
                    }
                    if ((key = pollKey()) == 8 || key == -6 || key == 53) {
                        // Half time: the clock resumes at maxLevel >> 1 minutes, roundLimit moves
                        // on to full time, the teams change ends and side 0 kicks off.
                        if (roundLimit == maxLevel >> 1) {
                            // Half time: start the second half
                            elapsedSeconds = 0;
                            elapsedMinutes = (byte) (maxLevel >> 1);
                            roundLimit = maxLevel;
                            swapSides();
                            currentSide = 0;
                            playMusic(3, 1);
                            setMode((byte) 9);
                            return;
                        }
                        elapsedSeconds = 0;
                        elapsedMinutes = 0;
                        // A cup draw goes to penalties instead of producing a result.
                        if (isCupMode && buffer[1] == buffer[0]) {
                            subState = 0;
                            clock = 0;
                            setMode((byte) 17);
                            return;
                        }
                        switch (currentLevel) {
                            case 0 :
                                // Group rounds 0 to 2 record the player's match against
                                // savedChoices[rowIndex + 1], passing the away score first; later
                                // rounds advance the bracket. subState -2 is set after setMode and
                                // tells state 19 or 20 to release the match resources in its step
                                // 2.
                                if (rowIndex < 3) {
                                    recordMatch(buffer[1], buffer[0], 0,
                                            rowIndex + 1);
                                    setMode((byte) 19);
                                    subState = -2;
                                    return;
                                }
                                advanceBracket(buffer[1], buffer[0]);
                                setMode((byte) 20);
                                subState = -2;
                                return;
                            case 1 :
                                // currentLevel 1 returns through changeState(0), also with
                                // subState -2.
                                changeState((byte) 0);
                                subState = -2;
                                break;
                            default :
                                break;
                        }
                        return;
                    }
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    if (!getText(0, roundLimit == maxLevel >> 1 ? 6 : 7, -1, -1)
                            .equals(lastShownText)) {
                        paintWorld(graphics);
                        ball.paint(graphics);
                        paintAll(graphics);
                        drawScoreBoard(graphics, false, homeTeam, buffer[0],
                                awayTeam, buffer[1]);
                        drawButton(graphics,
                                getText(0, roundLimit == maxLevel >> 1 ? 6 : 7,
                                        -1, -1),
                                0, 1, 8, 0, 0x448843, 132, 14, 0, 0, false);
                    }
                }
                break;
            case 17 :
                // Penalty shoot-out
                switch (subState) {
                    case 0 :
                        // cooldowns holds one result per kick as [pair][kicker]: -1 not taken, 1
                        // scored, 0 missed. Its 20 rows allow clock values 0 to 39.
                        if (cooldowns == null) {
                            cooldowns = new byte[20][2];
                            for (int i = 0; i < 20; i++) {
                                cooldowns[i][0] = -1;
                                cooldowns[i][1] = -1;
                            }
                        }
                        // Every kick starts from a fresh setup: the ends are swapped, the teams
                        // reloaded with side -1, and the ball set at (-14, +7) from the away goal.
                        swapSides();
                        loadTeams((byte) -1);
                        aimPos.moveTo(world.awayGoal.x - 14, world.awayGoal.y + 7);
                        ball.position.copyFrom(aimPos);
                        ball.place(ball.position, new Point2D());
                        ball.setAction((byte) 0);
                        ball.updateDelay = 0;
                        ball.holder = null;
                        setFocus(aimPos.x, aimPos.y);
                        ball.update(-1);
                        ball.updateDelay = 20;
                        collided = false;
                        for (int i = 0; i < 10; i++) {
                            leftPlayers[i].reactionTime = 500;
                            leftPlayers[i].update(lastKey);
                            rightPlayers[i].reactionTime = 500;
                            rightPlayers[i].update(lastKey);
                        }
                        currentSide = 0;
                        subState = 1;
                        menuIndex = 0;
                        clearKeys();
                        break;
                    case 1 :
                        // Step 1 plays the kick until updateGameplay reports 1. menuCursor is
                        // cleared so step 2 starts with no result.
                        if (updateGameplay(graphics, draw) == 1) {
                            subState = 2;
                            menuCursor = 0;
                            menuIndex = 0;
                        }
                        if (lastKey == -6) {
                            changeState((byte) 13);
                            clearKeys();
                            return;
                        }
                        break;
                    case 2 : {
                        // updateRally's value decides the kick. A value that moves away from 2
                        // records a goal (menuCursor kept at 2), and a value of 1 records a miss.
                        // Either way subState 3 follows.
                        byte old = menuCursor;
                        menuCursor = (byte) updateRally(graphics, draw);
                        if (menuCursor != old && old == 2) {
                            menuCursor = 2;
                            subState = 3;
                            menuIndex = 0;
                            return;
                        }
                        if (menuCursor == 1) {
                            menuCursor = 1;
                            subState = 3;
                            menuIndex = 0;
                            return;
                        }
                        break;
                    }
                    case 3 :
                        // This block paints the outcome directly, whether or not draw is set, and
                        // stores it in cooldowns.
                        if (menuIndex == 1) {
                            clearKeys();
                            // The shoot-out can end only after the second kick of a pair (odd
                            // clock), from the fifth pair on (clock / 2 > 3), and only when the
                            // scores differ. Clock 9 is the second kick of pair 4, so five kicks
                            // each is the earliest finish. Level scores continue one pair at a
                            // time.
                            if (clock % 2 == 1 && clock / 2 > 3
                                    && Math.abs(buffer[0] - buffer[1]) > 0) {
                                Object o = null;
                                String homeTeamName;
                                if (buffer[0] < buffer[1]) {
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
                                        buffer[0], awayTeam, buffer[1]);
                                if (isPaused) {
                                    playMusic(7, 1);
                                    break;
                                }
                                if (buffer[0] < buffer[1]) {
                                    playMusic(8, 1);
                                    break;
                                }
                                playMusic(7, 1);
                                break;
                            }
                            // Every goal in the shoot-out is added to buffer[0]. The board lists
                            // the two teams in swapped order on even clock values.
                            if (menuCursor == 2) {
                                drawButton(graphics, getText(0, 8, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                                cooldowns[clock / 2][clock % 2] = 1;
                                buffer[0] = (byte) (buffer[0] + 1);
                            } else {
                                drawButton(graphics, getText(0, 9, -1, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                                cooldowns[clock / 2][clock % 2] = 0;
                            }
                            if (clock % 2 != 0) {
                                drawScoreBoard(graphics, false, homeTeam,
                                        buffer[0], awayTeam, buffer[1]);
                                break;
                            }
                            drawScoreBoard(graphics, false, awayTeam, buffer[1],
                                    homeTeam, buffer[0]);
                            break;
                        }
                        lastKey = pollKey();
                        if (lastKey != -6 && lastKey != 8 && lastKey != 53) {
                            break;
                        }
                        // The same end test as above decides whether confirm finishes the
                        // shoot-out or moves on to the next kick with clock + 1.
                        if (clock % 2 == 1 && clock / 2 > 3
                                && Math.abs(buffer[0] - buffer[1]) > 0) {
                            if (currentLevel == 0) {
                                advanceBracket(buffer[1], buffer[0]);
                                setMode((byte) 20);
                            } else {
                                changeState((byte) 0);
                                subState = -2;
                            }
                            // cooldowns goes back to null so the next shoot-out allocates a fresh
                            // table.
                            for (int i = 0; i < 20; i++) {
                                cooldowns[i][0] = -1;
                                cooldowns[i][1] = -1;
                            }
                            cooldowns = (byte[][]) null;
                            return;
                        }
                        clock++;
                        subState = 0;
                        break;
                    default :
                        break;
                }
                break;
            // State 19 is the group table. Step 2 frees the last match's resources when subState
            // is -2 and restores the player's team from savedChoices[0]. Step 3 advances rowIndex,
            // updates the table and saves progress.
            case 19 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
                        resetProgress();
                        break;
                    case 2 :
                        cGame.needsRedraw2 = true;
                        if (subState == -2) {
                            releaseResources(false);
                            subState = 0;
                        }
                        currentLevel = 0;
                        ensureImageLoaded(2);
                        ensureImageLoaded(19);
                        ensureImageLoaded(10);
                        if (rowIndex >= 0) {
                            homeTeam = savedChoices[0];
                        }
                        awayTeam = -1;
                        leftLimit = -1;
                        rightLimit = -1;
                        isCupMode = false;
                        break;
                    case 3 : {
                        cGame.needsRedraw2 = true;
                        rowIndex++;
                        switch (rowIndex) {
                            case 0 : {
                                int picked = 0;
                                // When needsRedraw is false, the random group draw and the
                                // simulated results are skipped and only the opponent lookup runs.
                                // It is set true after the saves below.
                                if (needsRedraw) {
                                    // Draw three distinct opponents for the group
                                    savedChoices = new byte[4];
                                    savedChoices[0] = homeTeam;
                                    do {
                                        // The modulo keeps the pick inside the team list.
                                        // Candidates already in savedChoices[0..picked] are
                                        // rejected, including the player's own team, so the list
                                        // needs at least four teams or this loop never ends.
                                        byte candidate = (byte) (randomBelow(
                                                Texts.teamData.length)
                                                % Texts.teamData.length);
                                        int unique = 1;
                                        for (int i = 0; i <= picked; i++) {
                                            if (savedChoices[i] == candidate) {
                                                unique = 0;
                                            }
                                        }
                                        if (unique != 0) {
                                            picked++;
                                            savedChoices[picked] = candidate;
                                        }
                                    } while (picked < 3);
                                    savedTable = new byte[4][7];
                                    for (int i = 0; i < 4; i++) {
                                        for (int j = 0; j < 7; j++) {
                                            savedTable[i][j] = 0;
                                        }
                                    }
                                }
                                awayTeam = savedChoices[1];
                                rightLimit = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            }
                            // Each step simulates the other group fixture with randomBelow(4)
                            // scores. The rounds pair 0 v 1 with 2 v 3, then 0 v 2 with 1 v 3,
                            // then 0 v 3 with 1 v 2. Each simulated fixture is recorded on the
                            // step after the player's matching round.
                            case 1 :
                                if (needsRedraw) {
                                    recordMatch(randomBelow(4), randomBelow(4), 2,
                                            3);
                                }
                                awayTeam = savedChoices[2];
                                rightLimit = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            case 2 :
                                if (needsRedraw) {
                                    recordMatch(randomBelow(4), randomBelow(4), 1,
                                            3);
                                }
                                awayTeam = savedChoices[3];
                                rightLimit = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                break;
                            case 3 :
                                if (needsRedraw) {
                                    recordMatch(randomBelow(4), randomBelow(4), 1,
                                            2);
                                }
                                // After the last round, pickBestTeam gives the top two as indexes
                                // into savedChoices, the second call excluding the first. Index 0
                                // is the player, so if neither is 0 the run is over.
                                savedRow = pickBestTeam((byte) -1);
                                savedCol = pickBestTeam(savedRow);
                                break;
                            default :
                                break;
                        }
                        // Progress is saved with rowIndex one below its live value, so a resumed
                        // run re-enters this step for the same round: a live 2 is stored as 1. If
                        // the player missed the top two, rowIndex is first set to -1 and is stored
                        // as -2. rowIndex2 restores the live value after the saves.
                        byte rowIndex2 = rowIndex;
                        if (rowIndex == 3 && savedRow != 0 && savedCol != 0) {
                            rowIndex = -1;
                        }
                        rowIndex--;
                        saveRecord(1);
                        saveRecord(2);
                        saveRecord(3);
                        saveRecord(4);
                        saveRecord(5);
                        saveRecord(6);
                        needsRedraw = true;
                        rowIndex = rowIndex2;
                        break;
                    }
                    default :
                        switch (pollKey()) {
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                // In the last group round, confirm returns to the menu if the
                                // player is out and opens the bracket (state 20) if he went
                                // through. In earlier rounds it opens the next match's skill
                                // screen.
                                if (rowIndex == 3) {
                                    if (savedRow != 0 && savedCol != 0) {
                                        changeState((byte) 0);
                                        subState = -2;
                                        return;
                                    }
                                    setMode((byte) 20);
                                    subState = -2;
                                    return;
                                }
                                setMode((byte) 2);
                                return;
                            default :
                                break;
                        }
                        break;
                }
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
                        case 1 :
                        case 2 :
                            drawLoadingBar(graphics, 3, 0, true,
                                    getText(4, 2, -1, -1));
                            break;
                        case 3 : {
                            drawBackground(graphics);
                            // The title shows the round banner during the group. After the last
                            // round it shows text 10 when the player is in the top two and text 9
                            // when he is not.
                            if (rowIndex < 3) {
                                drawButton(graphics, getText(2, 4, 0, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            } else if (savedRow != 0 && savedCol != 0) {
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
                            // Five column rules 17 apart from x 44. The value columns at 52, 69,
                            // 86, 103 and 120 each sit 8 right of a rule.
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
                            // characters to fit the first column; columns 4 and 5 of savedTable
                            // are not shown.
                            for (int i = 0; i < 4; i++) {
                                i2 += 18;
                                String s20;
                                if ((s20 = getText(6, savedChoices[i], -1, -1))
                                        .length() > 7) {
                                    s20 = s20.substring(0, 7);
                                }
                                drawSpacedText(graphics, s20, 4, i2, 2, -1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(savedTable[i][0])
                                                .toString(),
                                        52, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(savedTable[i][1])
                                                .toString(),
                                        69, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(savedTable[i][2])
                                                .toString(),
                                        86, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(savedTable[i][3])
                                                .toString(),
                                        103, i2, 2, 1);
                                drawSpacedText(graphics,
                                        new StringBuffer().append("")
                                                .append(savedTable[i][6])
                                                .toString(),
                                        120, i2, 2, 1);
                            }
                            if (rowIndex == 3) {
                                drawButton(graphics,
                                        new StringBuffer()
                                                .append(getText(6,
                                                        savedChoices[savedRow],
                                                        -1, -1))
                                                .append(" ")
                                                .append(getText(2, 4, 11, -1))
                                                .toString(),
                                        2, 1, 9, 1, 0x448843, 132, 14, 0, 148,
                                        false);
                                drawButton(graphics,
                                        new StringBuffer()
                                                .append(getText(6,
                                                        savedChoices[savedCol],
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
            // State 20 is the knockout bracket, laid out and saved like state 19, with rowIndex -
            // 3 as the round.
            case 20 :
                switch (menuIndex) {
                    case 1 :
                        cGame.needsRedraw2 = true;
                        resetProgress();
                        break;
                    case 2 :
                        cGame.needsRedraw2 = true;
                        if (subState == -2) {
                            savedTable = (byte[][]) null;
                            releaseResources(false);
                            subState = 0;
                        }
                        currentLevel = 0;
                        // rowIndex - 3 is the knockout round: 0 is the round of eight and 3 the
                        // final. From 4 on, image 23 is loaded in place of 10 for the trophy
                        // screen.
                        if (rowIndex - 3 < 4) {
                            ensureImageLoaded(2);
                            ensureImageLoaded(19);
                            ensureImageLoaded(10);
                        } else {
                            ensureImageLoaded(2);
                            ensureImageLoaded(19);
                            ensureImageLoaded(23);
                        }
                        if (rowIndex >= 0) {
                            homeTeam = savedChoices[0];
                        }
                        awayTeam = -1;
                        leftLimit = -1;
                        rightLimit = -1;
                        isCupMode = true;
                        break;
                    case 3 : {
                        switch (rowIndex) {
                            case 3 :
                                if (needsRedraw) {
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
                                    // The group winner (savedRow) goes into one of slots 0 to 3
                                    // and the runner-up into one of slots 4 to 7, so the two can
                                    // meet only in the final.
                                    int positionX = randomBelow(4);
                                    bracketSlots[rowIndex - 3][positionX] = savedChoices[savedRow];
                                    int positionY = randomBelow(4) + 4;
                                    bracketSlots[rowIndex - 3][positionY] = savedChoices[savedCol];
                                    // bitPosition is the player's slot in the current round. This
                                    // path assumes the player, index 0, is one of the top two;
                                    // savedRow 0 means he won the group.
                                    if (savedRow == 0) {
                                        bitPosition = (byte) positionX;
                                        savedCol = 0;
                                    } else {
                                        bitPosition = (byte) positionY;
                                        savedCol = 1;
                                    }
                                    // The six remaining slots are filled at random, without
                                    // repeats, from teams outside the group, so the list must hold
                                    // at least six such teams.
                                    Vector numbers = new Vector();
                                    for (int i = 0; i < Texts.teamData.length; i++) {
                                        int dontUse = 0;
                                        for (int j = 0; j < 4; j++) {
                                            if (savedChoices[j] == i) {
                                                dontUse = 1;
                                            }
                                        }
                                        if (dontUse == 0) {
                                            numbers.addElement(new Integer(i));
                                        }
                                    }
                                    int i = 0;
                                    do {
                                        int index = randomBelow(numbers.size());
                                        if (bracketSlots[rowIndex - 3][i] == -1) {
                                            bracketSlots[rowIndex - 3][i] = (byte) ((Integer) numbers
                                                    .elementAt(index)).intValue();
                                            numbers.removeElementAt(index);
                                        }
                                    } while (++i < 8);
                                }
                                // The opponent is the other slot of the pair: an even slot plays
                                // the next one and an odd slot the previous one. For example, slot
                                // 5 meets slot 4.
                                homeTeam = bracketSlots[rowIndex - 3][bitPosition];
                                if (bitPosition % 2 == 0) {
                                    awayTeam = bracketSlots[rowIndex - 3][bitPosition + 1];
                                } else {
                                    awayTeam = bracketSlots[rowIndex - 3][bitPosition - 1];
                                }
                                leftLimit = (byte) Integer
                                        .parseInt(Texts.teamData[homeTeam][4]);
                                rightLimit = (byte) Integer
                                        .parseInt(Texts.teamData[awayTeam][4]);
                                cGame.needsRedraw2 = true;
                                break;
                            default : {
                                int i = 0;
                                int nMaxIndex;
                                // Rounds 1 and 2 have 4 and 2 slots. Any entry still unfilled gets
                                // a random winner from its pair in the previous round, slots 2k
                                // and 2k + 1. The final (round 3) is not filled here.
                                switch (rowIndex - 3) {
                                    case 1 :
                                        nMaxIndex = 4;
                                        break;
                                    case 2 :
                                        nMaxIndex = 2;
                                        break;
                                    default :
                                        nMaxIndex = -1;
                                        break;
                                }
                                if (nMaxIndex > 0) {
                                    // Unplayed matches of the previous round get a random winner
                                    for (int k = 0; k < nMaxIndex; k++) {
                                        if (bracketSlots[rowIndex - 3][k] == -1) {
                                            if (randomBelow(2) == 1) {
                                                bracketSlots[rowIndex - 3][k] = bracketSlots[rowIndex - 3 - 1][k * 2];
                                            } else {
                                                bracketSlots[rowIndex - 3][k] = bracketSlots[rowIndex - 3 - 1][k * 2 + 1];
                                            }
                                        }
                                    }
                                    // bitPosition -1 means the player is out; only the simulated
                                    // winners are filled in then.
                                    if (bitPosition != -1) {
                                        homeTeam = bracketSlots[rowIndex - 3][bitPosition];
                                        if (bitPosition % 2 == 0) {
                                            awayTeam = bracketSlots[rowIndex - 3][bitPosition + 1];
                                        } else {
                                            awayTeam = bracketSlots[rowIndex - 3][bitPosition - 1];
                                        }
                                        leftLimit = (byte) Integer
                                                .parseInt(Texts.teamData[homeTeam][4]);
                                        rightLimit = (byte) Integer
                                                .parseInt(Texts.teamData[awayTeam][4]);
                                    }
                                }
                                break;
                            }
                        }
                        // The value saved is the one rowIndex had on entry, or -1 once the player
                        // is out or past the final (rowIndex - 3 > 2). The live value stays one
                        // higher. For example, entering the round of eight at 3 saves 3 and
                        // continues with 4.
                        rowIndex++;
                        byte rowIndex2 = rowIndex;
                        rowIndex--;
                        if (bitPosition == -1 || rowIndex - 3 > 2) {
                            rowIndex = -1;
                        }
                        saveRecord(1);
                        saveRecord(2);
                        saveRecord(3);
                        saveRecord(4);
                        saveRecord(5);
                        saveRecord(6);
                        needsRedraw = true;
                        rowIndex = rowIndex2;
                        // savedCol is reused as the bracket half drawn below and is set to 0 here.
                        savedCol = 0;
                        cGame.needsRedraw2 = true;
                        break;
                    }
                    default :
                        switch (pollKey()) {
                            case -6 :
                            case 8 :
                            case 53 :
                                playMusic(2, 1);
                                // While the player is still in and the final has not been passed,
                                // confirm starts his next match. Otherwise progress is cleared to
                                // -1 and the menu returns.
                                if (bitPosition != -1 && rowIndex - 3 <= 3) {
                                    setMode((byte) 2);
                                    return;
                                }
                                rowIndex = -1;
                                changeState((byte) 0);
                                subState = -2;
                                return;
                            // Left and right only play the move sound.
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
                if (draw && cGame.needsRedraw2) {
                    cGame.needsRedraw2 = false;
                    switch (menuIndex) {
                        case 1 :
                        case 2 :
                            drawLoadingBar(graphics, 3, 0, true,
                                    getText(4, 2, -1, -1));
                            break;
                        default : {
                            drawBackground(graphics);
                            int li = 0;
                            if (bitPosition != -1) {
                                drawButton(graphics,
                                        getText(0, 14 + (rowIndex - 3), 0, -1),
                                        0, 1, 8, 0, 0x448843, 132, 14, 0, 0,
                                        false);
                            } else {
                                drawButton(graphics, getText(0, 11, 0, -1), 0, 1,
                                        8, 0, 0x448843, 132, 14, 0, 0, false);
                            }
                            // From round 4 on, with the player still in, the trophy screen
                            // replaces the bracket.
                            if (rowIndex - 3 >= 4 && bitPosition != -1) {
                                // Cup won: trophy and winner
                                drawBackground(graphics);
                                if (images[23] != null) {
                                    drawSprite(graphics, 23,
                                            66 - images[23].getWidth() / 2,
                                            88 - images[23].getHeight() / 2, -1);
                                }
                                drawSprite(graphics, 19, 58, 83, homeTeam);
                                if (rowIndex - 3 > 3) {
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
                            // Bracket lines: 8 stems 14 apart, then 4 stems 26 apart, then 2 stems
                            // 44 apart, with each pair joined by a bar. Each level sits 25 pixels
                            // above the one before, starting from y 151.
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
                            int k5 = -1;
                            int ly = 0;
                            int k6 = 16;
                            // Row i holds k6 = 8, 4, 2, 1 slots spaced 132 / (k6 + 1), which gives
                            // 14, 26, 44 and 66 and matches the lines above. Sprites start 8 left
                            // of each slot at y 146, 121, 96 and 71.
                            for (int i = 0; i < 4; i++) {
                                k5++;
                                ly++;
                                k6 /= 2;
                                int spacing = 132 / (k6 + 1);
                                for (int j = 0; j < k6; j++) {
                                    if (bracketSlots[k5][j + savedCol * k6] != -1) {
                                        drawSprite(graphics, 19,
                                                spacing * (j + 1) - 8,
                                                176 - 25 * ly - 5,
                                                bracketSlots[k5][j + savedCol * k6]);
                                    }
                                    // Cross out teams that did not go through
                                    if (bracketSlots[k5 + 1][(j + savedCol * k6) / 2] != -1
                                            && bracketSlots[k5 + 1][(j + savedCol * k6) / 2]
                                                    != bracketSlots[k5][j + savedCol * k6]) {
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
        // Soft-key icons for the state just run; open play (state 8) shows none.
        switch (gameState) {
            case 1 :
            case 3 :
            case 4 :
                if (menuIndex > 0) {
                    drawTopIcon(graphics);
                    drawRightIcon(graphics);
                    return;
                }
                break;
            case 2 :
                // The right icon appears only outside tournament play, the same condition under
                // which -7 backs out of state 2.
                if (currentLevel != 0) {
                    drawTopIcon(graphics);
                    drawRightIcon(graphics);
                    return;
                }
                drawTopIcon(graphics);
                return;
            case 6 :
            case 9 :
            case 15 :
            case 16 :
                drawTopIcon(graphics);
                return;
            case 8 :
                return;
            case 10 :
            case 11 :
            case 12 :
            case 13 :
            case 14 :
                if (menuIndex == 0) {
                    drawTopIcon(graphics);
                    return;
                }
                break;
            case 19 :
            case 20 :
                // States 19 and 20 show the top icon only after their loading steps 1 and 2.
                if (menuIndex > 2) {
                    drawTopIcon(graphics);
                }
                break;
            default :
                break;
        }
    }
}
