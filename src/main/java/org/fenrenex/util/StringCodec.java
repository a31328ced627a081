package org.fenrenex.util;

import android.util.Base64;

/**
 * Encodes binary data as text and back (Base64, standard alphabet, no line breaks).
 */
public class StringCodec {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the output on one line; for example 4 bytes encode to 8 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
