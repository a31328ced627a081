package org.fenrenex.game.b.event;

/**
 * Receives the events dispatched by an element.
 */
public interface EventVisitor {
	/**
	 * Called with the dispatching element and the event.
	 */
	void handle(Element element, Event event); 
}
