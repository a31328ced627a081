/*
 * toHexString writes the value unsigned, so a negative value takes 16 digits. The default is zero.
 */
package org.fenrenex.json.value;

import org.fenrenex.json.TypeConverter;

/**
 * Stores Long values in hex.
 */
public class LongConverter implements TypeConverter {

	private static final Long ZERO = new Long(0l);

	@Override
	public String format(Object object) {
		return Long.toHexString((Long) object);
	}
	
	@Override
	public Object parse(String text, Class<?> klass) {
		return parseHex(text);
	}

	/**
	 * Pads the text to at least 16 digits and parses the last 16 as two 8-digit halves, so a
	 * 16-digit value with the top bit set still works: "ffffffffffffffff" gives 0xffffffff +
	 * (0xffffffff << 32) = -1, and "a" gives 10.
	 */
	public static long parseHex(String hex) {
		hex = "000000000000000" + hex;
		int length = hex.length();
		int mid = length - 8;
		String bottom = hex.substring(mid);
		String top = hex.substring(length - 16, mid);
		return Long.parseLong(bottom, 16) + (Long.parseLong(top, 16) << 32);
	}
	@Override
	public Object defaultValue() {
		return ZERO;
	}

}
