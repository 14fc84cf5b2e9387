/*
 * Walks the start screen and the main menu with Phone's key and frame helpers, and checks
 * gameState after each step. The exit and link tests watch the program end: one runs the game's
 * own run() loop on a thread, the other collects the emulator's messages through a listener.
 */
import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Start, the main menu and the screens it opens that hold no match. */
@RunWith(Phone.Runner.class)
public class MenuTest {

	@Test
	public void startAsksForSoundThenOpensMainMenu() throws Exception {
		// After Phone.start's eight frames the sound prompt (state 0) is still open. Down then
		// select picks its second row, which turns flags[0], the sound flag, off and opens the
		// main menu.
		Phone.start();
		assertEquals(0, cGame.gameState);
		assertTrue("prompt is waiting", cGame.stateFrames >= 8);
		assertNotNull("menu art loaded", cGame.images[2]);
		Phone.key(-2);
		assertEquals(1, cGame.menuCursor);
		Phone.key(-6);
		assertEquals(1, cGame.gameState);
		assertFalse(cGame.flags[0]);
	}

	@Test
	public void mainMenuRowsOpenTheirScreensAndWrap() throws Exception {
		// The link screen (11) makes its request and ends at once.
		byte[] opens = { 2, 6, 5, 9, -1, 10 };
		// Row n is reached with n moves down from the top, and opens lists the state each row
		// leads to.
		for (int row = 0; row < 6; row++) {
			Phone.menu();
			for (int i = 0; i < row; i++)
				Phone.key(-2);
			Phone.key(-6);
			assertEquals("row " + row, opens[row], cGame.gameState);
		}
		Phone.menu();
		// Up from the first row wraps to the last, row 5.
		Phone.key(-1);
		assertEquals(5, cGame.menuCursor);
		Phone.key(-7);
		assertEquals("back opens the exit screen", 10, cGame.gameState);
	}

	@Test
	public void helpPagesForwardAndBackThenReturns() throws Exception {
		Phone.menu();
		cGame.changeState((byte) 5);
		Phone.frame();
		// pages is one less than screen 5's text count. Up on page 0 stays put, and each move down
		// goes one page further.
		int pages = Texts.screenTexts[5].length - 1;
		assertTrue(pages > 1);
		Phone.key(-1);
		assertEquals("no page before the first", 0, cGame.menuCursor);
		for (int p = 1; p < pages; p++) {
			Phone.key(-2);
			assertEquals(p, cGame.menuCursor);
			assertEquals(5, cGame.gameState);
		}
		// From the last page, up then down returns to it, and one more down leaves help for the
		// main menu.
		Phone.key(-1);
		Phone.key(-2);
		Phone.key(-2);
		assertEquals("past the last page", 1, cGame.gameState);
	}

	@Test
	public void codeOnlyOpensInstructionsWhenEnteredInOrder() throws Exception {
		Phone.menu();
		cGame.codeUnlocked = false;
		cGame.changeState((byte) 9);
		Phone.frames(2);
		// The same five digits in another order leave the code locked; only 1, 3, 7, 9, 0 in that
		// order unlock it.
		int[] wrong = { 49, 51, 57, 55, 48 };
		for (int i = 0; i < wrong.length; i++)
			Phone.key(wrong[i]);
		assertFalse(cGame.codeUnlocked);
		int[] code = { 49, 51, 55, 57, 48 };
		for (int i = 0; i < code.length; i++)
			Phone.key(code[i]);
		assertTrue(cGame.codeUnlocked);
		Phone.key(-2);
		assertEquals("pages once unlocked", 1, cGame.menuCursor);
		assertEquals(9, cGame.gameState);
		// Once unlocked, down pages the screen. With the flag cleared again, select returns to the
		// main menu.
		cGame.codeUnlocked = false;
		Phone.key(-6);
		assertEquals("locked: select leaves", 1, cGame.gameState);
	}

	@Test
	public void exitScreenBacksOutOrEndsTheLoop() throws Exception {
		Phone.menu();
		// Back opens the exit screen, and its second row returns to the menu.
		Phone.key(-7);
		Phone.key(-2);
		Phone.key(-6);
		assertEquals("row 1 goes back", 1, cGame.gameState);
		// With run() looping on its own thread, the first exit row sets gameState to -1, and the
		// loop must return within the join timeout.
		Thread loop = new Thread(cGame.instance);
		loop.start();
		Phone.key(-7);
		Phone.key(-1);
		Phone.key(-6);
		assertEquals(-1, cGame.gameState);
		loop.join(3000);
		assertFalse("run() has returned", loop.isAlive());
	}

	@Test
	public void linkScreenRequestsTheSiteAndEnds() throws Exception {
		// The listener collects the text of every message the emulator shows; the sleep gives the
		// platform request time to be reported.
		final Vector said = new Vector();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				said.addElement(text);
			}
		});
		Phone.menu();
		cGame.changeState((byte) 11);
		Phone.frames(2);
		Thread.sleep(300);
		// The expected address joins entries 3 to 5 of screen 11's texts, with "URL" removed
		// before the search.
		String url = cGame.getText(3, 11, 3, -1) + cGame.getText(3, 11, 4, -1) + cGame.getText(3, 11, 5, -1);
		assertTrue(said.toString(), said.toString().indexOf(url.replaceAll("URL", "")) > 0);
		assertEquals(-1, cGame.gameState);
	}
}
