package app.res.idsB;

/**
 * Single int constant, inlined at each use; callers need rebuilding after a change.
 */
public final class ResIdStandalone {
    public static final int resIdStandalone = 2131951627;
}
