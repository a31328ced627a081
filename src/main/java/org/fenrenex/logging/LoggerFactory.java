/*
 * Declares the hook that Logger.getLogger delegates to, when one is set, for a logger by name.
 */
package org.fenrenex.logging;

public interface LoggerFactory {

    Logger getLogger(String name);

}
