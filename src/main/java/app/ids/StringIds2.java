/*
 * Holds three int identifier constants: two literals and one attribute reference.
 */
package app.ids;

import com.netease.android.cloudpc.R;

public final class StringIds2 {
    public static final int stringIdFirst = 2131951632;
    public static final int stringIdSecond = 2131952267;
    public static final int downloadProgressStyle = R.attr.downloadProgressStyle;
}
