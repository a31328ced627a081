package org.fenrenex.game.action;

/**
 * Key used to look up an action factory.
 */
public interface ActionKey {
	// no fields, type safe tag
}
