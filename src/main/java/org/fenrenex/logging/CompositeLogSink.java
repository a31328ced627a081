/*
 * Passes each log call to every added sink in the order they were added, with the same logger,
 * level, message and throwable.
 */
package org.fenrenex.logging;

import java.util.ArrayList;
import java.util.List;

public class CompositeLogSink implements LogSink {

    private final List<LogSink> sinks;

    public CompositeLogSink() {
        super();
        sinks = new ArrayList<LogSink>();
    }

    public void addSink(LogSink sink) {
        sinks.add(sink);
    }

    @Override
    public void log(Logger logger, LogLevel level, String message, Throwable tr) {
        // An exception from one sink propagates and skips the sinks after it.
        for (LogSink sink: sinks) {
            sink.log(logger, level, message, tr);
        }
    }

}
