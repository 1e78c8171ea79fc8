package com.netease.android.cloudgame.utils

import android.app.ActivityManager
import android.content.Context
import android.content.res.Configuration
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import com.netease.android.cloudgame.application.CGApp
import java.util.Locale
import java.util.UUID

/**
 * What the app tells about the device: its ids, model, memory, screen, and the video decoding it
 * can do, which decides the stream quality and codec a game gets.
 */
object DevicesUtils {

    enum class Manufacture { HUAWEI, HONOR, SAMSUNG, XIAOMI, OPPO, VIVO }

    private const val MIME_H264 = "video/avc"
    private const val MIME_H265 = "video/hevc"

    @Volatile
    private var disableH265 = false

    private var deviceId: String? = null

    private fun app(context: Context? = null): Context = context ?: CGApp.getApplication()

    /** An id made once per installation and kept in the app's preferences. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun getDeviceId(context: Context? = null): String {
        deviceId?.let { return it }
        val sp = app(context).getSharedPreferences("device", Context.MODE_PRIVATE)
        val id = sp.getString("device_id", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            sp.edit().putString("device_id", it).apply()
        }
        deviceId = id
        return id
    }

    @JvmStatic
    fun getAndroidId(context: Context?): String? =
        Settings.Secure.getString(app(context).contentResolver, Settings.Secure.ANDROID_ID)

    /** The app asks for no phone permission, so it has no IMEI. */
    @JvmStatic
    fun getImei(context: Context?): String = ""

    /** No advertising-id SDK is built in. */
    @JvmStatic
    fun getOaid(): String = ""

    @JvmStatic
    fun getMsaOaid(): String = ""

    /** Android hides the MAC address from apps. */
    @JvmStatic
    fun getMacAddress(context: Context?): String = ""

    @JvmStatic
    fun getUserAgent(): String =
        "CloudGame/${VersionUtils.getVersionName()} (Android ${Build.VERSION.RELEASE}; ${Build.MODEL})"

    /** A web view's own user agent with the app's appended. */
    @JvmStatic
    fun buildUserAgent(base: String?): String = if (base.isNullOrEmpty()) getUserAgent() else "$base ${getUserAgent()}"

    @JvmStatic
    fun isPad(): Boolean = CGApp.getResources().configuration.smallestScreenWidthDp >= 600

    @JvmStatic
    fun getDeviceType(): String = if (isPad()) "pad" else "phone"

    @JvmStatic
    fun getManufacture(): Manufacture? {
        val brand = (Build.MANUFACTURER + " " + Build.BRAND).uppercase(Locale.US)
        return Manufacture.values().firstOrNull { brand.contains(it.name) }
    }

    @JvmStatic
    fun getCpuCores(): Int = Runtime.getRuntime().availableProcessors()

    @JvmStatic
    fun getSupportedAbis(): Array<String> = Build.SUPPORTED_ABIS

    @JvmStatic
    fun getDeviceAbi(): String = Build.SUPPORTED_ABIS.joinToString(",")

    /** Mini games ship Arm code only. */
    @JvmStatic
    fun isUnsupportedDevice(): Boolean = Build.SUPPORTED_ABIS.none { it.startsWith("arm") }

    /** Not given by Android without a GL context; blacklists match on the hardware name. */
    @JvmStatic
    fun getGpuName(context: Context?): String = Build.HARDWARE

    private fun memoryInfo(): ActivityManager.MemoryInfo {
        val am = app().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
    }

    /** Bytes the app's Java heap uses. */
    @JvmStatic
    fun getAppMemory(): Long = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }

    /** Bytes of memory in use on the device. */
    @JvmStatic
    fun getSystemMemory(): Long = memoryInfo().let { it.totalMem - it.availMem }

    @JvmStatic
    fun getTotalMemory(): Long = memoryInfo().totalMem

    /** Under 3 GB of memory or under 4 cores. */
    @JvmStatic
    fun isLowEndDevice(): Boolean = getTotalMemory() < 3L * 1024 * 1024 * 1024 || getCpuCores() < 4

    @JvmStatic
    fun getBatteryLevel(context: Context?): Int =
        (app(context).getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    @JvmStatic
    fun getDpi(context: Context?): Int = app(context).resources.displayMetrics.densityDpi

    /** The whole display as "widthxheight". */
    @JvmStatic
    fun getResolution(context: Context?): String {
        val size = ScreenUtils.getRealSize(context)
        return "${size.x}x${size.y}"
    }

    /** A display of at least 1080 pixels on its short side can show the high quality stream. */
    @JvmStatic
    fun isSupport1080(context: Context?): Boolean {
        val size = ScreenUtils.getRealSize(context)
        return minOf(size.x, size.y) >= 1080
    }

    /** Long displays (2:1 and longer) that a full screen picture fits. */
    @JvmStatic
    fun isFullHeightScreen(): Boolean {
        val size = ScreenUtils.getRealSize()
        return maxOf(size.x, size.y) >= 2 * minOf(size.x, size.y)
    }

    /** The display refreshes at 60 Hz or more. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isHighFpsSupported(): Boolean {
        val wm = app().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return wm.defaultDisplay.refreshRate >= 59f
    }

    private fun decoders(mime: String): List<MediaCodecInfo.VideoCapabilities> =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
            .filter { !it.isEncoder && it.supportedTypes.any { t -> t.equals(mime, true) } }
            .mapNotNull { runCatching { it.getCapabilitiesForType(mime).videoCapabilities }.getOrNull() }

    /** An H.264 decoder plays [width]x[height] at [fps]. */
    @JvmStatic
    fun isSupportFps(width: Int, height: Int, fps: Int): Boolean =
        decoders(MIME_H264).any { it.areSizeAndRateSupported(width, height, fps.toDouble()) }

    /** A decoder of [codec] ("h264"/"h265") takes [width]x[height]. */
    @JvmStatic
    fun isResolutionAllowed(codec: String?, width: Int, height: Int): Boolean {
        val mime = if (codec.equals("h265", true) || codec.equals("hevc", true)) MIME_H265 else MIME_H264
        return decoders(mime).any { it.isSizeSupported(width, height) }
    }

    /** Whether H.265 stays unused (a blacklist or a setting said so). */
    @JvmStatic
    fun setDisableH265(disable: Boolean) {
        disableH265 = disable
    }

    /** The decoders the device has, as "h264,h265", less [disableCodecs]. */
    @JvmStatic
    @JvmOverloads
    fun getApkDecoder(disableCodecs: List<String>? = null): String {
        val codecs = ArrayList<String>()
        if (decoders(MIME_H264).isNotEmpty()) codecs.add("h264")
        if (!disableH265 && decoders(MIME_H265).isNotEmpty()) codecs.add("h265")
        return codecs.filter { disableCodecs?.contains(it) != true }.joinToString(",")
    }

    /** The codec asked for when a game starts: H.265 where it can be decoded, else H.264. */
    @JvmStatic
    fun getDeviceInfo(context: Context?): String =
        if (getApkDecoder().split(',').contains("h265")) "h265" else "h264"

    /** Model and system, sent with game starts and reports. */
    @JvmStatic
    fun getDeviceInfo(): Map<String, String> = mapOf(
        "manufacturer" to Build.MANUFACTURER,
        "model" to Build.MODEL,
        "os_ver" to Build.VERSION.RELEASE,
        "sdk" to Build.VERSION.SDK_INT.toString(),
        "device_type" to getDeviceType()
    )

    /** What a web page may know before privacy consent: nothing that identifies the user. */
    @JvmStatic
    fun getBasicDeviceInfo(): Map<String, Any> {
        val size = ScreenUtils.getScreenSize()
        return mapOf(
            "os_name" to "android", "os_ver" to Build.VERSION.RELEASE, "device_model" to Build.MODEL,
            "device_width" to size.x, "device_height" to size.y, "app_ver" to VersionUtils.getVersionName()
        )
    }
}
