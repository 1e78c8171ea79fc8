/*
 * Holds two literal int constants that are copied into callers when they compile.
 */
package app.res.idsA;

public final class ResIdPair {
    public static final int resIdFirst = 2131887628;
    public static final int resIdSecond = 2131887630;
}
