package org.fenrenex.schedule;

/**
 * Controlled execution of a task queue.
 */
public interface ControlledScheduler extends MarkedExecutor {
    /**
     * Pauses the execution.
     */
    public void pause();

    /**
     * Resumes the execution.
     */
    public void resume();

    /**
     * Returns once the tasks queued before the call have run.
     */
    public void runEvents();

    /**
     * Clears the task queue.
     */
    public void clearQueue();

}
