package com.netease.android.cloudgame.plugin.livegame.widget

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.contract.PresenterProvider
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ActionBarLayout
import com.netease.android.cloudgame.utils.toColor
import res.LayoutIds
import res.ViewIds

/**
 * The room screens' action bar: back, the room's name as title, and the game bar button whose
 * click goes to the screen's modify listener (which returns whether it took the click).
 */
class LiveGameActionBar(container: View) : ActionBarLayout(container) {

    private var modifyClickListener: ((View) -> Boolean)? = null

    init {
        setLeftContent(View.inflate(container.context, LayoutIds.leftContent, null), null)
        setCenterContent(
            View.inflate(container.context, LayoutIds.centerContent, null),
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        )
        setRightContent(View.inflate(container.context, LayoutIds.rightContent, null), null)
        balanceMarginsOnLayout()
        getRootView().findViewById<ImageView>(ViewIds.icon)!!.setOnClickListener {
            (it.context as? Activity)?.onBackPressed()
        }
        getRootView().findViewById<TextView>(ViewIds.button)!!.setOnClickListener {
            modifyClickListener?.invoke(it)
        }
        showRoomName()
    }

    fun setModifyClickListener(listener: (View) -> Boolean) {
        modifyClickListener = listener
    }

    /** A long press anywhere on the bar goes to the listener. */
    fun setOnLongPressListener(listener: (View) -> Boolean) {
        getRootView().setOnLongClickListener { listener(it) }
    }

    fun setBackgroundColorRes(colorRes: Int) {
        getRootView().setBackgroundColor(colorRes.toColor())
    }

    /** A screen opened from the bar may have renamed the room: the title is read again. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        showRoomName()
    }

    private fun showRoomName() {
        getRootView().findViewById<TextView>(ViewIds.message)!!.text =
            ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()?.name ?: ""
    }
}
