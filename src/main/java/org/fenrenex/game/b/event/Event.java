package org.fenrenex.game.b.event;

/**
 * Event passed from an element to its visitors.
 */
public class Event extends Named {

}
