package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.GridLayout
import android.widget.TextView
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudpc.R

/**
 * The audio room's seats: one cell per seat of the current room (the host in seat 0), showing who
 * sits there or that it is free. Redrawn on each room status change while attached.
 */
class LiveUserGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : GridLayout(context, attrs), RoomStatusListener {

    init {
        columnCount = 4
    }

    private val room get() = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig() as LiveRoom

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        room.addStatusListener(this)
    }

    override fun onDetachedFromWindow() {
        room.removeStatusListener(this)
        super.onDetachedFromWindow()
    }

    override fun onRoomStatusChanged(status: LiveRoomStatus, old: LiveRoomStatus) {
        showSeats()
    }

    private fun showSeats() {
        removeAllViews()
        if (room.getRoomInfo() == null) {
            return
        }
        for (user in room.getLiveUsers()) {
            addView(TextView(context).apply {
                gravity = Gravity.CENTER
                text = user?.member?.name ?: context.getString(R.string.livegame_empty_seat)
            }, LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f)).apply { width = 0 }) // a quarter of the row each
        }
    }
}
