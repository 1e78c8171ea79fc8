package app.download;

/** The special tag a group shows by its name: none, the first kind or the second kind. */
public final class SpecialTagType {
    public static final int noneTag = 0;
    public static final int firstTag = 1;
    public static final int secondTag = 2;

    private SpecialTagType() {
    }

    public static int defaultType() {
        return noneTag;
    }

    public static int getNoneType() {
        return noneTag;
    }

    public static int getFirstType() {
        return firstTag;
    }

    public static int getSecondType() {
        return secondTag;
    }
}
