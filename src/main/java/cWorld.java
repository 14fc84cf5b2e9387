import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (being written): the pitch.
 */
public class cWorld {

	public int minX, minY, maxX, maxY;
	public int ballOffset, lastBallOffset;
	public Point2D centerSpot, homeGoal, awayGoal;
	public int[] markerX, markerY;

	public cWorld(int imageId) {
	}

	public final void load(String name) throws Exception {
	}

	public final void release() {
	}

	public final Point2D getPosition(int team, int set, int i) {
		return null;
	}

	public final int axisAlong(Point2D p) {
		return 0;
	}

	public final int axisAcross(Point2D p) {
		return 0;
	}

	public final void drawBackground(Graphics graphics) {
	}

	public final void drawForeground(Graphics graphics) {
	}
}
