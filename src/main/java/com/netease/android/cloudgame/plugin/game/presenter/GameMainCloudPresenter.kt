/*
 * Loads the cloud device tab into a RecyclerView and switches a StateLayout between the loading,
 * empty, content and error states. onAttach builds the adapter with a padded footer, wires the
 * error view's retry button and registers with LifecycleBinder, and onDetach unregisters it. A
 * load starts only when loadIfNeeded is called while needInit is set. needInit starts true and
 * onShow sets it again, so the first loadIfNeeded after each show sends one fresh request. Results
 * that arrive before onAttach skip the list update because the adapter is still null, but the
 * state view still changes.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.res2.ServiceLocator
import app.toast.ToastUtils
import com.netease.android.cloudgame.api.game.model.CloudDeviceTabInfo
import com.netease.android.cloudgame.commonui.view.StateLayout
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.game.adapter.GameMainCloudAdapter
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class GameMainCloudPresenter(
    lifecycleOwner: LifecycleOwner,
    view: View,
    private val stateLayout: StateLayout,
    private val recyclerView: RecyclerView
) : AbstractViewPresenter(lifecycleOwner, view), LifecycleListener {

    /**
     * Starts true and is set again by every onShow. loadIfNeeded clears it, so repeated calls
     * between two shows send only one request.
     */
    private var needInit = true

    private var adapter: GameMainCloudAdapter? = null

    private fun loadDevices() {
        stateLayout.showLoading()
        val gameService = ServiceLocator.get("game", GameService::class.java)
        // The success lambda receives the CloudDeviceTabInfo and the error lambda receives a code
        // and a message. Both only drive the state layout and adapter below.
        gameService.requestCloudDeviceTab({
            onDevicesLoaded(it)
        }, { code, msg ->
            onDevicesLoadError(code, msg)
        })
    }

    private fun onDevicesLoaded(info: CloudDeviceTabInfo) {
        val cloudDevices = info.cloudDevices
        // A null or empty device list shows the empty state and leaves the adapter's previous
        // items untouched.
        if (cloudDevices.isNullOrEmpty()) {
            stateLayout.showEmpty()
        } else {
            // The whole item list is replaced and followed by a full notify. This is consistent
            // with itemAnimator being set to null in onAttach.
            adapter?.setItems(cloudDevices)
            adapter?.notifyDataSetChanged()
            stateLayout.showContent()
        }
    }

    private fun onDevicesLoadError(code: Int, msg: String?) {
        // The message is passed on as received, even when it is null. The code is not used.
        ToastUtils.showPlainToast(msg)
        stateLayout.showError()
    }

    override fun onShow() {
        super.onShow()
        needInit = true
    }

    override fun onAttach() {
        super.onAttach()
        // The error view starts hidden. Its retry button reruns loadDevices, which shows the
        // loading state again.
        stateLayout.getStateView(StateLayout.State.ERROR)?.let { v ->
            v.visibility = View.GONE
            v.findViewById<View>(ViewIds.errorRetry)!!.setDebouncedClickListener {
                loadDevices()
            }
        }
        val adapter = GameMainCloudAdapter(context, SOURCE)
        val footer = FrameLayout(adapter.context)
        // bottom spacing below the last device item
        val bottomPadding = 16.dpToPx()
        // Only the bottom padding is replaced; the other three sides keep the footer's current
        // padding.
        footer.setPadding(footer.paddingLeft, footer.paddingTop, footer.paddingRight, bottomPadding)
        adapter.addFooter(footer)
        this.adapter = adapter

        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // This must stay paired with the unregister in onDetach so the presenter is not left
        // registered after it detaches.
        LifecycleBinder.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        LifecycleBinder.unregister(this)
    }

    fun loadIfNeeded() {
        if (needInit) {
            needInit = false
            loadDevices()
        }
    }

    companion object {
        private const val SOURCE = "cloud_device"
    }
}
