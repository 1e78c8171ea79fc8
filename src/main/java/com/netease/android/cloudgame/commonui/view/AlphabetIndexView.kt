/*
 * Shows a vertical column of single-character labels and keeps one of them highlighted. Touch
 * moves the highlight and reports the chosen character to the listener, while selectAlphabet moves
 * it without reporting. setAlphabetIndexList rebuilds one label per character in list order, so
 * child i always shows alphabetList[i], which selectIndex relies on. The touching flag is true
 * between a down and an up or cancel, so callers can tell a finger is on the column.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getColor
import commonui.ColorRes
import commonui.IconRes
import logging.Logger

class AlphabetIndexView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private val TAG = "AlphabetIndexView"

    interface SelectAlphabetListener {
        fun onSelectAlphabet(char: Char, index: Int)
    }

    /**
     * Receives only touch-driven selections; selectAlphabet never calls it.
     */
    var selectAlphabetListener: SelectAlphabetListener? = null

    /**
     * -1 means nothing is highlighted; every list rebuild resets it.
     */
    private var selectedIndex = -1
    private val alphabetList = mutableListOf<Char>()
    private var touching = false
    val isTouching: Boolean
        get() = touching

    init {
        orientation = VERTICAL
    }

    /**
     * index must lie in 0 until childCount, because the child is cast to TextView. Reselecting the
     * same index returns early, so a finger resting on one letter notifies only once.
     */
    private fun selectIndex(index: Int, notify: Boolean) {
        if (selectedIndex == index) {
            return
        }
        val indexTv = getChildAt(index) as TextView
        val preIndex = selectedIndex
        if (preIndex >= 0) {
            val preIndexTv = getChildAt(preIndex) as TextView
            preIndexTv.setBackgroundColor(0)
            preIndexTv.setTextColor(getColor(ColorRes.alphabetIndexText))
        }
        indexTv.setBackgroundResource(IconRes.alphabetIndexSelectedBg)
        indexTv.setTextColor(Color.WHITE)
        selectedIndex = index
        if (notify) {
            selectAlphabetListener?.onSelectAlphabet(alphabetList[index], selectedIndex)
        }
    }

    /**
     * indexOf gives -1 for a character not in the list, and that case is ignored. With duplicate
     * characters, the first one wins.
     */
    fun selectAlphabet(char: Char) {
        val idx = alphabetList.indexOf(char)
        if (idx >= 0) {
            selectIndex(idx, false)
        }
    }

    /**
     * Hit-tests y against each label's top and bottom, inclusive, so a y on a shared edge picks
     * the upper label. A y outside every label keeps the current highlight. Selection runs for
     * every action, including move and up, and returning true keeps the whole gesture here.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.run {
            Logger.debug(TAG, "onTouch $x, $y")
            // 找到在哪个view触摸
            for (i in 0 until childCount) {
                val indexTv = getChildAt(i) as TextView
                if (y in indexTv.top.toFloat()..indexTv.bottom.toFloat()) {
                    selectIndex(i, true)
                    break
                }
            }

            // This runs after the selection above, so on ACTION_DOWN the listener fires before
            // touching becomes true.
            when (actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    touching = false
                }
            }
        }
        return true
    }

    /**
     * An empty list leaves no labels and no selection.
     */
    fun setAlphabetIndexList(list: List<Char>) {
        selectedIndex = -1
        removeAllViews()
        alphabetList.clear()
        alphabetList.addAll(list)
        alphabetList.forEach {
            val indexTv = TextView(context).apply {
                text = it.toString()
                setTextColor(getColor(ColorRes.alphabetIndexText))
                textSize = 10f
                gravity = Gravity.CENTER
            }
            // Every label is a fixed 16dp square, so the column is 16dp × count tall, e.g. 27
            // letters give 432dp.
            val lp = LayoutParams(dpToPx(16), dpToPx(16))
            addView(indexTv, lp)
        }
    }

    /**
     * Always intercepting keeps touches away from the labels and routes every event to
     * onTouchEvent.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
