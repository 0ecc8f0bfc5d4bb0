// Stand-in for the cn.leo.click library (single-click guard): the @SingleClick annotation.
package cn.leo.click;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a click handler whose repeated clicks within {@link #value()} milliseconds are dropped.
 * The woven code hands every such click to {@link SingleClickAspect}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
    /** Shortest interval, in milliseconds, between two accepted clicks on the same view. */
    long value() default SingleClickAspect.DEFAULT_INTERVAL;
}
