/*
 * Drives the game through Phone's simulated key presses and frames, then checks cGame's static
 * fields after each step. The tests share that static state, so each one resets it first. The
 * first test starts a new cup from the menu. The other two use continueLastGroupRound, which saves
 * a round-2 group with saveRecord, wipes the fields and restarts so that play resumes from the
 * saved records.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The cup: team choice, group table, bracket, and a run saved and continued. */
@RunWith(Phone.Runner.class)
public class TournamentTest {

	@Test
	public void newCupDrawsAGroupAndRecordsTheFirstMatch() throws Exception {
		// Clearing the round first means no cup is in progress when the menu opens.
		cGame.cupRound = -1;
		Phone.menu();
		Phone.key(-6);
		Phone.key(-6);
		assertEquals("new or continue", 3, cGame.gameState);
		Phone.key(-6);
		Phone.play(12, 1, 20);
		Phone.frame();
		Phone.key(-2);
		Phone.key(-6);
		Phone.play(12, 19, 5);
		Phone.frames(3);
		assertEquals(0, cGame.cupRound);
		// The player's team lands in slot 0 of the drawn group, and the nested loop checks that
		// all four teams differ.
		assertEquals(1, cGame.groupTeams[0]);
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < i; j++)
				assertTrue(cGame.groupTeams[i] != cGame.groupTeams[j]);
		assertEquals(cGame.groupTeams[1], cGame.awayTeam);
		Phone.key(-6);
		assertEquals("the match card", 2, cGame.screenState);
		Phone.key(-6);
		Phone.key(-6);
		Phone.key(-1);
		Phone.key(-6);
		Phone.key(-6);
		Phone.play(12, 19, 12000);
		Phone.frames(3);
		// Column 0 of every row reads 1 after round 0, so both fixtures of that round were played.
		assertEquals(1, cGame.cupRound);
		for (int i = 0; i < 4; i++)
			assertEquals("the other fixture is played too", 1, cGame.groupTable[i][0]);
	}

	/** A cup saved after two group rounds, continued from the menu through to the last table. */
	static void continueLastGroupRound(byte[][] table) throws Exception {
		Phone.menu();
		cGame.cupRound = 2;
		cGame.groupWinner = 0;
		cGame.groupRunnerUp = 1;
		cGame.groupTeams = new byte[] { 3, 5, 7, 9 };
		cGame.groupTable = table;
		// Records 1 to 6 are written while the fields hold the round-2 cup. Clearing the fields
		// afterwards means any values seen after Phone.start must come from those records.
		for (int i = 1; i <= 6; i++)
			cGame.saveRecord(i);
		cGame.flags = null;
		cGame.groupTeams = null;
		cGame.groupTable = null;
		cGame.cupRound = -1;
		Phone.start();
		Phone.key(-6);
		Phone.key(-6);
		Phone.key(-6);
		assertEquals("continue is offered", 1, cGame.menuCursor);
		Phone.key(-6);
		Phone.play(12, 19, 20);
		Phone.frames(3);
		assertEquals(3, cGame.cupRound);
	}

	@Test
	public void savedCupContinuesFromLastGroupRoundToTheBracket() throws Exception {
		// Slot 0 leads column 6 with 6, against 3, 1 and 1, so the player's team tops the group.
		continueLastGroupRound(new byte[][] { { 2, 2, 0, 0, 4, 1, 6 }, { 2, 1, 0, 1, 2, 2, 3 }, { 2, 0, 1, 1, 1, 2, 1 }, { 2, 0, 1, 1, 1, 3, 1 } });
		assertEquals("group winner", 0, cGame.groupWinner);
		assertEquals(6, cGame.groupTable[0][6]);
		Phone.key(-6);
		Phone.play(12, 20, 5);
		Phone.frames(3);
		assertEquals(4, cGame.cupRound);
		// Team 3, from group slot 0, takes playerSlot in the first bracket round and plays at
		// home, and all eight slots differ.
		assertEquals(3, cGame.bracketSlots[0][cGame.playerSlot]);
		assertEquals(3, cGame.homeTeam);
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < i; j++)
				assertTrue(cGame.bracketSlots[0][i] != cGame.bracketSlots[0][j]);
		Phone.key(-6);
		assertEquals("next match", 2, cGame.screenState);
	}

	@Test
	public void cupEndsForATeamOutOfTheTopTwo() throws Exception {
		// Slot 0 has 0 in column 6 against 6, 3 and 3, so it takes neither top place.
		continueLastGroupRound(new byte[][] { { 2, 0, 0, 2, 0, 4, 0 }, { 2, 2, 0, 0, 4, 0, 6 }, { 2, 1, 0, 1, 2, 2, 3 }, { 2, 1, 0, 1, 2, 2, 3 } });
		assertTrue(cGame.groupWinner != 0 && cGame.groupRunnerUp != 0);
		Phone.key(-6);
		assertEquals("back to the menu", 0, cGame.gameState);
		cGame.flags = null;
		Phone.start();
		Phone.key(-6);
		Phone.key(-6);
		Phone.key(-6);
		assertEquals(3, cGame.gameState);
		assertEquals("after a restart there is no run to continue", 0, cGame.menuCursor);
	}
}
