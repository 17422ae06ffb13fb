/*
 * Marker kept at runtime so reflection can read its optional string value, which defaults to
 * empty.
 */
package argo.agent.common.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RequestHandler {
	String value() default "";
}
