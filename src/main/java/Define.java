/**
 * Build settings of the game.
 */
public class Define {

	// Draws the font-based texts with a one-pixel black outline.
	static final boolean textOutline = true;
}
