// Stand-in for the maker's HEVC super-resolution library: its log sink.
package com.netease.cg.hevc;

import android.util.Log;

public final class Util {
    public interface Logger {
        default void logD(String msg) {
            Log.d("SR", msg);
        }
    }

    private static volatile Logger logImpl = new Logger() {
    };

    private Util() {
    }

    public static void setLogImpl(Logger logger) {
        logImpl = logger;
    }

    public static void logD(String msg) {
        logImpl.logD(msg);
    }
}
