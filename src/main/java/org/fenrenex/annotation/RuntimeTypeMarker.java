package org.fenrenex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marker for types, visible at runtime. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RuntimeTypeMarker {

}
