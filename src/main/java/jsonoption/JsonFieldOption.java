package jsonoption;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Leaves a field out of JsonUtil's exclusion Gson when writing ({@link #serialize()} false) or
 * reading ({@link #deserialize()} false).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonFieldOption {
    boolean serialize() default true;

    boolean deserialize() default true;
}
