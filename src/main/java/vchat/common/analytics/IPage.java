package vchat.common.analytics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names an activity for page tracking (Analytics reads it at run time). ignoreAuto leaves the page
 * out of the automatic show/hide tracking.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IPage {
    String name() default "";

    boolean ignoreAuto() default false;
}
