package org.fenrenex.json;

import org.json.JSONException;

/**
 * Thrown when an object of a class outside the serializer's package, and not allowed, is to be
 * serialized.
 */
public class SerializeOutsidePackageException extends JSONException {

	private static final long serialVersionUID = 1L;

	public SerializeOutsidePackageException(String message) {
		// Extends JSONException, so code that catches JSONException also catches this.
		super(message);
	}
}
