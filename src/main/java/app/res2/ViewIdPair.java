/*
 * Holds two view ids as integer constants.
 */
package app.res2;

public final class ViewIdPair {
    public static final int firstId = 2131362006;

    public static final int secondId = 2131363561;
}
