import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The events the ball's update reports at the pitch lines, on the kick-off pitch of a friendly. */
@RunWith(Phone.Runner.class)
public class BallTest {

	/** The world point at along, across (cWorld: dx = (along + across) / 1000, dy = (across - along) / 2000). */
	static Point2D at(int along, int across) {
		Point2D c = cGame.world.centerSpot;
		return new Point2D(c.x + (along + across) / 1000, c.y + (across - along) / 2000);
	}

	/** A loose ball at rest at along, across. */
	static int still(int along, int across) {
		cGame.ball.setAction((byte) 0);
		cGame.ball.place(at(along, across), new Point2D());
		return cGame.ball.update(-1);
	}

	/** A kick by player 0 of team 0 from fromAlong to toAlong on the axis; the first event. */
	static int kick(int fromAlong, int toAlong, int lift) {
		cObject p = cGame.leftPlayers[0];
		p.position.copyFrom(at(fromAlong, 0));
		Point2D to = at(toAlong, 0);
		p.kick(to.x, to.y, 0, lift, (byte) 16);
		for (int i = 0; i < 50; i++) {
			int e = cGame.ball.update(-1);
			if (e != 0)
				return e;
		}
		return 0;
	}

	@Test
	public void linesGiveTheirEvents() throws Exception {
		MatchTest.friendly();
		assertEquals("in play", 0, still(0, 0));
		assertEquals("throw-in, -across", 2, still(0, -254000));
		assertEquals("throw-in, +across", 5, still(0, 254000));
		assertEquals("over the + end line", 3, still(448000, 100000));
		assertEquals("over the - end line", 4, still(-448000, -100000));
		assertEquals("a dead ball in the mouth is no goal", 4, still(-448000, 0));
		cObject p = cGame.leftPlayers[1];
		p.position.copyFrom(at(0, 260000));
		p.take();
		assertEquals("carried over a touchline", 1, cGame.ball.update(-1));
		p.position.copyFrom(at(-460000, 0));
		assertEquals("carried into the goal", 1, cGame.ball.update(-1));
		p.setHasBall(false);
		assertEquals("goal at the + end", 6, kick(420000, 470000, 0));
		assertEquals("goal at the - end", 7, kick(-420000, -470000, 0));
		assertEquals("over the bar", 3, kick(380000, 560000, 800));
	}

	@Test
	public void ballInTheNetComesToRestAndIsFree() throws Exception {
		MatchTest.friendly();
		assertEquals(7, kick(-420000, -470000, 100));
		for (int i = 0; i < 200 && cGame.ball.holder != null; i++)
			cGame.ball.update(-1);
		assertNull("the scorer no longer holds a ball at rest in the net", cGame.ball.holder);
	}
}
