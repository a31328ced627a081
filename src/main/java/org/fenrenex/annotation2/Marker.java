package org.fenrenex.annotation2;

/**
 * Marker interface. Used to identify some object as being of some special class.
 */
public interface Marker {
}
