/*
 * Single-method handle; Broadcaster.register returns one that removes the registered listener.
 */
package org.fenrenex.broadcast;

public interface Registration {

    void unregister();

}
