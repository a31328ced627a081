/*
 * Declares turning a logger, level, message and optional throwable into the text a sink writes.
 */
package org.fenrenex.logging;

public interface LogFormatter {

    String format(Logger logger, LogLevel level, String message, Throwable tr);

}
