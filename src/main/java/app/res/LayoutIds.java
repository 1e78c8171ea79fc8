package app.res;

public final class LayoutIds {
    public static final int LAYOUT_RES_ID;

    static {
        // Set here, not inline, so callers read it at run time.
        LAYOUT_RES_ID = 2131558828;
    }
}
