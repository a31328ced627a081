package org.fenrenex.util.handoff;

import org.fenrenex.util.matcher.ValueMatcher;

public class BlockingHandoff<T> {
	private T value;
	
	private final Object lock = new Object();

	/**
	 * Blocks until a non-null value accepted by the matcher has been put, then
	 * removes and returns it. An interrupt while waiting throws a RuntimeException.
	 */
	public T take(ValueMatcher<T> matcher) {
		synchronized (lock) {
			// Loops because notifyAll wakes every waiter, and a wakeup may come before a match;
			// the matcher is never called with null.
			while (value == null || !matcher.matches(value)) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// The thread keeps its interrupted status.
					Thread.currentThread().interrupt();
					throw new RuntimeException(e);
				}
			}
			T result = value;
			// Clearing the slot means only one taker receives each value.
			value = null;
			return result;
		}
	}

	public void put(T value) {
		synchronized (lock) {
			// A new put overwrites any untaken value, and putting null leaves takers waiting.
			this.value = value;
			lock.notifyAll();
		}
	}

}
