/*
 * Drives cGame's key handling directly, with no frames painted. pressed() empties the queue, sends
 * one code to the canvas and returns what pollKey hands back. The tests check how screenState
 * changes that mapping and how many presses the queue keeps before it drops one.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Key codes as the canvas receives them, and the queue the screens poll. */
@RunWith(Phone.Runner.class)
public class KeysTest {

	static int pressed(int code) {
		// keyCount -1 is the empty queue, so pollKey sees only this call's press.
		cGame.keyCount = -1;
		cGame.instance.keyPressed(code);
		return cGame.pollKey();
	}

	@Test
	public void gameActionsBecomeDigitsOnlyDuringPlay() {
		// In match state 8, codes -1 to -5 come out as the digit codes 50, 56, 52, 54 and 53,
		// while digits and the soft keys -6 and -7 pass through unchanged.
		cGame.screenState = 8;
		assertEquals(50, pressed(-1));
		assertEquals(56, pressed(-2));
		assertEquals(52, pressed(-3));
		assertEquals(54, pressed(-4));
		assertEquals(53, pressed(-5));
		assertEquals("digits pass", 57, pressed(57));
		assertEquals("soft keys pass", -6, pressed(-6));
		assertEquals(-7, pressed(-7));
		// In state 15 the same press stays a game action. mapKey leaves 8 alone here but turns it
		// into 53 in state 14.
		cGame.screenState = 15;
		assertEquals("game action UP", 1, pressed(-1));
		assertEquals(8, cGame.mapKey(8));
		cGame.screenState = 14;
		assertEquals(53, cGame.mapKey(8));
	}

	@Test
	public void queueHoldsFourKeysAndReleaseClearsHeldKey() {
		cGame.screenState = 0;
		cGame.keyCount = -1;
		assertEquals(-10000, cGame.pollKey());
		for (int k = 48; k < 53; k++)
			cGame.instance.keyPressed(k);
		// keyCount is the last filled slot of four (0..3), so it stops at 3 while lastKey still
		// follows the fifth press.
		assertEquals("the fifth is dropped", 3, cGame.keyCount);
		assertEquals("but held", 52, cGame.lastKey);
		assertEquals(48, cGame.pollKey());
		assertEquals("oldest first", 49, cGame.pollKey());
		cGame.instance.keyReleased(52);
		// A release resets lastKey to -10000, the same value pollKey returns for an empty queue.
		assertEquals(-10000, cGame.lastKey);
		cGame.clearKeys();
		assertEquals(-10000, cGame.pollKey());
		cGame.instance.keyPressed(53);
		assertEquals("a key after clearKeys", 53, cGame.pollKey());
		assertEquals(-10000, cGame.pollKey());
	}
}
