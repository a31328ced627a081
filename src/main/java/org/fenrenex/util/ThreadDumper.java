/*
 * Prints a message, then the given thread's current stack frames to System.err, one tab-indented
 * "at" line each.
 */
package org.fenrenex.util;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class ThreadDumper {

    private static int dumpCount;

    private static Set<WeakReference<Thread>> threads = new HashSet<WeakReference<Thread>>();

    public static void printThreadStack(Thread thread, String message) {
        System.err.println(message);
        // A thread not yet started or already finished yields no frames, so only the message
        // prints.
        StackTraceElement[] elements = thread.getStackTrace();
        for (StackTraceElement element: elements) {
            System.err.println("\tat " + element);
        }
    }

}
