/**
 * A decimal value such as "7" or "7.5", read from the text after ';' of a player record and kept
 * as a fixed-point int with 8 fraction bits.
 */
public class FloatInt {

	// The value used where a record gives none: 5.0.
	public static final FloatInt DEFAULT = new FloatInt("5");

	public int value;

	public FloatInt(String text) {
		text = text.trim();
		int dot = text.indexOf('.');
		if (dot < 0) {
			value = Integer.parseInt(text) << 8;
			return;
		}
		String fraction = text.substring(dot + 1);
		int scale = 1;
		for (int i = 0; i < fraction.length(); i++) {
			scale *= 10;
		}
		value = (Integer.parseInt(text.substring(0, dot)) << 8)
			+ (fraction.length() == 0 ? 0 : (Integer.parseInt(fraction) << 8) / scale);
	}

}
