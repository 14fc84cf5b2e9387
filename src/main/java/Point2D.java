/**
 * A point on the pitch or the screen, in pixels.
 */
public class Point2D {

	public int x, y;

	public Point2D() {
	}

	public Point2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point2D(Point2D point) {
		x = point.x;
		y = point.y;
	}

	public final void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void copyFrom(Point2D point) {
		x = point.x;
		y = point.y;
	}

	public final int distanceTo(int px, int py) {
		int dx = px - x;
		int dy = py - y;
		return (int) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The 8-way facing from the first point towards the second: 0 up, then clockwise to 7 up-left;
	 * -1 when the points are equal. A step counts as diagonal when the smaller part is at least
	 * 5/12 of the larger one (tan 22.5 degrees).
	 */
	public static final byte direction(int fromX, int fromY, int toX, int toY) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		if (dx == 0 && dy == 0) {
			return -1;
		}
		int ax = Math.abs(dx), ay = Math.abs(dy);
		if (ax * 12 < ay * 5) {
			return (byte) (dy < 0 ? 0 : 4);
		}
		if (ay * 12 < ax * 5) {
			return (byte) (dx > 0 ? 2 : 6);
		}
		if (dx > 0) {
			return (byte) (dy < 0 ? 1 : 3);
		}
		return (byte) (dy < 0 ? 7 : 5);
	}
}
