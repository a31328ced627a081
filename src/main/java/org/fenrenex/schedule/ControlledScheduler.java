package org.fenrenex.schedule;

/**
 * Controlled execution of a task queue.
 */
public interface ControlledScheduler extends MarkedExecutor {
    /**
     * Executes the next pending task.
     */
    public void runNext();

    /**
     * Clears the task queue.
     */
    public void clearQueue();

    /**
     * Pauses the execution.
     */
    public void pause();

    /**
     * Resumes the execution.
     */
    public void resume();

}
