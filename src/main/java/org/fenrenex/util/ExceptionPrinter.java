/*
 * Formats each frame as class.method(file:line) and each cause on a line starting "Caused by:",
 * printing to System.err when no stream is given.
 */
package org.fenrenex.util;

import java.io.PrintStream;

/**
 * Prints a throwable with its stack trace and its chain of causes.
 */
public class ExceptionPrinter {

    public static void printStackTrace(final Throwable throwable) {
        printStackTrace(throwable, System.err);
    }

    public static void printStackTrace(Throwable throwable, final PrintStream out) {
        // Concatenating the Class prints it with its "class " prefix, and a null message prints as
        // null.
        out.println(throwable.getClass() + ": " + throwable.getMessage());
        for (final StackTraceElement element: throwable.getStackTrace()) {
            out.print("        at ");
            out.print(element.getClassName());
            out.print(".");
            out.print(element.getMethodName());
            out.print("(");
            // File names can be null and line numbers negative when unknown, and they print as
            // such.
            out.print(element.getFileName());
            out.print(":");
            out.print(element.getLineNumber());
            out.print(")");
            out.println();
        }
        final Throwable cause = throwable.getCause();
        if (cause != null) {
            out.print("Caused by: ");
            printStackTrace(cause, out);
        }
    }

}
