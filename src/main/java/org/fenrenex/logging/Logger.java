/*
 * Filters log calls by a threshold set on each logger and hands the calls that pass to that
 * logger's sink, passing the logger itself so formatters can read its name. New loggers start at
 * WARN and share one static sink that writes to System.err through DefaultLogFormatter without
 * flushing.
 */
package org.fenrenex.logging;

public class Logger {

    private static LoggerFactory factory;

    private static Logger instance;

    public static void setInstance(Logger newInstance) {
        instance = newInstance;
    }

    private static LogSink defaultSink = new PrintStreamLogSink(System.err, new DefaultLogFormatter(), false);

    /**
     * Without a factory each call builds a fresh Logger, so a level or sink set on one does not
     * reach another with the same name.
     */
    public static Logger getLogger(String name) {
        if (factory == null) {
            return new Logger(name);
        }
        return factory.getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz) {
        return getLogger(clazz.getSimpleName());
    }

    private String name;

    private LogLevel level;

    private LogSink sink;

    public Logger(String name) {
        super();
        setName(name);
        this.level = LogLevel.WARN;
        this.sink = defaultSink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Logger setSink(LogSink sink) {
        this.sink = sink;
        return this;
    }

    /**
     * Ordering follows LogLevel's declaration order: a level is enabled when it is declared at or
     * after the threshold.
     */
    public boolean isEnabled(LogLevel otherLevel) {
        return otherLevel.compareTo(level) >= 0;
    }

    public void setLevel(final LogLevel level) {
        this.level = level;
    }

    public void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public void log(LogLevel level, String message, Throwable tr) {
        if (isEnabled(level)) {
            sink.log(this, level, message, tr);
        }
    }

    public void info(String message) {
        log(LogLevel.INFO, message);
    }

    public void infof(String pattern, Object... parameters) {
        // Checks the threshold before formatting, so disabled calls skip the String.format work.
        if (isEnabled(LogLevel.INFO)) {
            log(LogLevel.INFO, String.format(pattern, parameters));
        }
    }

    public void info(String message, Throwable tr) {
        log(LogLevel.INFO, message, tr);
    }

    public void warn(String message) {
        log(LogLevel.WARN, message);
    }

}
