/*
 * Declares the single callback through which a Logger delivers each enabled log event.
 */
package org.fenrenex.logging;

public interface LogSink {

    void log(Logger logger, LogLevel level, String message, Throwable tr);

}
