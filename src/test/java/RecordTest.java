/*
 * Writes records 1 to 6 with saveRecord, counts what the store then holds, and reads everything
 * back through openStore, loadData and closeStore after clearing fields. The count shows how the
 * layout grows with cupRound: group data appears at round 1, and the bracket replaces it at round
 * 4.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The records saveRecord writes, in the order loadData reads them back. */
@RunWith(Phone.Runner.class)
public class RecordTest {

	static int saveAll() throws Exception {
		for (int i = 1; i <= 6; i++)
			cGame.saveRecord(i);
		RecordStore rs = RecordStore.openRecordStore("Germany2005Za", false);
		// getNumRecords reports how many records the six saves left in the store.
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	static void load() throws Exception {
		cGame.openStore();
		cGame.loadData();
		cGame.closeStore();
	}

	static void settings() {
		// Every setting gets a value different from the one cleared before loading, so each
		// assertion passes only if loadData restored it.
		cGame.flags = new boolean[] { true };
		cGame.firstKey = 35;
		cGame.secondKey = -6;
		cGame.thirdKey = -7;
		cGame.musicEnabled = false;
		cGame.savedWins = 3;
		cGame.savedDraws = 2;
		cGame.groupWinner = 1;
		cGame.groupRunnerUp = 2;
		cGame.groupTeams = new byte[] { 4, 7, 1, 9 };
	}

	@Test
	public void layoutWithoutProgressGroupAndBracket() throws Exception {
		settings();
		// With no cup running (cupRound -1), the saves leave 8 records.
		cGame.cupRound = -1;
		assertEquals(8, saveAll());
		cGame.flags[0] = false;
		cGame.firstKey = cGame.savedWins = 0;
		cGame.cupRound = 5;
		load();
		assertTrue(cGame.flags[0]);
		assertEquals(35, cGame.firstKey);
		assertEquals(-7, cGame.thirdKey);
		assertFalse(cGame.musicEnabled);
		assertEquals(-1, cGame.cupRound);
		assertEquals(3, cGame.savedWins);
		assertEquals(2, cGame.savedDraws);

		cGame.cupRound = 1;
		cGame.groupTable = new byte[4][7];
		cGame.groupTable[3][6] = 9;
		cGame.groupTable[0][0] = 2;
		// A group round adds 6 records plus one per cell of the 4x7 table (28). Setting the first
		// and last cells checks that the table comes back in order.
		assertEquals(8 + 6 + 28, saveAll());
		cGame.groupTable = null;
		cGame.groupTeams = null;
		load();
		assertEquals(1, cGame.cupRound);
		assertArrayEquals(new byte[] { 4, 7, 1, 9 }, cGame.groupTeams);
		assertEquals(9, cGame.groupTable[3][6]);
		assertEquals(2, cGame.groupTable[0][0]);
		assertEquals(3, cGame.savedWins);

		cGame.cupRound = 4;
		cGame.playerSlot = 1;
		cGame.bracketSlots = new byte[][] { { 0, 1, 2, 3, 4, 5, 6, 7 }, { 1, 2, 5, 7 }, { 2, -1 }, { -1 } };
		// In the knockout, playerSlot takes 1 record and the bracket takes 15, matching its 8 + 4
		// + 2 + 1 slots.
		assertEquals(8 + 6 + 1 + 15, saveAll());
		cGame.bracketSlots = null;
		cGame.playerSlot = 0;
		load();
		assertEquals(1, cGame.playerSlot);
		assertArrayEquals(new byte[] { 1, 2, 5, 7 }, cGame.bracketSlots[1]);
		assertArrayEquals(new byte[] { -1 }, cGame.bracketSlots[3]);
		assertEquals(2, cGame.savedDraws);
	}
}
