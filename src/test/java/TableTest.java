/*
 * Calls cGame's group and bracket helpers directly on arrays built by hand. recordMatch fills
 * groupTable, pickBestTeam ranks its rows, and advanceBracket moves a winner into the next round
 * of bracketSlots while tracking the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The group table and the knockout bracket between matches. */
@RunWith(Phone.Runner.class)
public class TableTest {

	@Test
	public void recordMatchCountsGamesGoalsAndPoints() {
		cGame.groupTable = new byte[4][7];
		// Arguments are both scores, then both teams, so team 0 beats team 1 2-1. Columns are
		// played, won, drawn, lost, for, against, points. Team 0 then loses 0-3 to team 2, ending
		// with 2 played, 1 won, 1 lost, 2 for, 4 against and 3 points.
		cGame.recordMatch(2, 1, 0, 1);
		cGame.recordMatch(1, 1, 2, 3);
		cGame.recordMatch(0, 3, 0, 2);
		assertArrayEquals(new byte[] { 2, 1, 0, 1, 2, 4, 3 }, cGame.groupTable[0]);
		assertArrayEquals(new byte[] { 1, 0, 0, 1, 1, 2, 0 }, cGame.groupTable[1]);
		assertArrayEquals(new byte[] { 2, 1, 1, 0, 4, 1, 4 }, cGame.groupTable[2]);
		assertArrayEquals(new byte[] { 1, 0, 1, 0, 1, 1, 1 }, cGame.groupTable[3]);
	}

	static void points(int team, int pts, int gf, int ga) {
		cGame.groupTable[team][6] = (byte) pts;
		cGame.groupTable[team][4] = (byte) gf;
		cGame.groupTable[team][5] = (byte) ga;
	}

	@Test
	public void pickBestTeamRanksByPointsThenGoalDifference() {
		cGame.groupTable = new byte[4][7];
		points(0, 4, 3, 3);
		points(1, 6, 2, 1);
		points(2, 4, 5, 2);
		points(3, 1, 0, 5);
		// The argument is a team to skip, and -1 skips none. Teams 0 and 2 both have 4 points, but
		// team 2's +3 goal difference beats team 0's 0.
		assertEquals(1, cGame.pickBestTeam((byte) -1));
		assertEquals("difference breaks the tie", 2, cGame.pickBestTeam((byte) 1));
		assertEquals(1, cGame.pickBestTeam((byte) 0));
		points(2, 4, 3, 3);
		assertEquals("a full tie keeps the lower index", 0, cGame.pickBestTeam((byte) 1));
		points(0, 0, 0, 0);
		assertEquals(2, cGame.pickBestTeam((byte) 1));
	}

	@Test
	public void advanceBracketMovesTheWinnerOnAndTracksThePlayer() {
		// cupRound 4 plays bracket round 0 into round 1. The arguments are the player's goals and
		// the opponent's. The player in slot 5 wins 2-1, so team 15 moves to slot 5/2 = 2, and
		// playerSlot follows it there.
		cGame.bracketSlots = new byte[][] { { 10, 11, 12, 13, 14, 15, 16, 17 }, { -1, -1, -1, -1 }, { -1, -1 }, { -1 } };
		cGame.cupRound = 4;
		cGame.playerSlot = 5;
		cGame.advanceBracket(2, 1);
		assertEquals(15, cGame.bracketSlots[1][2]);
		assertEquals(2, cGame.playerSlot);
		cGame.cupRound = 5;
		cGame.bracketSlots[1][3] = 17;
		// cupRound 5 fills round 2. A 0-1 defeat sends the neighbouring slot 3 (team 17) through
		// instead.
		cGame.advanceBracket(0, 1);
		assertEquals("the neighbour goes through", 17, cGame.bracketSlots[2][1]);
		assertEquals("the player is out", -1, cGame.playerSlot);
		cGame.cupRound = 4;
		cGame.playerSlot = 3;
		// A 1-1 draw also sends the neighbour through: slot 2's team 12 goes on instead of slot
		// 3's team 13.
		cGame.advanceBracket(1, 1);
		assertEquals("a draw loses", 12, cGame.bracketSlots[1][1]);
	}
}
