package com.netease.android.cloudgame.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-argument method that an EventBus calls for each posted event of that argument's
 * class. value names the subscription; key is handed back in the EventResult.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    String[] value() default {};

    String key() default "";
}
