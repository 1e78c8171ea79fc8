/*
 * Holds two layout resource ids as integer literals.
 */
package app.res2;

public final class LayoutResIds {
    public static final int firstLayout = 2131558483;

    public static final int secondLayout = 2131558579;

}
