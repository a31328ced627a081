/*
 * Builds one log line from the current time in milliseconds, the level, an optional context label,
 * the logger name in brackets, the message and, when a throwable is given, its printed stack
 * trace.
 */
package org.fenrenex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class DefaultLogFormatter implements LogFormatter {

    @Override
    public String format(Logger logger, LogLevel level, String message, Throwable tr) {
        LogContext context = LogContext.current();
        String label;
        if (context == null) {
            label = "";
        } else {
            label = context.getLabel();
        }
        String tracetext = "";
        if (tr != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            tr.printStackTrace(pw);
            pw.close();
            tracetext = " " + sw.toString();
        }
        // A null or empty label, including when the thread has no LogContext, drops the label
        // column instead of printing blank padding.
        if (label == null || label.length() == 0) {
            return String.format("%d %-6s [%s] %s%s",
                System.currentTimeMillis(), level, logger.getName(), message, tracetext);
        } else {
            return String.format("%d %-6s %-6s [%s] %s%s",
                System.currentTimeMillis(), level, label, logger.getName(), message, tracetext);
        }
    }

}
