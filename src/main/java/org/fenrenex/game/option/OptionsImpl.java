package org.fenrenex.game.option;

import java.io.Serializable;

/**
 * Empty implementation of Options, as a point of departure for extension.
 */
public class OptionsImpl implements Serializable, Options {

	/**
	 * Declares no state of its own; subclasses add the serialized fields.
	 */
	private static final long serialVersionUID = -8536479318774400800L;

}
