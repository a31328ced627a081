package org.fenrenex.broadcast;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sets the priority of a listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Priority {
    /**
     * The lower priorities are executed first. Listeners without a priority
     * count as 0.
     * 
     * @return The priority value.
     */
    public int priority();
}
