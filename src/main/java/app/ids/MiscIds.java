package app.ids;

/**
 * Static final int constant: callers inline the value, so changing it requires rebuilding them.
 */
public final class MiscIds {
    public static final int miscId = 2130969434;
}
