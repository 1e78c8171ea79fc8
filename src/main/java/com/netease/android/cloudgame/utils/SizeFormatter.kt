/*
 * Formats a byte count with 1024-based units (K, M, G, T), rounded to the given number of
 * decimals. Sizes under 1024 print as a whole number followed by B.
 */
package com.netease.android.cloudgame.utils

import numbers.NumberUtils

object SizeFormatter {

  fun formatBytes(size: Long, precision: Int = 2): String {
    // For precision 1 or more, decimalPlace becomes 10^precision. The do-while always runs at
    // least once, so precision 0 also gives 10. Example: 1536 with precision 2 gives 1.5, which
    // scales to 150, is rounded and divided by 100, and prints as 1.50K.
    var decimalPlace = 1
    var b = precision
    do {
      decimalPlace *= 10
    } while (--b > 0)
    return if (size >= 1024L * 1024 * 1024 * 1024) {
      val d = (size.toDouble()/(1024L * 1024 * 1024 * 1024))
      String.format("%." + precision + "fT", (NumberUtils.round(d*decimalPlace)/decimalPlace.toDouble()))
    } else if (size >= 1024L * 1024 * 1024) {
      val d = (size.toDouble() / (1024L * 1024 * 1024))
      String.format("%." + precision + "fG", (NumberUtils.round(d*decimalPlace)/decimalPlace.toDouble()))
    } else if (size >= 1024 * 1024) {
      val d = (size.toDouble() / (1024 * 1024))
      String.format("%." + precision + "fM", (NumberUtils.round(d*decimalPlace) / decimalPlace.toDouble()))
    } else if (size >= 1024) {
      val d = (size.toDouble() / 1024)
      String.format("%." + precision + "fK", (NumberUtils.round(d*decimalPlace)/decimalPlace.toDouble()))
    } else {
      "${size}B"
    }
  }
}
