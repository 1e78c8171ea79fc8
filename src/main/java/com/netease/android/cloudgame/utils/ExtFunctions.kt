/*
 * Gathers shared top-level helpers used across the app. They cover click debouncing, lenient
 * number and string conversion, dp and sp to pixel conversion, resource lookups, JSON unwrapping,
 * and drawable and view adjustments. Most aliases only forward to a few core functions such as
 * dpToPx, spToPx, getDrawable2, getColor2, getResString and formatResString, so behaviour changes
 * belong in those. Helpers without a Context argument use the CGApp application object or
 * AutoSizeHelper densities. State that must last between calls lives in view tags keyed by
 * ViewTags (last click time and count, saved visibility and alpha), so readers of a tag depend on
 * a writer having run first.
 */
package com.netease.android.cloudgame.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView

import com.netease.android.cloudgame.application.CGApp

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import tags.ViewTags
import logging.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Wraps the listener so a click within 500 ms of the last accepted click on this view is dropped.
 * The stamp lives in the CLICK_TIME tag, which setMultiClickListener also reads and clears, so
 * using both on one view mixes their state.
 */
fun View.setDebouncedClickListener(l: (v: View) -> Unit) {
    setOnClickListener { debounceClick(l, it) }
}

/** Runs [action] on each click of the view. */
fun View.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}

/**
 * Distinct JVM name lets Java pass the view as an ordinary argument instead of calling an
 * extension.
 */
@JvmName("setDebouncedClickListenerOn")
fun setDebouncedClickListener(view: View, l: (v: View) -> Unit) = view.setDebouncedClickListener(l)

/**
 * A null tag means no click was accepted yet, so the click passes. Dropped clicks do not move the
 * stamp. Example: accepted at 1000 ms, a click at 1300 ms is dropped (300 < 500) and one at 1500
 * ms passes (500 is not < 500). The stamp is written before the listener runs. elapsedRealtime is
 * monotonic, so wall-clock changes do not affect the window.
 */
private fun View.debounceClick(l: (v: View) -> Unit, it: View) {
    val current = getTag(ViewTags.CLICK_TIME)
    val now = SystemClock.elapsedRealtime()
    if (current != null && now - (current as Long) < 500L) {
        return
    }
    setTag(ViewTags.CLICK_TIME, now)
    l.invoke(it)
}

/***************************************************************
 * StringExt: 使用kotlin扩展方法实现简单的类型转换
 */
fun CharSequence?.isNotEmpty(): Boolean {
    // A null receiver counts as empty and gives false instead of throwing.
    return !(this == null || this.isEmpty())
}

/**
 * Int values pass through and other Number types are truncated toward zero by toInt, so 3.9
 * becomes 3 and a Long outside Int range wraps. Anything else is parsed from toString(). Null or a
 * failed parse gives 0, and the failure is logged as a warning.
 */
fun Any?.toIntOrZero(): Int {
    var result = 0
    if (this != null) {
        if (this is Int) {
            result = this
        } else if (this is Number) {
            result = this.toInt()
        } else {
            try {
                result = toString().toInt()
            } catch (e: Exception) {
                Logger.w("parseLong", e)
            }
        }
    }
    return result
}

/**
 * Same rules as toIntOrZero, but null or a failed parse returns defaultValue and logs at error
 * level. A string such as "1.5" fails Int parsing and yields the default rather than 1.
 */
fun Any?.toIntOrDefault(defaultValue: Int): Int {
    var result = defaultValue
    if (this != null) {
        if (this is Int) {
            result = this
        } else if (this is Number) {
            result = this.toInt()
        } else {
            try {
                result = toString().toInt()
            } catch (e: Exception) {
                Logger.e(e)
            }
        }
    }
    return result
}

/**
 * Long counterpart: Long passes through, other Numbers are truncated by toLong, strings are
 * parsed, and null or a parse failure gives 0.
 */
fun Any?.toLongOrZero(): Long {
    var result = 0L
    if (this != null) {
        if (this is Long) {
            result = this
        } else if (this is Number) {
            result = this.toLong()
        } else {
            try {
                result = toString().toLong()
            } catch (e: Exception) {
                Logger.w("parseLong", e)
            }
        }
    }
    return result
}

/**
 * Null becomes "", and a maxLength of zero or less leaves the text unchanged. When cut, the kept
 * prefix is maxLength - 1 characters, so "abcdef" with maxLength 4 gives "abc...".
 */
fun String?.truncateWithSuffix(maxLength: Int, suffix: CharSequence = "..."): String {
    if (this == null) {
        return ""
    }
    if (this.length > maxLength && maxLength > 0) {
        // 截断字符串并添加后缀
        return this.substring(0, maxLength - 1) + suffix
    }
    return this
}

/**
 * Null and "" both select defaultValue, while a blank string such as " " is kept.
 */
fun String?.ifEmpty(defaultValue: String?): String? {
    return if (this.isNullOrEmpty()) defaultValue else this
}

/** With a non-null default the result is non-null too. */
@JvmName("ifEmptyNonNull")
fun String?.ifEmpty(defaultValue: String): String {
    return if (this.isNullOrEmpty()) defaultValue else this
}

/**
 * Lets Java call the nullable-default variant as a static method taking both strings.
 */
@JvmName("ifEmptyOf")
fun ifEmpty(value: String?, defaultValue: String?): String? = value.ifEmpty(defaultValue)

/**
 * Applies the removals in argument order, each as one left-to-right pass. Removing "ab" from
 * "aabb" therefore leaves "ab", because the text joined by the removal is not scanned again.
 */
fun String.removeSubstrings(vararg substrings: String): String {
    return substrings.fold(this) { result, substring ->
        result.replace(substring, "")
    }
}

/**
 * True only when this string is non-empty and equal to other, so two nulls or two empty strings do
 * not count as equal.
 */
fun String?.equalsNonEmpty(other: String?): Boolean {
    return !TextUtils.isEmpty(this) && this == other
}

/** The same test, called with both strings as arguments. */
@JvmName("equalsNonEmptyOf")
fun equalsNonEmpty(first: String?, second: String?): Boolean = first.equalsNonEmpty(second)

fun String?.nullToEmpty(): String = this ?: ""

// 去掉字符串首尾的指定字符
fun String.trimChar(c: Char): String {
    // Only leading and trailing runs of c are stripped, so "//a/b//".trimChar('/') gives "a/b".
    return trim { it == c }
}

/** --------- ext for View-------------*/
fun TextView.isEmpty(): Boolean {
    // Null or zero-length text counts as empty; whitespace does not.
    return text.isNullOrEmpty()
}

/**
 * The outline is computed each time the framework asks for it, so it follows later size changes.
 * While width or height is zero the outline stays unset and nothing is rounded.
 */
fun View.setRoundCorners(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            if (view.width > 0 && view.height > 0) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
    }
    clipToOutline = true
}

/**
 * Same as the Float version, with the integer used directly as a pixel radius and no dp scaling.
 */
fun View.setRoundCorners(radius: Int) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            if (view.width > 0 && view.height > 0) {
                outline.setRoundRect(0, 0, view.width, view.height, radius * 1.0f)
            }
        }
    }
    clipToOutline = true
}

/**
 * The hosting Activity wins when it is a LifecycleOwner; the owner registered on the view tree is
 * consulted only when it is not.
 */
fun View.findLifecycleOwner(): LifecycleOwner? {
    return (getActivity() as? LifecycleOwner) ?: findViewTreeLifecycleOwner()
}

/**
 * First walks the context's wrapper chain for a ViewModelStoreOwner, then falls back to the owner
 * set on the view tree.
 */
fun View.findFragmentActivity(): ViewModelStoreOwner? {
    return findFragmentActivity(context) ?: findViewTreeViewModelStoreOwner()
}

/**
 * Returns the value saved by setVisibilityWithTag, or the current visibility when no Int tag is
 * stored.
 */
fun View.getVisibilityTag(): Int {
    return getTag(ViewTags.VISIBILITY) as? Int ?: visibility
}

fun View.getActivity(): Activity? {
    return ViewUtils.getActivity(context)
}

/*************************************************
 * helper functions
 */
fun Activity?.isActivityAlive(): Boolean {
    // Null, finishing and destroyed activities all count as not alive.
    this ?: return false
    return !(this.isFinishing || this.isDestroyed)
}

/**
 * Without a context, AutoSizeHelper's scaled density is used; with one, that context's display
 * metrics are used. Both paths go through sRound, which keeps any non-zero size at least one
 * pixel.
 */
fun spToPx(spValue: Int, context: Context? = null): Int {
    if (context == null) {
        return sRound(spValue * AutoSizeHelper.getScaledDensity())
    }
    return sRound(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        spValue.toFloat(),
        context.resources.displayMetrics
    ))
}

fun spToPx(spValue: Float, context: Context?): Int {
    if (context == null) {
        return sRound(spValue * AutoSizeHelper.getScaledDensity())
    }
    return sRound(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        spValue,
        context.resources.displayMetrics
    ))
}

/**
 * Rounds up by integer division: 10.roundUpTo(4) computes (10 + 3) / 4 = 3, then 3 * 4 = 12, and
 * exact multiples stay as they are. multipleOf must be non-zero.
 */
fun Int.roundUpTo(multipleOf: Int): Int {
    return ((this + multipleOf - 1) / multipleOf) * multipleOf
}

/**
 * The context-free path uses AutoSizeHelper's density, which can differ from a given context's
 * metrics. Example: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
 */
fun dpToPx(value: Int, context: Context? = null): Int {
    if (context == null) {
        return sRound(value * AutoSizeHelper.getDensity())
    }
    return sRound(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        context.resources.displayMetrics
    ))
}
/** This many dp in pixels, unrounded. */
fun Number.dpToPxFloat(context: Context? = null): Float {
    // No rounding happens here, so 0.1 dp stays a fractional pixel value rather than being forced
    // up to 1 as sRound would do.
    if (context == null) {
        return toFloat() * AutoSizeHelper.getDensity()
    }
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics)
}

fun dpToPx(value: Float, context: Context? = null): Int {
    if (context == null) {
        return sRound(value * AutoSizeHelper.getDensity())
    }
    return sRound(TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value,
        context.resources.displayMetrics
    ))
}

/**
 * The aliases from here on only forward to the core converters and resource getters without a
 * Context, so they use AutoSizeHelper densities or application resources.
 */
fun Float.toPx(): Int = dpToPx(this)

fun toPx(value: Int): Int = dpToPx(value)

@JvmName("toPxOf")
fun Int.toPx(): Int = dpToPx(this)

/** The receiver is a drawable resource id. */
fun Int.toDrawable(): android.graphics.drawable.Drawable? =
    androidx.core.content.ContextCompat.getDrawable(CGApp.getApplication(), this)

/**
 * Resolves the colour through application resources with the theme-less getColor, so
 * theme-dependent colours are not resolved against an Activity theme.
 */
fun colorDrawable(colorRes: Int) = ColorDrawable(
    CGApp.getApplication().resources.getColor(colorRes)
)

/** 四舍五入取整，非0的值至少返回±1 */
fun sRound(value: Float) = (if (value >= 0) (value + 0.5f).toInt() else (value - 0.5f).toInt()).takeIf { it != 0 }
        ?: if (value == 0f) 0 else if (value > 0) 1 else -1

/**
 * Core drawable lookup, using the application context by default. The null theme means theme
 * attributes inside the drawable are not resolved against an Activity theme, and an unknown id
 * throws Resources.NotFoundException.
 */
fun getDrawable2(@DrawableRes id: Int, context: Context = CGApp.getApplication()): Drawable? {
    return context.resources.getDrawable(id, null)
}

fun getDrawable3(@DrawableRes id: Int): Drawable? {
    return getDrawable2(id)
}

/**
 * The !! turns a null result into a NullPointerException.
 */
fun getResDrawable(@DrawableRes id: Int): Drawable = getDrawable2(id)!!

@JvmName("getResDrawableOf")
fun Int.getResDrawable(): Drawable = getResDrawable(this)

fun getResColor(@ColorRes id: Int): Int = getColor2(id)

@JvmName("getResColorOf")
fun Int.getResColor(): Int = getColor2(this)

fun dp2px(value: Int): Int = dpToPx(value)

@JvmName("dp2pxOf")
fun Int.dp2px(): Int = dpToPx(this)

fun sp2px(value: Int): Int = spToPx(value)

@JvmName("sp2pxOf")
fun Int.sp2px(): Int = spToPx(this)

fun getDrawableById(@DrawableRes id: Int): Drawable? = getDrawable2(id)

@JvmName("getDrawableByIdOf")
fun Int.getDrawableById(): Drawable? = getDrawable2(this)

fun loadDrawable(@DrawableRes id: Int): Drawable = getDrawable2(id)!!

@JvmName("loadDrawableOf")
fun Int.loadDrawable(): Drawable = loadDrawable(this)

fun getColor(@ColorRes id: Int): Int = getColor2(id)

fun getDimenPx(@DimenRes id: Int): Int = getDimensionPixelSize2(id)

fun Int.toDimenPx(): Int = getDimensionPixelSize2(this)

fun dpSize(dp: Int): Int = dpToPx(dp)

fun Int.dpToPixelSize(context: Context): Int = dpToPx(this, context)

fun Int.dpToPx(): Int = dpToPx(this)

@JvmName("dpToPxOf")
fun Int.dpToPx(context: Context?): Int = dpToPx(this, context)

@JvmName("floatDpToPxOf")
fun Float.dpToPx(context: Context?): Int = dpToPx(this, context)

@JvmName("nullToEmptyValue")
fun nullToEmpty(s: String?): String = s ?: ""

@JvmName("spToPxOf")
fun Int.spToPx(context: Context?): Int = spToPx(this, context)

fun drawableById(@DrawableRes id: Int): Drawable? = getDrawable2(id)

fun getColorValue(@ColorRes id: Int): Int = getColor2(id)

@JvmName("getColorValueOf")
fun Int.getColorValue(): Int = getColor2(this)

fun colorOf(@ColorRes id: Int): Int = getColor2(id)

@JvmName("dpOf")
fun Int.dp(): Int = dpToPx(this)

fun dp(value: Int): Int = dpToPx(value)

fun getDrawable(@DrawableRes id: Int): Drawable = loadDrawable(id)

fun getDrawableCompat(@DrawableRes id: Int): Drawable = loadDrawable(id)

fun getColorCompat(@ColorRes id: Int): Int = getColor2(id)

@JvmName("getColorCompatOf")
fun Int.getColorCompat(): Int = getColor2(this)

@JvmName("getDrawableCompatOf")
fun Int.getDrawableCompat(): Drawable = loadDrawable(this)

/**
 * String aliases forward either to getResString, which does no formatting, or to formatResString,
 * which does.
 */
@JvmName("getStringOf")
fun Int.getString(): String = getResString(this)

fun Int.toResString(): String = getResString(this)

fun getStringRes(@StringRes id: Int): String = getResString(id)

fun getStringResFormat(@StringRes id: Int, vararg args: Any?): String = formatResString(id, *args)

fun getFormattedString(@StringRes id: Int, vararg args: Any?): String = formatResString(id, *args)

@JvmName("getResStringOf")
fun Int.getResString(): String = getResString(this)

fun formatString(@StringRes id: Int, vararg args: Any?): String = formatResString(id, *args)

/**
 * Core colour lookup through the given context, the application by default, using the theme-less
 * getColor(int).
 */
fun getColor2(@ColorRes id: Int, context: Context = CGApp.getApplication()): Int {
    return context.resources.getColor(id)
}

/** The colour value of this colour resource id. */
fun @receiver:ColorRes Int.toColor(): Int = getColor2(this)

/**
 * Keeps the per-state colours of a selector, unlike getColor2, which returns a single value.
 */
fun getColorStateList2(@ColorRes id: Int): ColorStateList {
    return CGApp.getApplication().resources.getColorStateList(id)
}

/**
 * The args fill the resource's format placeholders, and a placeholder without a matching argument
 * makes formatting throw.
 */
fun formatResString(@StringRes id: Int, vararg args: Any?): String {
    return CGApp.getApplication().resources.getString(id, *args)
}

fun getString(@StringRes id: Int, vararg args: Any?): String = formatResString(id, *args)

/**
 * No formatting is applied, so a % sign in the resource comes back as written.
 */
fun getResString(@StringRes id: Int): String {
    return CGApp.getApplication().resources.getString(id)
}

/**
 * On API 22 and below only the plain string is returned, dropping styling spans; later versions
 * return the styled text from getText.
 */
fun getResText(@StringRes id: Int): CharSequence {
    if (Build.VERSION.SDK_INT <= 22) {
        return CGApp.getApplication().resources.getString(id)
    }
    return CGApp.getApplication().resources.getText(id)
}

/**
 * Returns the dimension rounded to pixels, and a non-zero dimension yields at least one pixel.
 */
fun getDimensionPixelSize2(@DimenRes id: Int, context: Context = CGApp.getApplication()): Int {
    return context.resources.getDimensionPixelSize(id)
}

fun getDimensionPixelSize3(@DimenRes id: Int): Int {
    return getDimensionPixelSize2(id)
}

/************************************************
 * Click Listeners
 */
fun View.setDebouncedClickListener(listener: View.OnClickListener) {
    // OnClickListener variant with the same 500 ms window and the same CLICK_TIME tag as the
    // lambda version.
    setOnClickListener { debounceClick(this, listener, it) }
}

/**
 * A click passes when no stamp exists or at least 500 ms have elapsed, and only passing clicks
 * update the stamp.
 */
private fun debounceClick(v: View, listener: View.OnClickListener, it: View) {
    val current = v.getTag(ViewTags.CLICK_TIME)
    val now = SystemClock.elapsedRealtime()
    if (current != null && now - (current as Long) < 500L) {
        return
    }
    v.setTag(ViewTags.CLICK_TIME, now)
    listener.onClick(it)
}

fun Int.maxInt(other: Int): Int {
    return max(this, other)
}

fun Point.maxPointValue(): Int {
    return max(x, y)
}

fun Point.minPointValue(): Int {
    return min(x, y)
}

/**
 * Null and an empty array both give true.
 */
fun Array<out Any?>?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty()
}

/**
 * Recurses through unwrapJson, so nested objects become maps, arrays become lists and
 * JSONObject.NULL becomes null. Map order follows the object's key iterator.
 */
fun jsonObjectToMap(json: JSONObject): Map<String, Any?> {
    return json.keys().asSequence().associateWith { key ->
        unwrapJson(json.get(key))
    }
}

/**
 * Null is ignored and only IOException is swallowed; any other exception from close still
 * propagates.
 */
fun closeQuietly(closeable: Closeable?) {
    if (closeable == null) {
        return
    }
    try {
        closeable.close()
    } catch (e: IOException) {
        // ignored
    }
}

/**
 * Same rule as closeQuietly(Closeable): IOException is ignored and anything else propagates.
 */
fun InputStream.closeQuietly() {
    try {
        this.close()
    } catch (e: IOException) {
        // ignored
    }
}

fun OutputStream.closeQuietly() {
    try {
        this.close()
    } catch (e: IOException) {
        // ignored
    }
}

/**
 * Reads indices 0 until length() and unwraps each value like jsonObjectToMap, so an empty array
 * gives an empty list.
 */
fun JSONArray.toList(): List<Any?> {
    return (0 until this.length()).map { index ->
        unwrapJson(this.get(index))
    }
}

/**
 * The NULL branch compares by equality with the JSONObject.NULL sentinel. Strings, numbers,
 * booleans and Kotlin null fall to the last branch and are returned as they are.
 */
fun unwrapJson(value: Any?): Any? {
    return when (value) {
        is JSONArray -> value.toList()
        is JSONObject -> jsonObjectToMap(value)
        JSONObject.NULL -> null
        else -> value
    }
}

/**
 * 扩展 JSONObject 复制方法
 */
fun JSONObject.copy(): JSONObject {
    // Shallow copy: nested JSONObject or JSONArray values are the same instances in both objects,
    // so editing them shows in both. If put throws, the entries copied so far are returned and the
    // error is logged.
    val copy = JSONObject()
    try {
        for (key in this.keys()) {
            copy.put(key, this.opt(key))
        }
    } catch (e: JSONException) {
        Logger.e(e)
    }
    return copy
}

/**
 * 空安全的字符串比较，null视为空字符串
 */
fun equalsNullSafe(a: String?, b: String?): Boolean {
    val s1 = a ?: ""
    val s2 = b ?: ""
    return s1 == s2
}

/**
 * Null Safe Int
 */
@JvmName("chooseOf")
fun <T> Boolean.choose(whenTrue: T, whenFalse: T): T = choose(this, whenTrue, whenFalse)

fun Int?.intOrZero() = this ?: 0
fun Long?.longOrZero() = this ?: 0L

@JvmName("intOrZeroOf")
fun intOrZero(value: Int?) = value.intOrZero()

@JvmName("longOrZeroOf")
fun longOrZero(value: Long?) = value.longOrZero()
fun Boolean?.booleanOrFalse() = this ?: false
/**
 * An explicit JSON null or a missing key returns fallback instead of the text "null". Non-string
 * values come back in their string form from optString.
 */
fun JSONObject.optStringOrDefault(name: String, fallback: String?) : String? {
    return if (isNull(name)) fallback else optString(name, fallback)
}

/**
 * Both values are evaluated before the call, unlike an if expression, so side effects in either
 * argument always happen.
 */
fun <T> choose(condition: Boolean, trueValue: T, falseValue: T): T {
    return if (condition) trueValue else falseValue
}

/**
 * Null or empty input returns the fallback, as does any parse failure such as "12a" or a value
 * beyond Long range; a null fallback becomes 0.
 */
fun parseLongOrDefault(numStr: String?, ifNullString: Long? = 0): Long {
    try {
        if (numStr.isNullOrEmpty()) {
            return ifNullString ?: 0
        }
        return numStr.toLong()
    } catch (ignore: Exception) {
    }
    return ifNullString ?: 0
}

val String?.orEmptyIfNull : String
    get() {
        return this ?: ""
    }

/**
 * The MutableList check is a runtime java.util.List test, so any List, including one built by
 * listOf, is returned as is. Writes through the result then reach the caller's list; other
 * collections are copied into a new ArrayList.
 */
fun <T> Collection<T>.toListOrCopy(): MutableList<T> {
    return if (this is MutableList<T>) this else ArrayList(this)
}

/**
 * Matches "<" plus the receiver, then at least one character lazily, then "/", optional repeats of
 * the name and ">". For "b" it matches all of "<b>hi</b>". The name is inserted unescaped, so
 * regex metacharacters in it keep their meaning.
 */
fun String.tagRegex(): Regex {
    return Regex("<$this[\\s\\S]+?/($this)*>")
}

/**
 * Keeps maxLen characters and appends one ellipsis character, so "abcdef".ellipsize(3) gives
 * "abc…" with length maxLen + 1.
 */
fun String.ellipsize(maxLen: Int): String {
    return if (length <= maxLen) this else substring(0, maxLen) + "…"
}

/**
 * Starts at the direct parent, so a view is not its own descendant. A null receiver or null other
 * gives false.
 */
fun View?.isDescendantOf(other: ViewGroup?): Boolean {
    var parent = this?.parent
    while (parent != null) {
        if (parent == other) return true
        parent = (parent as? ViewGroup)?.parent
    }
    return false
}

/**
 * The Context is compared with ==, so a wrapper around the same Activity does not match unless its
 * equals says so. A null action is skipped.
 */
fun View.runIfSameContext(context: Context, action: Callback?) {
    if (this.context == context && action != null) {
        action.call()
    }
}

/**
 * Sets MATCH_PARENT height on this view and then on each ancestor that is a View, up to the root.
 * A view with no layoutParams is skipped, but its ancestors still change.
 */
fun View?.matchParentHeight() {
    this?.run {
        layoutParams?.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        (parent as? View)?.run {
            matchParentHeight()
        }
    }
}

/**
 * Fires on the clickCount-th click when each click follows the previous one within the double-tap
 * timeout. The first click finds no stored time and counts as 1. With clickCount 3 and short gaps,
 * clicks one and two store counts 1 and 2, and the third fires and clears both tags. A slow click
 * clears the state without counting, so the next click starts again at 1.
 */
fun View.setMultiClickListener(clickCount: Int, listener: View.OnClickListener) {
    setOnClickListener {
        val current = getTag(ViewTags.CLICK_TIME) as? Long ?: SystemClock.elapsedRealtime()
        val count = (getTag(ViewTags.CLICK_COUNT) as? Int ?: 0) + 1
        val now = SystemClock.elapsedRealtime()
        if (now - current < ViewConfiguration.getDoubleTapTimeout()) {
            if (count < clickCount) {
                setTag(ViewTags.CLICK_TIME, now)
                setTag(ViewTags.CLICK_COUNT, count)
                return@setOnClickListener
            }
            setTag(ViewTags.CLICK_TIME, null)
            setTag(ViewTags.CLICK_COUNT, null)
            listener.onClick(it)
        } else {
            setTag(ViewTags.CLICK_TIME, null)
            setTag(ViewTags.CLICK_COUNT, null)
        }
    }
}

/** --------- extensions for Drawable-------------*/
/** Apply the given [block] to all [GradientDrawable] instances in the hierarchy of this [Drawable]. */
fun Drawable?.applyToGradients(block: (GradientDrawable) -> Unit): Drawable? {
    // Returns the drawable to use afterwards: the mutated instance for gradient, state-list and
    // layer drawables, the receiver for other types, and null for null input. State lists recurse
    // into each child of their container state and layer lists into each layer, so nested
    // combinations are reached.
    this ?: return null
    when (this) {
        is GradientDrawable -> {
            // 创建ConstantState的副本来避免状态共享
            val mutableDrawable = mutate() as? GradientDrawable
            // When mutate does not yield a GradientDrawable, the block is skipped and the original
            // is returned.
            mutableDrawable?.let(block) ?: return this
            return mutableDrawable
        }
        is StateListDrawable -> {
            val mutableDrawable = mutate() as? StateListDrawable
            mutableDrawable?.let {
                (it.constantState as? DrawableContainer.DrawableContainerState)?.children?.forEach { child ->
                    child?.applyToGradients(block)
                }
                return it
            } ?: return this
        }
        is LayerDrawable -> {
            val mutableDrawable = mutate() as? LayerDrawable
            mutableDrawable?.let {
                for (i in 0 until it.numberOfLayers) {
                    it.getDrawable(i).applyToGradients(block)
                }
                return it
            } ?: return null
        }
        else -> {
            return this
        }
    }
}

fun View.show() {
    this.visibility = View.VISIBLE
}

/**
 * GONE rather than INVISIBLE, so the view also gives up its layout space.
 */
fun View.hide() {
    this.visibility = View.GONE
}

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideViewOf")
fun View.hideView() = hide()

fun hideView(view: View) = view.hide()

@JvmName("isEmptyText")
fun isEmpty(textView: TextView): Boolean = textView.isEmpty()

/**
 * Uses KEYBOARD_PRESS on API 27 and later and LONG_PRESS before that. The flag asks for feedback
 * even when the user's global haptic setting is off. The inner call has two arguments, so it
 * resolves to the View member and does not recurse.
 */
fun View.performHapticFeedback() {
    try {
        val feedbackVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            HapticFeedbackConstants.KEYBOARD_PRESS
        } else {
            HapticFeedbackConstants.LONG_PRESS
        }
        this.performHapticFeedback(feedbackVersion, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    } catch (e: NullPointerException) {
        Logger.e(e)
    }
}

/**
 * Without a saved tag, the current visibility is reassigned, so nothing changes.
 */
fun View?.restoreVisibility() {
    this?.run {
        val originalVisibility = getVisibilityTag()
        visibility = originalVisibility
    }
}

/**
 * Detaches only from a ViewGroup parent; with a null view, no parent or another parent type,
 * nothing happens.
 */
fun View?.removeFromParent() {
    (this?.parent as? ViewGroup)?.removeView(this)
}

/**
 * The tag is written first so that getVisibilityTag and restoreVisibility can return to this value
 * after other code changes visibility directly.
 */
fun View.setVisibilityWithTag(visibility: Int) {
    setTag(ViewTags.VISIBILITY, visibility)
    this.visibility = visibility
}

/**
 * Stores the pressed alpha and the alpha at call time in tags, then installs the single
 * AlphaTouchListener instance, replacing any touch listener already set. Alpha changes made after
 * this call are not in the saved original.
 */
fun View.setPressAlpha(a: Float) {
    this.setTag(ViewTags.ALPHA, a)
    this.setTag(ViewTags.ORIGINAL_ALPHA, alpha)
    this.setOnTouchListener(AlphaTouchListener.getInstance())
}

fun setDrawableCornerRadius(drawable: Drawable?, radius: Float): Drawable? {
    return setDrawableCornerRadii(drawable, radius, radius, radius, radius)
}

fun View.setCornerRadius(radius: Float) {
    setCornerRadii(radius, radius, radius, radius)
}

/**
 * Does nothing without a background; otherwise the background is replaced by the drawable returned
 * from setDrawableCornerRadii.
 */
fun View.setCornerRadii(topLeftRadius: Float, topRightRadius: Float, bottomLeftRadius: Float, bottomRightRadius: Float) {
    if (background == null) return

    background = setDrawableCornerRadii(background, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius)
}


/**
 * GradientDrawable takes eight values, an x and y radius per corner, clockwise from top-left. The
 * bottom-right pair therefore comes before bottom-left, although the parameters list bottom-left
 * first.
 */
fun setDrawableCornerRadii(
    drawable: Drawable?,
    topLeftRadius: Float,
    topRightRadius: Float,
    bottomLeftRadius: Float,
    bottomRightRadius: Float
): Drawable? {
    return drawable.applyToGradients {
        it.setCornerRadii(floatArrayOf(
            topLeftRadius, topLeftRadius,
            topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius,
            bottomLeftRadius, bottomLeftRadius
        ))
    }
}

/**
 * Maps 0..1 to 0..255 by truncation, so 0.5 gives 127; only GradientDrawables in the hierarchy
 * change.
 */
fun modifyDrawableAlpha(drawable: Drawable?, alpha: Float): Drawable? {
    return drawable.applyToGradients {
        it.alpha = (alpha * 255).toInt()
    }
}

fun View.setBackgroundAlpha(alpha: Float) {
    if (background == null) return
    background = modifyDrawableAlpha(background, alpha)
}

fun View.expandTouchArea(size: Int) {
    expandTouchArea(size, size)
}

/**
 * Posting to the parent lets the hit rect reflect finished layout. The rect is in parent
 * coordinates, widened by leftRight on each side and by topBottom at top and bottom. A parent
 * holds a single TouchDelegate, so expanding a second child replaces the first. Touches are
 * refused while this view is not VISIBLE.
 */
fun View.expandTouchArea(leftRight: Int, topBottom: Int) {
    val parentView = parent as? ViewGroup ?: return
    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        rect.left -= leftRight
        rect.top -= topBottom
        rect.right += leftRight
        rect.bottom += topBottom
        parentView.touchDelegate = object : TouchDelegate(rect, this) {
            override fun onTouchEvent(event: MotionEvent): Boolean {
                if (visibility != View.VISIBLE) return false
                return super.onTouchEvent(event)
            }
        }
    }
}

/**
 * One value applies to every side, two to horizontal and vertical, four to left, top, right and
 * bottom; any other count does nothing. A negative inset grows the rect, so (8) turns
 * (10,10,50,50) into (2,2,58,58). Any existing delegate on the parent is replaced.
 */
fun expandTouchAreaBy(view: View, vararg insets: Int) {
    if (insets.size < 0) return
    view.post {
        val rect = Rect()
        view.getHitRect(rect)
        Logger.d("ExtFunctions", "expandTouchArea: $rect")
        when (insets.size) {
            1 -> rect.inset(-insets[0], -insets[0])
            2 -> rect.inset(-insets[0], -insets[1])
            4 -> {
                rect.left -= insets[0]
                rect.top -= insets[1]
                rect.right += insets[2]
                rect.bottom += insets[3]
            }
            else -> return@post
        }
        (view.parent as? ViewGroup)?.touchDelegate = TouchDelegate(rect, view)
    }
}

fun ViewGroup?.getChildCount(): Int = this?.childCount ?: 0

/**
 * A null group gives null rather than an empty list; the result is a new list, so later child
 * changes do not alter it.
 */
fun ViewGroup?.getChildViews(): List<View>? {
    if (this == null) return null

    val result = ArrayList<View>()
    for (i in 0 until childCount) {
        result.add(getChildAt(i))
    }
    return result
}

fun RecyclerView.setItemCacheSize(size:Int = 2){
    // 先将缓存大小重置为最小值，再设置为目标大小
    setItemViewCacheSize(Int.MIN_VALUE)
    setItemViewCacheSize(size)
}

/**
 * Always removes index 0, because removing by index shifts the remaining decorations down.
 */
fun RecyclerView.removeAllItemDecorations() {
    while ( itemDecorationCount > 0) {
        removeItemDecorationAt( 0)
    }
}

/**
 * While layout is being computed, the action is posted to run later; otherwise it runs at once on
 * the calling thread.
 */
fun RecyclerView.runAfterLayout(a: () -> Unit) {
    if (this.isComputingLayout) {
        post {
            a()
        }
    } else {
        a()
    }
}

fun TextView.setFakeBold(fakeBold: Boolean) {
    // Fake bold thickens the drawn strokes through the paint without needing a bold typeface.
    paint.isFakeBoldText = fakeBold
}

/** -------Functions for Activity & Configuration-------- */
fun Activity.isLandscapeOrientation() =
    requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE

/**
 * Both requested-orientation checks read what the Activity asked for, so unspecified, sensor or
 * full-sensor requests match neither, whatever the screen's actual orientation.
 */
fun Activity.isPortraitOrientation() =
    requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT

/**
 * These read the current configuration instead, so they follow the actual orientation regardless
 * of the request.
 */
val Activity.isPortrait get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
val Activity.isLandscape get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

val Resources.isLandscape get() = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * Writes View's private mContext field through reflection; any exception is logged and the old
 * context stays in place.
 */
fun View.setViewContext(newContext: Context) {
    try {
        val mContextField = View::class.java.getDeclaredField("mContext")
        mContextField.isAccessible = true
        mContextField.set(this, newContext)
    } catch (e: Exception) {
        Logger.w("ExtFunctions", e)
    }
}

/**
 * Fills the rect with the layout position relative to the parent, not screen coordinates.
 */
fun View.getViewBounds(rect: Rect) {
    rect.set(left, top, right, bottom)
}

fun getActivity(context: Context?): Activity? {
    return ViewUtils.getActivity(context)
}

@JvmName("getActivityOf")
fun Context?.getActivity(): Activity? = getActivity(this)

/**
 * Unwraps base contexts for at most ten levels, and null or running out of levels gives null. A
 * context that is neither an owner nor a wrapper is rechecked unchanged until the counter reaches
 * zero.
 */
fun findFragmentActivity(context: Context?): ViewModelStoreOwner? {
    // 最多向上查找10层ContextWrapper
    var ctx = context
    var level = 10
    while (ctx !is ViewModelStoreOwner) {
        if (ctx == null || level <= 0) {
            return null
        }
        if (ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        level -= 1
    }
    return ctx as ViewModelStoreOwner
}

fun View.hideKeyboard() {
    ViewUtils.hideKeyboard(context)
}

/**
 * 判断字符串是URL
 */
fun isHttpUrl(value: String?): Boolean {
    if (value.isNullOrEmpty()) return false
    return value.startsWith("http://") || value.startsWith("https://")
}

@JvmName("setTextOrHideOf")
fun setTextOrHide(view: TextView, value: CharSequence?) = view.setTextOrHide(value)

/**
 * Null or empty text hides the view with GONE and leaves its old text; otherwise the text is set
 * and the view made visible.
 */
fun TextView.setTextOrHide(value: CharSequence?) {
    if (value.isNullOrEmpty()) {
        visibility = View.GONE
    } else {
        visibility = View.VISIBLE
        text = value
    }
}

fun <T> Collection<T>?.sizeOrZero() = this?.size ?: 0
fun <T> Array<T>?.lengthOrZero() = this?.size ?: 0

/**
 * Rounds toward positive infinity, so 2.1f gives 3 and -2.1f gives -2.
 */
fun Float.ceilToInt() = ceil(this).toInt()

/**
 * Null counts as empty.
 */
fun <T> Collection<T>?.isNotEmpty() = this != null && size > 0

// 排除白色，且要求alpha与红色分量均不为0
fun Int.isValidColor(): Boolean {
    // -1 is 0xFFFFFFFF, opaque white, and the inverted mask keeps only the top byte for the alpha
    // test. 0xFFFF0000 passes, while 0xFF00FF00 fails the red test.
    return this != -1 && (this and 0xFFFFFF.inv()) != 0 && (this and 0xFF0000) != 0
}

/**
 * Skips ancestors whose width or height is still zero. It returns null when no ancestor has been
 * laid out, such as before the first layout pass.
 */
fun View.getParentSize(): Point? {
    var parent = parent
    while (parent is View) {
        // 判断 parent 的 view 大小是否被确定
        if (parent.width > 0 && parent.height > 0) {
            return Point(parent.width, parent.height)
        }
        parent = parent.parent
    }
    return null
}
