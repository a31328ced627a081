package org.fenrenex.schedule;

import java.util.concurrent.Executor;

/**
 * An extension of {@link Executor} supporting marks, and hooks.
 */
public interface MarkedExecutor extends Executor {

    /**
     * Enqueues a marked runnable, for later execution.
     * 
     * @param pRunnable
     *            The runnable to schedule.
     * @param pMark
     *            The mark used to associate hooks.
     */
    public void enqueue(Runnable pRunnable, String pMark);

    /**
     * Associates hooks with a mark. The before hooks are invoked immediately
     * before the runnable marked with the same mark, the after hooks are
     * invoked immediately after the marked runnable.
     * 
     * @param pMark
     *            The mark to use.
     * @param pBefore
     *            The runnable to invoke before the marked runnable.
     * @param pAfter
     *            The runnable to invoke after the marked runnable.
     */
    public void enqueueWithHooks(String pMark, Runnable pBefore,
            Runnable pAfter);
}
