/*
 * Lets several listeners share an AppCompat edit text's key events, selection changes and span
 * changes. Each Editable that the view builds through its factory gets one span watcher, which
 * passes every span event to the registered watchers. One key listener installed in init asks the
 * registered key listeners in turn. The selection override forwards each change to the selection
 * listeners.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.text.Editable
import android.text.SpanWatcher
import android.text.Spannable
import android.text.Spanned
import android.util.AttributeSet
import android.view.View

class EventEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : androidx.appcompat.widget.AppCompatEditText(context, attrs, defStyleAttr) {

    private val keyListeners = mutableListOf<View.OnKeyListener>()
    private var selectionListeners = mutableListOf<SelectionChangeListener>()
    private var spanWatchers = mutableListOf<SpanWatcher>()

    init {
        // The factory is used when the view builds its Editable, so each new buffer, such as after
        // setText, gets its own forwarding watcher.
        setEditableFactory(object : Editable.Factory() {
            override fun newEditable(source: CharSequence): Editable {
                val ret = super.newEditable(source)
                // The watcher covers the whole text with INCLUSIVE_INCLUSIVE, so text inserted at
                // either end stays inside it. As a span on the text, it receives add, change and
                // remove callbacks for the other spans.
                ret.setSpan(object : SpanWatcher {
                    override fun onSpanAdded(text: Spannable, what: Any?, start: Int, end: Int) {
                        spanWatchers.forEach { it.onSpanAdded(text, what, start, end) }
                    }

                    override fun onSpanChanged(
                        text: Spannable,
                        what: Any?,
                        ostart: Int,
                        oend: Int,
                        nstart: Int,
                        nend: Int
                    ) {
                        // Watchers are called in the order they were added, and every watcher sees
                        // every event.
                        spanWatchers.forEach {
                            it.onSpanChanged(
                                text, what, ostart, oend, nstart, nend
                            )
                        }
                    }

                    override fun onSpanRemoved(text: Spannable, what: Any?, start: Int, end: Int) {
                        spanWatchers.forEach { it.onSpanRemoved(text, what, start, end) }
                    }
                }, 0, ret.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                return ret
            }
        })

        // The platform keeps only one key listener, so this one fans out to the list. A true
        // result marks the key as consumed.
        setOnKeyListener { v, keyCode, event ->
            when {
                // any() already returns false on an empty list, so the key then falls through to
                // default handling either way. In the other branch, any() stops at the first
                // listener that returns true, and later listeners never see that event.
                keyListeners.isEmpty() -> false
                else -> keyListeners.any { it.onKey(v, keyCode, event) }
            }
        }
    }

    fun addOnKeyListener(listener: OnKeyListener) {
        keyListeners.add(listener)
    }

    fun addSelectionListener(listener: SelectionChangeListener) {
        selectionListeners.add(listener)
    }

    fun addSpanWatcher(watcher: SpanWatcher) {
        spanWatchers.add(watcher)
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // TextView's constructor calls this before the list above is made.
        @Suppress("UNNECESSARY_SAFE_CALL")
        selectionListeners?.forEach { it.onSelectionChanged(selStart, selEnd) }
    }
}
