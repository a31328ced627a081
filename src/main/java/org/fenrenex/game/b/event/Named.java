/*
 * Base carrying a name that this class itself never assigns.
 */
package org.fenrenex.game.b.event;

public class Named {
	private String name;

	public String getName() {
		return name;
	}
}
