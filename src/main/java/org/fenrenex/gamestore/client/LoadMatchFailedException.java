/*
 * A checked exception for a failed match load, carrying a message and an integer code set at
 * construction.
 */
package org.fenrenex.gamestore.client;

public class LoadMatchFailedException extends Exception {

	private static final long serialVersionUID = 3146019449078082107L;
	final private int code;

	public LoadMatchFailedException(String message, int code) {
		super(message);
		this.code = code;
	}

}
