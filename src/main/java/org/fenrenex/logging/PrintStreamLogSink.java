/*
 * Formats each log event with the given formatter and prints it as one line on the given stream.
 */
package org.fenrenex.logging;

import java.io.PrintStream;

public class PrintStreamLogSink implements LogSink {

    private final PrintStream out;

    private final LogFormatter formatter;

    private final boolean autoflush;

    public PrintStreamLogSink(final PrintStream out, LogFormatter formatter, final boolean autoflush) {
        super();
        this.out = out;
        this.formatter = formatter;
        this.autoflush = autoflush;
    }

    @Override
    public void log(Logger logger, LogLevel level, String message, Throwable tr) {
        final String text = formatter.format(logger, level, message, tr);
        out.println(text);
        // Without autoflush the line can stay in the stream's buffer, so output may lag behind.
        if (autoflush) {
            out.flush();
        }
    }
}
