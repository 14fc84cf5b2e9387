import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Widths of the bitmap font and the word wrap built on them. */
@RunWith(Phone.Runner.class)
public class TextTest {

	@Test
	public void glyphWidthsFollowTheFontStrips() {
		// 5-px font: letters after N skip the slot of Ñ.
		assertEquals(5 + 5 + 7, cGame.measureText("NÑO", 5));
		assertEquals("strip offset of C", 6 + 5, cGame.sumGlyphValues('C', 5));
		assertEquals("digits then space", 6 + 6 + 6, cGame.measureText("1 0", 5));
		assertEquals("8-px font", 10 + 10 + 9, cGame.measureText("NÑO", 4));
		assertEquals("¿ and ¡", 5 + 5, cGame.measureText("¿¡", 5));
		assertEquals("no glyph, no width", 0, cGame.measureText("~", 5));
		assertEquals(0, cGame.measureText("", 5));
		// Mode 7 counts letters without a gap and puts Ñ at 36.
		assertEquals(6 + 6, cGame.measureText("OÑ", 7));
		assertEquals(3, cGame.getGlyphValue(';', 7));
	}

	@Test
	public void wrapBreaksAtTheLastSpaceThatFits() throws Exception {
		Phone.menu();
		// "AB CD" is 28 px wide and "AB CD EF" 43 px; the wrap keeps 4 px of margin.
		assertEquals(10 + 8, cGame.drawWrappedText(Phone.g, "AB CD EF", 20, 10, 132, 2, 1, false));
		assertEquals(10 + 16, cGame.drawWrappedText(Phone.g, "AB CD EF", 20, 10, 36, 2, 1, false));
		assertEquals(10 + 24, cGame.drawWrappedText(Phone.g, "AB CD EF AB CD", 20, 10, 36, 2, 1, false));
		assertEquals("style 0 lines are 11 high", 10 + 11, cGame.drawWrappedText(Phone.g, "AB CD EF", 20, 10, 132, 0, 1, false));
		// Each word fits alone but no two do: three lines, none of them empty.
		Phone.g.setClip(0, 0, 176, 220);
		Phone.g.setColor(0x123456);
		Phone.g.fillRect(0, 0, 176, 220);
		assertEquals(10 + 24, cGame.drawWrappedText(Phone.g, "AB CD EF", 20, 10, 24, 2, 1, false));
		int[] row = new int[176];
		for (int y = 32; y <= 48; y += 8) {
			Phone.screen.getRGB(row, 0, 176, 0, y, 176, 1);
			int ink = 0;
			for (int x = 0; x < 176; x++)
				if ((row[x] & 0xFFFFFF) != 0x123456)
					ink++;
			assertTrue("a word on the line at " + y, ink > 0);
		}
	}
}
