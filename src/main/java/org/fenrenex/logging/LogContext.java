/*
 * Keeps a stack of contexts for each thread; current() returns the top of the calling thread's
 * stack, or null when that thread has none, and its label feeds DefaultLogFormatter.
 */
package org.fenrenex.logging;

import java.util.Stack;

public class LogContext {

    private static ThreadLocal<Stack<LogContext>> stacks = new ThreadLocal<Stack<LogContext>>();

    public static LogContext current() {
        Stack<LogContext> stack = stacks.get();
        if (stack == null) {
            return null;
        }
        return stack.peek();
    }

    public String label;

    public LogContext() {
        super();
    }

    public String getLabel() {
        return label;
    }
}
