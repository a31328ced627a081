package org.fenrenex.game.b.event;

/**
 * Creates events for an element.
 */
public interface Source {
	Event getEvent(int eventType);
	Element getElement(); 
}
