/*
 * Holds three ascending literal int constants that are inlined into callers at compile time.
 */
package app.res.idsA;

public final class ResIdTriple {
    public static final int resIdFirst = 2131558953;
    public static final int resIdSecond = 2131558965;
    public static final int resIdThird = 2131558968;
}
