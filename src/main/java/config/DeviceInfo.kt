package config

import android.os.Build

/** This device as the server's switch lists name it. */
object DeviceInfo {
    @JvmStatic
    fun getDeviceName(): String = Build.MODEL
}
