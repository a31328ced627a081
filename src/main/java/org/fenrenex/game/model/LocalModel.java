package org.fenrenex.game.model;

import java.io.Serializable;

/**
 * A part of a game model kept by one client only; it holds nothing yet.
 */
public class LocalModel implements Serializable {

	/**
	 * Keep this value fixed, or earlier serialized forms can no longer be read.
	 */
	private static final long serialVersionUID = 5176318906462470914L;
}
