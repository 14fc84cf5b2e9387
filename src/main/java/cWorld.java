import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * The pitch, in world pixels. Its long axis runs up-right on screen, slope 1/2: one step along is
 * (+2, -1) px, one step across is (+2, +1) px. axisAlong/axisAcross give 1000 per screen-x pixel
 * of such steps from the centre spot: axisAlong = (dx - 2dy) * 500, axisAcross = (dx + 2dy) * 500.
 * Lines: goal lines at along -447600 (home end, bottom-left) and +447600 (away end, top-right),
 * touchlines at across -252160 (upper-left side) and +252160 (lower-right side), goal mouths
 * within across +-27000 and 14000 deep. homeGoal/awayGoal lie on the axis at along -/+372000
 * (keepers stand 60000 nearer their line, the penalty spots 14000 further out). All world
 * coordinates are positive (centre spot 740, 400), so the tile maths needs no floor.
 * Team 0 (leftPlayers, keeper at homeGoal) always attacks awayGoal, team 1 homeGoal: at half time
 * swapSides swaps the teams' data, not the ends. Team 1's spots mirror team 0's through the centre.
 * w.bin: shorts centre x, y; minX, minY, maxX, maxY; homeGoal x, y; awayGoal x, y; a byte count
 * and that many marker x, y shorts; then x, y shorts for team 0..1, set 0..10, player 0..9.
 */
public class cWorld {

	public int minX, minY, maxX, maxY;
	public int ballOffset, lastBallOffset;
	public Point2D centerSpot, homeGoal, awayGoal;
	public int[] markerX, markerY;
	int imageId;
	short[] posX, posY;

	// Pitch lines as along, across pairs of ends: outline, halfway line, both penalty areas.
	static final int[] LINES = {
		-447600, -252160, 447600, -252160, 447600, -252160, 447600, 252160,
		447600, 252160, -447600, 252160, -447600, 252160, -447600, -252160,
		0, -252160, 0, 252160,
		-447600, -150000, -307600, -150000, -307600, -150000, -307600, 150000,
		-307600, 150000, -447600, 150000,
		447600, -150000, 307600, -150000, 307600, -150000, 307600, 150000,
		307600, 150000, 447600, 150000};

	public cWorld(int imageId) throws Exception {
		this.imageId = imageId;
		cGame.ensureImageLoaded(imageId);
	}

	public final void load(String name) throws Exception {
		InputStream in = name.getClass().getResourceAsStream(name);
		centerSpot = new Point2D(cGame.readShort(in), cGame.readShort(in));
		minX = cGame.readShort(in);
		minY = cGame.readShort(in);
		maxX = cGame.readShort(in);
		maxY = cGame.readShort(in);
		homeGoal = new Point2D(cGame.readShort(in), cGame.readShort(in));
		awayGoal = new Point2D(cGame.readShort(in), cGame.readShort(in));
		int n = in.read();
		markerX = new int[n];
		markerY = new int[n];
		for (int i = 0; i < n; i++) {
			markerX[i] = cGame.readShort(in);
			markerY[i] = cGame.readShort(in);
		}
		// 2 teams * 11 sets * 10 players, indexed (team * 11 + set) * 10 + player.
		posX = new short[220];
		posY = new short[220];
		for (int i = 0; i < 220; i++) {
			posX[i] = (short) cGame.readShort(in);
			posY[i] = (short) cGame.readShort(in);
		}
		in.close();
		ballOffset = lastBallOffset = 0;
	}

	public final void release() {
		posX = posY = null;
		markerX = markerY = null;
	}

	/**
	 * Set 0 walk-out start, 1 line-up, 2 and 9 taking a kick-off, 3 and 10 facing one, 4..8 the
	 * formations 4-4-2, 4-3-3, 3-5-2, 5-3-2, 4-5-1. Player 0 is the centre forward (he takes the
	 * kick-off), 9 the last defender.
	 */
	public final Point2D getPosition(int team, int set, int i) {
		int k = (team * 11 + set) * 10 + i;
		return new Point2D(posX[k], posY[k]);
	}

	public final int axisAlong(Point2D p) {
		return (p.x - centerSpot.x - 2 * (p.y - centerSpot.y)) * 500;
	}

	public final int axisAcross(Point2D p) {
		return (p.x - centerSpot.x + 2 * (p.y - centerSpot.y)) * 500;
	}

	// Also records where the view stands along the pitch, once per painted frame.
	public final void drawBackground(Graphics graphics) {
		lastBallOffset = ballOffset;
		ballOffset = axisAlong(cGame.viewCenter);
		int left = cGame.viewCenter.x - 66;
		int top = cGame.viewCenter.y - 88;
		// 80x40 tiles on a plain grid, the two shades of image 10 alternating like a chessboard.
		for (int row = top / 40; row * 40 < top + 176; row++) {
			for (int col = left / 80; col * 80 < left + 132; col++) {
				cGame.drawImageFrame(graphics, imageId, col * 80 - left, row * 40 - top,
						(col + row) & 1);
			}
		}
		graphics.setClip(cGame.offsetX, cGame.offsetY, 132, 176);
		graphics.setColor(0xFFFFFF);
		// An along, across pair maps to dx = (along + across) / 1000, dy = (across - along) / 2000.
		int x = centerSpot.x - left + cGame.offsetX;
		int y = centerSpot.y - top + cGame.offsetY;
		for (int i = 0; i < LINES.length; i += 4) {
			graphics.drawLine(x + (LINES[i] + LINES[i + 1]) / 1000,
					y + (LINES[i + 1] - LINES[i]) / 2000,
					x + (LINES[i + 2] + LINES[i + 3]) / 1000,
					y + (LINES[i + 3] - LINES[i + 2]) / 2000);
		}
		graphics.fillRect(x - 1, y - 1, 3, 3);
	}

	// The goals (images 16 home, 17 away, 68x34 boxes around each goal's frame) stand in front.
	public final void drawForeground(Graphics graphics) {
		Point2D p = cGame.toScreen(centerSpot.x - 489, centerSpot.y + 210);
		cGame.drawImageFrame(graphics, 16, p.x, p.y, 0);
		p = cGame.toScreen(centerSpot.x + 421, centerSpot.y - 244);
		cGame.drawImageFrame(graphics, 17, p.x, p.y, 0);
	}
}
