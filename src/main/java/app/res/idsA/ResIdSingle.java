/*
 * Holds one literal int constant that is copied into callers when they compile.
 */
package app.res.idsA;

public final class ResIdSingle {
    public static final int resId = 2131099787;
}
