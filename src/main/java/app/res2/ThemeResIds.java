/*
 * Holds two resource ids written as integer literals.
 */
package app.res2;

public final class ThemeResIds {
    public static final int firstRes = 2131099726;

    public static final int secondRes = 2131099787;

}
