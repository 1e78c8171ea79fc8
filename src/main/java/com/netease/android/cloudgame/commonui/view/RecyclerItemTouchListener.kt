/*
 * Turns raw touches on a RecyclerView into click, long-press and double-tap callbacks that carry
 * the layout position of the child under the finger. Every event is fed to a GestureDetector from
 * onInterceptTouchEvent. Gestures outside any child, or made while there is no layout manager, are
 * dropped.
 */
package com.netease.android.cloudgame.commonui.view

import android.view.GestureDetector
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class RecyclerItemTouchListener(private val recyclerView: RecyclerView, private val listener: OnItemClickListener) : RecyclerView.SimpleOnItemTouchListener() {

    /**
     * Only onItemDoubleTap must be implemented; click and long press do nothing by default.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int) {}

        fun onItemLongPress(position: Int) {}

        fun onItemDoubleTap(position: Int)
    }

    private val gestureDetector = GestureDetector(object : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null && recyclerView.layoutManager != null) {
                listener.onItemLongPress(recyclerView.layoutManager!!.getPosition(child))
            }
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            // Acts only on the ACTION_UP of the second tap, so one double tap fires once.
            if (child != null && recyclerView.layoutManager != null && MotionEvent.ACTION_UP == e.actionMasked) {
                listener.onItemDoubleTap(recyclerView.layoutManager!!.getPosition(child))
                return true
            }
            return false
        }

        // A tap is confirmed only after the double-tap timeout passes, so single clicks arrive
        // with that delay.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null && recyclerView.layoutManager != null) {
                listener.onItemClick(recyclerView.layoutManager!!.getPosition(child))
                return true
            }
            return false
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, motionEvent: MotionEvent): Boolean {
        // Returning true intercepts the touch stream from the children.
        return gestureDetector.onTouchEvent(motionEvent)
    }
}
