import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that runs the match, owns all match state in static fields and receives media player
 * events.
 */
public class cGame extends Canvas implements Runnable, PlayerListener {
    static Copaamerica midlet;
    static cGame instance;
    static byte gameMode;
    static byte gameState;
    static byte gamePhase = 0;
    static RecordStore recordStore = null;
    static int[] values;
    static boolean needsRedraw = true;
    static byte menuIndex = 0;
    static byte menuCursor = 0;
    static short frameDelta;
    static short frameCounter;
    static byte[][] animLengths;
    static byte[][][][] animFlags;
    static short[][][][] animPoints;
    static boolean bonusRound = false;
    static byte currentLevel = -1;
    static boolean isPaused = false;
    static byte playerSide = 0;
    static byte[] teamValues;
    static byte homeTeam;
    static byte awayTeam;
    static byte homeFormation = 5;
    static byte awayFormation = 4;
    static byte homeTactic;
    static byte awayTactic;
    static int offsetX = 0;
    static int offsetY = 0;
    static cWorld world = null;
    static cObject ball;
    static cObject activePlayer;
    static cObject heldObject;
    static cObject[] activePlayers;
    static cObject[] homePlayers;
    static cObject[] awayPlayers;
    static cObject[] goalObjects;
    static cObject leftGoal;
    static cObject rightGoal;
    static byte drawCount;
    static short[][] drawOrder;
    static short[][] closestInfo;
    static boolean secondPass;
    static short matchTime;
    static Point2D aimPoint;
    static Point2D aimPos;
    static byte clock;
    static byte[][] cooldowns;
    static byte rowIndex = -1;
    static byte[] savedChoices;
    static byte[][] savedTable;
    static byte packIndex;
    static byte[][] savedResults;

    static final void drawScoreLines(Graphics graphics, boolean highlight, byte firstTeam, byte firstScore,
            byte secondTeam, byte secondScore) {
        int index = 0;
        drawText(graphics, new StringBuffer().append(getString(6, firstTeam, -1, -1)).append(" ").append(firstScore).toString(), 0, 1, 8, 1, 13097314,
                132, 14, 0, 144, false);
        drawText(graphics, new StringBuffer().append(getString(6, secondTeam, -1, -1)).append(" ").append(secondScore).toString(), 0, 1, 8, 1, 13097314,
                132, 14, 0, 160, false);
        paintOverlay(graphics);
    }

    /**
     * Expected layout after the one skipped byte: count length bytes, then for each frame of each
     * entry two shorts (the point) and two flag bytes. The animLengths, animPoints and animFlags
     * arrays for this slot must already be allocated large enough.
     */
    static final void loadAnimation(String path, int slot, int count) throws IOException {
        InputStream resourceAsStream;
        // the first byte of the resource is skipped
        (resourceAsStream = path.getClass().getResourceAsStream(path)).read();
        int position = 0;
        for (int entry = 0; entry < count; entry++) {
            // Masking then casting back to byte restores the signed value, so a length above 127
            // reads as negative and that entry gets no frames.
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
     * Switching state always redraws and restarts the menu selection and the frame counter.
     */
    static final void setState(byte state) {
        needsRedraw = true;
        cGame.gameState = state;
        menuIndex = 0;
        menuCursor = 0;
        frameCounter = 0;
    }

    /**
     * Drops match resources. With full set, the saved row, choices, table, pack and results are
     * cleared as well. Returns true only when a world or a ball existed, and only then is a
     * collection requested.
     */
    static final boolean releaseMatch(boolean full) {
        boolean released = false;
        freeImage(23);
        freeImage(19);
        freeImage(10);
        freeImage(11);
        freeImage(12);
        freeImage(13);
        freeImage(14);
        freeImage(15);
        freeImage(16);
        freeImage(17);
        animLengths = (byte[][]) null;
        animFlags = (byte[][][][]) null;
        animPoints = (short[][][][]) null;
        bonusRound = false;
        currentLevel = -1;
        isPaused = false;
        playerSide = 0;
        teamValues = null;
        homeTeam = -1;
        awayTeam = -1;
        // Same formations as the field initializers, so a released match starts like a fresh one.
        homeFormation = 5;
        awayFormation = 4;
        homeTactic = -1;
        awayTactic = -1;
        offsetX = 0;
        offsetY = 0;
        if (full) {
            rowIndex = -1;
            if (savedChoices != null) {
                savedChoices = null;
            }
            if (savedTable != null) {
                savedTable = (byte[][]) null;
            }
            packIndex = -1;
            if (savedResults != null) {
                savedResults = (byte[][]) null;
            }
        }
        // The 20 cooldown slots are reset to -1 before the array is dropped, for any holder of the
        // same array.
        if (cooldowns != null) {
            for (int i = 0; i < 20; i++) {
                cooldowns[i][0] = -1;
                cooldowns[i][1] = -1;
            }
            cooldowns = (byte[][]) null;
        }
        clock = 0;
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
            heldObject = null;
            for (int i = 0; i < activePlayers.length; i++) {
                activePlayers[i] = null;
            }
            try {
                activePlayers = null;
            } catch (Exception ignored) {}
        }
        if (homePlayers != null) {
            for (int i = 0; i < homePlayers.length; i++) {
                homePlayers[i] = null;
            }
            try {
                homePlayers = null;
            } catch (Exception ignored) {}
        }
        if (awayPlayers != null) {
            for (int i = 0; i < awayPlayers.length; i++) {
                awayPlayers[i] = null;
            }
            try {
                awayPlayers = null;
            } catch (Exception ignored) {}
        }
        // The goal array itself is kept, only its entries are cleared.
        if (goalObjects != null) {
            leftGoal = null;
            rightGoal = null;
            for (int i = 0; i < goalObjects.length; i++) {
                goalObjects[i] = null;
            }
        }
        drawOrder = (short[][]) null;
        closestInfo = (short[][]) null;
        aimPoint = null;
        aimPos = null;
        cooldowns = (byte[][]) null;
        if (released) {
            System.gc();
        }
        return released;
    }

    /** Returns the player of the given team closest to the point, skipping the given index. */
    static final cObject findNearest(byte excluded, byte team, Point2D point, int limit) {
        cObject object = null;
        int best = limit;
        switch (team) {
            case 0:
                for (int i = 0; i < 10; i++) {
                    int distance;
                    if (i != excluded && (distance = homePlayers[i].position.distanceTo(point.x, point.y)) < best) {
                        best = distance;
                        object = homePlayers[i];
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 10; i++) {
                    int distance;
                    if (i != excluded && (distance = awayPlayers[i].position.distanceTo(point.x, point.y)) < best) {
                        best = distance;
                        object = awayPlayers[i];
                    }
                }
                break;
            default:
                break;
        }
        return object;
    }

    /**
     * Also toggles playerSide between 0 and 1. teamValues needs at least two entries.
     */
    static final void swapTeams() {
        byte team = homeTeam;
        homeTeam = awayTeam;
        awayTeam = team;
        byte formation = cGame.homeFormation;
        cGame.homeFormation = awayFormation;
        awayFormation = formation;
        byte tactic = cGame.homeTactic;
        cGame.homeTactic = awayTactic;
        awayTactic = tactic;
        byte value = teamValues[0];
        teamValues[0] = teamValues[1];
        teamValues[1] = value;
        playerSide = (byte) ((playerSide + 1) % 2);
    }

    /**
     * Entry 5 of each team text holds ten "name;number" records, each ended by '%'. Entry 6 holds
     * the coach as "name;number". A missing '%' or ';' makes indexOf return -1 and substring
     * throw. Half 0 places the teams on layouts 2 and 3, any other half on 10 and 9.
     */
    static final void setupTeams(byte half) {
        String s = new String(Texts.teamStrings[homeTeam][5]);
        String s1 = new String(Texts.teamStrings[awayTeam][5]);
        for (int i = 0; i < 10; i++) {
            String s2 = new String(s.substring(0, s.indexOf("%")));
            s = s.substring(s.indexOf("%") + 1, s.length());
            if (half == 0) {
                homePlayers[i].position.set(world.getPosition(0, 2, i));
            } else {
                homePlayers[i].position.set(world.getPosition(0, 10, i));
            }
            homePlayers[i].setup((byte) i, (byte) 0, (byte) 1, s2.substring(0, s2.indexOf(";")),
                    new FloatInt(s2.substring(s2.indexOf(";") + 1, s2.length())), homeFormation);
            homePlayers[i].tactic = homeTactic;
            // The formation position, not the kickoff position, becomes the player's home
            // position.
            homePlayers[i].homePosition = world.getPosition(0, homeFormation, i);
            String s3 = new String(s1.substring(0, s1.indexOf("%")));
            s1 = s1.substring(s1.indexOf("%") + 1, s1.length());
            if (half == 0) {
                awayPlayers[i].position.set(world.getPosition(1, 3, i));
            } else {
                awayPlayers[i].position.set(world.getPosition(1, 9, i));
            }
            awayPlayers[i].setup((byte) i, (byte) 1, (byte) 1, s3.substring(0, s3.indexOf(";")),
                    new FloatInt(s3.substring(s3.indexOf(";") + 1, s3.length())), awayFormation);
            awayPlayers[i].tactic = awayTactic;
            awayPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
        }
        String s2 = new String(Texts.teamStrings[homeTeam][6]);
        goalObjects[0].setupCoach((byte) -1, (byte) 0, (byte) 1, s2.substring(0, s2.indexOf(";")),
                new FloatInt(s2.substring(s2.indexOf(";") + 1, s2.length())));
        String s3 = new String(Texts.teamStrings[awayTeam][6]);
        goalObjects[1].setupCoach((byte) -1, (byte) 1, (byte) 1, s3.substring(0, s3.indexOf(";")),
                new FloatInt(s3.substring(s3.indexOf(";") + 1, s3.length())));
    }

    /**
     * Puts every player except the given one of the given team back on its formation spot, shifted
     * by the current offset. The excluded player keeps its position and state.
     */
    static final void resetPositionsExcept(byte team, byte index, boolean useOffset) {
        if (useOffset) {
            ball.updateOffset();
        } else {
            // Without the offset, players land exactly on the formation positions.
            offsetX = 0;
            offsetY = 0;
        }
        for (int i = 0; i < 10; i++) {
            if (team != 0 || i != index) {
                homePlayers[i].position.set(world.getPosition(0, homeFormation, i));
                homePlayers[i].position.x += offsetX;
                homePlayers[i].position.y += offsetY;
                homePlayers[i].setup((byte) i, (byte) 0, (byte) 1, "", null, homeFormation);
                homePlayers[i].homePosition = world.getPosition(0, homeFormation, i);
            }
            if (team != 1 || i != index) {
                awayPlayers[i].position.set(world.getPosition(1, awayFormation, i));
                awayPlayers[i].position.x += offsetX;
                awayPlayers[i].position.y += offsetY;
                awayPlayers[i].setup((byte) i, (byte) 1, (byte) 1, "", null, awayFormation);
                awayPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
            }
        }
        matchTime = 0;
        // The 10000 start value is written for both teams before the update passes.
        closestInfo[0][0] = 10000;
        closestInfo[1][0] = 10000;
        // Two update passes. The first runs with secondPass false at matchTime 0. The second runs
        // with secondPass true one frameDelta later, so its updates can see what the first pass
        // set.
        secondPass = false;
        for (int i = 0; i < 10; i++) {
            homePlayers[i].update(-1);
            awayPlayers[i].update(-1);
        }
        secondPass = true;
        matchTime += frameDelta;
        for (int i = 0; i < 10; i++) {
            homePlayers[i].update(-1);
            awayPlayers[i].update(-1);
        }
    }

    /**
     * Same as resetPositionsExcept but keeps two players. Any exception ends the reset quietly,
     * possibly with only some players moved.
     */
    static final void resetPositionsExceptTwo(byte team, byte index, byte otherTeam, byte otherIndex, boolean useOffset) {
        try {
            if (useOffset) {
                ball.updateOffset();
            } else {
                offsetX = 0;
                offsetY = 0;
            }
            for (int i = 0; i < 10; i++) {
                if ((team != 0 || i != index) && (otherTeam != 0 || i != otherIndex)) {
                    homePlayers[i].position.set(world.getPosition(0, homeFormation, i));
                    homePlayers[i].position.x += offsetX;
                    homePlayers[i].position.y += offsetY;
                    homePlayers[i].setup((byte) i, (byte) 0, (byte) 1, "", null, homeFormation);
                    homePlayers[i].homePosition = world.getPosition(0, homeFormation, i);
                }
                if ((team != 1 || i != index) && (otherTeam != 1 || i != otherIndex)) {
                    awayPlayers[i].position.set(world.getPosition(1, awayFormation, i));
                    awayPlayers[i].position.x += offsetX;
                    awayPlayers[i].position.y += offsetY;
                    awayPlayers[i].setup((byte) i, (byte) 1, (byte) 1, "", null, awayFormation);
                    awayPlayers[i].homePosition = world.getPosition(1, awayFormation, i);
                }
            }
            matchTime = 0;
            closestInfo[0][0] = 10000;
            closestInfo[1][0] = 10000;
            secondPass = false;
            for (int i = 0; i < 10; i++) {
                homePlayers[i].update(-1);
                awayPlayers[i].update(-1);
            }
            secondPass = true;
            matchTime += frameDelta;
            for (int i = 0; i < 10; i++) {
                homePlayers[i].update(-1);
                awayPlayers[i].update(-1);
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    static final void drawWorld(Graphics graphics) {
        world.drawBackground(graphics);
    }

    /** Quicksort partition of the draw order by its second column, pivot at low. */
    static final int partition(int low, int high) {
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
            // Scans have met, so the pivot row goes to right: rows before it have keys no greater
            // than the pivot's, rows after it greater.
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
     * Sorts rows low to high - 1 ascending by key.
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

    static final void drawPlayers(Graphics graphics) {
        // Ascending keys mean rows with lower keys are drawn first and end up behind later ones.
        if (drawCount > 1) {
            sortDrawOrder(0, drawCount);
        }
        for (int i = 0; i < drawCount; i++) {
            // Team 0 indexes homePlayers, any other value awayPlayers.
            if (drawOrder[i][2] == 0) {
                homePlayers[drawOrder[i][0]].draw(graphics);
            } else {
                awayPlayers[drawOrder[i][0]].draw(graphics);
            }
        }
        // A goal is drawn over the players only when the view has scrolled past 223800 toward its
        // side or the goal is in state 4.
        if (world.scrollX < -223800 || leftGoal.state == 4) {
            leftGoal.draw(graphics);
        }
        if (world.scrollX > 223800 || rightGoal.state == 4) {
            rightGoal.draw(graphics);
        }
        // The foreground goes last so it covers players and goals.
        world.drawForeground(graphics);
    }
}
