/**
 * SKELETON (being written): the game's words and its team table.
 */
public class Texts {

	static byte[][] labels, ingameTexts, messages, titles, extras;
	static byte[][][] pages, screenTexts;
	static String[][] teamData;
}
