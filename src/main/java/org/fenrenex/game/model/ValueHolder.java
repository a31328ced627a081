/*
 * Exposes a single value of unspecified type as a plain Object.
 */
package org.fenrenex.game.model;

public interface ValueHolder {

	Object getValue();

}
