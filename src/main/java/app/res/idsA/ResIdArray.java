/*
 * Holds a one-element int array and a default index of 0 that selects its only entry.
 */
package app.res.idsA;

public final class ResIdArray {
    public static final int[] resIdArray = {
            2130969445
    };

    /**
     * Must stay below the array length, which is 1.
     */
    public static final int defaultIndex = 0;
}
