package org.fenrenex.game.b.event;

import org.fenrenex.broadcast.Broadcaster;

/**
 * Named element that dispatches events to its visitors.
 */
public abstract class Element extends Named
{
	private final Broadcaster<EventVisitor> listeners = new Broadcaster<EventVisitor>(EventVisitor.class);
	
	public void dispatch(Event event) {
		// Every registered visitor receives this element and the event through the broadcaster
		// proxy.
		listeners.getProxy().handle(this, event); 
	}
}
