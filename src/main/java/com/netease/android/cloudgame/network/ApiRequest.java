package com.netease.android.cloudgame.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes the HTTP call behind an {@link ApiService} method: the URL template (resolved through
 * ApiUrls), the HTTP method, and the strategy: "none" sends at once, "pending" joins callers of an
 * identical request still in flight, "cache" also reuses its result for {@link #expire()} ms.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiRequest {
    String url();

    String method() default "GET";

    String strategy() default "none";

    int expire() default 0;
}
