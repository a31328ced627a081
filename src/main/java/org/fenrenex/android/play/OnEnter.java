package org.fenrenex.android.play;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link PlayStateMachine} method that runs on entering the state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnEnter {
	/**
	 * The state whose entry runs the marked method. RUNTIME retention keeps it visible to
	 * reflection.
	 */
	PlayState value();
}
