/*
 * Declares an empty public class with no fields or methods.
 */
package org.fenrenex.util;

public class Placeholder {
}
