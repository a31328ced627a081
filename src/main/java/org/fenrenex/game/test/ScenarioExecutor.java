/*
 * Runs queued tasks one at a time on its own daemon thread, which the constructor starts. It lets
 * a test pause that thread and wait until everything queued so far has run. Tasks enter through
 * execute or enqueue into a MarkedScheduler, guarded by that scheduler's own monitor, which also
 * wakes the worker. pause and resume count holds under this object's monitor. runEvents queues a
 * marker task and returns once the worker has run it.
 */
package org.fenrenex.game.test;

import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.schedule.MarkedScheduler;
import org.fenrenex.util.ExceptionPrinter;

public class ScenarioExecutor implements Runnable, ControlledScheduler {

    /**
     * Set while the worker is parked on a hold, so resume only notifies when the worker is
     * actually waiting.
     */
    private boolean waiting;

    /**
     * Outstanding pauses; each pause needs a matching resume before the worker continues.
     */
    private int holdCount;

    private final MarkedScheduler taskQueue = new MarkedScheduler();

    private boolean running = true;

    private final Thread thread = new Thread(this, "ScenarioExecutor");

    public ScenarioExecutor() {
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void execute(Runnable runnable) {
        enqueue(runnable, null);
    }

    @Override
    public void enqueue(Runnable runnable, String markKey) {
        synchronized (taskQueue) {
            taskQueue.enqueue(runnable, markKey);

            taskQueue.notify();
        }
    }

    @Override
    public void enqueueWithHooks(String markKey, Runnable enter, Runnable exit) {
        taskQueue.enqueueWithHooks(markKey, enter, exit);
    }

    @Override
    public void runEvents() {
        if (thread == Thread.currentThread())
            throw new RuntimeException("runEvents cannot be called from the event thread!");
        // A fresh lock for each call. It is held while the marker is queued, so the worker cannot
        // notify before this thread is waiting; wait then releases the lock so the marker can run.
        // Called from the worker, the wait would be for a task only that same thread can run,
        // hence the check above. A held worker delays the return until resume.
        final Object lock = new Object();
        final long time = System.currentTimeMillis();
        synchronized (lock) {
            execute(new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public String toString() {
                    return "SYNC TASK " + time;
                }

            });

            try {
                lock.wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            synchronized (this) {
                // Holding stops the worker before its next task until resume brings the hold
                // count back to zero.
                if (isHeld()) {
                    waiting = true;
                    try {
                        this.wait();
                        waiting = false;
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            // Waits when the queue is empty. The monitor stays held while the task runs, so
            // enqueue from other threads waits until that task finishes.
            synchronized (taskQueue) {
                if (taskQueue.isEmpty())
                    try {
                        taskQueue.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                try {
                    taskQueue.runNext();
                } catch (Exception e) {
                    ExceptionPrinter.printStackTrace(e);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public boolean isHeld() {
        return holdCount > 0;
    }

    @Override
    public synchronized void pause() {
        // Adds one to the hold count and so stops the worker.
        holdCount++;
    }

    @Override
    public synchronized void resume() {
        // Removes one hold and wakes the worker when none are left.
        if (--holdCount == 0 && waiting)
            this.notify();
    }

    @Override
    public synchronized void clearQueue() {
        // Drops every pending task.
        taskQueue.clear();
    }

}
