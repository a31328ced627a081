package org.fenrenex.util;

/**
 * Generic resolver of named variable values.
 */
public interface VariableResolver {

    /**
     * Return null for an unknown name; the expander then uses the fallback or throws.
     */
    String resolve(String name);

}
