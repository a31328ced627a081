/*
 * A checked exception for a failed game load, carrying a message and an integer code that getCode
 * returns.
 */
package org.fenrenex.gamestore.client;

public class LoadGameFailedException extends Exception {

	private static final long serialVersionUID = -1739075543615913020L;
	private final int code;

	public LoadGameFailedException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
