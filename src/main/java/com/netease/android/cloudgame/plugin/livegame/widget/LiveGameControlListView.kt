/*
 * A FrameLayout that shows a live room host the pending requests to take control of the game, each
 * with accept and reject buttons, plus a fold button that collapses or expands the list.
 * ControlRequestPresenter holds the request list and reports changes through this view's
 * ListUpdateCallback methods. Each callback copies presenter.items into ControlListAdapter and
 * forwards the range notification; inserts and removals also recompute visibility and post
 * ControlRequestUpdateEvent. On attach the view registers with the global event bus, the room's
 * status listeners and the presenter, and it undoes all three on detach. Accept and reject go
 * through LiveGameRoomApi, and their responses remove the request from the ControlRequestTable
 * repository.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import com.netease.android.cloudgame.plugin.livegame.presenter.ControlRequestPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import events.ControlRequestUpdateEvent
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.account.model.ControlRequest as LiveGameControlRequest
import app.res2.ServiceLocator

class LiveGameControlListView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), RoomStatusListener, ListUpdateCallback {

    enum class ViewType {
        VIEW_TYPE_CONTROL_REQUEST
    }

    /**
     * Caches the title and the two buttons of one request row so binding needs no further lookups.
     */
    class ControlRequestHolder(view: View) : RecyclerView.ViewHolder(view) {
        val context = view.context
        val titleView = view.findViewById<TextView>(R.id.control_title)
        val rejectButton = view.findViewById<Button>(R.id.control_reject)
        val acceptButton = view.findViewById<Button>(R.id.control_accept)
    }

    inner class ControlListAdapter(context: Context) : HeaderFooterRecyclerAdapter<ControlRequestHolder, LiveGameControlRequest>(context) {

        /**
         * toDataPosition maps the adapter position to a dataList index, leaving out any header
         * rows. The request is stored in both button tags so the click handlers can read it back.
         * Holders are recycled, so the listeners and tags are set again on every bind.
         */
        override fun onBindItem(holder: ControlRequestHolder, position: Int, payloads: List<Any>?) {
            val data = dataList[toDataPosition(position)]
            holder.titleView.text = holder.context.getString(R.string.live_game_control_request_msg, data.token)
            holder.acceptButton.tag = data
            holder.rejectButton.tag = data
            holder.rejectButton.setOnClickListener(this@LiveGameControlListView::onRejectClick)
            holder.acceptButton.setOnClickListener(this@LiveGameControlListView::onAcceptClick)
        }

        override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ControlRequestHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.live_game_layout_control_request_item, parent, false)
            return ControlRequestHolder(view)
        }

        /**
         * Every row uses the same single view type.
         */
        override fun getItemType(position: Int): Int {
            return ViewType.VIEW_TYPE_CONTROL_REQUEST.ordinal
        }
    }

    val TAG = "LiveGameControlListView"

    /**
     * The presenter config is cast to LiveRoom, so building this view throws ClassCastException if
     * the config is any other type.
     */
    private val room: LiveRoom = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom

    private val presenter = ControlRequestPresenter()

    val controlRequestSize: Int
        get() = presenter.size

    /**
     * With 0 requests the view is GONE. With 1 request it is shown without a fold button, capped
     * at 44dp, and fold is reset to true. For example, if the list was expanded and drops from 2
     * requests to 1, it collapses, and it stays collapsed when a second request arrives. With 2 or
     * more requests the fold button is shown and the height follows the current fold state.
     */
    private fun refreshVisibility() {
        if (controlRequestSize <= 1) {
            visibility = if (controlRequestSize == 0) GONE else VISIBLE
            foldBtn?.visibility = GONE
            val params = recyclerView?.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintMaxHeight = 44.dpToPx()
            recyclerView?.layoutParams = params
            fold = true
        } else {
            visibility = VISIBLE
            foldBtn?.visibility = VISIBLE
            updateFoldState()
            recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * true means the list is capped at the collapsed 44dp height.
     */
    var fold = true
    var recyclerView: RecyclerView? = null
    var foldBtn: ImageView? = null

    /**
     * The adapter is installed before presenter.setAdapter, so the cast in the ListUpdateCallback
     * methods finds a ControlListAdapter. requestId is null when the room has no room info.
     */
    init {
        val root = R.layout.live_game_layout_control_request_list
        addView(View.inflate(context, root, null), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        recyclerView = findViewById(R.id.live_game_control_request_list)
        recyclerView!!.adapter = ControlListAdapter(context)
        recyclerView!!.layoutManager = LinearLayoutManager(context)
        foldBtn = findViewById(R.id.control_fold_btn)

        presenter.setAdapter(this)
        presenter.requestId = room.getRoomInfo()?.roomId
    }

    /**
     * Clears the current list before loading, so stale requests from an earlier session do not
     * stay visible while the load runs.
     */
    private fun resetRequests() {
        if (recyclerView == null) return
        presenter.setData(emptyList())
        presenter.loadRequests()
    }

    // Switches the list between its collapsed (44dp) and expanded (154dp) size.
    private fun updateFoldState() {
        // While folded, a click goes to onFoldClick, which sets fold to false and expands the
        // list; while expanded it goes to onUnfoldClick. Each click replaces the listener for the
        // next one.
        if (fold) {
            foldBtn?.setImageResource(R.drawable.live_game_icon_unfold)
            val params = recyclerView?.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintMaxHeight = 44.dpToPx()
            recyclerView?.layoutParams = params
            foldBtn?.setOnClickListener(this::onFoldClick)
        } else {
            foldBtn?.setImageResource(R.drawable.live_game_icon_fold)
            val params = recyclerView?.layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintMaxHeight = 154.dpToPx()
            recyclerView?.layoutParams = params
            foldBtn?.setOnClickListener(this::onUnfoldClick)
        }
    }

    /**
     * Leaving HOST clears the list. Entering HOST from another status refreshes requestId in case
     * the room changed, then reloads. A HOST-to-HOST report does nothing.
     */
    override fun onRoomStatusChanged(status: LiveRoomStatus, lastStatus: LiveRoomStatus) {
        Logger.i(TAG, "onRoomStatusChange $status $lastStatus")
        if (recyclerView == null) return
        if (status != LiveRoomStatus.HOST) {
            presenter.setData(emptyList())
        } else if (status != lastStatus) {
            presenter.requestId = room.getRoomInfo()?.roomId
            resetRequests()
        }
    }

    /**
     * The context must be a LifecycleOwner or the cast throws. The status check loads requests for
     * a room that is already HOST when the view attaches.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
        room.addStatusListener(this)
        presenter.attach(context as LifecycleOwner)

        if (room.roomStatus == LiveRoomStatus.HOST) {
            resetRequests()
        }
    }

    /**
     * Unregisters from everything onAttachedToWindow registered, so a detached view receives no
     * bus events, room status changes or presenter updates.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBuses.globalBus.unregister(this)
        presenter.detach()
        room.removeStatusListener(this)
    }

    private fun onFoldClick(v: View) {
        fold = false
        updateFoldState()
    }

    private fun onUnfoldClick(v: View) {
        fold = true
        updateFoldState()
    }

    /**
     * A request with an empty accountId is ignored and no network call is made.
     */
    private fun onRejectClick(v: View) {
        val key = v.tag as LiveGameControlRequest
        Logger.d(TAG, "reject ${key.accountId}")
        if (!TextUtils.isEmpty(key.accountId)) {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).rejectControlRequest(key.accountId) {
                onRejectResponse(key, it)
            }
        }
    }

    /**
     * The response is not inspected, so the local record is removed whatever the server returned.
     */
    private fun onRejectResponse(key: LiveGameControlRequest, response: SimpleHttp.Response?) {
        ServiceLocator.getService("livegame", ControlRequestTable::class.java).getRepository()?.removeRequest(key.accountName, key.accountId)
    }

    private fun onAcceptClick(v: View) {
        val key = v.tag as LiveGameControlRequest
        Logger.d(TAG, "accept ${key.accountId}")
        if (!TextUtils.isEmpty(key.accountId)) {
            // A missing room info counts as a controlNum of 1. When controlNum is 1 or less, the
            // request is accepted directly; above that, a dialog for giving control to this
            // account opens, but only if an activity can be found from this view.
            if ((room.getRoomInfo()?.controlNum ?: 1) <= 1) {
                ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).acceptControlRequest(key.accountName, key.accountId, false) {
                    onAcceptResponse(key, it)
                }
            } else {
                getActivity()?.let {
                    ServiceLocator.getService("livegame", LiveGameService::class.java).showGiveControlDialog(it, key.accountId)
                }
            }
        }
    }

    /**
     * Hides the whole list, removes the accepted request from the local repository and starts the
     * room timer.
     */
    private fun onAcceptResponse(key: LiveGameControlRequest, response: SimpleHttp.Response?) {
        visibility = GONE
        ServiceLocator.getService("livegame", ControlRequestTable::class.java).getRepository()?.removeRequest(key.accountName, key.accountId)
        room.startTimer()
    }

    /**
     * setItems runs before the notification, so the adapter's data already has the new count when
     * RecyclerView processes the inserted range.
     */
    override fun onInserted(position: Int, count: Int) {
        (recyclerView?.adapter as ControlListAdapter).setItems(presenter.items)
        (recyclerView?.adapter as ControlListAdapter).onInserted(position, count)
        refreshVisibility()
        EventBuses.globalBus.post(ControlRequestUpdateEvent())
    }

    override fun onRemoved(position: Int, count: Int) {
        (recyclerView?.adapter as ControlListAdapter).setItems(presenter.items)
        (recyclerView?.adapter as ControlListAdapter).onRemoved(position, count)
        refreshVisibility()
        EventBuses.globalBus.post(ControlRequestUpdateEvent())
    }

    /**
     * Changes and moves leave the request count unchanged, so no visibility refresh or update
     * event is needed.
     */
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        (recyclerView?.adapter as ControlListAdapter).setItems(presenter.items)
        (recyclerView?.adapter as ControlListAdapter).onChanged(position, count, payload)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        (recyclerView?.adapter as ControlListAdapter).setItems(presenter.items)
        (recyclerView?.adapter as ControlListAdapter).onMoved(fromPosition, toPosition)
    }
}
