package org.fenrenex.util.matcher;

/**
 * Decides whether a value is accepted.
 * 
 * @param <T>
 *            The value type that the implementation can match.
 */
public interface ValueMatcher<T> {

	/**
	 * Checks whether a value matches.
	 * 
	 * @param value
	 *            value to check
	 * @return {@code true} if yes
	 */
	boolean matches(T value);

}
