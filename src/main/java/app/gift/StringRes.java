/*
 * Gathers four string resource ids from R as int constants for use elsewhere.
 */
package app.gift;

/**
 * 文字资源
 *
 */
public final class StringRes {

    public static final int stringResId1 = R.string.someinfo1;
    public static final int stringResId2 = R.string.someinfo2;
    public static final int stringResId3 = R.string.someinfo3;
    public static final int stringResId4 = R.string.someinfo4;
}
