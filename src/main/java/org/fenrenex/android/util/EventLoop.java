package org.fenrenex.android.util;

import android.os.Handler;
import android.os.Looper;

import org.fenrenex.logging.Logger;
import org.fenrenex.schedule.ControlledScheduler;
import org.fenrenex.schedule.MarkedScheduler;

/**
 * Runs queued tasks one at a time on the main looper. While pauseDepth is above 0, no new run is
 * posted.
 */
public class EventLoop implements Runnable, ControlledScheduler {
	private static final Logger logger = Logger.getLogger(EventLoop.class);
	
	private final Handler handler;
	private final MarkedScheduler taskQueue;
	private volatile Object lock;
	private volatile int clearCount;
	private int pauseDepth;
	private boolean posted;
	private final boolean dispatching;
	
	public EventLoop() {
		dispatching = false;
		
		lock = new Object();
		
		taskQueue = new MarkedScheduler();
		
		handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public synchronized void enqueueWithHooks(String mark, Runnable runnable,
			Runnable postHook) {
		taskQueue.enqueueWithHooks(mark, runnable, postHook);
	}
	
	/**
	 * Returns <code>true</code> if the loop is paused or its task queue is empty.
	 */
	public boolean isIdle() {
		return pauseDepth > 0 || taskQueue.isEmpty();
	}
		
	@Override
	public synchronized void execute(Runnable runnable) {
		taskQueue.enqueue(runnable, null);
		scheduleIfIdle();
	}
	
	@Override
	public synchronized void enqueue(Runnable runnable, String mark) {
		taskQueue.enqueue(runnable, mark);
		scheduleIfIdle();
	}
	
	private void scheduleIfIdle() {
		// The posted flag keeps at most one run of this loop waiting in the handler.
		if (!posted && pauseDepth == 0 && !taskQueue.isEmpty()) {
			handler.post(this);
			posted = true;
		}
	}
	
	@Override
	public synchronized void pause() {
		// This method increments pauseDepth and may only be called on the main thread.
		Thread curThread = Thread.currentThread(); 
		if (handler.getLooper().getThread() != curThread) {
			throw new RuntimeException("pause can only be called from the main event thread!");
		}
		pauseDepth++;
	}

	@Override
	public synchronized void resume() {
		Thread curThread = Thread.currentThread(); 
		if (handler.getLooper().getThread() != curThread) {
			throw new RuntimeException("resume can only be called from the main event thread!");
		}
		// On underflow the counter is reset to 1, so the decrement below leaves it at 0 rather
		// than negative.
		if (pauseDepth <= 0) {
			System.err.println("Warning: pause stack underflow");
			pauseDepth = 1;
		}
		pauseDepth--;
		if (pauseDepth == 0) {
			scheduleIfIdle();
		}
	}

	@Override
	public synchronized void run() {
		taskQueue.runNext();
		// posted is cleared only after the task runs, so the next post follows the current run.
		posted = false;
		scheduleIfIdle();
	}
	
	void wakeWaiter() {
		synchronized (lock) {
			lock.notifyAll();
		}		
	}
	
	@Override
	public void runEvents() {
		// Blocks a non-main thread until a marker task, queued behind existing work, runs on the
		// main thread. Calling it on the main thread would block that thread forever, hence the
		// throw.
		Thread curThread = Thread.currentThread(); 
		if (handler.getLooper().getThread() == curThread) {
			throw new RuntimeException("runEvents cannot be called from the main event thread!");
		}
		
		final long startTime = System.currentTimeMillis();
		final boolean[] ran = new boolean[1];
		final int clears = clearCount;
		// The marker is queued before the lock is taken: execute needs this loop's monitor, which
		// run and clearQueue hold while they wake waiters under the lock.
		execute(
            new Runnable() {

                    @Override
                    public void run() {
                        ran[0] = true;
                        wakeWaiter();
                    }

                    @Override
                    public String toString() {
                        return "SYNC TASK: " + startTime;
                    }
                }
            );
		// blocks until all tasks queued before this one have run, or a clearQueue has dropped them
		final Object waitLock = lock;
		synchronized (waitLock) {
			while (!ran[0] && clears == clearCount) {
				try {
					waitLock.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	public synchronized void clearQueue() {
		// Wakes every blocked waiter, then swaps in a fresh lock for later waits, and drops all
		// queued tasks.
		clearCount++;
		wakeWaiter();
		lock = new Object();
		taskQueue.clear();
		pauseDepth = 0;
	}
}
