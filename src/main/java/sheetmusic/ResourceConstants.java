/*
 * Holds one theme resource id as a literal compile-time constant.
 */
package sheetmusic;

public final class ResourceConstants {
    public static final int themeId = 2131820545;
}
