package org.fenrenex.game;

/**
 * Bit helpers for game and variant ids.
 */
public class IdBits {

	/**
	 * @return the id with its lowest 16 bits cleared
	 */
	public static long clearLowWord(long id) {
		return id & ~0xffffL;
	}

	public static long combine(long id1, int id2) {
		return id1 + id2;
	}

	/**
	 * @return the id with its lowest 16 bits cleared
	 */
	public static long stripLowWord(long id) {
		return id & ~0xffffL;
	}

	/**
	 * @return the id with its lowest 32 bits cleared
	 */
	public static long clearLowInt(long id) {
		// Keeps only the high 32 bits, for example 0x0000000500000003L becomes
		// 0x0000000500000000L.
		return id & 0xFFFFFFFF00000000L;
	}

}
