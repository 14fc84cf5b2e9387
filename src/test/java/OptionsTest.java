/*
 * Drives the options screens by key and checks both the settings held in cGame and what reaches
 * the record store. The last step restarts the game to see those settings read back.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The options screens and what the record store keeps of them. */
@RunWith(Phone.Runner.class)
public class OptionsTest {

	@Test
	public void soundRowTogglesInPlace() throws Exception {
		Phone.menu();
		Phone.key(-2);
		Phone.key(-6);
		assertEquals(6, cGame.gameState);
		// The first options row flips flags[0] on each select without leaving the screen.
		Phone.key(-6);
		assertTrue(cGame.flags[0]);
		Phone.key(-6);
		assertFalse(cGame.flags[0]);
		assertEquals(6, cGame.gameState);
		Phone.key(-7);
		assertEquals(1, cGame.gameState);
	}

	@Test
	public void musicAndKeysAreSavedAndReadAtNextStart() throws Exception {
		Phone.menu();
		cGame.musicEnabled = true;
		cGame.changeState((byte) 6);
		Phone.frame();
		// The music screen opens with its cursor on the current setting, so with music on it
		// starts at row 0. Row 1 turns music off.
		Phone.key(-2);
		Phone.key(-6);
		assertEquals("music screen", 8, cGame.gameState);
		assertEquals("cursor on the current setting", 0, cGame.menuCursor);
		Phone.key(-2);
		Phone.key(-6);
		Phone.frames(4);
		assertEquals(6, cGame.gameState);
		assertFalse(cGame.musicEnabled);

		cGame.changeState((byte) 7);
		int[] keys = { 53, 35, 35, 49, 42, 42, 35, 57, 48 };
		int[] viewCenter = { 0, 1, 1, 1, 2, 2, 2, 2 };
		// menuCursor counts the keys accepted so far. Only 35, 42 and 48 are taken; every other
		// press, repeats included, leaves the cursor where it is, and the third key taken ends the
		// screen.
		for (int i = 0; i < keys.length - 1; i++) {
			Phone.key(keys[i]);
			assertEquals("after key " + i, viewCenter[i], cGame.menuCursor);
		}
		Phone.key(48);
		Phone.frames(3);
		assertEquals("back to options", 6, cGame.gameState);
		RecordStore rs = RecordStore.openRecordStore("Germany2005Za", false);
		// Record 2 holds the first key as decimal text.
		assertEquals("35", new String(rs.getRecord(2)));
		rs.closeRecordStore();

		// The fields are cleared before Phone.start, so the asserted values can only come from the
		// store.
		cGame.flags = null;
		cGame.firstKey = cGame.secondKey = cGame.thirdKey = 0;
		cGame.musicEnabled = true;
		Phone.start();
		assertEquals(35, cGame.firstKey);
		assertEquals(42, cGame.secondKey);
		assertEquals(48, cGame.thirdKey);
		assertFalse(cGame.musicEnabled);
	}
}
