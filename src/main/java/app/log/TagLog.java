/*
 * Writes info and error messages to Android's Log, putting one fixed prefix in front of every tag.
 */
package app.log;

import android.util.Log;

public class TagLog {
    private static final String TAG_PREFIX = "SecurityComp10105310: ";

    private static String withTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void info(String tag, String msg) {
        Log.i(withTag(tag), msg);
    }
    public static void debug(String tag, String msg) {
        // 调试日志不输出
    }
    public static void error(String tag, String msg) {
        Log.e(withTag(tag), msg);
    }
}
