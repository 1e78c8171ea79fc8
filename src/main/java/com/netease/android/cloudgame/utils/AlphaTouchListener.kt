/*
 * Sets a pressed view's alpha from values stored in its tags. Pressing applies ViewTags.ALPHA, and
 * release or cancel applies ViewTags.ORIGINAL_ALPHA; a missing or non-Float tag leaves alpha
 * unchanged.
 */
package com.netease.android.cloudgame.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import tags.ViewTags

class AlphaTouchListener : View.OnTouchListener {
  companion object {
    private val instance = AlphaTouchListener()

    fun getInstance(): AlphaTouchListener {
      return instance
    }
  }

  private fun restoreAlpha(view: View, saved: Boolean) {
    (view.getTag(if (saved) ViewTags.ALPHA else ViewTags.ORIGINAL_ALPHA) as? Float)?.let {
      view.alpha = it
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(view: View, event: MotionEvent): Boolean {
    when(event.action) {
      MotionEvent.ACTION_DOWN -> {
        restoreAlpha(view, saved = true)
      }

      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_CANCEL -> {
        restoreAlpha(view, saved = false)
      }
    }
    // Returning false leaves the event unconsumed, so the view's own click handling still runs.
    return false
  }
}
