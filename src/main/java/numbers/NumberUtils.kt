package numbers

import kotlin.math.ceil

/**
 * Rounding of measurements to whole numbers (half away from zero for positive values, as
 * Math.round).
 */
object NumberUtils {
    @JvmStatic
    fun round(value: Float): Int = Math.round(value)

    @JvmStatic
    fun round(value: Double): Long = Math.round(value)

    @JvmStatic
    fun roundToInt(value: Float): Int = Math.round(value)

    @JvmStatic
    fun roundToLong(value: Float): Long = Math.round(value.toDouble())

    @JvmStatic
    fun ceilToInt(value: Float): Int = ceil(value.toDouble()).toInt()

    /** Drops the fraction. */
    @JvmStatic
    fun toInt(value: Number): Int = value.toInt()
}
