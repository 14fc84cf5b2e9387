/*
 * Plays whole matches through Phone's key and frame helpers, checking cGame's public state after
 * each step. friendly() and shootOut() walk the menus up to the first match frame and are reused
 * by BallTest. The tests cover half time, full time, the shoot-out count and the pause menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Matches from the team choice on: friendly, shoot-out and the pause menu. */
@RunWith(Phone.Runner.class)
public class MatchTest {

	/** Friendly between teams 1 and 2, 4 minutes, up to the kick-off. */
	static void friendly() throws Exception {
		Phone.mode(1);
		assertEquals(1, cGame.gameMode);
		// One move down and two selects leave home team 1, and the away list begins after the home
		// pick, so its first entry is team 2.
		Phone.key(-2);
		Phone.key(-6);
		Phone.key(-6);
		assertEquals(1, cGame.homeTeam);
		assertEquals("away list starts after home", 2, cGame.awayTeam);
		Phone.key(-6);
		Phone.key(-6);
		assertEquals("length", 3, cGame.screenState);
		// On the length screen (state 3), one move up then a select gives a 4-minute match.
		Phone.key(-1);
		Phone.key(-6);
		assertEquals(4, cGame.matchLength);
		Phone.key(-6);
		Phone.play(12, 9, 400);
	}

	/** Shoot-out between the first two teams, up to its first frame. */
	static void shootOut() throws Exception {
		Phone.mode(2);
		Phone.key(-6);
		Phone.key(-6);
		Phone.play(12, 17, 400);
	}

	@Test
	public void friendlyRunsBothHalvesToFullTime() throws Exception {
		friendly();
		// Half time falls at 2 of the 4 minutes; after the break homeTeam reads 2 instead of 1.
		Phone.play(12, 16, 5000);
		assertEquals("half time", 2, cGame.elapsedMinutes);
		assertEquals(1, cGame.homeTeam);
		Phone.frame();
		Phone.play(12, 8, 400);
		assertEquals("ends changed", 2, cGame.homeTeam);
		Phone.play(12, 16, 5000);
		assertEquals("full time", 4, cGame.elapsedMinutes);
		assertEquals(4, cGame.halfEnd);
		// Back at top state 1 the match is over, and homeTeam reads -1.
		Phone.play(1, -1, 50);
		assertEquals(-1, cGame.homeTeam);
	}

	@Test
	public void shootOutEndsWithAWinner() throws Exception {
		shootOut();
		Phone.play(0, -1, 20000);
		// kickCount counts from 0, so an odd final count of 9 or more means ten or more kicks,
		// equal on both sides.
		assertTrue("a winner", cGame.score[0] != cGame.score[1]);
		assertTrue("five kicks each at least", cGame.kickCount >= 9 && cGame.kickCount % 2 == 1);
		Phone.play(1, -1, 50);
	}

	/** The fifth pair's second kick, scored by the team one behind, is counted and play goes on. */
	@Test
	public void shootOutLevelledByTheLastKickOfAPairGoesOn() throws Exception {
		shootOut();
		Phone.frames(2);
		// This sets up kick 9, the second kick of the fifth pair, with team 1 ahead 2-1. The next
		// frame settles it as a goal in kickResults[4][1], and the score is level.
		cGame.kickCount = 9;
		cGame.score[0] = 1;
		cGame.score[1] = 2;
		cGame.menuCursor = 2;
		cGame.stateStep = 3;
		cGame.stateFrames = 0;
		Phone.frame();
		assertEquals(1, cGame.kickResults[4][1]);
		assertEquals("level", cGame.score[1], cGame.score[0]);
		// A level score after five pairs starts a tenth kick in match state 17 rather than ending
		// the shoot-out.
		Phone.key(-6);
		assertEquals("another pair", 10, cGame.kickCount);
		assertEquals(17, cGame.screenState);
		Phone.play(1, -1, 20000);
	}

	@Test
	public void pauseMenuResumesOpensOptionsAndQuits() throws Exception {
		friendly();
		Phone.play(12, 8, 400);
		// During play, select opens the pause menu (13). Its second row opens options (6), back
		// returns to the pause menu, and its first row resumes play in match state 8.
		Phone.key(-6);
		assertEquals(13, cGame.gameState);
		Phone.key(-2);
		Phone.key(-6);
		assertEquals(6, cGame.gameState);
		Phone.key(-7);
		assertEquals("back to the pause menu", 13, cGame.gameState);
		Phone.key(-6);
		assertEquals(12, cGame.gameState);
		assertEquals(8, cGame.screenState);
		cGame.instance.hideNotify();
		assertEquals("a call pauses too", 13, cGame.gameState);
		Phone.frame();
		// Three moves down reach the quit row; after it, score is null.
		for (int i = 0; i < 3; i++)
			Phone.key(-2);
		Phone.key(-6);
		Phone.play(1, -1, 50);
		assertNull(cGame.score);
	}
}
