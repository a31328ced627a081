/*
 * Converts between enum constants and their exact names, and between EnumSets and lists of names
 * joined by a delimiter.
 */
package org.fenrenex.util;

import java.util.EnumSet;

public class EnumUtil {

	/**
	 * Matches names exactly and case-sensitively by a linear scan, throwing RuntimeException when
	 * none matches, null included.
	 */
	public static <E extends Enum<E>> E enumValueOf(Class<E> clazz, String value) {
		for (E e: clazz.getEnumConstants()) {
			if (e.name().equals(value)) {
				return e;
			}
		}
		throw new RuntimeException(value + " is not an enum constant in " + clazz);
	}

	public static <E extends Enum<E>> String toDelimitedString(Class<E> clazz, EnumSet<E> set,
			String delimiter) {
		StringBuilder builder = new StringBuilder();
		final E[] elements = clazz.getEnumConstants();
		boolean isFirst = true;
		for (E e: elements) {
			if (set.contains(e)) {
				if (isFirst) {
					isFirst = false;
				} else {
					builder.append(delimiter);
				}
				builder.append(e.name());
			}
		}
		return builder.toString();
	}

	public static <E extends Enum<E>> EnumSet<E> parseEnumSet(Class<E> clazz,
			String values, String delimiter) {
		EnumSet<E> set = EnumSet.noneOf(clazz);
		// split treats the delimiter as a regular expression; blank pieces are skipped, so "A, ,B"
		// split on "," gives {A, B}.
		String[] elements = values.split(delimiter);
		for (String element: elements) {
			element = element.trim();
			if (!element.equals("")) {
				set.add(enumValueOf(clazz, element));
			}
		}
		return set;
	}
}
