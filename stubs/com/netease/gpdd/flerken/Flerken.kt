// Stand-in for the maker's Flerken log/report SDK: its global settings.
package com.netease.gpdd.flerken

import android.util.Log

class Flerken private constructor() {
    companion object {
        /** Global log level, an android.util.Log priority. */
        @JvmStatic
        var logLevel: Int = Log.INFO
    }
}
