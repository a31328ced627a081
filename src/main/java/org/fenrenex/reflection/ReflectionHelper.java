/*
 * Calls a method reflectively and unwraps the exception it threw, so callers see that exception
 * rather than a reflection wrapper.
 */
package org.fenrenex.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes methods reflectively, passing on the exceptions they throw.
 */
public class ReflectionHelper {

	public static Object invoke(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// Unchecked causes are rethrown unchanged; a checked cause is wrapped in a
			// RuntimeException, so this method needs no throws clause.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}
	}
}
