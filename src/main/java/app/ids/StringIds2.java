package app.ids;

/**
 * Compile-time constants: callers inline these values and must be rebuilt after any change.
 */
public final class StringIds2 {
    public static final int stringIdFirst = 2131951632;
    public static final int stringIdSecond = 2131952267;
}
