/*
 * Holds five attribute-id arrays, each paired with int constants giving positions within it, so
 * code reading styled values can name an entry by index instead of by raw number.
 */
package app.styleable;

public final class StyleableIds {
    /**
     * The index constants below must stay aligned with this order; inserting or reordering an
     * entry shifts what every later index refers to, e.g. mainIndex10 reads the eleventh entry.
     */
    public static final int[] mainAttrIds = {
            16842960,
            2130968908,
            2130968962,
            2130968977,
            2130969144,
            2130969398,
            2130969399,
            2130969400,
            2130969401,
            2130969402,
            2130969439,
    };
    public static final int mainIndex0 = 0;
    public static final int mainIndex1 = 1;
    public static final int mainIndex2 = 2;
    public static final int mainIndex3 = 3;
    public static final int mainIndex4 = 4;
    public static final int mainIndex5 = 5;
    public static final int mainIndex6 = 6;
    public static final int mainIndex7 = 7;
    public static final int mainIndex8 = 8;
    public static final int mainIndex9 = 9;
    public static final int mainIndex10 = 10;

    public static final int[] frameAttrIds = {
            16842755,
            16843245,
            2130968643,
            2130969347,
    };
    public static final int frameIndex0 = 0;
    public static final int frameIndex1 = 1;
    public static final int frameIndex2 = 2;
    public static final int frameIndex3 = 3;

    public static final int[] buttonAttrIds = {
            16844014,
            2130968585,
            2130969295,
            2130969748,
    };
    /**
     * Only positions 1 through 3 have constants; the first entry of buttonAttrIds has no named
     * index.
     */
    public static final int buttonIndex1 = 1;
    public static final int buttonIndex2 = 2;
    public static final int buttonIndex3 = 3;

    public static final int[] rowAttrIds = {
            2130969558,
    };
    public static final int rowIndex0 = 0;

    /**
     * The second entry equals the first entry of mainAttrIds, so labelIndex1 and mainIndex0
     * address the same attribute, each in its own array.
     */
    public static final int[] labelAttrIds = {
            16842753,
            16842960,
            2130969449,
    };
    public static final int labelIndex0 = 0;
    public static final int labelIndex1 = 1;
    public static final int labelIndex2 = 2;
}
