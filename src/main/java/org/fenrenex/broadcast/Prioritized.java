package org.fenrenex.broadcast;

/**
 * A prioritized broadcast listener. The lower priorities are executed first.
 * Listeners without a priority count as 0.
 */
public interface Prioritized {

    /**
     * Returns the priority of the listener implementing this interface.
     * 
     * @return The priority of the listener.
     */
    public int getPriority();
}
