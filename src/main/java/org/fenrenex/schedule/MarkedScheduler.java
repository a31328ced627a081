package org.fenrenex.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Schedule marked runnable, with optional before and after hooks. A runnable
 * can have a mark associated, which is checked when task is invoked. If hooks
 * are associated to the mark, then before and after hooks are executed
 * accordingly.
 */
public class MarkedScheduler {

    /**
     * Runnables run in first-in, first-out order, one per runNext call.
     */
    private final Queue<MarkedRunnable> queue = new LinkedList<MarkedRunnable>();

    /**
     * Hooks stay registered per mark; they are not removed after running and apply to every later
     * runnable with that mark.
     */
    private final Map<String, List<MarkHooks>> hooksByMark = new HashMap<String, List<MarkHooks>>();

    /**
     * A pair of optional hooks run around a marked runnable.
     */
    public class MarkHooks {

        private final Runnable after;

        private final Runnable before;

        /**
         * Instantiates a new mark hooks.
         * 
         * @param pBefore
         *            the hook run before, can be null
         * @param pAfter
         *            the hook run after, can be null
         */
        public MarkHooks(Runnable pBefore, Runnable pAfter) {
            super();
            after = pAfter;
            before = pBefore;
        }

        public void runBefore() {
            if (before != null) {
                before.run();
            }
        }

        public void runAfter() {
            if (after != null) {
                after.run();
            }
        }

    }

    /**
     * A runnable with an optional mark.
     */
    public class MarkedRunnable {

        private final Runnable runnable;

        private final String mark;

        public MarkedRunnable(Runnable pRunnable, String pMark) {
            super();
            runnable = pRunnable;
            mark = pMark;
        }

        public void run() {
            runnable.run();
        }

        public String getMark() {
            return mark;
        }

        @Override
        public String toString() {
            return "MarkedRunnable[runnable=" + runnable + ", mark=" + mark
                    + "]";
        }

    }

    /**
     * Adds a runnable to the queue.
     * 
     * @param pRunnable
     *            The runnable to add.
     * @param pMark
     *            The identifying mark, can be null.
     */
    public void enqueue(Runnable pRunnable, String pMark) {
        queue.offer(new MarkedRunnable(pRunnable, pMark));
    }

    /**
     * Registers hooks for a mark.
     * 
     * @param pMark
     *            The mark used to associate hooks.
     * @param pBefore
     *            The optional runnable executed before the task
     * @param pAfter
     *            The optional runnable executed after the task
     * 
     */
    public void enqueueWithHooks(String pMark, Runnable pBefore,
            Runnable pAfter) {
        // Several hook pairs can share a mark; they run in registration order.
        List<MarkHooks> list = hooksByMark.get(pMark);
        if (list == null) {
            list = new ArrayList<MarkHooks>();
            hooksByMark.put(pMark, list);
        }
        list.add(new MarkHooks(pBefore, pAfter));

    }

    /**
     * Checks if is empty.
     * 
     * @return true, if is empty
     */
    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Executes the next queued runnable, surrounded by the hooks of its mark.
     */
    public void runNext() {
        // Calling this on an empty queue does nothing.
        if (queue.isEmpty()) {
            return;
        }

        // The runnable is taken off the queue before running, so it can enqueue further work
        // safely.
        MarkedRunnable r = queue.remove();

        String mark = r.getMark();

        if (mark == null) {
            r.run();
        } else {
            List<MarkHooks> list = hooksByMark.get(mark);
            if (list == null) {
                r.run();
            } else {
                // All before hooks run first, then the runnable, then all after hooks in the same
                // order as the before hooks.
                for (MarkHooks h : list) {
                    h.runBefore();
                }

                r.run();

                for (MarkHooks h : list) {
                    h.runAfter();
                }
            }
        }
    }

    /**
     * Clears the queue.
     */
    public void clear() {
        // Registered hooks survive a clear.
        queue.clear();
    }

    @Override
    public String toString() {
        return "MarkedScheduler[" + queue + "]";
    }

}
