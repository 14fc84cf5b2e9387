import javax.microedition.lcdui.Graphics;

/**
 * SKELETON (being written): the ball, an outfield player or a keeper.
 */
public class cObject {

	public byte kind, index, team, controlMode, tactic, state, lastAnimation, frame, lastFrame;
	public Point2D position, targetPos, homePosition, frameX, frameY;
	public cObject holder, heldItem;
	public boolean busy, isLeader;
	public int reactionTime, updateDelay, height, elapsed, distanceLeft;

	public cObject(byte kind, int x, int y, byte imageId) {
	}

	public final void setup(byte index, byte team, byte controlMode, String name, FloatInt skill, byte formation) {
	}

	public final void setupKeeper(byte index, byte team, byte controlMode, String name, FloatInt skill) {
	}

	public final byte update(int key) {
		return 0;
	}

	public final void setAction(byte action) {
	}

	public final void paint(Graphics graphics) {
	}

	public final void place(Point2D at, Point2D velocity) {
	}

	public final void setHasBall(boolean has) {
	}

	public final void updateOffset() {
	}

	public final void release() {
	}
}
