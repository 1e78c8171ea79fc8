// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): its log, written to android.util.Log.
package org.webrtcncg;

import android.util.Log;

public final class Logging {
    public enum Severity {
        LS_VERBOSE,
        LS_INFO,
        LS_WARNING,
        LS_ERROR,
        LS_NONE
    }

    private Logging() {
    }

    /** verbose */
    public static void b(String tag, String message) {
        Log.v(tag, message);
    }

    /** debug */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
