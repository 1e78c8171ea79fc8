/*
 * Holds four fixed sizes in a singleton; getSizes hands out the shared array itself, so a write
 * into it reaches every caller.
 */
package app.constants;

public final class SizeOptions {

    public static final SizeOptions INSTANCE = new SizeOptions();

    private static final Integer[] sizes = new Integer[] {
        4, 8, 12, 16
    };

    private SizeOptions() {
    }

    public final Integer[] getSizes() {
        return sizes;
    }
}
