/*
 * Rescales the app's display density so that a phone layout shows a fixed design width, while pads
 * keep the system density. init picks pad or phone through DevicesUtils and builds one
 * ScreenScale, which it keeps as defaultScale. reset checks the form factor again and builds the
 * other scale only when needed. Callers read the scaled values through the getters, apply them to
 * a Resources object with updateResources, or undo them with resetResources. init must run before
 * any getter or reset, because defaultScale and application are lateinit.
 */
package com.netease.android.cloudgame.utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import app.threadpool.ThreadPool
import numbers.NumberUtils
import logging.Logger
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlin.math.min

object AutoSizeHelper {

  private const val TAG = "AutoSizeHelper"
  private var isPad = false

  /**
   * Holds the scale built by init; the getters fall back to it when no scale exists for the
   * current form factor.
   */
  private lateinit var defaultScale: ScreenScale
  private var phoneScale: ScreenScale? = null
  private var padScale: ScreenScale? = null

  private lateinit var application: Application

  fun getTag(): String {
    return TAG
  }

  fun init(application: Application) {
    this.application = application
    isPad = DevicesUtils.isPad()
    Logger.log(TAG, "init display feature, is pad = $isPad")
    defaultScale = if (isPad) {
      createPadScale(application).also { padScale = it }
    } else {
      createPhoneScale(application).also { phoneScale = it }
    }
  }

  /**
   * Returns false before init. init and reset each create the scale that matches isPad, so after
   * either one it returns true.
   */
  fun isReady(): Boolean {
    return (isPad && padScale != null) || (!isPad && phoneScale != null)
  }

  /**
   * Reuses a scale that already exists for the new form factor; a scale is built only when it is
   * absent.
   */
  fun reset() {
    val oldIsPad = isPad
    val nowIsPad = DevicesUtils.isPad()
    isPad = nowIsPad
    Logger.log(
      TAG,
      "reset display feature, old is pad = $oldIsPad, now is pad = $nowIsPad"
    )

    if (nowIsPad && padScale == null) {
      padScale = createPadScale(application)
    } else if (!nowIsPad && phoneScale == null) {
      phoneScale = createPhoneScale(application)
    }
  }

  fun getDensity(): Float {
    val scale = (if (isPad) {
      padScale
    } else {
      phoneScale
    }) ?: defaultScale
    return scale.getDensity()
  }

  fun getDensityDpi(): Int {
    val scale = (if (isPad) {
      padScale
    } else {
      phoneScale
    }) ?: defaultScale
    return scale.getDensityDpi()
  }

  fun getScaledDensity(): Float {
    val scale = (if (isPad) {
      padScale
    } else {
      phoneScale
    }) ?: defaultScale
    return scale.getScaledDensity()
  }

  /**
   * Reads the window bounds on the IO pool and waits at most 100 ms. A timeout or any other
   * exception is printed and returns null, which ScreenScale treats as "keep the system density".
   */
  fun getScreenSize(context: Context): Rect? {
    val task = FutureTask<Rect> {
      readScreenBounds(context)
    }
    ThreadPool.instance.executeIo(task, null)
    return try {
      task.get(100, TimeUnit.MILLISECONDS)
    } catch (e: Exception) {
      e.printStackTrace()
      null
    }
  }

  fun resetResources(resources: Resources) {
    if (isPad) {
      padScale?.resetDensity(resources)
    } else {
      phoneScale?.resetDensity(resources)
    }
  }

  fun updateResources(resources: Resources) {
    if (isPad) {
      padScale?.updateDensity(resources)
    } else {
      phoneScale?.updateDensity(resources)
    }
  }

  private fun createPhoneScale(application: Application): ScreenScale {
    return ScreenScale(application, 375F)
  }

  private fun createPadScale(application: Application): ScreenScale {
    return ScreenScale(application, 0F)
  }

  private fun readScreenBounds(context: Context): Rect {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val bounds: Rect
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      val windowMetrics = wm.currentWindowMetrics
      bounds = windowMetrics.bounds
    } else {
      val displayMetrics = DisplayMetrics()
      wm.defaultDisplay.getRealMetrics(displayMetrics)
      bounds = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
    return bounds
  }

  /**
   * Works out a target density from designWidth, where 0 means "keep the system values". The
   * original values stay in density, densityDpi and scaledDensity, and the results go to
   * scaleDensity and fontScale, so updateDensity and resetDensity can convert in either direction.
   */
  class ScreenScale(application: Application, private val designWidth: Float) {

    private var density: Float = 0F
    private var densityDpi: Int = 0
    private var scaledDensity: Float = 0F

    // 结果
    private var scaleDensity: Float = 0F
    private var fontScale: Float = 0F

    init {
      val displayMetrics = application.resources.displayMetrics
      Logger.log(
        getTag(),
        "app dm info ${displayMetrics.density}, ${displayMetrics.densityDpi}, " +
            "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
      )
      density = displayMetrics.density
      densityDpi = displayMetrics.densityDpi
      scaledDensity = displayMetrics.scaledDensity

      if (designWidth == 0F) {
        scaleDensity = density
        fontScale = scaledDensity
        Logger.log(
          getTag(),
          "init display device, design = $designWidth, " +
              "density = $scaleDensity, [non density = $density]"
        )
      } else {
        val bounds = getScreenSize(application)
        if (bounds != null) {
          // 适应宽度或高度
          val widthDrawScale = bounds.width() / displayMetrics.widthPixels.toFloat()
          val heightDrawScale = bounds.height() / displayMetrics.heightPixels.toFloat()
          // Example: bounds of 1080x2340 and metrics of 1080x2340 give a factor of 1. That makes
          // layoutVisibleWidth 1080, and designDensity 1080/375, which is 2.88.
          val scaleFactor = min(widthDrawScale, heightDrawScale)
          Logger.log(getTag(), "dm scale factor: $scaleFactor")
          // Using the shorter side keeps the design width on the narrow edge, in landscape as
          // well.
          val layoutVisibleWidth = min(bounds.width() / scaleFactor, bounds.height() / scaleFactor)
          // 改变density使得可以显示设计宽度
          val designDensity = layoutVisibleWidth.toFloat() / designWidth
          scaleDensity = designDensity
          // 根据原来fontScale和density缩放fontScale
          val designFontScale = (scaledDensity / density).toFloat()
          fontScale = designDensity * designFontScale
        } else {
          scaleDensity = density
          fontScale = scaledDensity
        }

        Logger.log(
          getTag(),
          "init display device, design = $designWidth, " +
              "window = ${bounds?.width()}/${bounds?.height()}, " +
              "density = $scaleDensity, [non density = $density,$densityDpi]"
        )
      }
    }

    fun getDensity(): Float {
      return scaleDensity
    }

    /**
     * DENSITY_DEFAULT is 160, so a scaleDensity of 2.88 gives 460.8, which is then passed to
     * NumberUtils.roundToInt.
     */
    fun getDensityDpi(): Int {
      return NumberUtils.roundToInt(DisplayMetrics.DENSITY_DEFAULT * scaleDensity)
    }

    fun getScaledDensity(): Float {
      return fontScale
    }

    /**
     * Restores the system density. densityDpi goes back to the value derived from the original
     * density, and the dp screen sizes are multiplied by scaleDensity/density, which reverses
     * updateDensity. The early return when densityDpi already matches keeps repeated calls from
     * rescaling the dp sizes again.
     */
    fun resetDensity(resources: Resources) {
      val configuration: Configuration = resources.configuration
      val displayMetrics: DisplayMetrics = resources.displayMetrics
      val density =
        NumberUtils.roundToInt(DisplayMetrics.DENSITY_DEFAULT * this.density)
      if (configuration.densityDpi == density) {
        return
      }
      Logger.log(
        getTag(),
        "reset, densityDpi ${configuration.densityDpi}, " +
            "sw ${configuration.screenWidthDp}, " +
            "sh ${configuration.screenHeightDp}"
      )
      configuration.densityDpi = density
      configuration.screenWidthDp = (configuration.screenWidthDp * scaleDensity / this.density).toInt()
      configuration.screenHeightDp =
        (configuration.screenHeightDp * scaleDensity / this.density).toInt()
      resources.updateConfiguration(configuration, displayMetrics)
    }

    /**
     * Applies the scaled density. Example with a density of 3.0 and a scaleDensity of 2.88:
     * densityDpi becomes the rounded value of 460.8, and screenWidthDp 360 becomes 360*3.0/2.88,
     * which is 375, the design width. The early return on a matching densityDpi keeps repeated
     * calls from compounding.
     */
    fun updateDensity(resources: Resources) {
      val configuration: Configuration = resources.configuration
      val displayMetrics: DisplayMetrics = resources.displayMetrics
      val density =
        NumberUtils.roundToInt(DisplayMetrics.DENSITY_DEFAULT * scaleDensity)
      if (configuration.densityDpi == density) {
        return
      }
      Logger.log(
        getTag(),
        "update, resource dm info ${displayMetrics.density}, ${displayMetrics.densityDpi}, " +
            "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
      )
      Logger.log(
        getTag(), "update, " +
            "densityDpi ${configuration.densityDpi}, " +
            "sw ${configuration.screenWidthDp}, " +
            "sh ${configuration.screenHeightDp}"
      )

      configuration.densityDpi = density
      configuration.screenWidthDp = (configuration.screenWidthDp * this.density / scaleDensity).toInt()
      configuration.screenHeightDp =
        (configuration.screenHeightDp * this.density / scaleDensity).toInt()
      resources.updateConfiguration(configuration, displayMetrics)
    }
  }

}
